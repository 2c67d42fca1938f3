/*
 * One shared mutable counter, starting at 0, without any locking.
 */
package app.reader

/**
 * Next id of a sync media player; each player takes the value and increments it.
 */
internal object PlayerIdGenerator {
    var value = 0
}

/*
 * The constants run from least output to most, so their ordinal order is the order of verbosity.
 */
package io.audioengine.mobile

/**
 * How much the SDK logs, from errors only up to everything. The levels map to the tree's
 * [FindawayDebugTree.isLoggable] filter and to the HTTP logging detail in [commonModule].
 */
enum class LogLevel {
    ERROR, WARNING, INFO, DEBUG, VERBOSE
}

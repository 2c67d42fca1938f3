// Stand-in for Kochava's tracker SDK log levels (com.kochava.tracker.log.LogLevel), which no
// registry serves.
package com.kochava.tracker.log

enum class LogLevel {
    NONE, ERROR, WARN, INFO, DEBUG, TRACE
}

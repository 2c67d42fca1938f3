/*
 * Declaration order sets ordinal and compareTo, so reordering constants changes which messages
 * pass.
 */
package com.telnetro.readingsystem.base

/**
 * Verbosity of the web view logging, from the most verbose to the least. A message is logged when
 * [TelnetroReaderFramework.webViewLogLevel] is at or below its level.
 */
enum class WebViewLogLevel {
    DEBUG,
    INFO,
    WARNING,
    ERROR
}

package com.telnetro.readingsystem.exception

/**
 * Exception thrown when the visible pages are outdated.
 * @property message The error message
 */
class VisiblePagesOutdatedException(message: String) : TelnetroException(
    message,
    "VISIBLE_PAGE_OUTDATED"
)

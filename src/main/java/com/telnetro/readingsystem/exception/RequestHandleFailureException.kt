package com.telnetro.readingsystem.exception

/**
 * The request could not be handled.
 */
class RequestHandleFailureException : TelnetroException(
    "The request could not be handled.",
    "REQUEST_HANDLE_FAILURE"
)

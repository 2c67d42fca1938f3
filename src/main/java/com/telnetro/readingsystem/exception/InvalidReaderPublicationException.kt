package com.telnetro.readingsystem.exception

/**
 * The reader publication is not valid.
 */
class InvalidReaderPublicationException : TelnetroException(
    "The reader publication is not valid.",
    "INVALID_READER_PUBLICATION"
)

package com.telnetro.readingsystem.exception

/**
 * The resource could not be decrypted.
 */
class DecryptionFailException : TelnetroException(
    "The resource could not be decrypted.",
    "DECRYPTION_FAIL"
)

package com.telnetro.readingsystem.exception

/**
 * The license API key is not set. Call TelnetroReaderFramework.setLicenseOptions first.
 */
class ApiKeyNotSetException : TelnetroException(
    "The license API key is not set. Call TelnetroReaderFramework.setLicenseOptions first.",
    "API_KEY_NOT_SET"
)

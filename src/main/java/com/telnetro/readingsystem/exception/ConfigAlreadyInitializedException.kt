package com.telnetro.readingsystem.exception

/**
 * The license options are already set.
 */
class ConfigAlreadyInitializedException : TelnetroException(
    "The license options are already set.",
    "CONFIG_ALREADY_INITIALIZED"
)

package com.telnetro.readingsystem.exception

/**
 * The bridge was destroyed.
 */
class BridgeDestroyedException : TelnetroException(
    "The bridge was destroyed.",
    "BRIDGE_DESTROYED"
)

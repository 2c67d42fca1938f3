package br.com.brisatia.ubookapp.event

/**
 * networkType is the type code the connectivity receiver read; 0 when not connected.
 */
class EventNetworkStateChanged(val isConnected: Boolean, val networkType: Int)

package com.telnetro.readingsystem.exception

/**
 * The data could not be fetched from the data source.
 */
class DataFetchFailureException : TelnetroException(
    "The data could not be fetched from the data source.",
    "DATA_FETCH_FAILURE"
)

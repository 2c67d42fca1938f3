package com.telnetro.readingsystem.base

/**
 * These return a plain String, not a TelnetroResult, so failures can only surface as exceptions.
 */
public interface ContentLocationContentResolver {
    public suspend fun fetchTextContent(): String

    public suspend fun fetchTextContentAfter(textLength: Int): String

    public suspend fun fetchTextContentBefore(textLength: Int): String
}

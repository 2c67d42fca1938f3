/*
 * Holds the license key and secret as shared mutable state; both stay null until assigned.
 */
package app.reader

/**
 * The license options given to TelnetroReaderFramework.setLicenseOptions. They can be set once.
 */
internal object LicenseCredentials {
    /** A license API key is a single token of letters, digits, '-' and '_'. */
    val apiKeyPattern = Regex("^[A-Za-z0-9_-]+$")

    var apiKey: String? = null

    var apiSecret: String? = null
}

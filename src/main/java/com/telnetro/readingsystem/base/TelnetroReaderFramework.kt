package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.exception.ConfigAlreadyInitializedException

import app.reader.LicenseCredentials

/**
 * TelnetroReaderFramework defines a lot of general settings for the framework which all modules will use.
 */ 
object TelnetroReaderFramework {
    /**
     * Use the [setLicenseOptions] method to set the license API key and secret.
     *
     * @param licenseApiKey Required API key for the framework license.
     * @param licenseApiSecret Required API secret for the framework license.
     */
    fun setLicenseOptions(licenseApiKey: String, licenseApiSecret: String) {
        // These checks run before the already-set check, so bad arguments throw
        // IllegalArgumentException even after the options have been set.
        require(!licenseApiKey.isBlank()) { "Api key cannot be blank." }
        require(LicenseCredentials.apiKeyPattern.matches(licenseApiKey)) { "Invalid License API Key" }
        // The secret is checked only for blankness. Only the key must match a pattern.
        require(!licenseApiSecret.isBlank()) { "Api secret cannot be blank." }
        // The license options can only be set once
        if (LicenseCredentials.apiKey != null) {
            throw ConfigAlreadyInitializedException()
        }
        // Only apiKey marks the options as set. It is assigned before the secret, and any later
        // call fails even with the same values.
        LicenseCredentials.apiKey = licenseApiKey
        LicenseCredentials.apiSecret = licenseApiSecret
    }

    /**
     * Whether debug mode is enabled.
     *
     * Default is false
     */
    var debugEnabled = false

    /**
     * Whether diagnostics are enabled.
     *
     * Default is false
     */
    var diagnosticsEnabled = false

    /**
     * When this flag is set, the native resource provider will be used.
     *
     * Default value is true
     */
    var useNativeResourceProvider = true

    /**
     * Control the verbosity for webview logging
     *
     * Default is [com.telnetro.readingsystem.base.WebViewLogLevel.ERROR]
     */
    var webViewLogLevel: WebViewLogLevel = WebViewLogLevel.ERROR

    /**
     * Telnetro Reader Framework version name
     */
    const val versionName = "3.8.0"

    /**
     * Telnetro Reader Framework version code
     */
    const val versionCode = 1390L
}

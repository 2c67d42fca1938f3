/*
 * Turns the current LicenseCredentials into license options.
 */
package app.reader

import com.telnetro.nativebridge.message.readingsystemengine.ReadingSystemEngineLicenseOptions

/**
 * The configuration a bridge session sends first: the license options given to
 * TelnetroReaderFramework.setLicenseOptions, empty while none were given.
 */
internal object BridgeConfiguration {
    /**
     * Reads the credentials at call time; orEmpty turns a null key or secret into an empty string.
     */
    fun create(): ReadingSystemEngineLicenseOptions =
        ReadingSystemEngineLicenseOptions(
            LicenseCredentials.apiKey.orEmpty(),
            LicenseCredentials.apiSecret.orEmpty()
        )
}

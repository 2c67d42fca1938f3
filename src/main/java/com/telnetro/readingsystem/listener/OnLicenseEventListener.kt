/*
 * Callbacks for the states of a license reading session: started, blocked, continued, pending or
 * offline. Every callback receives the same license event data type, so a handler tells the states
 * apart only by which method is called.
 */
package com.telnetro.readingsystem.listener

import com.telnetro.readingsystem.base.LicenseEngineEventData

interface OnLicenseEventListener {
  fun onLicenseReadingSessionStarted(licenseEvent: LicenseEngineEventData)

  fun onLicenseReadingSessionBlocked(licenseEvent: LicenseEngineEventData)

  fun onLicenseReadingSessionContinued(licenseEvent: LicenseEngineEventData)

  fun onLicenseReadingSessionPending(licenseEvent: LicenseEngineEventData)

  fun onLicenseReadingSessionOffline(licenseEvent: LicenseEngineEventData)
}

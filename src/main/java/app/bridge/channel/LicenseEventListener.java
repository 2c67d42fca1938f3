/*
 * Single-method callback through which license engine event data is delivered.
 */
package app.bridge.channel;

import com.telnetro.readingsystem.base.LicenseEngineEventData;

public interface LicenseEventListener {
    void onLicenseEvent(LicenseEngineEventData licenseEngineEventData);
}

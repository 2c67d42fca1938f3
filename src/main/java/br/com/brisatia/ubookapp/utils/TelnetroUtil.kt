package br.com.brisatia.ubookapp.utils

import com.telnetro.readingsystem.base.TelnetroReaderFramework

class TelnetroUtil {
    companion object{
        /**
         * JvmStatic lets Java callers use TelnetroUtil.initialize() without going through
         * Companion.
         */
        @JvmStatic
        fun initialize() {
            TelnetroReaderFramework.setLicenseOptions("YOUR_TELNETRO_LICENSE_ID", "YOUR_TELNETRO_LICENSE_TOKEN")
        }
    }
}

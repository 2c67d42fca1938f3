package com.telnetro.readingsystem.base

import android.webkit.WebChromeClient

/**
 * The WebChromeClient of the reading system view. Extend it to register a custom client.
 */
open class TelnetroWebChromeClient : WebChromeClient()

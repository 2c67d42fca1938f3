/*
 * Error callback that logs a TelnetroException's message at error level, tagged as
 * onReadingPositionChanged.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.exception.TelnetroException
import com.brisatia.util.Logger

val readingPositionErrorLogger = { e: TelnetroException ->
    Logger.e("[ReaderTelnetroFragment : onReadingPositionChanged] Error: ${e.message}")
}

/*
 * Error callback that drops any TelnetroException, with no log and no other effect.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.exception.TelnetroException

val readerNavigationErrorIgnorer = { it: TelnetroException -> /* Ignore failed navigation */ }

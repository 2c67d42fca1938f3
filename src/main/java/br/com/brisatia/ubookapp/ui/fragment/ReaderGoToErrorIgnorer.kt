/*
 * Error callback that takes a TelnetroException and does nothing with it.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.readingsystem.exception.TelnetroException

val readerGoToErrorIgnorer = { it: TelnetroException -> /* Ignore failed navigation */ }

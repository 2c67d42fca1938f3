/*
 * Jackson type token for deserializing JSON into SimpleLocatorData locators.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.telnetro.core.locator.SimpleLocatorData
import com.fasterxml.jackson.core.type.TypeReference

val annotationLocatorReference = object : TypeReference<SimpleLocatorData>() {}

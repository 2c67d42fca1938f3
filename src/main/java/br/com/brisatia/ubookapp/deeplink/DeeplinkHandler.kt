/*
 * Reads the parts of an incoming deeplink Uri that DeeplinkManager needs: whether a scheme is
 * present, the authority and the path segments, with fixed fallbacks when parts are missing.
 */
package br.com.brisatia.ubookapp.deeplink

import android.net.Uri
import android.text.TextUtils

import br.com.brisatia.ubookapp.enums.DeeplinkAuthorityEnum

object DeeplinkHandler {

    fun getPathList(uri: Uri?): List<String> {
        // A null Uri yields one empty segment rather than an empty list.
        var result: MutableList<String> = mutableListOf("")
        if (uri != null && uri.pathSegments != null)
            result = uri.pathSegments
        return result
    }

    fun validateScheme(intentUri: Uri): Boolean {
        return !TextUtils.isEmpty(intentUri.scheme)
    }

    fun getAuthority(intentUri: Uri): String? {
        val authority = intentUri.authority
        if (TextUtils.isEmpty(authority))
            // A null or empty authority comes back as "", which the manager rejects.
            return ""

        val count = DeeplinkAuthorityEnum.values().size
        for (i in 0 until count) {
            if (authority == DeeplinkAuthorityEnum.values()[i].toString())
                return authority
        }

        return authority
    }
}

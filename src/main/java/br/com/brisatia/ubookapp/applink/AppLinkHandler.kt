package br.com.brisatia.ubookapp.applink

import android.net.Uri
import android.text.TextUtils

import br.com.brisatia.ubookapp.enums.AppLinkAuthorityEnum

internal object AppLinkHandler {

    /**
     * Get a uri and check if the scheme is valid
     *
     * @param intentUri uri from intent deep links or push notification
     * @return boolean true if valid false if not
     */
    fun validateScheme(intentUri: Uri?): Boolean {
        return intentUri != null && !TextUtils.isEmpty(intentUri.scheme)

    }

    /**
     * The authority is taken from the first path segment of the uri.
     *
     * @param intentUri uri from intent deep links or push notification
     * @return string with the authority
     */
    fun getAuthority(intentUri: Uri?): String? {
        // An empty string signals "no authority"; callers test with TextUtils.isEmpty, so null and
        // "" are treated the same.
        val emptyString = ""

        if (intentUri == null || intentUri.pathSegments == null) {
            return emptyString
        }

        val authority = intentUri.pathSegments.firstOrNull()
        if (TextUtils.isEmpty(authority)) {
            return emptyString
        }

        if (authority == null) {
            return authority
        }

        // The authority is returned whether or not it matches an enum value; matching is left to
        // AppLinkAuthorityEnum.fromValue in the caller.
        for (appLinkAuthorityEnum in AppLinkAuthorityEnum.values()) {
            if (authority == appLinkAuthorityEnum.toString()) {
                return authority
            }
        }

        return authority
    }

    /**
     * @param uri uri from intent deep links or push notification
     * @return list of string with the segments
     */
    fun getPathList(uri: Uri?): List<String> {
        // With no segments the result is a one-element list holding "", not an empty list, so
        // index 0 still reads as "".
        val list = listOf("")

        if (uri == null || uri.pathSegments == null) {
            return list
        }

        return uri.pathSegments
    }

}

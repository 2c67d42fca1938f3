/*
 * Plain Kotlin holder of five read-only start-up values, none nullable; toString labels each with
 * an m-prefixed name, e.g. mServerProxyPort=8080,mHasServerProxyAuth=false.
 */
package com.brisatia.domain

/**
 * Settings the core starts with: app bundle, device key, local storage path and server proxy.
 * Built with named arguments by the app, so it is declared in Kotlin.
 */
class InitializationData(
    val bundleId: String,
    val deviceKey: String,
    val localStoragePath: String,
    val serverProxyPort: Int,
    val hasServerProxyAuth: Boolean
) {
    override fun toString(): String {
        return "InitializationData{" +
                "mBundleId=" + bundleId +
                ",mDeviceKey=" + deviceKey +
                ",mLocalStoragePath=" + localStoragePath +
                ",mServerProxyPort=" + serverProxyPort +
                ",mHasServerProxyAuth=" + hasServerProxyAuth +
                "}"
    }
}

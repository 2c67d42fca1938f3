/*
 * Plain Kotlin holder of seventeen read-only device and app properties, all required at
 * construction since none is nullable or has a default; its only behaviour is a readable toString.
 */
package com.brisatia.domain

/**
 * Description of the device and app build handed to the core at start. Built with named
 * arguments by the app, so it is declared in Kotlin.
 */
class DeviceData(
    val uniqueIdentifier: String,
    val model: String,
    val system: String,
    val systemVersion: String,
    val name: String,
    val brand: String,
    val appVersion: String,
    val appShortVersion: String,
    val appName: String,
    val screenWidth: Float,
    val screenHeight: Float,
    val screenScale: Float,
    val originType: String,
    val language: String,
    val imei: String,
    val regionCode: String,
    val storeName: String
) {
    /**
     * Builds the text by string concatenation, labelling each value with an m-prefixed name such
     * as mScreenWidth even though the properties have no prefix; floats print in Kotlin form, so a
     * width of 1080 appears as mScreenWidth=1080.0.
     */
    override fun toString(): String {
        return "DeviceData{" +
                "mUniqueIdentifier=" + uniqueIdentifier +
                ",mModel=" + model +
                ",mSystem=" + system +
                ",mSystemVersion=" + systemVersion +
                ",mName=" + name +
                ",mBrand=" + brand +
                ",mAppVersion=" + appVersion +
                ",mAppShortVersion=" + appShortVersion +
                ",mAppName=" + appName +
                ",mScreenWidth=" + screenWidth +
                ",mScreenHeight=" + screenHeight +
                ",mScreenScale=" + screenScale +
                ",mOriginType=" + originType +
                ",mLanguage=" + language +
                ",mImei=" + imei +
                ",mRegionCode=" + regionCode +
                ",mStoreName=" + storeName +
                "}"
    }
}

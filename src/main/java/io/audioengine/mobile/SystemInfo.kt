package io.audioengine.mobile

/**
 * The device model and Android release, sent with listening events.
 */
data class SystemInfo(val model: String, val osVersion: String)

/**
 * The SDK version and the service API version, sent with listening events.
 */
data class AudioEngineInfo(val version: String, val apiVersion: String)

/*
 * Serializable holder of one image url, nested under FacebookProfileImage.
 */
package br.com.brisatia.ubookapp.model

import kotlinx.serialization.Serializable

@Serializable
data class FacebookProfileImageData(val url: String)

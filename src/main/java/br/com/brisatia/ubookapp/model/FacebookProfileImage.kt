/*
 * Serializable wrapper whose data field holds a FacebookProfileImageData.
 */
package br.com.brisatia.ubookapp.model

import kotlinx.serialization.Serializable

@Serializable
data class FacebookProfileImage(val data: FacebookProfileImageData)

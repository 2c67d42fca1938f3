/*
 * Describes a story share option by its type, image and video strings, and a list of colors.
 */
package br.com.brisatia.ubookapp.model

class ShareStoryItem(
    val type: ShareStoryItemType,
    val image: String,
    val video: String,
    val colors: ArrayList<String>
) {
    enum class ShareStoryItemType {
        IMAGE,
        VIDEO,
        COLOR
    }
}

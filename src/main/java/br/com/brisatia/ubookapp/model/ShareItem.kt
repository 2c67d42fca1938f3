/*
 * Describes one share option by its type, title and an int image value.
 */
package br.com.brisatia.ubookapp.model

class ShareItem(
    val type: ShareItemType,
    val title: String,
    val image: Int
) {
    enum class ShareItemType {
        OTHERS,
        COPY,
        INSTAGRAM,
        FACEBOOK
    }
}

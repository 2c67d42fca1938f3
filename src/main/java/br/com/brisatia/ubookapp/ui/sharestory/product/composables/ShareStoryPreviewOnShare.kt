/*
 * No-op share handler for previews, and it ignores the item passed in.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

import br.com.brisatia.ubookapp.model.ShareStoryItem

val shareStoryPreviewOnShare: (ShareStoryItem) -> Unit = {}

/*
 * No-op back handler for previews, where there is nothing to navigate.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.composables

val shareStoryPreviewOnBack: () -> Unit = {}

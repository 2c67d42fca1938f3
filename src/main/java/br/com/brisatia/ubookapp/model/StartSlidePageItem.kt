/*
 * Holds the title, subtitle and an int background value for one start slide page.
 */
package br.com.brisatia.ubookapp.model

data class StartSlidePageItem(var title: String,
                              var subtitle: String,
                              var background: Int)

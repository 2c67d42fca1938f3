/*
 * Both fields start empty: icon is 0 and title is "" until assigned.
 */
package br.com.brisatia.ubookapp.model

/**
 * One row of an options dialog: a drawable id and its text.
 */
class DialogOptions : BaseModel {
    var icon: Int = 0
    var title: String = ""
}

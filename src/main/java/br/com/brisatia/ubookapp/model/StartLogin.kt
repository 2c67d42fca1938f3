package br.com.brisatia.ubookapp.model

/**
 * The two fields of the login form.
 */
data class StartLogin(var username: String,
                      var password: String)

/*
 * Holds sign-up form values as a mutable data class with value equality.
 */
package br.com.brisatia.ubookapp.model

data class StartSignUp(var nickname: String,
                       var username: String,
                       var password: String,
                       var passwordConfirm: String)

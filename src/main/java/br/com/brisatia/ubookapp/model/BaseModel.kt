package br.com.brisatia.ubookapp.model

/**
 * Marker for the app's model classes.
 */
interface BaseModel

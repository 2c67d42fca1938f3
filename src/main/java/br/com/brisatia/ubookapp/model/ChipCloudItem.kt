package br.com.brisatia.ubookapp.model

/**
 * One chip of a chip cloud: tag is the value sent, label the text shown.
 */
class ChipCloudItem(var id: Int, var tag: String, var label: String) : BaseModel

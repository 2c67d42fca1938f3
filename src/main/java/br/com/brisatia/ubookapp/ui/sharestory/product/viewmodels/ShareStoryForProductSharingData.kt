package br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels

import android.content.Intent

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData

/**
 * State of a story share: on success the intent that opens the network's story editor and the
 * background it was built with; on error the message to show.
 */
open class ShareStoryForProductSharingData : BaseViewModelData {
    var intent: Intent? = null
    var storiesBackground: String? = null
    var errorMessage: String = ""

    constructor(status: ViewModelDataStatusEnum) : super(status, null)

    constructor(status: ViewModelDataStatusEnum, intent: Intent?, storiesBackground: String?) : super(status, null) {
        this.intent = intent
        this.storiesBackground = storiesBackground
    }

    constructor(status: ViewModelDataStatusEnum, errorMessage: String) : super(status, null) {
        this.errorMessage = errorMessage
    }
}

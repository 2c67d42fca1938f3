/*
 * Carries the result of a story share from a view model to its observer: a status from
 * ViewModelDataStatusEnum plus whichever fields the chosen constructor filled.
 */
package br.com.brisatia.ubookapp.ui.sharestory.product.viewmodels

import android.content.Intent

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData

/**
 * State of a story share: on success the intent that opens the stories app and the name of the
 * chosen background (for the analytics event), on error the message to show. Unused parts are
 * null.
 */
class ShareStoryForProductSharingData : BaseViewModelData {
    var intent: Intent? = null
    var storiesBackground: String? = null
    var errorMessage: String? = null

    /**
     * Status alone; every other field stays null.
     */
    constructor(status: ViewModelDataStatusEnum) : super(status, null)

    /**
     * Error result: only errorMessage is set.
     */
    constructor(status: ViewModelDataStatusEnum, errorMessage: String) : super(status, null) {
        this.errorMessage = errorMessage
    }

    /**
     * Success result: both intent and storiesBackground are set and errorMessage stays null. Each
     * constructor passes null to the base class.
     */
    constructor(status: ViewModelDataStatusEnum, intent: Intent, storiesBackground: String) : super(status, null) {
        this.intent = intent
        this.storiesBackground = storiesBackground
    }
}

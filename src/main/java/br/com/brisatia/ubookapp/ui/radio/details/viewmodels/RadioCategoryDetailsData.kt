package br.com.brisatia.ubookapp.ui.radio.details.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData

import com.brisatia.domain.Response

/**
 * Carries load status, with the response once a load has answered.
 */
open class RadioCategoryDetailsData : BaseViewModelData {
    constructor(status: ViewModelDataStatusEnum) : super(status, null)
    constructor(status: ViewModelDataStatusEnum, response: Response) : super(status, response)
}

package br.com.brisatia.ubookapp.ui.radio.details.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData

import com.brisatia.domain.Response

/**
 * Carries load status, with a response only once a load has succeeded.
 */
open class RadioCategoryDetailsData : BaseViewModelData {
    constructor(status: ViewModelDataStatusEnum) : super(status, null)
    constructor(status: ViewModelDataStatusEnum, response: Response) : super(status, response)
}

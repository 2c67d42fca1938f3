/*
 * Holds a load status for the radio category screen, and on failure the Response too. The
 * single-argument constructor passes a null response.
 */
package br.com.brisatia.ubookapp.ui.radio.categorylist.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData

import com.brisatia.domain.Response

open class RadioCategoryListData: BaseViewModelData {

    constructor(status: ViewModelDataStatusEnum): super(status, null)

    constructor(status: ViewModelDataStatusEnum, response: Response): super(status, response)

}

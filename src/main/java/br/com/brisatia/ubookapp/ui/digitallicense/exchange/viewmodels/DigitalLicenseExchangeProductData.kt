/*
 * Has the same two-constructor shape as DigitalLicenseExchangeData but is a separate type, so
 * callers can tell product results apart by class.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.exchange.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import com.brisatia.domain.Response

open class DigitalLicenseExchangeProductData : BaseViewModelData {

    /**
     * Omits the Response, so the base receives null.
     */
    constructor(status: ViewModelDataStatusEnum): super(status, null)
    constructor(status: ViewModelDataStatusEnum, response: Response): super(status, response)

}

/*
 * Carries the load status of the digital license list screen. A service Response is attached only
 * through the second constructor, which the view model uses for errors.
 */
package br.com.brisatia.ubookapp.ui.digitallicense.list.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData

import com.brisatia.domain.Response

class DigitalLicenseListData : BaseViewModelData {
    constructor(status: ViewModelDataStatusEnum) : super(status, null) {}
    constructor(status: ViewModelDataStatusEnum, response: Response) : super(status, response) {}
}

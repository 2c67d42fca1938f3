/*
 * Pairs a mutable status with an optional Response, and is open for subclasses.
 */
package br.com.brisatia.ubookapp.model

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import com.brisatia.domain.Response

open class BaseViewModelData (var status: ViewModelDataStatusEnum, var response: Response?)

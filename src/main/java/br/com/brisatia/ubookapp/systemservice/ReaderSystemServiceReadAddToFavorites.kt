package br.com.brisatia.ubookapp.systemservice

import android.content.Context

import br.com.brisatia.ubookapp.enums.ReaderSystemServiceStateEnum
import br.com.brisatia.ubookapp.listener.ReaderSystemServiceProcessListener

import com.brisatia.domain.Product
import com.brisatia.domain.ReferenceAction
import com.brisatia.domain.ReferenceScreen
import com.brisatia.domain.ReferenceSearch

/**
 * Chama o método [ReaderSystemService.read] utilizando o estado [ReaderSystemServiceStateEnum.ADD_TO_FAVORITES]
 *
 * @param context
 * @param product
 * @param listId
 * @param previewMode
 * @param refAction
 * @param refScreen
 * @param refSearch
 * @param refActionForSubscription
 * @param refScreenForSubscription
 * @param listener
 */

fun readAddToFavorites(
    context: Context,
    product: Product,
    listId: Long,
    previewMode: Boolean,
    refAction: ReferenceAction,
    refScreen: ReferenceScreen,
    refSearch: ReferenceSearch,
    refActionForSubscription: ReferenceAction,
    refScreenForSubscription: ReferenceScreen,
    listener: ReaderSystemServiceProcessListener
) = ReaderSystemService.read(
    ReaderSystemServiceStateEnum.ADD_TO_FAVORITES,
    context,
    product,
    listId,
    previewMode,
    refAction,
    refScreen,
    refSearch,
    refActionForSubscription,
    refScreenForSubscription,
    listener
)

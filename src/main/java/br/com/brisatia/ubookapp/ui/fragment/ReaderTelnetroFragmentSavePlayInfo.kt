/*
 * Writes two events for the current reading session to the event repository. The "elapsed" event
 * carries the current progress. The "consumption" event carries the start and end positions and
 * the total size. Both carry the customer token and the product's catalog id as string values, and
 * both are built with id 0 and false.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.domain.Event
import com.brisatia.enumerator.ContentConsumptionSourceEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.EventRepository
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.UUID

// *****************************************************************************
//
// Eventos
//
// *****************************************************************************

fun ReaderTelnetroFragment.recordTelnetroPlayInfo() {
    val elapsedData = HashMap<String, String>()
    elapsedData["catalog-id"] = product.catalogId.toString()
    // This timestamp is in seconds, while the consumption event below uses milliseconds.
    elapsedData["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
    elapsedData["progress"] = currentProgress.toString()
    elapsedData["token"] = CustomerHelper.getToken()
    elapsedData["source"] = "android"
    val elapsedEvent = Event(0, "elapsed", elapsedData, false, DateTime.getCurrentDateTime())
    EventRepository.insert(elapsedEvent)
    val consumptionData = HashMap<String, String>()
    consumptionData["token"] = CustomerHelper.getToken()
    consumptionData["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
    consumptionData["content-consumption-source-id"] =
        ContentConsumptionSourceEnum::CATALOG_ITEM.get().toString()
    consumptionData["source-id"] = product.catalogId.toString()
    // The chapter fields hold fixed values: chapter id "0", an empty file name and revision "0".
    consumptionData["source-chapter-id"] = "0"
    // A new random UUID on each call gives every consumption event its own unique-id, even when
    // the positions repeat.
    consumptionData["unique-id"] = UUID.randomUUID().toString()
    consumptionData["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
    consumptionData["start-position"] = consumptionStartPosition.toString()
    consumptionData["end-position"] = consumptionEndPosition.toString()
    consumptionData["total-size"] = consumptionTotalSize.toString()
    consumptionData["chapter-file"] = ""
    consumptionData["chapter-revision"] = "0"
    // The preview flag is sent as the text "yes" or "no", not as a boolean.
    if (previewMode) {
        consumptionData["is-preview"] = "yes"
    } else {
        consumptionData["is-preview"] = "no"
    }
    val consumptionEvent =
        Event(0, "consumption", consumptionData, false, DateTime.getCurrentDateTime())
    EventRepository.insert(consumptionEvent)
    Logger.i("[ReaderTelnetroFragment : savePlayInfo] Play info adicionado com sucesso")
    Logger.d("[ReaderTelnetroFragment : savePlayInfo] Elapsed: $elapsedEvent")
    Logger.d("[ReaderTelnetroFragment : savePlayInfo] Consumption: $consumptionData")
}

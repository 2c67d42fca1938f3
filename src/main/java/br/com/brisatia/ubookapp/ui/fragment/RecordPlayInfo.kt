/*
 * Stores two events for the current reading session. The "elapsed" event carries the catalog id, a
 * timestamp in seconds, the progress and the locator position. The "consumption" event carries the
 * subscription and source ids, the start, end and total positions, the chapter href, a preview
 * flag and a fresh UUID. Both are inserted through EventRepository and then logged.
 */
package br.com.brisatia.ubookapp.ui.fragment

import com.brisatia.domain.Event
import com.brisatia.helper.CustomerHelper
import com.brisatia.repository.EventRepository
import com.brisatia.time.DateTime
import com.brisatia.util.Logger
import java.util.HashMap
import java.util.UUID

suspend fun ReaderReadium2Fragment.recordPlayInfo() {
    var dataJson = HashMap<String, String?>()
    dataJson["catalog-id"] = product.catalogId.toString()
    dataJson["event-at"] = DateTime.getCurrentTimestampInSecondsAsString()
    dataJson["progress"] = currentProgress.toString()
    dataJson["token"] = CustomerHelper.getToken()
    dataJson["source"] = "android"
    // The position is nullable, so a missing position is stored as the string "null".
    dataJson["position"] = navigator.currentLocator.value.locations.position.toString()
    var elapsed = Event(
        0, "elapsed", dataJson, false, DateTime.getCurrentDateTime()
    )

    EventRepository.insert(elapsed)

    // A new map is built, so the map passed to the elapsed event is left as it was.
    dataJson = java.util.HashMap<String, String?>()
    dataJson["token"] = CustomerHelper.getToken()
    dataJson["active-subscription-id"] = CustomerHelper.getSubscriptionId().toString()
    dataJson["content-consumption-source-id"] = contentConsumptionSourceId().toString()
    dataJson["source-id"] = product.catalogId.toString()
    dataJson["source-chapter-id"] = "0"
    // A new UUID is made on each call, so repeated calls never share an id.
    dataJson["unique-id"] = UUID.randomUUID().toString()
    // This timestamp is in milliseconds, while the elapsed event uses seconds.
    dataJson["event-at"] = DateTime.getCurrentTimestampInMillisecondsAsString()
    dataJson["start-position"] = consumptionStartPosition.toString()
    dataJson["end-position"] = consumptionEndPosition.toString()
    dataJson["total-size"] = consumptionTotalSize.toString()
    dataJson["chapter-file"] = currentHREF
    dataJson["chapter-revision"] = "0"
    if (previewMode) {
        dataJson["is-preview"] = "yes"
    } else {
        dataJson["is-preview"] = "no"
    }
    var consumption = Event(
        0, "consumption", dataJson, false, DateTime.getCurrentDateTime()
    )

    EventRepository.insert(consumption)
    Logger.i("[ReaderReadium2Fragment : savePlayInfo] Play info adicionado com sucesso")
    Logger.d("[ReaderReadium2Fragment : savePlayInfo] Elapsed: ${elapsed}")
    // The token is filtered out before the consumption map is logged.
    Logger.d("[ReaderReadium2Fragment : savePlayInfo] Consumption: ${dataJson.filterKeys { it != "token" }}")
}

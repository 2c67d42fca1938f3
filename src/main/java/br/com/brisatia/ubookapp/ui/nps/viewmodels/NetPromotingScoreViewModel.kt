/*
 * Drives the net promoter score prompt. Each onLoadNewData call sets the next "nps" expiry 30 days
 * out. A submitted rating records a rate-nps event and sets a longer, rating-based wait.
 * Submission starts two coroutines. One runs on the IO dispatcher and builds, stores and processes
 * the event, then sets the expiry. The other marks data as LOAD_SUCCESS and the remote state as
 * LOADED without waiting for the first.
 */
package br.com.brisatia.ubookapp.ui.nps.viewmodels

import br.com.brisatia.ubookapp.enums.ViewModelDataStatusEnum
import br.com.brisatia.ubookapp.model.BaseViewModelData
import br.com.brisatia.ubookapp.ui.base.viewmodels.BaseViewModel

import com.brisatia.core.ApplicationCore
import com.brisatia.domain.Response
import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.helper.CustomerHelper
import com.brisatia.helper.EventHelper
import com.brisatia.helper.SharedDataHelper
import com.brisatia.repository.EventRepository
import com.brisatia.systemservice.EventSystemService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch

class NetPromotingScoreViewModel : BaseViewModel() {

    /**
     * The number of seconds in a day; every delay below is in seconds.
     */
    private val oneDayInSeconds = 86400

    /**
     *  Função de uso da classe BaseViewModel
     */
    override fun needLoadNewData(): Boolean {
        return true
    }

    /**
     *  Função de uso da classe BaseViewModel
     */
    override fun onLoadNewData() {
        // The base call runs first, then startNPS stores the 30-day default expiry.
        super.onLoadNewData()

        startNPS()

    }

    /**
     * Starts as null. Observers receive LOAD_SUCCESS once submitNPS runs.
     */
    val data: MutableStateFlow<NetPromotingScoreData?> by lazy {
        MutableStateFlow<NetPromotingScoreData?>(null)
    }

    /**
     *  Função para submit de notas
     */
    fun submitNPS(rating: Int) {
        launch(Dispatchers.IO) {
            // The event payload holds the customer token, the rating as text, the subscription
            // cluster and the plan id as text.
            val data = HashMap<String, String>()
            data["token"] = CustomerHelper.getToken()
            data["rating"] = rating.toString()
            data["cluster"] = ApplicationCore.shared().customer.subscription.customerCluster
            data["plan-id"] = ApplicationCore.shared().customer.subscription.planId.toString()

            val event = EventHelper.createWithData("rate-nps", data)
            // The event is stored first, and the id returned by the insert is applied through
            // EventHelper.changeId before processing.
            val eventId = EventRepository.insert(event)

            EventSystemService.process(EventHelper.changeId(event, eventId))

            // Runs after processing in the same coroutine and replaces the expiry set by startNPS
            // with the rating-based one.
            SharedDataHelper.setEventExpireSecondsByName(
                "nps",
                secondsToNextOpenByRating(rating)
            )
        }

        // Does not wait for the IO job, so success can be reported before the event work finishes.
        launch {
            data.value = NetPromotingScoreData(ViewModelDataStatusEnum.LOAD_SUCCESS)
            remoteDataLoadState = LoadStateEnum.LOADED
        }

    }

    /**
     *  Função para dar inicio ao quando o NPS for chamado
     */
    private fun startNPS(){
        launch(Dispatchers.IO) {
            SharedDataHelper.setEventExpireSecondsByName("nps", secondsToNextOpenByCancel())
        }
    }

    private fun secondsToNextOpenByRating(rating:Int): Int {
        // Ratings above 8 (9 and 10) wait 180 days, which is 15552000 seconds. Ratings of 8 and
        // below wait 90 days, which is 7776000 seconds.
        return when {
            rating > 8 -> {
                (oneDayInSeconds * 180)
            }
            else -> {
                (oneDayInSeconds * 90)
            }
        }
    }

    private fun secondsToNextOpenByCancel(): Int {
        // 30 days, which is 2592000 seconds.
        return (oneDayInSeconds * 30)
    }

    /**
     * The status-only constructor passes a null response; the second constructor carries a
     * Response.
     */
    open class NetPromotingScoreData : BaseViewModelData {
        constructor(status: ViewModelDataStatusEnum) : super(status, null)
        constructor(status: ViewModelDataStatusEnum, response: Response) : super(
            status,
            response
        )
    }

}

/*
 * Drives on-demand remote data loading for a ViewModel that is also a main-thread coroutine scope.
 * When a fragment becomes visible, validateLoadData checks cache age first and then loadData
 * decides whether to start a load. Subclasses steer this by overriding the hook methods. The hooks
 * share remoteDataLoadState and lastCacheUpdate.
 */
package br.com.brisatia.ubookapp.ui.base.viewmodels

import androidx.lifecycle.ViewModel

import br.com.brisatia.ubookapp.utils.LoggerUtil

import com.brisatia.enumerator.LoadStateEnum
import com.brisatia.time.DateTime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainCoroutineDispatcher
import kotlinx.coroutines.SupervisorJob
import kotlin.coroutines.CoroutineContext

open class BaseViewModel : ViewModel(), CoroutineScope {

    /**
     * Milliseconds from DateTime; zero or less means not yet stamped, so validateCache stamps it
     * on first use.
     */
    var lastCacheUpdate: Long = 0

    private val job = SupervisorJob()

    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    /**
     * Cancelling the SupervisorJob stops every coroutine launched in this scope once the ViewModel
     * is cleared.
     */
    override fun onCleared() {
        job.cancel()
        super.onCleared()
    }

    var CLASS_NAME: String = this::class.java.simpleName

    var remoteDataLoadState: LoadStateEnum =
        LoadStateEnum.NOT_LOADED

    fun isRemoteDataLoading() =
        remoteDataLoadState == LoadStateEnum.LOADING

    open fun onFragmentNotVisible() {
        LoggerUtil.debugFromClass(CLASS_NAME, "onFragmentNotVisible", null)
    }

    open fun onFragmentVisible() {
        LoggerUtil.debugFromClass(CLASS_NAME, "onFragmentVisible", null)
        validateLoadData()
    }

    protected fun loadData() {

        // Check if view model doesn't need load data
        if (!needLoadNewData()) return

        // This runs even when canReloadData later lets a LOADED state reload.
        if (remoteDataLoadState == LoadStateEnum.LOADED) onDataIsAlreadyLoaded()

        // Verify if we can request data again
        if (canReloadData()) {
            if (remoteDataLoadState == LoadStateEnum.LOADING) return
        } else {

            // Not loading and not loaded
            if (remoteDataLoadState != LoadStateEnum.NOT_LOADED) return
        }

        // Set before onLoadNewData, so a repeated call during the load sees LOADING and returns.
        remoteDataLoadState =
            LoadStateEnum.LOADING
        onLoadNewData()

    }

    protected open fun validateLoadData() {
        validateCache()
        loadData()
    }

    protected open fun onDataIsAlreadyLoaded() {

    }

    protected open fun needLoadNewData(): Boolean {
        return false
    }

    protected open fun canReloadData(): Boolean {
        return false
    }

    protected open fun onLoadNewData() {
        // Load necessary data for viewModel in here
    }

    protected open fun onCacheExpired() {
        LoggerUtil.debugFromClass(
            CLASS_NAME,
            "onCacheExpired",
            "Cache has expired"
        )
        // Verify if we can request data again
        if (remoteDataLoadState != LoadStateEnum.LOADING) {
            remoteDataLoadState =
                LoadStateEnum.NOT_LOADED
        }

    }

    protected open fun hasCache(): Boolean {
        return false
    }

    protected open fun cacheExpireInterval(): Long {
        return 0
    }

    protected fun validateCache() {
        if (hasCache()) {
            if (lastCacheUpdate <= 0)
                lastCacheUpdate = DateTime.getCurrentDateTime().time

            // With a stamp of 1000 and an interval of 60000, expiry fires once now reaches 61000.
            // The default interval of 0 expires on every check.
            if (DateTime.getCurrentDateTime().time >= lastCacheUpdate + cacheExpireInterval()) {
                lastCacheUpdate = DateTime.getCurrentDateTime().time
                onCacheExpired()
            }
        }
    }

}

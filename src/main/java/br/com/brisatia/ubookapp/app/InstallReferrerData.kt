/*
 * Turns the callback-based InstallReferrerClient into one suspend call. A CompletableDeferred goes
 * to the connection listener, which completes it, and the caller resumes with that result.
 */
package br.com.brisatia.ubookapp.app

import android.content.Context

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.ReferrerDetails

import kotlinx.coroutines.CompletableDeferred

/**
 * Reads the install referrer from the store's install referrer service.
 */
object InstallReferrerData {

    /**
     * Connects to the service and suspends until ReferrerDetailsStateListener has the answer. Null
     * when the service is unavailable, does not support the call, or disconnects first; the
     * listener closes the connection.
     */
    suspend fun getReferrerDetails(context: Context): ReferrerDetails? {
        val deferredReferrerDetails = CompletableDeferred<ReferrerDetails?>()
        val client = InstallReferrerClient.newBuilder(context).build()
        client.startConnection(ReferrerDetailsStateListener(deferredReferrerDetails, client))
        // Suspends until the listener completes the deferred; cancelling the calling coroutine
        // also ends the wait.
        return deferredReferrerDetails.await()
    }
}

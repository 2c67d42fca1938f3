/*
 * Bridges the callback-based install referrer client to a coroutine by completing a shared
 * CompletableDeferred with the referrer details, or with null when setup fails, the query throws
 * RemoteException, or the service disconnects before setup finishes.
 */
package br.com.brisatia.ubookapp.app

import android.os.RemoteException

import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails

import kotlinx.coroutines.CompletableDeferred

class ReferrerDetailsStateListener(
        private val deferredReferrerDetails: CompletableDeferred<ReferrerDetails?>,
        private val client: InstallReferrerClient
) : InstallReferrerStateListener {
    override fun onInstallReferrerSetupFinished(responseCode: Int) {
        when (responseCode) {
            InstallReferrerClient.InstallReferrerResponse.OK -> {
                deferredReferrerDetails.complete(
                        try {
                            client.installReferrer
                        } catch (remoteException: RemoteException) {
                            null
                        }
                )
            }
            else -> deferredReferrerDetails.complete(null)
        }
        // The connection is closed after every setup result, successful or not, once the deferred
        // has a value.
        client.endConnection()
    }

    override fun onInstallReferrerServiceDisconnected() {
        // A disconnect after setup must not replace the real result, so a deferred that is already
        // complete is left alone.
        if (!deferredReferrerDetails.isCompleted) {
            deferredReferrerDetails.complete(null)
        }
    }
}

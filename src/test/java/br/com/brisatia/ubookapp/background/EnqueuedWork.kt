/*
 * Drives one unique periodic work by its job name through WorkManager's test driver.
 */
package br.com.brisatia.ubookapp.background

import androidx.test.core.app.ApplicationProvider
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import br.com.brisatia.ubookapp.enums.JobEnum
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/**
 * Lets the next period of a job's periodic work come, as time passing on the device does (the host ran its first
 * period when the app started; the device stays online): WorkManager's test driver runs it on a background thread
 * while the main looper turns. Answers the work's state after the run (a retried run counts an attempt).
 */
fun runNextPeriod(job: JobEnum): WorkInfo {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    val manager = WorkManager.getInstance(app)
    // single() requires exactly one work under the job's unique name, so the app's start must
    // already have enqueued it.
    val id = manager.getWorkInfosForUniqueWork(job.toString()).get().single().id
    val driver = WorkManagerTestInitHelper.getTestDriver(app)!!
    // The driver's calls run on a separate thread, leaving the main thread free to idle its looper
    // while the work runs.
    val device = thread {
        driver.setAllConstraintsMet(id)
        driver.setInitialDelayMet(id)
        driver.setPeriodDelayMet(id)
    }
    while (device.isAlive) {
        device.join(10)
        ShadowLooper.idleMainLooper()
    }
    // Read after the thread ends. runAttemptCount stays 0 after a successful run.
    return manager.getWorkInfoById(id).get()!!
}

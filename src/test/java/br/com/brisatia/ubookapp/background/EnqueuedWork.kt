package br.com.brisatia.ubookapp.background

import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkManager
import androidx.work.Worker
import androidx.work.WorkerParameters
import androidx.work.impl.WorkManagerImpl
import androidx.work.impl.utils.WorkForegroundUpdater
import androidx.work.impl.utils.WorkProgressUpdater
import br.com.brisatia.ubookapp.enums.JobEnum
import org.robolectric.shadows.ShadowLooper
import kotlin.concurrent.thread

/**
 * Runs once the periodic work that the app enqueued under the job's name, as WorkManager does when it is due:
 * the worker class of the enqueued request built by the configured factory, doWork on a background thread
 * while the main looper turns. (Until the host runner runs enqueued work itself.)
 */
fun runEnqueued(job: JobEnum): ListenableWorker.Result {
    val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    val manager = WorkManager.getInstance(app) as WorkManagerImpl
    val info = manager.getWorkInfosForUniqueWork(job.toString()).get().single()
    val params = WorkerParameters(info.id, Data.EMPTY, info.tags, WorkerParameters.RuntimeExtras(), 0, 0,
        manager.configuration.executor, manager.workTaskExecutor, manager.configuration.workerFactory,
        WorkProgressUpdater(manager.workDatabase, manager.workTaskExecutor),
        WorkForegroundUpdater(manager.workDatabase, manager.processor, manager.workTaskExecutor))
    val className = info.tags.first { it.startsWith("br.com.brisatia.") }
    val worker = manager.configuration.workerFactory.createWorkerWithDefaultFallback(app, className, params) as Worker
    var result: ListenableWorker.Result? = null
    val device = thread { result = worker.doWork() }
    while (device.isAlive) {
        device.join(10)
        ShadowLooper.idleMainLooper()
    }
    return result!!
}

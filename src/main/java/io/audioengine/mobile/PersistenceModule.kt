/*
 * Registers Koin singletons for persistence and downloads, wiring the SQLite helper, a SqlBrite
 * wrapper and an event bus into the storage and download managers.
 */
package io.audioengine.mobile

import android.database.sqlite.SQLiteOpenHelper
import com.squareup.sqlbrite.SqlBrite
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module
import rx.schedulers.Schedulers

val persistenceModule = module {
  single { DatabaseHelper.getInstance(androidContext()) }

  // Registered again under the base type so the SqlBrite wrapper below can resolve it as
  // SQLiteOpenHelper.
  single<SQLiteOpenHelper> { DatabaseHelper.getInstance(androidContext()) }

  // Database change notifications and queries run on the IO scheduler.
  single { SqlBrite.Builder().build().wrapDatabaseHelper(get<SQLiteOpenHelper>(), Schedulers.io()) }

  single { DownloadEventBus() }

  single { PersistenceEngine() }

  single { StorageManager(androidContext(), get<DownloadEventBus>(), get<PersistenceEngine>()) }

  // The config is passed in as a definition parameter when the manager is first requested.
  single { params ->
    DownloadRequestManager(androidContext(), params.get<AudioEngineConfig>(), get<PersistenceEngine>(), get<StorageManager>(), get<DownloadEventBus>())
  }

  // The first request must pass a config, and later requests reuse that instance.
  single { params ->
    DownloadEngine(params.get<AudioEngineConfig>())
  }
}

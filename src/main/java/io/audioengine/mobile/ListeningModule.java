/*
 * Supplies the listening tracker's database: the shared DatabaseHelper instance wrapped by
 * SqlBrite.
 */
package io.audioengine.mobile;

import android.content.Context;

import com.squareup.sqlbrite.BriteDatabase;
import com.squareup.sqlbrite.SqlBrite;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

import rx.schedulers.Schedulers;

/**
 * Gives the {@link ListeningTracker} the SDK's database.
 */
@Module
public class ListeningModule {
  private final Context context;

  public ListeningModule(Context context) {
    this.context = context;
  }

  @Provides
  @Singleton
  BriteDatabase provideDatabase() {
    // @Singleton makes the component reuse this one wrapper. Schedulers.io() is the scheduler
    // SqlBrite uses for query emissions.
    return new SqlBrite.Builder().build()
        .wrapDatabaseHelper(DatabaseHelper.getInstance(context), Schedulers.io());
  }
}

/*
 * Dagger builds the graph from ListeningModule and fills the injected fields of ListeningTracker
 * when inject is called.
 */
package io.audioengine.mobile;

import javax.inject.Singleton;

import dagger.Component;

/**
 * Dagger component of the listening tracker; Dagger writes DaggerListeningComponent from it.
 */
@Singleton
@Component(modules = ListeningModule.class)
interface ListeningComponent {
  void inject(ListeningTracker listeningTracker);
}

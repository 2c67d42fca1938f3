/*
 * Pairs a download queue item with its new download state, for subscribers of this class.
 */
package br.com.brisatia.ubookapp.event

import com.brisatia.domain.DownloadQueueItem
import com.brisatia.enumerator.DownloadStateEnum

class EventDownloadQueueItemStateChangedByCatalogId(val state: DownloadStateEnum, val queueItem: DownloadQueueItem)

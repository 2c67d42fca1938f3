/*
 * Bundles the text-to-speech synthesizer for a sync-media timeline with an optional highlight
 * layer, renderer options and content-transformation options. Each omitted option gets a newly
 * built default instance.
 */
package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.engine.SyncMediaTtsContentBlockRendererOptions
import com.telnetro.readingsystem.engine.SyncMediaTtsTimelineContentTransformationOptions

class TtsSyncMediaTimelineConfiguration (
    val ttsSynthesizer: TtsSynthesizer,
    val highlightLayer: ReaderViewAnnotationLayer? = null,
    val rendererOptions: SyncMediaTtsContentBlockRendererOptions = SyncMediaTtsContentBlockRendererOptions(),
    val contentTransformOptions: SyncMediaTtsTimelineContentTransformationOptions = SyncMediaTtsTimelineContentTransformationOptions())

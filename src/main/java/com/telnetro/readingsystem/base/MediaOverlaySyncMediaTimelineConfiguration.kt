/*
 * Holds the audio renderer options for a media overlay timeline, defaulting to a freshly built
 * SyncMediaAudioRendererOptions.
 */
package com.telnetro.readingsystem.base

import com.telnetro.readingsystem.engine.SyncMediaAudioRendererOptions

public class MediaOverlaySyncMediaTimelineConfiguration(
    public val audioRendererOptions: SyncMediaAudioRendererOptions = SyncMediaAudioRendererOptions(),
)

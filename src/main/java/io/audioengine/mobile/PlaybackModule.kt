/*
 * Koin bindings for playback: Android audio and power services, three event buses, and a player,
 * request manager and engine that each take a parameter from the caller.
 */
package io.audioengine.mobile

import android.content.Context
import android.media.AudioManager
import android.os.PowerManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val playbackModule = module {
    factory {
        androidContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
    }
    factory {
        androidContext().getSystemService(Context.POWER_SERVICE) as PowerManager
    }
    // Factory bindings create a new bus on every lookup.
    factory {
        PlayerEventBus()
    }
    factory {
        RequestBus()
    }
    factory {
        PlayerStateBus()
    }
    // Built on first lookup; parameters passed on later lookups are ignored.
    single { params ->
        FindawayMediaPlayer(params.get(), get(), get(), get(), get(), get(), get())
    }

    factory { params ->
        PlaybackRequestManager(params.get())
    }

    single { params ->
        PlaybackEngine(params.get())
    }
}

// Stand-in for the device's audio output (test class path only). Robolectric's AudioTrack takes every frame
// written as played at once, even while the track is paused, so a player never holds data in its track: it
// runs dry after each write and keeps going back to buffering. A device's track plays what it was given at the
// rate it plays, by the clock, and nothing while paused. This one does the same by the host's clock (the main
// looper's: a test lets audio play by letting time pass), and after stop() it plays out what it holds.
package host;

import android.media.AudioTrack;
import android.os.SystemClock;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;

@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack {
    @RealObject private AudioTrack track;
    /** Frames played before the track last started, and when it started (-1 while it is not playing). */
    private long played;
    private long startedAt = -1;

    private long head() {
        long written = super.getPlaybackHeadPosition();
        if (startedAt < 0) return Math.min(played, written);
        return Math.min(written, played + (SystemClock.uptimeMillis() - startedAt) * track.getSampleRate() / 1000);
    }

    @Implementation
    @Override
    protected int getPlaybackHeadPosition() {
        return (int) head();
    }

    @Implementation
    protected void native_start() {
        played = head();
        startedAt = SystemClock.uptimeMillis();
    }

    @Implementation
    protected void native_pause() {
        played = head();
        startedAt = -1;
    }

    @Implementation
    @Override
    protected void flush() {
        super.flush();
        // Takes effect even while playing: the head drops to zero and counts on from now, unlike
        // Android's AudioTrack, which ignores flush unless paused or stopped.
        played = 0;
        if (startedAt >= 0) startedAt = SystemClock.uptimeMillis();
    }
}

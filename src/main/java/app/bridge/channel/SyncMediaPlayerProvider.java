package app.bridge.channel;

import app.reader.SyncMediaPlayerImpl;

/**
 * Resolves an id to its sync media player.
 */
public interface SyncMediaPlayerProvider {
    /**
     * Maps a player id to its sync media player.
     */
    SyncMediaPlayerImpl getSyncMediaPlayer(int playerId);
}

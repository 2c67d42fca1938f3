package app.bridge.channel;

import app.reader.SyncMediaPlayerImpl;

/**
 * Resolves an id to its sync media player.
 */
public interface PageProvider {
    /**
     * Maps a page id to its sync media player.
     */
    SyncMediaPlayerImpl getPage(int pageId);
}

package app.bridge.channel;

import app.reader.ReaderPublicationImpl;

/**
 * Resolves a content (publication) id to an open reader publication.
 */
public interface ContentProvider {
    /**
     * Maps a content id to the publication currently open for it.
     */
    ReaderPublicationImpl getContent(int contentId);
}

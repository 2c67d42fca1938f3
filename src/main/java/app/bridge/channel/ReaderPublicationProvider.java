package app.bridge.channel;

import app.reader.ReaderPublicationImpl;

/**
 * Resolves a publication handle to an open reader publication.
 */
public interface ReaderPublicationProvider {
    /**
     * Maps a publication handle to the publication currently open for it.
     */
    ReaderPublicationImpl getReaderPublication(int publicationHandle);
}

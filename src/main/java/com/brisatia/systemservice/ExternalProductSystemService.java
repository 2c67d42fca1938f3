/*
 * Subclasses supply both removals: a whole product by content id, or one chapter of it identified
 * by chapter and part number.
 */
package com.brisatia.systemservice;

/** Products held by an outside engine, removed on the core's request; implemented by the app. */
public abstract class ExternalProductSystemService {
    public abstract void removeSingleFindawayProduct(String contentId);

    public abstract void removeSingleFindawayProductChapter(String contentId, long chapterNumber, long partNumber);
}

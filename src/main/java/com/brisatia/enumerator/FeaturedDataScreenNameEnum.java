/*
 * Defines the screen-name strings used to tag featured data, in groups: general and home, kids,
 * newsstand and podcasts, content areas, per-section screens, account state, and CarPlay screens.
 * Apart from single words, every value is kebab-case. The nested proxy follows the same
 * zero-check-then-register pattern as the other enumerator classes.
 */
package com.brisatia.enumerator;

import com.snapchat.djinni.NativeObjectManager;

import java.util.concurrent.atomic.AtomicBoolean;

/** Cross-platform enum for featured data screen name. */
public abstract class FeaturedDataScreenNameEnum {

    public static final String GENERAL = "general";
    public static final String HOME = "home";

    /**
     * KIDS and its two variants are three distinct exact strings. A startsWith("kids") test would
     * match all three, so use equality to tell them apart.
     */
    public static final String KIDS = "kids";
    public static final String KIDS_EBOOKS = "kids-ebooks";
    public static final String KIDS_AUDIOBOOKS = "kids-audiobooks";

    public static final String NEWSSTAND = "newsstand";
    public static final String PODCASTS = "podcasts";

    /**
     * Content areas exist in two forms: for example, EBOOKS is "ebooks" and SECTION_EBOOKS is
     * "section-ebooks". They are separate keys, and neither matches the other.
     */
    public static final String SECTION_BOOKS = "section-books";
    public static final String DISCOVERY = "discovery";
    public static final String EBOOKS = "ebooks";
    public static final String AUDIOBOOKS = "audiobooks";
    public static final String ABRIDGMENTS = "abridgments";
    public static final String UPLAY = "uplay";

    public static final String SECTION_NEWSSTAND = "section-newsstand";
    public static final String SECTION_PODCASTS = "section-podcasts";
    public static final String SECTION_EBOOKS = "section-ebooks";
    public static final String SECTION_EDUCATION = "section-education";
    public static final String SECTION_ABRIDGMENTS = "section-abridgments";
    public static final String SECTION_UPLAY = "section-uplay";
    public static final String SECTION_AUDIOBOOKS = "section-audiobooks";

    /**
     * The two account values differ only by the "not-" infix, so a prefix test on "account-"
     * cannot tell them apart.
     */
    public static final String ACCOUNT_LOGGED = "account-logged";
    public static final String ACCOUNT_NOT_LOGGED = "account-not-logged";

    /**
     * Every CarPlay value starts with "carplay-". There is no CarPlay value for kids, discovery,
     * ebooks, audiobooks or general.
     */
    public static final String CARPLAY_NEWSSTAND = "carplay-newsstand";
    public static final String CARPLAY_PODCASTS = "carplay-podcasts";
    public static final String CARPLAY_BOOKS = "carplay-books";
    public static final String CARPLAY_ABRIDGMENTS = "carplay-abridgments";
    public static final String CARPLAY_UPLAY = "carplay-uplay";
    public static final String CARPLAY_EDUCATION = "carplay-education";

    public static final class CppProxy extends FeaturedDataScreenNameEnum
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // The handle is validated before registration, so a failed native allocation surfaces
            // here as a RuntimeException.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}

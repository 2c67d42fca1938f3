/*
 * Two static native searches: grouped takes only a query and a limit, while search also takes a
 * type, an ArrayList of catalog types, a catalog library id, an onlyLibrary flag and a start with
 * its limit. Each returns its own result class; the nested proxy accepts only a nonzero pointer.
 */
package com.brisatia.systemservice;

import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the search system service. */
public abstract class SearchSystemService {
    public static native SearchSystemServiceGroupedData grouped(String query, int limit);

    public static native SearchSystemServiceSearchData search(String query, String type, ArrayList<String> catalogTypes, long catalogLibraryId, boolean onlyLibrary, int start, int limit);

    public static final class CppProxy extends SearchSystemService
    {
        private final long nativeRef;
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            NativeObjectManager.register(this, nativeRef);
        }

        public static native void nativeDestroy(long nativeRef);
    }
}

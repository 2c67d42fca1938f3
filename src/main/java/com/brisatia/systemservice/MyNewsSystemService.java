/*
 * Manages saved news items through static native calls. add and removeByList take a token and
 * report a boolean outcome with a Response, and updateList takes only a token and returns just a
 * Response. getNextByNewsItemId and getPreviousByNewsItemId return a MyNewsItem directly, with no
 * Response.
 */
package com.brisatia.systemservice;

import com.brisatia.domain.MyNewsItem;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Static native entry points of the my news system service. */
public abstract class MyNewsSystemService {
    public static native MyNewsSystemServiceAddData add(long newsItemId, String token);

    public static native MyNewsItem getNextByNewsItemId(long newsItemId);

    public static native MyNewsItem getPreviousByNewsItemId(long newsItemId);

    /**
     * The ids travel as boxed Long values in an ArrayList, so a null element is possible from
     * Java.
     */
    public static native MyNewsSystemServiceRemoveByListData removeByList(ArrayList<Long> newsItemIds, String token);

    public static native MyNewsSystemServiceUpdateListData updateList(String token);

    public static final class CppProxy extends MyNewsSystemService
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

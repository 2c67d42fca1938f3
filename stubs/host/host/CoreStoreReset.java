// Stand-in support for the native core (test class path only): puts the core's store back to the seed after
// each test (and the billing stand-in to unpaid, and ends the services the host runs). Robolectric runs @Resetter methods only through a ShadowProvider, found through
// META-INF/services/org.robolectric.internal.ShadowProvider; this one provides no shadows.
package host;

import org.robolectric.internal.ClassTracker;
import org.robolectric.internal.ShadowProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

public final class CoreStoreReset implements ShadowProvider {
    @Override public void reset(ClassTracker classTracker) {
        // the services first: a player destroyed saves its pause in the store of the test that ends
        if (classTracker.isClassLoaded("host.HostServices")) HostServices.endProcess();
        if (classTracker.isClassLoaded("host.CoreStore")) CoreStore.reset();
        if (classTracker.isClassLoaded("host.BillingShadows")) BillingShadows.reset();
    }

    @Override public String[] getProvidedPackageNames() { return new String[0]; }

    @Override public Collection<Map.Entry<String, String>> getShadows() { return Collections.emptyList(); }
}

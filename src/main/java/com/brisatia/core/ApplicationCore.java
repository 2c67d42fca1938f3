/*
 * Java face of a core implemented in native code: the abstract class lists the operations, and
 * shared() returns the instance that native code hands back. CppProxy holds a handle to a native
 * object and forwards each call, along with that handle, to a matching private native method.
 * Arguments and results cross as Java objects. Every method is native, so the native library must
 * be loaded before the first call, or the JVM throws UnsatisfiedLinkError.
 */
package com.brisatia.core;

import com.brisatia.domain.Customer;
import com.brisatia.domain.DeviceData;
import com.brisatia.domain.InitializationData;
import com.brisatia.domain.LastProduct;
import com.brisatia.domain.Marketplace;
import com.brisatia.systemservice.ExternalProductSystemService;
import com.snapchat.djinni.NativeObjectManager;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/** Entry point of the core: initialization, the current customer, marketplace and device data. */
public abstract class ApplicationCore {
    /**
     * Takes the initialization data and the device data together in one call.
     */
    public abstract void initialize(InitializationData initializationData, DeviceData deviceData);

    /**
     * Passes a service object across to the native side.
     */
    public abstract void setExternalProductSystemService(ExternalProductSystemService externalProductSystemService);

    public abstract String getVersion();

    public abstract DeviceData getDeviceData();

    public abstract Customer getCustomer();

    public abstract Marketplace getMarketplace();

    public abstract void setMarketplace(Marketplace marketplace);

    public abstract ArrayList<Marketplace> getMarketplaceList();

    public abstract LastProduct getLastProduct();

    public abstract void setLastProduct(LastProduct lastProduct);

    /**
     * Implemented natively; it is the only shown way to get an instance, since CppProxy's
     * constructor is private.
     */
    public static native ApplicationCore shared();

    /**
     * Final subclass whose every method delegates to native code; native code can build it through
     * the private constructor, which JNI may call.
     */
    public static final class CppProxy extends ApplicationCore
    {
        /**
         * Native handle, fixed for the proxy's whole life and passed as the first argument of
         * every native call.
         */
        private final long nativeRef;
        /**
         * Read by each method's assertion before it reaches native code.
         */
        private final AtomicBoolean destroyed = new AtomicBoolean(false);

        private CppProxy(long nativeRef)
        {
            // A zero handle is refused with a RuntimeException before registration, so a
            // constructed proxy always holds a nonzero handle.
            if (nativeRef == 0) throw new RuntimeException("nativeRef is zero");
            this.nativeRef = nativeRef;
            // Hands the proxy and its handle to NativeObjectManager, so the native object's
            // release is tied to this proxy.
            NativeObjectManager.register(this, nativeRef);
        }

        /**
         * Static, so it needs only the handle and no live proxy instance.
         */
        public static native void nativeDestroy(long nativeRef);

        @Override
        public void initialize(InitializationData initializationData, DeviceData deviceData)
        {
            // Java assertions run only when enabled at runtime; when they are off, the call goes
            // to native code whatever the flag holds.
            assert !this.destroyed.get() : "trying to use a destroyed object";
            // Same pattern in every method below: check the flag, then call the private native
            // twin with nativeRef.
            native_initialize(this.nativeRef, initializationData, deviceData);
        }
        /**
         * The native twin receives the handle as an explicit first argument, the only way shown
         * for it to find its native object.
         */
        private native void native_initialize(long _nativeRef, InitializationData initializationData, DeviceData deviceData);

        @Override
        public void setExternalProductSystemService(ExternalProductSystemService externalProductSystemService)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setExternalProductSystemService(this.nativeRef, externalProductSystemService);
        }
        private native void native_setExternalProductSystemService(long _nativeRef, ExternalProductSystemService externalProductSystemService);

        @Override
        public String getVersion()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getVersion(this.nativeRef);
        }
        private native String native_getVersion(long _nativeRef);

        @Override
        public DeviceData getDeviceData()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getDeviceData(this.nativeRef);
        }
        private native DeviceData native_getDeviceData(long _nativeRef);

        @Override
        public Customer getCustomer()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getCustomer(this.nativeRef);
        }
        private native Customer native_getCustomer(long _nativeRef);

        @Override
        public Marketplace getMarketplace()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMarketplace(this.nativeRef);
        }
        private native Marketplace native_getMarketplace(long _nativeRef);

        @Override
        public void setMarketplace(Marketplace marketplace)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setMarketplace(this.nativeRef, marketplace);
        }
        private native void native_setMarketplace(long _nativeRef, Marketplace marketplace);

        @Override
        public ArrayList<Marketplace> getMarketplaceList()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getMarketplaceList(this.nativeRef);
        }
        private native ArrayList<Marketplace> native_getMarketplaceList(long _nativeRef);

        @Override
        public LastProduct getLastProduct()
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            return native_getLastProduct(this.nativeRef);
        }
        private native LastProduct native_getLastProduct(long _nativeRef);

        @Override
        public void setLastProduct(LastProduct lastProduct)
        {
            assert !this.destroyed.get() : "trying to use a destroyed object";
            native_setLastProduct(this.nativeRef, lastProduct);
        }
        private native void native_setLastProduct(long _nativeRef, LastProduct lastProduct);
    }
}

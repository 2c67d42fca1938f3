/*
 * Holds only a static native entry point; being abstract, it is never instantiated.
 */
package com.brisatia.djinni;

/**
 * Hooks the loaded native library up to the Java side. Call it right after
 * System.loadLibrary("brisatia"); without the library it throws UnsatisfiedLinkError.
 */
public abstract class JNILoader {
    public static native void load();
}

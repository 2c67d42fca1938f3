/*
 * Each method maps to one android.util.Log level. String.valueOf turns a null message into the
 * text null before it reaches Log, so a null message is still logged.
 */
package com.brisatia.util;

import android.util.Log;

/**
 * Log entry points shared by the app and the core. Every level takes one ready-made message and
 * writes it to the platform log under one tag.
 */
public abstract class Logger {
    private static final String TAG = "Brisatia";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void w(String message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void v(String message) {
        Log.v(TAG, String.valueOf(message));
    }
}

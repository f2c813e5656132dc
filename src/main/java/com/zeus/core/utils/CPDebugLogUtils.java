package com.zeus.core.utils;

import android.util.Log;

/**
 * Logging for the channel plugins, under one tag.
 */
public class CPDebugLogUtils {

    /**
     * Every message from both helpers goes under this one tag.
     */
    static final String TAG = "CPDebug";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}

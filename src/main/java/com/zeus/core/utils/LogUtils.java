package com.zeus.core.utils;

import android.util.Log;

/**
 * Debug logging of the SDK.
 */
public class LogUtils {

    /**
     * The caller picks the tag, and the message goes out unchanged.
     */
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}

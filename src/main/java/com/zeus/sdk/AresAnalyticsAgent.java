package com.zeus.sdk;

import android.util.Log;

/**
 * Stand-in for the analytics backend, which is no part of this code: an event id only goes to the
 * log.
 */
public class AresAnalyticsAgent {

    /**
     * The event id is only logged under this class's name.
     */
    public static void onEvent(String eventId) {
        Log.d("AresAnalyticsAgent", eventId);
    }
}

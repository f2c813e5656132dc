package com.zeus.sdk;

import android.app.Activity;
import android.content.Context;

import com.zeus.sdk.ad.base.lifecycle.ActivityLifecycleAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the game's Activity, which the host hands in once, and passes the host's pause and resume
 * on to every registered lifecycle listener.
 */
public class AresSDK {

    /**
     * Built eagerly, so every caller shares this one instance.
     */
    private static final AresSDK instance = new AresSDK();

    private Activity activity;
    private final List<ActivityLifecycleAdapter> lifecycleListeners = new ArrayList<>();

    public static AresSDK getInstance() {
        return instance;
    }

    /**
     * A later call replaces the Activity, and getContext gives null until the first call.
     */
    public void init(Activity activity) {
        this.activity = activity;
    }

    public Context getContext() {
        return activity;
    }

    /**
     * Listeners are never removed, and one added twice hears each event twice.
     */
    public void addLifecycleListener(ActivityLifecycleAdapter listener) {
        lifecycleListeners.add(listener);
    }

    /**
     * Listeners hear pause and resume in the order they were added.
     */
    public void onPause() {
        for (ActivityLifecycleAdapter listener : lifecycleListeners) {
            listener.onPause();
        }
    }

    public void onResume() {
        for (ActivityLifecycleAdapter listener : lifecycleListeners) {
            listener.onResume();
        }
    }
}

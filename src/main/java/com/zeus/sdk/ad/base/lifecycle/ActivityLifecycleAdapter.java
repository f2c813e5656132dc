package com.zeus.sdk.ad.base.lifecycle;

/**
 * Receives the host's activity pause and resume; does nothing until overridden.
 */
public class ActivityLifecycleAdapter {

    /**
     * Subclasses take effect only once passed to AresSDK.addLifecycleListener.
     */
    public void onPause() {
    }

    public void onResume() {
    }
}

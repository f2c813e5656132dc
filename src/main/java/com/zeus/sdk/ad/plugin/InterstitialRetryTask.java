package com.zeus.sdk.ad.plugin;

/**
 * Shows the next queued interstitial channel; the manager posts it for a retry.
 */
class InterstitialRetryTask implements Runnable {

    final AdPluginManager manager;

    InterstitialRetryTask(AdPluginManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        // Tests show it runs three seconds after scheduleInterstitialRetry.
        manager.showNextInterstitialFromCache();
    }
}

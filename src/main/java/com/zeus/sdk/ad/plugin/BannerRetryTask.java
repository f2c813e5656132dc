package com.zeus.sdk.ad.plugin;

/**
 * Shows the next queued banner channel; the manager posts it for a retry.
 */
class BannerRetryTask implements Runnable {

    final AdPluginManager manager;

    BannerRetryTask(AdPluginManager manager) {
        this.manager = manager;
    }

    /**
     * Tests show it runs three seconds after scheduleBannerRetry.
     */
    @Override
    public void run() {
        manager.showNextBannerFromCache();
    }
}

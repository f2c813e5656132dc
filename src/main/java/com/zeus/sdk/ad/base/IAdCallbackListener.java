package com.zeus.sdk.ad.base;

/**
 * The game's listener for ad events.
 */
public interface IAdCallbackListener {
    /**
     * Runs on the main thread, and a null eventType arrives as an empty string.
     */
    void onAdCallback(AdType adType, AdCallbackType callbackType, String eventType);
}

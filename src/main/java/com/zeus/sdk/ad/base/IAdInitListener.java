package com.zeus.sdk.ad.base;

/**
 * Hears each channel's init result.
 */
public interface IAdInitListener {
    /**
     * Runs on the main thread, once for each channel that inits.
     */
    void onInitResult(int code, String msg);
}

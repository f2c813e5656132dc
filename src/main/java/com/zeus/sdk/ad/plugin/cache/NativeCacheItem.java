/*
 * The container and listener are stored as given, so a later fallback show uses the request's own
 * view and listener.
 */
package com.zeus.sdk.ad.plugin.cache;

import android.view.ViewGroup;

import com.zeus.sdk.ad.base.INativeAdListener;

/**
 * A fallback native channel, with the container and listener of the request.
 */
public class NativeCacheItem extends CacheItem {
    private ViewGroup container;
    /**
     * In FallbackTest the first channel's error code reaches this listener.
     */
    private INativeAdListener listener;

    public ViewGroup getContainer() {
        return container;
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    public INativeAdListener getListener() {
        return listener;
    }

    public void setListener(INativeAdListener listener) {
        this.listener = listener;
    }
}

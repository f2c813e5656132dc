package com.zeus.sdk.ad.plugin.cache;

/**
 * A fallback banner channel, with the alignment of the request.
 */
public class BannerCacheItem extends CacheItem {
    /**
     * The Gravity of the original request, such as Gravity.BOTTOM in tests.
     */
    private int alignment;

    public int getAlignment() {
        return alignment;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
}

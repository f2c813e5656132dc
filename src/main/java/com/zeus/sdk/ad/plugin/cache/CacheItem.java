package com.zeus.sdk.ad.plugin.cache;

import com.zeus.sdk.ad.base.AdChannel;

/**
 * A fallback channel queued for an ad request, with the request's ad id and noThird.
 */
public class CacheItem {
    /**
     * Holds the request's values, so a fallback repeats the same request on another channel.
     */
    private AdChannel channel;
    private String adId;
    /**
     * Kept as the request gave it; this class never reads it.
     */
    private boolean noThird;

    public AdChannel getChannel() {
        return channel;
    }

    public void setChannel(AdChannel channel) {
        this.channel = channel;
    }

    public String getAdId() {
        return adId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public boolean isNoThird() {
        return noThird;
    }

    public void setNoThird(boolean noThird) {
        this.noThird = noThird;
    }
}

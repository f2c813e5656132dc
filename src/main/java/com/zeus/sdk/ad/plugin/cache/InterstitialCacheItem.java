/*
 * A queued fallback interstitial needs nothing beyond CacheItem's fields.
 */
package com.zeus.sdk.ad.plugin.cache;

public class InterstitialCacheItem extends CacheItem {
}

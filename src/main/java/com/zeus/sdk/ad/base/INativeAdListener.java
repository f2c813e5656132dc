/*
 * Hears a native ad's failure as an error code and message.
 */
package com.zeus.sdk.ad.base;

public interface INativeAdListener {
    void onAdError(int code, String msg);
}

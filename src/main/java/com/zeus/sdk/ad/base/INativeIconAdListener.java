/*
 * Hears a native icon ad's failure as a code and message.
 */
package com.zeus.sdk.ad.base;

public interface INativeIconAdListener {
    void onAdError(int code, String msg);
}

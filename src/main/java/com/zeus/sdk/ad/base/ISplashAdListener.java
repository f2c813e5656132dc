/*
 * Hears that a splash ad failed, with a message.
 */
package com.zeus.sdk.ad.base;

public interface ISplashAdListener {
    void onAdFailed(String msg);
}

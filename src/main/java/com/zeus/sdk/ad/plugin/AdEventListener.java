/*
 * Callback contract for observers of raw channel ad events; ListenerNotifyTask calls it once per
 * registered listener.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

public interface AdEventListener {
    void onAdEvent(AdChannel adChannel, AdType adType, AdCallbackType callbackType, String eventType, boolean isReward);
}

/*
 * Reacts to channel ad events by managing the owner's fallback caches. An ERROR_AD event asks
 * AdPluginManager to show the next cached ad of the same format family, but only when
 * AdReplaceSwitch allows replacement. A SHOW_AD event resets the cache for that type, and every
 * other callback type is ignored.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.core.config.control.AdReplaceSwitch;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

class AdFailureRetryListener implements AdEventListener {

    final AdPluginManager owner;

    AdFailureRetryListener(AdPluginManager adPluginManager) {
        this.owner = adPluginManager;
    }

    @Override
    public void onAdEvent(AdChannel adChannel, AdType adType, AdCallbackType callbackType, String eventType, boolean isReward) {
        if (callbackType == AdCallbackType.ERROR_AD) {
            // The switch is read on each failure, so a change takes effect at the next error
            // without registering the listener again.
            boolean shouldReplaceRequest = AdReplaceSwitch.isReplaceRequestEnabled();
            LogUtils.d(AdPluginManager.TAG, "[request " + adChannel + " channel " + adType + " ad failed,replaceable switch] " + shouldReplaceRequest);
            CPDebugLogUtils.d("[request " + adChannel + " channel " + adType + " ad failed,replaceable switch] " + shouldReplaceRequest);
            if (shouldReplaceRequest) {
                // Formats that share a slot share a cache: BANNER and NATIVE_BANNER both fall back
                // to banner, and INTERSTITIAL and INTERSTITIAL_VIDEO both fall back to
                // interstitial. Any other AdType gets no fallback.
                switch (adType) {
                    case BANNER: {
                        owner.showNextBannerFromCache();
                        break;
                    }
                    case INTERSTITIAL_VIDEO:
                    case INTERSTITIAL: {
                        owner.showNextInterstitialFromCache();
                        break;
                    }
                    case NATIVE: {
                        owner.showNextNativeFromCache();
                        break;
                    }
                    case NATIVE_BANNER: {
                        owner.showNextBannerFromCache();
                        break;
                    }
                }
            }
        } else if (callbackType == AdCallbackType.SHOW_AD) {
            owner.resetCache(adType);
        }
    }
}

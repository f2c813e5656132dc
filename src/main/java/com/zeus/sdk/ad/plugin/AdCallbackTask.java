/*
 * Carries one ad callback from a channel to the helper's callbackListener. Reward outcomes
 * (ON_REWARD, ON_REWARD_FAILED) go to DelayedCallbackTask through PluginTools.post with a delay
 * argument of 1000, so the pause check happens later; every other type is logged and delivered at
 * once.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.tool.PluginTools;

class AdCallbackTask implements Runnable {
    final ChannelCallbackHelper helper;
    final AdCallbackType callbackType;
    final AdChannel channel;
    final int code;
    final String msg;
    final AdType adType;
    final String eventType;
    final boolean isReward;

    AdCallbackTask(ChannelCallbackHelper helper, AdCallbackType callbackType, AdChannel channel, int code, String msg, AdType adType, String eventType, boolean isReward) {
        this.helper = helper;
        this.callbackType = callbackType;
        this.channel = channel;
        this.code = code;
        this.msg = msg;
        this.adType = adType;
        this.eventType = eventType;
        this.isReward = isReward;
    }

    @Override
    public void run() {
        // The reward path does not check for a listener here; DelayedCallbackTask checks it, and
        // also holds the callback while the activity is paused.
        if (callbackType == AdCallbackType.ON_REWARD || callbackType == AdCallbackType.ON_REWARD_FAILED) {
            PluginTools.post(new DelayedCallbackTask(this), 1000);
        } else {
            if (helper.callbackListener != null) {
                String logMsg = "[ad callback] adChannel=" + channel + ",callbackType="
                        + callbackType + ", code=" + code + ", msg=" + msg
                        + ", adType=" + adType + ", eventType=" + eventType
                        + ", isReward=" + isReward;
                LogUtils.d(ChannelCallbackHelper.TAG, logMsg);
                CPDebugLogUtils.d(logMsg);
                // A null eventType is sent as an empty string; code and msg only reach the log,
                // not the listener.
                helper.callbackListener.onAdCallback(adType, callbackType,
                        eventType == null ? "" : eventType);
            }
        }
    }
}

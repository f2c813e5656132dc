/*
 * Replays a reward callback that DelayedCallbackTask stored while the activity was paused, once
 * ChannelLifecycleListener has resumed and its post delay has passed.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;

class ResumeCallbackTask implements Runnable {
    final ChannelLifecycleListener owner;

    ResumeCallbackTask(ChannelLifecycleListener listener) {
        this.owner = listener;
    }

    @Override
    public void run() {
        // Both checks are needed: with no listener or no stored CallbackInfo, nothing is logged or
        // sent. The code is printed as a literal 0 because CallbackInfo carries no code.
        if (owner.helper.callbackListener != null && owner.helper.pendingInfo != null) {
            String logMsg = "[ad callback] adChannel=" + owner.helper.pendingInfo.getChannel() + ",callbackType="
                    + owner.helper.pendingInfo.getCallbackType() + ", code=0" + ", msg=" + owner.helper.pendingInfo.getMsg()
                    + ", adType=" + owner.helper.pendingInfo.getAdType() + ", eventType=" + owner.helper.pendingInfo.getEventType()
                    + ", isReward=" + owner.helper.pendingInfo.isReward();
            LogUtils.d(ChannelCallbackHelper.TAG, logMsg);
            CPDebugLogUtils.d(logMsg);
            owner.helper.callbackListener.onAdCallback(owner.helper.pendingInfo.getAdType(),
                    owner.helper.pendingInfo.getCallbackType(), owner.helper.pendingInfo.getEventType());
        }
    }
}

/*
 * Second stage of a reward callback: it runs after AdCallbackTask's delay and either delivers the
 * callback to callbackListener, or, when the activity is paused, stores it on the helper for
 * ResumeCallbackTask to deliver after onResume.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.ad.plugin.bean.CallbackInfo;

class DelayedCallbackTask implements Runnable {

    final AdCallbackTask task;

    DelayedCallbackTask(AdCallbackTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // 0 = activity resumed: deliver now; otherwise keep it until onResume
        if (task.helper.pausedState == 0) {
            // Clearing the flag means a callback held earlier will not be replayed by the next
            // onResume.
            task.helper.pendingCallback = false;
            if (task.helper.callbackListener != null) {
                String logMsg = "[ad callback] adChannel=" + task.channel + ",callbackType="
                        + task.callbackType + ", code=" + task.code + ", msg=" + task.msg
                        + ", adType=" + task.adType + ", eventType=" + task.eventType
                        + ", isReward=" + task.isReward;
                LogUtils.d(ChannelCallbackHelper.TAG, logMsg);
                CPDebugLogUtils.d(logMsg);
                task.helper.callbackListener.onAdCallback(task.adType, task.callbackType,
                        task.eventType == null ? "" : task.eventType);
            }
        } else {
            task.helper.pendingCallback = true;
            // Only one callback is held at a time: a new CallbackInfo replaces any earlier one.
            // The code is not copied, so the resume log prints code=0.
            task.helper.pendingInfo = new CallbackInfo();
            task.helper.pendingInfo.setChannel(task.channel);
            task.helper.pendingInfo.setAdType(task.adType);
            task.helper.pendingInfo.setCallbackType(task.callbackType);
            task.helper.pendingInfo.setEventType(task.eventType == null ? "" : task.eventType);
            task.helper.pendingInfo.setReward(task.isReward);
            task.helper.pendingInfo.setMsg(task.msg);
        }
    }
}

/*
 * Tracks the host activity's pause state on the shared ChannelCallbackHelper and, on resume,
 * schedules delivery of a reward callback that was held while paused.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.sdk.ad.base.lifecycle.ActivityLifecycleAdapter;
import com.zeus.sdk.ad.tool.PluginTools;

class ChannelLifecycleListener extends ActivityLifecycleAdapter {

    final ChannelCallbackHelper helper;

    ChannelLifecycleListener(ChannelCallbackHelper helper) {
        this.helper = helper;
    }

    // pausedState: 1 = paused, 0 = resumed
    @Override
    public void onPause() {
        helper.pausedState = 1;
    }

    @Override
    public void onResume() {
        helper.pausedState = 0;
        if (helper.pendingCallback) {
            // Cleared before posting so a second resume cannot queue the same held callback twice.
            helper.pendingCallback = false;
            PluginTools.post(new ResumeCallbackTask(this), 500);
        }
    }
}

/*
 * Fans one ad event out to every AdEventListener in the helper's listeners collection. Each
 * listener gets the channel, type, callback type, event type and reward flag, but not a code or
 * message.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

class ListenerNotifyTask implements Runnable {

    final ChannelCallbackHelper helper;
    final AdChannel channel;
    final AdType type;
    final AdCallbackType callbackType;
    final String eventType;
    final boolean isReward;

    ListenerNotifyTask(ChannelCallbackHelper helper, AdChannel channel, AdType type, AdCallbackType callbackType, String eventType, boolean isReward) {
        this.helper = helper;
        this.channel = channel;
        this.type = type;
        this.callbackType = callbackType;
        this.eventType = eventType;
        this.isReward = isReward;
    }

    @Override
    public void run() {
        if (helper.listeners != null) {
            // A null collection means the event is dropped; listeners are called in iteration
            // order on whichever thread runs this task.
            for (AdEventListener listener : helper.listeners) {
                listener.onAdEvent(channel, type, callbackType, eventType, isReward);
            }
        }
    }
}

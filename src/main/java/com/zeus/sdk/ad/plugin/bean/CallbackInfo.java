/*
 * A mutable holder for one ad callback's channel, ad type, callback type, event type, reward flag
 * and message. Every field stays null or false until its setter runs.
 */
package com.zeus.sdk.ad.plugin.bean;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;

/**
 * A callback held while the game is paused.
 */
public class CallbackInfo {
    /**
     * Channel and message are not among what IAdCallbackListener.onAdCallback takes; only the ad
     * type, the callback type and the event type reach the game.
     */
    private AdChannel channel;
    private AdType adType;
    private AdCallbackType callbackType;
    private String eventType;
    /**
     * Same meaning as the isReward argument of ChannelCallbackHelper.onAdCallback.
     */
    private boolean reward;
    private String msg;

    public AdChannel getChannel() {
        return channel;
    }

    public void setChannel(AdChannel channel) {
        this.channel = channel;
    }

    public AdType getAdType() {
        return adType;
    }

    public void setAdType(AdType adType) {
        this.adType = adType;
    }

    public AdCallbackType getCallbackType() {
        return callbackType;
    }

    public void setCallbackType(AdCallbackType callbackType) {
        this.callbackType = callbackType;
    }

    public String getEventType() {
        return eventType;
    }

    public void setEventType(String eventType) {
        this.eventType = eventType;
    }

    public boolean isReward() {
        return reward;
    }

    public void setReward(boolean reward) {
        this.reward = reward;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}

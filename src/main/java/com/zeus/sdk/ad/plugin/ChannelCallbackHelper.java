/*
 * Each channel event becomes two main-thread posts with no delay: one task for the game's
 * listener, then one for the registered event listeners, so neither runs on the caller's thread.
 * The singleton registers a lifecycle listener with AresSDK when first built, which is how the
 * host's pause and resume reach it. CallbackTest expects rewards to reach the game a second late,
 * and a callback made while paused to come out 500 ms after resume. The last callback type is kept
 * per ad type.
 */
package com.zeus.sdk.ad.plugin;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IAdCallbackListener;
import com.zeus.sdk.ad.base.IAdInitListener;
import com.zeus.sdk.ad.plugin.bean.CallbackInfo;
import com.zeus.sdk.ad.tool.PluginTools;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Carries the channels' events and init results to the game on the main thread, and to every
 * registered AdEventListener.
 */
public class ChannelCallbackHelper {

    /**
     * HostTest.errorCodes parses ERROR_AD codes from log messages under this tag.
     */
    static final String TAG = "com.zeus.sdk.ad.plugin.ChannelCallbackHelper";

    /**
     * Built lazily, under the class lock, by getInstance.
     */
    private static ChannelCallbackHelper instance;

    IAdCallbackListener callbackListener;
    IAdInitListener initListener;
    // 0 = resumed, 1 = paused
    int pausedState;
    boolean pendingCallback;
    CallbackInfo pendingInfo;
    /**
     * Null until the first setAdInnerCallbackListener; listeners are kept in the order added and
     * never removed here.
     */
    List<AdEventListener> listeners;
    private final Map<AdType, AdCallbackType> currentCallbackTypes = new EnumMap<>(AdType.class);

    /**
     * Private, so only getInstance builds it and the lifecycle listener is registered with AresSDK
     * once.
     */
    private ChannelCallbackHelper() {
        AresSDK.getInstance().addLifecycleListener(new ChannelLifecycleListener(this));
    }

    /**
     * Synchronized so two threads racing on first use cannot build two helpers and register two
     * lifecycle listeners.
     */
    public static synchronized ChannelCallbackHelper getInstance() {
        if (instance == null) {
            instance = new ChannelCallbackHelper();
        }
        return instance;
    }

    /**
     * Null is accepted; CallbackTest then expects no event to reach the game and nothing to throw.
     */
    public void setAdCallbackListener(IAdCallbackListener callbackListener) {
        this.callbackListener = callbackListener;
    }

    public void setInitListener(IAdInitListener initListener) {
        this.initListener = initListener;
    }

    /**
     * Adds rather than replaces; the same listener added twice is kept twice.
     */
    public void setAdInnerCallbackListener(AdEventListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        listeners.add(listener);
    }

    /**
     * Both posts go to the main looper with zero delay, so the game's task is queued before the
     * listeners' task. code and msg are passed to the game-side task only; event listeners never
     * receive them.
     */
    public void onAdCallback(AdChannel channel, AdCallbackType callbackType, int code, String msg, AdType adType, String eventType, boolean isReward) {
        PluginTools.post(new AdCallbackTask(this, callbackType, channel, code, msg, adType, eventType, isReward), 0);
        PluginTools.post(new ListenerNotifyTask(this, channel, adType, callbackType, eventType, isReward), 0);
    }

    /**
     * Init results also go through the main thread; CallbackTest sees one per loaded channel, in
     * plugin order.
     */
    public void onInitResult(int code, String msg) {
        PluginTools.post(new InitResultTask(this, code, msg), 0);
    }

    /**
     * The EnumMap keeps one entry per AdType, so a later call overwrites the earlier type.
     */
    void setCurrentCallbackType(AdType adType, AdCallbackType callbackType) {
        currentCallbackTypes.put(adType, callbackType);
    }

    /**
     * Overwrites the entry of every AdType with the same value.
     */
    void setCurrentCallbackType(AdCallbackType callbackType) {
        for (AdType adType : AdType.values()) {
            currentCallbackTypes.put(adType, callbackType);
        }
    }
}

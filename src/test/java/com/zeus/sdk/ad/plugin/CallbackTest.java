/*
 * Checks ChannelCallbackHelper against the host that HostTest sets up. Events reach the game's
 * listener and each inner listener, rewards wait a second, callbacks made while paused wait for
 * resume, and init results arrive per channel. The helper is a process-wide singleton, so inner
 * listeners added in one test stay for later ones.
 */
package com.zeus.sdk.ad.plugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.core.config.AdStrategy;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CallbackTest extends HostTest {

    /**
     * The same instance in every test; its listeners and pause state carry over.
     */
    private final ChannelCallbackHelper helper = ChannelCallbackHelper.getInstance();

    @Test
    public void callbackReachesTheGameAndEveryEventListener() {
        List<String> heard = new ArrayList<>();
        helper.setAdInnerCallbackListener((channel, adType, callbackType, eventType, isReward) -> heard.add("a " + channel + " " + callbackType));
        helper.setAdInnerCallbackListener((channel, adType, callbackType, eventType, isReward) -> heard.add("b " + channel + " " + callbackType));
        // eventType is null here, yet the test expects "BANNER SHOW_AD " with a trailing space, so
        // a null eventType must reach the game as an empty string.
        helper.onAdCallback(AdChannel.TT_AD, AdCallbackType.SHOW_AD, 0, "shown", AdType.BANNER, null, false);
        // Zero-delay posts run only when the main looper is idled.
        idle(0);
        assertEquals(asList("BANNER SHOW_AD "), events);
        assertEquals(asList("a TT_AD SHOW_AD", "b TT_AD SHOW_AD"), heard);

        // With no game listener, the close callback must add nothing and must not throw.
        helper.setAdCallbackListener(null);
        helper.onAdCallback(AdChannel.TT_AD, AdCallbackType.CLOSE_AD, 0, "closed", AdType.BANNER, "main", false);
        idle(0);
        assertEquals(1, events.size());
    }

    @Test
    public void rewardComesAfterASecondAndIsHeldWhileTheGameIsPaused() {
        // isReward is true, so the game must hear this at 1000 ms and not at 999 ms.
        helper.onAdCallback(AdChannel.TT_AD, AdCallbackType.ON_REWARD, 0, "reward", AdType.VIDEO, "video_main", true);
        idle(999);
        assertTrue(events.isEmpty());
        idle(1);
        assertEquals(asList("VIDEO ON_REWARD video_main"), events);
        events.clear();

        // While paused, ON_REWARD_FAILED is held for 2000 ms and longer.
        AresSDK.getInstance().onPause();
        helper.onAdCallback(AdChannel.TT_AD, AdCallbackType.ON_REWARD_FAILED, 0, "no reward", AdType.VIDEO, null, false);
        idle(2000);
        assertTrue(events.isEmpty());
        // After resume the held callback comes out at 500 ms and not before.
        AresSDK.getInstance().onResume();
        idle(499);
        assertTrue(events.isEmpty());
        idle(1);
        assertEquals(asList("VIDEO ON_REWARD_FAILED "), events);
        // A second pause and resume with nothing pending must not deliver the callback again.
        AresSDK.getInstance().onPause();
        AresSDK.getInstance().onResume();
        idle(1000);
        assertEquals(1, events.size());
    }

    @Test
    public void channelInitResultsReachTheInitListener() {
        List<String> results = new ArrayList<>();
        helper.setInitListener((code, msg) -> results.add(code + " " + msg));
        // Starting the manager loads TT, GDT and Hermes, and each one reports init success in that
        // order.
        start(AdStrategy.PROFITABILITY, true, true, true);
        // Cleared because the shared helper outlives this test.
        helper.setInitListener(null);
        assertEquals(asList("0 TT_AD init success", "0 GDT_AD init success", "0 HERMES_AD init success"), results);
    }
}

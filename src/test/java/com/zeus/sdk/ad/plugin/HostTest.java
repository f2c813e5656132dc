package com.zeus.sdk.ad.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.core.config.AdStrategy;
import com.zeus.sdk.ad.core.config.control.AdReplaceSwitch;
import com.zeus.stub.StubChannelAd;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays the host as the README shows it: hands the Activity in, listens as the game, builds the
 * manager over the stand-in channels of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    Activity activity;
    AdPluginManager manager;
    /** What reached the game's listener, as "adType callbackType eventType". */
    final List<String> events = new ArrayList<>();

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AresSDK.getInstance().init(activity);
        AresAdSdk.getInstance().setActivity(activity);
        ChannelCallbackHelper.getInstance().setAdCallbackListener(
                (adType, callbackType, eventType) -> events.add(adType + " " + callbackType + " " + eventType));
    }

    @After
    public void stopHost() {
        if (manager != null) {
            manager.release();
        }
    }

    AdPluginManager start(AdStrategy strategy, boolean replace, boolean replaceRequest, boolean hermes) {
        manager = new AdPluginManager(new AdReplaceSwitch(strategy, replace, replaceRequest, hermes), null);
        idle(0);
        return manager;
    }

    StubChannelAd stub(AdChannel channel) {
        return (StubChannelAd) manager.channelAds.get(channel);
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

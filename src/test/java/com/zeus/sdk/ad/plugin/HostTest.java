/*
 * Each test gets a fresh Robolectric Activity, handed to both AresSDK and AresAdSdk, and a game
 * listener that records into events. start builds the manager and idles the main looper once, so
 * the zero-delay init posts run. The helpers read what was drawn: the newest window view, the last
 * child's text, and ERROR_AD codes parsed from the helper's log. stopHost releases the manager in
 * the field and clears ad.config, so one test's settings file does not leak into the next.
 */
package com.zeus.sdk.ad.plugin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plays the host as the README shows it: hands the Activity in, listens as the game, builds the
 * manager over the stand-in channels of stubs/.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {

    /**
     * Fresh for each test; both SDK singletons point at it.
     */
    Activity activity;
    /**
     * Only the last manager built; tests that start twice release the earlier one themselves.
     */
    AdPluginManager manager;
    /** What reached the game's listener, as "adType callbackType eventType". */
    final List<String> events = new ArrayList<>();

    @Before
    public void startHost() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        AresSDK.getInstance().init(activity);
        AresAdSdk.getInstance().setActivity(activity);
        // Replaces the game listener on the shared helper in each test, so callbacks land in this
        // test's own list.
        ChannelCallbackHelper.getInstance().setAdCallbackListener(
                (adType, callbackType, eventType) -> events.add(adType + " " + callbackType + " " + eventType));
    }

    @After
    public void stopHost() {
        if (manager != null) {
            manager.release();
        }
        // Back to ad_config.properties; PluginTools rereads the settings whenever the name
        // changes.
        System.clearProperty("ad.config");
    }

    void start(AdStrategy strategy, boolean replace, boolean replaceRequest, boolean hermes) {
        // The switch becomes AdReplaceSwitch's current one as it is built, before the manager sees
        // it; no AdSdkDelegate is given.
        manager = new AdPluginManager(new AdReplaceSwitch(strategy, replace, replaceRequest, hermes), null);
        // Runs the init posts so init results are delivered before the test goes on.
        idle(0);
    }

    StubChannelAd stub(AdChannel channel) {
        // Returns null for a channel that did not load.
        return (StubChannelAd) manager.channelAds.get(channel);
    }

    ViewGroup content() {
        return activity.findViewById(android.R.id.content);
    }

    /** The view added last to the activity's window manager. */
    View lastWindowView() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        // Throws if nothing has been added to the window manager.
        return views.get(views.size() - 1);
    }

    static String text(ViewGroup container) {
        // Reads the last child, which must be a TextView; FallbackTest expects text such as
        // "GDT_AD banner".
        return ((TextView) container.getChildAt(container.getChildCount() - 1)).getText().toString();
    }

    /** The codes of the ERROR_AD callbacks that were delivered, as the helper logs them. */
    static List<Integer> errorCodes() {
        List<Integer> codes = new ArrayList<>();
        // Matches messages such as "callbackType=ERROR_AD, code=1505"; logs under other tags are
        // ignored.
        Pattern pattern = Pattern.compile("callbackType=ERROR_AD, code=(\\d+)");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(ChannelCallbackHelper.TAG)) {
            Matcher matcher = pattern.matcher(item.msg);
            if (matcher.find()) {
                codes.add(Integer.valueOf(matcher.group(1)));
            }
        }
        return codes;
    }

    static void idle(long ms) {
        // Advances the paused main looper by ms and runs each task that falls due; idle(0) runs
        // only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}

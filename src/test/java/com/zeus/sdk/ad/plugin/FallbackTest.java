/*
 * Drives AdPluginManager's fallback queues. When the first channel, TT, has no fill or reports
 * ERROR_AD, the next queued channel is shown, for banners, interstitials and native ads. The tests
 * also check the cases where nothing more is shown, and the retry tasks that run three seconds
 * later. Setting fill to false on a channel makes its show end in an error.
 */
package com.zeus.sdk.ad.plugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.core.config.AdStrategy;

import org.junit.Test;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public class FallbackTest extends HostTest {

    @Test
    public void anErrorShowsTheNextQueuedChannel() {
        // Replace and replaceRequest are on and Hermes is off, so GDT is the only fallback behind
        // TT.
        start(AdStrategy.PROFITABILITY, true, true, false);
        stub(AdChannel.TT_AD).fill = false;
        // Banners go into a window view rather than the content view, so lastWindowView reads
        // them.
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        idle(0);
        assertEquals("GDT_AD banner", text((ViewGroup) lastWindowView()));
        manager.showInterstitialVideoAd(activity, "inter_main", false);
        idle(0);
        assertEquals("interstitial", stub(AdChannel.GDT_AD).lastShown);
        List<Integer> heard = new ArrayList<>();
        FrameLayout given = new FrameLayout(activity);
        manager.showNativeAdDefault(activity, given, "native_main", (code, msg) -> heard.add(code));
        idle(0);
        assertEquals("GDT_AD native", text(given));
        // TT's failure code 1 still reaches the request's listener, even though GDT then fills the
        // given container.
        assertEquals(asList(1), heard);
    }

    @Test
    public void aNativeBannerErrorTakesTheBannerQueue() {
        // Hermes is on, so the banner queue holds GDT and Hermes behind TT.
        start(AdStrategy.PROFITABILITY, true, true, true);
        stub(AdChannel.TT_AD).fill = false;
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        // A second error, typed NATIVE_BANNER, is sent by hand for the same ad id; it is served
        // from the banner queue.
        ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.TT_AD, AdCallbackType.ERROR_AD, 0, "no fill",
                AdType.NATIVE_BANNER, "banner_main", false);
        idle(0);
        // Each of the two errors takes one of the two queued banner channels, whatever their order.
        assertEquals("banner", stub(AdChannel.GDT_AD).lastShown);
        assertEquals("banner", stub(AdChannel.HERMES_AD).lastShown);
    }

    @Test
    public void nothingMoreIsShownWithTheSwitchOffAfterAShowWithoutAnActivityOrForHermesSwitchedOff() {
        // With replaceRequest off, TT's failure brings up neither GDT nor Hermes.
        start(AdStrategy.PROFITABILITY, true, false, true);
        stub(AdChannel.TT_AD).fill = false;
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        idle(0);
        assertNull(stub(AdChannel.GDT_AD).lastShown);
        assertNull(stub(AdChannel.HERMES_AD).lastShown);
        // The earlier manager must be released here, because stopHost releases only the one left
        // in the field.
        manager.release();

        start(AdStrategy.PROFITABILITY, true, true, false);
        manager.showInterstitialAd(activity, "inter_main", false);
        idle(0);
        // An ERROR_AD arriving after the show has been idled through must not bring GDT up.
        ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.TT_AD, AdCallbackType.ERROR_AD, 0, "late",
                AdType.INTERSTITIAL, "inter_main", false);
        idle(0);
        assertNull(stub(AdChannel.GDT_AD).lastShown);
        manager.showInterstitialVideoAd(activity, "video_main", false);
        idle(0);
        ChannelCallbackHelper.getInstance().onAdCallback(AdChannel.TT_AD, AdCallbackType.ERROR_AD, 0, "late",
                AdType.INTERSTITIAL_VIDEO, "video_main", false);
        idle(0);
        assertNull(stub(AdChannel.GDT_AD).lastShown);

        stub(AdChannel.TT_AD).fill = false;
        // With no current Activity in AresAdSdk, TT's failure shows no fallback.
        AresAdSdk.getInstance().setActivity(null);
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        idle(0);
        assertNull(stub(AdChannel.GDT_AD).lastShown);
        AresAdSdk.getInstance().setActivity(activity);
        // Activity restored and GDT failing too: GDT is still asked to show, but Hermes, switched
        // off, is never tried.
        stub(AdChannel.GDT_AD).fill = false;
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        idle(0);
        assertEquals("banner", stub(AdChannel.GDT_AD).lastShown);
        assertNull(stub(AdChannel.HERMES_AD).lastShown);
    }

    @Test
    public void retriesShowTheNextQueuedChannelThreeSecondsLater() {
        // replaceRequest and Hermes are off, so only the retries can reach GDT.
        start(AdStrategy.PROFITABILITY, true, false, false);
        stub(AdChannel.TT_AD).fill = false;
        // Both shows fail on TT, so the events start with the two ERROR_AD callbacks.
        manager.showInterstitialAd(activity, "inter_main", false);
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        idle(0);
        manager.scheduleInterstitialRetry();
        manager.scheduleBannerRetry();
        // At 2999 ms GDT has not been asked yet; the retry delay is 3000 ms.
        idle(2999);
        assertNull(stub(AdChannel.GDT_AD).lastShown);
        idle(1);
        idle(0);
        // The interstitial's SHOW_AD comes before the banner's, in the order the retries were
        // scheduled.
        assertEquals(asList("INTERSTITIAL ERROR_AD inter_main", "BANNER ERROR_AD banner_main",
                "INTERSTITIAL SHOW_AD inter_main", "BANNER SHOW_AD banner_main"), events);
        manager.release();

        // stopHost clears this property afterwards. With the settings switched to none.properties,
        // the retries must schedule nothing, so the looper reports Duration.ZERO for its next
        // task.
        System.setProperty("ad.config", "none.properties");
        start(AdStrategy.PROFITABILITY, true, false, false);
        manager.scheduleInterstitialRetry();
        manager.scheduleBannerRetry();
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}

/*
 * Drives the ad manager's show calls for banner, interstitial, interstitial video and video ads
 * against stub channels. Each test checks which stub showed the ad, where its placeholder landed,
 * and which events and error codes followed. A stub's fill is turned off to make the manager fall
 * back to another channel. A test that changes strategy or config calls release before starting
 * again.
 */
package com.zeus.sdk.ad.plugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.core.config.AdStrategy;

import org.junit.Test;

public class ShowAdsTest extends HostTest {

    /**
     * Reads the gravity that was given to a banner or video container. The cast throws
     * ClassCastException if the container's layout params are not FrameLayout ones.
     */
    private static int gravity(ViewGroup container) {
        return ((FrameLayout.LayoutParams) container.getLayoutParams()).gravity;
    }

    @Test
    public void bannerGoesIntoTheContentViewOrAWindowOverlay() {
        start(AdStrategy.PROFITABILITY, true, true, true);
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        // The stub writes its channel plus lastShown as the placeholder text, so "TT_AD banner"
        // shows that TT served the banner into this first child of the content view.
        ViewGroup container = (ViewGroup) content().getChildAt(0);
        assertEquals("TT_AD banner", text(container));
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, gravity(container));
        // A second banner show must reuse the same container and only move it to the top, rather
        // than add another child.
        manager.showBannerAdDefault(activity, Gravity.TOP, "banner_main");
        assertEquals(1, content().getChildCount());
        assertSame(container, content().getChildAt(0));
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, gravity(container));
        manager.release();

        // Set before start. Under this config the GDT banner lands in a window overlay instead of
        // the content view.
        System.setProperty("ad.config", "gdt_only.properties");
        start(AdStrategy.PROFITABILITY, true, true, true);
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        assertEquals("GDT_AD banner", text((RelativeLayout) lastWindowView()));
    }

    @Test
    public void interstitialShowsOnTheChannelThatTheCheckFound() {
        start(AdStrategy.PROFITABILITY, true, true, false);
        // With TT out of fill, the check falls to GDT. The stub sets lastShown even when it has no
        // fill, so TT's lastShown staying null proves its show was never called.
        stub(AdChannel.TT_AD).fill = false;
        assertTrue(manager.hasInterstitialAd(activity, "inter_main"));
        manager.showInterstitialAdDefault(activity, "inter_main");
        assertEquals("interstitial", stub(AdChannel.GDT_AD).lastShown);
        assertNull(stub(AdChannel.TT_AD).lastShown);
        manager.release();

        start(AdStrategy.NON_PROFITABILITY, true, true, true);
        // Under NON_PROFITABILITY the false flag sends the interstitial to Hermes and the true
        // flag sends it to TT.
        manager.showInterstitialAd(activity, "inter_main", false);
        assertEquals("interstitial", stub(AdChannel.HERMES_AD).lastShown);
        manager.showInterstitialAd(activity, "inter_main", true);
        assertEquals("interstitial", stub(AdChannel.TT_AD).lastShown);
    }

    @Test
    public void interstitialVideoIsRealOnTtOnly() {
        start(AdStrategy.NON_PROFITABILITY, true, true, true);
        manager.showInterstitialVideoAd(activity, "inter_video", true);
        // The false flag reaches Hermes as a plain interstitial, so the second event carries
        // INTERSTITIAL, the type the Hermes stub reports.
        manager.showInterstitialVideoAd(activity, "inter_video", false);
        assertEquals("interstitial video", stub(AdChannel.TT_AD).lastShown);
        assertEquals("interstitial", stub(AdChannel.HERMES_AD).lastShown);
        idle(0);
        assertEquals(asList("INTERSTITIAL_VIDEO SHOW_AD inter_video", "INTERSTITIAL SHOW_AD inter_video"), events);
    }

    @Test
    public void videoShowsCentredAndRewardsTheGame() {
        start(AdStrategy.PROFITABILITY, true, true, false);
        // TT has no fill, so the video comes from GDT.
        stub(AdChannel.TT_AD).fill = false;
        assertTrue(manager.hasVideoAd(activity, "video_main"));
        manager.showVideoAdDefault(activity, "video_main");
        ViewGroup container = (ViewGroup) content().getChildAt(0);
        assertEquals("GDT_AD video", text(container));
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, gravity(container));
        idle(1000);
        assertEquals(asList("VIDEO SHOW_AD video_main", "VIDEO ON_REWARD video_main"), events);
    }

    @Test
    public void nullActivityOrContainerReportsItsErrorCode() {
        start(AdStrategy.PROFITABILITY, true, false, true);
        // Each null input gives its own code: 1301 for a banner without an activity, 1401 for an
        // interstitial video without an activity, 1601 for a video without an activity, and 1603
        // for a video without a container.
        manager.showBannerAd(null, Gravity.BOTTOM, "banner_main", false);
        manager.showInterstitialVideoAd(null, "inter_main", false);
        manager.showVideoAd(null, content(), "video_main", false);
        manager.showVideoAd(activity, null, "video_main", false);
        idle(0);
        assertEquals(asList("BANNER ERROR_AD banner_main", "INTERSTITIAL_VIDEO ERROR_AD inter_main",
                "VIDEO ERROR_AD video_main", "VIDEO ERROR_AD video_main"), events);
        assertEquals(asList(1301, 1401, 1601, 1603), errorCodes());
    }
}

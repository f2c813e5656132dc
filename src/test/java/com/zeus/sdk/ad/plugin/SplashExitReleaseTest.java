/*
 * Checks splash routing by config, exit ads, closing one ad type, release, and back-press handling
 * through the ad manager and the stub channels. Splash failures are gathered from the listener
 * into a list. Events and error codes are compared after idle(0). Fill is toggled on a stub to
 * push a show onto another channel.
 */
package com.zeus.sdk.ad.plugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.core.config.AdStrategy;
import com.zeus.stub.StubChannelAd;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class SplashExitReleaseTest extends HostTest {

    @Test
    public void splashFollowsTheChannelConfig() {
        start(AdStrategy.PROFITABILITY, true, true, true);
        List<String> failures = new ArrayList<>();
        FrameLayout logo = new FrameLayout(activity);
        // The stub files every splash placeholder under AdType.NONE. The second splash therefore
        // removes the first from logo, and text sees only the newest.
        manager.showSplashAd(activity, null, logo, 0, "splash_native", failures::add);
        assertEquals("TT_AD native splash", text(logo));
        manager.showSplashAd(activity, null, logo, 0, "splash_main", failures::add);
        assertEquals("TT_AD splash", text(logo));

        // After the switch to this config, the show before release fails with the no-config
        // message. The show after a fresh start fails with the null-plugin message. The first two
        // shows added no failures.
        System.setProperty("ad.config", "none.properties");
        manager.showSplashAd(activity, null, logo, 0, "splash_main", failures::add);
        manager.release();
        start(AdStrategy.PROFITABILITY, true, true, true);
        manager.showSplashAd(activity, null, logo, 0, "splash_main", failures::add);
        assertEquals(asList("no ad config,can't show splash ad.",
                "[request channel splash ad error] channel ad plugin is null."), failures);
    }

    @Test
    public void exitAdGoesToHermesOnly() {
        start(AdStrategy.PROFITABILITY, true, true, true);
        // Only Hermes receives exit ads. The call with a null activity yields EXIT ERROR_AD with
        // code 1801 instead of a show.
        manager.showExitAd(activity, "exit_main", null);
        manager.showExitAd(null, "exit_main", null);
        assertEquals("exit", stub(AdChannel.HERMES_AD).lastShown);
        assertNull(stub(AdChannel.TT_AD).lastShown);
        assertNull(stub(AdChannel.GDT_AD).lastShown);
        idle(0);
        assertEquals(asList("EXIT SHOW_AD exit_main", "EXIT ERROR_AD exit_main"), events);
        assertEquals(asList(1801), errorCodes());
    }

    @Test
    public void closeAdReachesEveryChannelWithThatType() {
        start(AdStrategy.PROFITABILITY, true, false, false);
        FrameLayout first = new FrameLayout(activity);
        FrameLayout second = new FrameLayout(activity);
        // The first native ad goes to TT. With TT out of fill the second goes to GDT. Fill is then
        // restored so the banner goes to TT.
        manager.showNativeAdDefault(activity, first, "native_main", null);
        stub(AdChannel.TT_AD).fill = false;
        assertTrue(manager.hasNativeAd(activity, "native_main"));
        manager.showNativeAdDefault(activity, second, "native_main", null);
        stub(AdChannel.TT_AD).fill = true;
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        assertEquals(asList("TT_AD native", "GDT_AD native"), asList(text(first), text(second)));

        // closeAd(NATIVE) must clear the native placeholder of both channels and leave TT's banner
        // in place.
        manager.closeAd(AdType.NATIVE);
        assertEquals(0, first.getChildCount() + second.getChildCount());
        assertEquals("TT_AD banner", text((ViewGroup) content().getChildAt(0)));
    }

    @Test
    public void releaseExitsEveryChannelAndTakesTheContainersAway() {
        start(AdStrategy.PROFITABILITY, true, true, false);
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        idle(0);
        // TT out of fill moves the second banner to GDT, which places it in a window overlay.
        stub(AdChannel.TT_AD).fill = false;
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        idle(0);
        View overlay = lastWindowView();
        assertEquals("GDT_AD banner", text((ViewGroup) overlay));
        StubChannelAd tt = stub(AdChannel.TT_AD);
        StubChannelAd gdt = stub(AdChannel.GDT_AD);
        StubChannelAd hermes = stub(AdChannel.HERMES_AD);

        // release must exit all three stubs, empty the content container and take the overlay
        // window view away.
        manager.release();
        assertTrue(tt.exited && gdt.exited && hermes.exited);
        assertEquals(0, ((ViewGroup) content().getChildAt(0)).getChildCount());
        assertNotSame(overlay, lastWindowView());
        // A call reaching TT would set its lastShown to "interstitial" even without fill. "banner"
        // staying there shows that the call after release did not reach TT.
        manager.showInterstitialAd(activity, "inter_main", false);
        assertEquals("banner", tt.lastShown);
    }

    @Test
    public void backPressGoesToTheCurrentChannel() {
        start(AdStrategy.PROFITABILITY, true, true, true);
        // An interstitial shown without a container is marked full screen by the stub. The first
        // back press is consumed and clears that mark, so the second one is not consumed.
        assertFalse(manager.onBackPressed());
        manager.showInterstitialAd(activity, "inter_main", false);
        assertTrue(manager.onBackPressed());
        assertFalse(manager.onBackPressed());
    }
}

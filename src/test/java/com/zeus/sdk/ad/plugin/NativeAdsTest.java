/*
 * Checks native and native icon ads. The size is passed to every channel, and an ad shows in a
 * given container or in one placed in the content view by position and size. It also covers
 * hiding, icons served by Hermes, and the errors for bad sizes or Hermes switched off. The three
 * failing calls expect the codes 1505, 1705 and 1708, in call order.
 */
package com.zeus.sdk.ad.plugin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.core.config.AdStrategy;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsTest extends HostTest {

    /**
     * Codes reported to the native listeners across a test's requests.
     */
    private final List<Integer> heard = new ArrayList<>();

    @Test
    public void nativeAdIsSizedAndShownInTheGivenOrAPlacedContainer() {
        start(AdStrategy.PROFITABILITY, true, true, false);
        stub(AdChannel.TT_AD).fill = false;
        // The size reaches every loaded channel, as TT's width and GDT's height both show.
        manager.setNativeAdSize(640, 320);
        assertTrue(manager.hasNativeAd(activity, "native_main"));
        assertEquals(640, stub(AdChannel.TT_AD).nativeWidth);
        assertEquals(320, stub(AdChannel.GDT_AD).nativeHeight);
        FrameLayout given = new FrameLayout(activity);
        manager.showNativeAdDefault(activity, given, "native_main", (code, msg) -> heard.add(code));
        // TT has no fill, so GDT draws into the given container.
        assertEquals("GDT_AD native", text(given));

        stub(AdChannel.TT_AD).fill = true;
        // Worked example: x of -20 is expected as left margin 20; the right margin is the screen
        // width minus 320 (20 + 300), the bottom is the screen height minus 240 (40 + 200).
        manager.showNativeAdAt(activity, "native_main", false, -20, 40, 300, 200, null);
        // The placed container is the first child of the content view.
        ViewGroup placed = (ViewGroup) content().getChildAt(0);
        assertEquals("TT_AD native", text(placed));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) placed.getLayoutParams();
        DisplayMetrics screen = activity.getResources().getDisplayMetrics();
        assertEquals(asList(300, 200, 20, 40, screen.widthPixels - 320, screen.heightPixels - 240),
                asList(params.width, params.height, params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));

        // Hides the ad view inside each container; no error reached the listener, TT's lack of
        // fill included.
        manager.hideNativeAd();
        assertEquals(View.GONE, given.getChildAt(0).getVisibility());
        assertEquals(View.GONE, placed.getChildAt(0).getVisibility());
        assertTrue(heard.isEmpty());
    }

    @Test
    public void nativeIconGoesToHermes() {
        start(AdStrategy.PROFITABILITY, true, true, true);
        // Hermes is on, so the icon is drawn by Hermes in a placed container.
        manager.showNativeIconAdAt(activity, "icon_main", false, 10, 10, 96, 96, (code, msg) -> heard.add(code));
        ViewGroup placed = (ViewGroup) content().getChildAt(0);
        assertEquals("HERMES_AD native icon", text(placed));
        manager.showNativeIconAd(activity, "icon_main", false, null);
        idle(0);
        // Both icon calls, placed and plain, report SHOW_AD; the second passes a null listener.
        assertEquals(asList("NATIVE_ICON SHOW_AD icon_main", "NATIVE_ICON SHOW_AD icon_main"), events);
        manager.hideNativeIconAd();
        assertEquals(View.GONE, placed.getChildAt(0).getVisibility());
    }

    @Test
    public void badSizeOrHermesOffReportsAnErrorAndShowsNothing() {
        start(AdStrategy.PROFITABILITY, true, true, false);
        // 100 by 300 is a bad native size and 50 by 0 a bad icon size; with Hermes off, the plain
        // icon call fails as well.
        manager.showNativeAdAt(activity, "native_main", false, 0, 0, 100, 300, (code, msg) -> heard.add(code));
        manager.showNativeIconAdAt(activity, "icon_main", false, 0, 0, 50, 0, (code, msg) -> heard.add(code));
        manager.showNativeIconAd(activity, "icon_main", false, (code, msg) -> heard.add(code));
        idle(0);
        assertEquals(asList(1505, 1705, 1708), heard);
        // Only the two size errors are logged as ERROR_AD callbacks; 1708 reaches the listener
        // alone.
        assertEquals(asList(1505, 1705), errorCodes());
        // Nothing was placed in the content view, and TT was never asked to show.
        assertEquals(0, content().getChildCount());
        assertNull(stub(AdChannel.TT_AD).lastShown);
    }
}

/*
 * Checks that the manager loads the channels the settings file lists, and that the strategy picks
 * the banner channel: TT under PROFITABILITY, Hermes under NON_PROFITABILITY. With
 * gdt_only.properties, only GDT loads.
 */
package com.zeus.sdk.ad.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.Gravity;

import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.core.config.AdStrategy;

import org.junit.Test;

import java.util.EnumSet;

public class LoadPluginsTest extends HostTest {

    @Test
    public void loadsTheListedChannelsAndPicksOneByStrategy() {
        start(AdStrategy.PROFITABILITY, true, true, true);
        // GDT (id 13) comes through the app's ClassLoader.
        assertEquals(EnumSet.of(AdChannel.TT_AD, AdChannel.GDT_AD, AdChannel.HERMES_AD), manager.channelAds.keySet());
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        // Checked without idling, so the channel is chosen and called on this thread.
        assertEquals("banner", stub(AdChannel.TT_AD).lastShown);
        assertNull(stub(AdChannel.HERMES_AD).lastShown);
        // Released before the next start, which replaces the field.
        manager.release();

        start(AdStrategy.NON_PROFITABILITY, true, true, true);
        manager.showBannerAd(activity, Gravity.BOTTOM, "banner_main", false);
        assertEquals("banner", stub(AdChannel.HERMES_AD).lastShown);
        assertNull(stub(AdChannel.TT_AD).lastShown);
        manager.release();

        // stopHost clears this property after the test.
        System.setProperty("ad.config", "gdt_only.properties");
        start(AdStrategy.PROFITABILITY, true, true, true);
        assertEquals(EnumSet.of(AdChannel.GDT_AD), manager.channelAds.keySet());
    }
}

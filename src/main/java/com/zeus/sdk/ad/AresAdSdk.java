package com.zeus.sdk.ad;

import android.app.Activity;

import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.core.config.control.AdConfigChecker;
import com.zeus.sdk.ad.tool.PluginTools;

import java.util.Arrays;

/**
 * Knows the game's current Activity, which the host sets, and which ad types the settings allow
 * at each ad id.
 */
public class AresAdSdk {

    private static final AresAdSdk instance = new AresAdSdk();

    private Activity activity;

    public static AresAdSdk getInstance() {
        return instance;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public boolean canShowGeneralAd(AdType adType, String adId) {
        // A "global.<adId>" key lists type names split at commas with any spaces around them, so
        // "BANNER, VIDEO" allows BANNER. A missing key allows nothing, and names must match the
        // enum exactly, case included.
        String adTypes = PluginTools.getSettings().getProperty(AdConfigChecker.GLOBAL_PREFIX + adId);
        return adTypes != null && Arrays.asList(adTypes.split("\\s*,\\s*")).contains(adType.name());
    }
}

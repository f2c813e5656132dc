package com.zeus.sdk.ad.core.config.control;

import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.tool.PluginTools;

/**
 * Tells whether the settings hold a global section or params for a channel.
 */
public class AdConfigChecker {

    public static final String GLOBAL_PREFIX = "global.";

    /**
     * True when any key starts with "global.", even if its value is empty.
     */
    public static boolean hasGlobalConfig() {
        for (String key : PluginTools.getSettings().stringPropertyNames()) {
            if (key.startsWith(GLOBAL_PREFIX)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True once any "NAME." key exists, so an empty or missing settings file gives false.
     */
    public static boolean hasChannelConfig(AdChannel channel) {
        return PluginTools.getDefaultAdParams(channel) != null;
    }
}

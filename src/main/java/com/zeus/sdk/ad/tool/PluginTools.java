package com.zeus.sdk.ad.tool;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.base.AdChannel;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Gives the plugins and the ad settings of the classpath file that the system property
 * "ad.config" names (ad_config.properties by default): "plugins" lists id:class entries in
 * preference order, "CHANNEL.param" keys hold a channel's default params, and "global.adId" keys
 * list the ad types allowed at that ad id. A missing file means no plugins and no config.
 */
public class PluginTools {

    /**
     * Null until the first read, so the first call always loads.
     */
    private static String settingsName;
    private static Properties settings;

    /**
     * The settings file is read once, and again only when "ad.config" names another one.
     */
    public static synchronized Properties getSettings() {
        String name = System.getProperty("ad.config", "ad_config.properties");
        if (!name.equals(settingsName)) {
            settingsName = name;
            // A fresh Properties is made before the read, so a missing or unreadable file gives
            // empty settings, not the previous ones.
            settings = new Properties();
            try (InputStream in = PluginTools.class.getClassLoader().getResourceAsStream(name)) {
                // A missing resource gives a null stream, and the settings then stay empty.
                if (in != null) {
                    settings.load(in);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return settings;
    }

    public static Map<Integer, String> getPlugins() {
        Map<Integer, String> plugins = new LinkedHashMap<>();
        // An absent "plugins" key splits into one empty entry, which is skipped.
        for (String entry : getSettings().getProperty("plugins", "").split(",")) {
            // "13:SomeClass" gives id 13. An entry without exactly one colon is skipped, and a
            // non-numeric id throws NumberFormatException.
            String[] idAndClass = entry.trim().split(":");
            if (idAndClass.length == 2) {
                // A repeated id keeps its first place in the order but takes the last class.
                plugins.put(Integer.valueOf(idAndClass[0].trim()), idAndClass[1].trim());
            }
        }
        return plugins;
    }

    /**
     * Builds the plugin of that id through its public constructor that takes an Activity, or
     * gives null when that fails.
     */
    public static Object initPlugin(int id) {
        try {
            // The id must be listed, because an unknown id passes null to Class.forName. A
            // constructor that throws also gives null, since its exception arrives wrapped as a
            // ReflectiveOperationException.
            return Class.forName(getPlugins().get(id)).getConstructor(Activity.class).newInstance(getContext());
        } catch (ReflectiveOperationException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Application getApplication() {
        Context context = getContext();
        // Null before AresSDK.init. The cast assumes the application context is an Application.
        return context == null ? null : (Application) context.getApplicationContext();
    }

    public static Context getContext() {
        return AresSDK.getInstance().getContext();
    }

    public static void post(Runnable runnable, long delayMs) {
        // Each call makes a new Handler on the main looper, so tasks always run on the main
        // thread.
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delayMs);
    }

    /**
     * Returns the channel's params, or null when the settings hold none for it.
     */
    public static Map<String, String> getDefaultAdParams(AdChannel channel) {
        Map<String, String> params = null;
        Properties settings = getSettings();
        // The enum name, so TT_AD uses "TT_AD." and the key "TT_AD.x" gives the param "x".
        String prefix = channel + ".";
        for (String key : settings.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                // Stays null when no key matches, which AdConfigChecker reads as no channel
                // config.
                if (params == null) {
                    params = new HashMap<>();
                }
                params.put(key.substring(prefix.length()), settings.getProperty(key));
            }
        }
        return params;
    }
}

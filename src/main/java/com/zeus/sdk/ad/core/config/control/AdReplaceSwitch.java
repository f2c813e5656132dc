/*
 * Every constructor call replaces the static current switch, so the three static checks answer for
 * the newest instance and give false before any is built. Hermes counts as enabled only when both
 * the hermes flag and setHermesAvailable(true) hold.
 */
package com.zeus.sdk.ad.core.config.control;

import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.core.config.AdStrategy;

import java.util.EnumSet;
import java.util.Set;

/**
 * The strategy and the replace, replace-request and Hermes switches, as the caller sets them, and
 * what the manager loaded. The static checks read the switch built last, which the manager runs
 * with.
 */
public class AdReplaceSwitch {

    /**
     * Null until the first switch is built; until then all three static checks return false.
     */
    private static AdReplaceSwitch current;
    /**
     * An EnumSet, so registering a channel twice keeps one entry.
     */
    private static final Set<AdChannel> registeredChannels = EnumSet.noneOf(AdChannel.class);

    private final AdStrategy strategy;
    private final boolean replace;
    private final boolean replaceRequest;
    private final boolean hermes;
    /**
     * False until setHermesAvailable(true) is called; the hermes flag alone never enables Hermes.
     */
    private boolean hermesAvailable;
    private boolean channelAvailable;

    public AdReplaceSwitch(AdStrategy strategy, boolean replace, boolean replaceRequest, boolean hermes) {
        this.strategy = strategy;
        this.replace = replace;
        this.replaceRequest = replaceRequest;
        this.hermes = hermes;
        // The instance built last wins; building a second switch hides the first from the static
        // checks.
        current = this;
    }

    public AdStrategy getStrategy() {
        return strategy;
    }

    public void setHermesAvailable(boolean hermesAvailable) {
        this.hermesAvailable = hermesAvailable;
    }

    public void setChannelAvailable(boolean channelAvailable) {
        this.channelAvailable = channelAvailable;
    }

    public static boolean isHermesEnabled() {
        // Example: built with hermes true but availability never set, this returns false.
        return current != null && current.hermes && current.hermesAvailable;
    }

    public static boolean isReplaceEnabled() {
        return current != null && current.replace;
    }

    public static boolean isReplaceRequestEnabled() {
        return current != null && current.replaceRequest;
    }

    public static void registerChannel(AdChannel channel) {
        registeredChannels.add(channel);
    }
}

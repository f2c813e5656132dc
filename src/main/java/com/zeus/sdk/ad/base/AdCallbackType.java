/*
 * Kinds of ad event a channel reports to the game's listener.
 */
package com.zeus.sdk.ad.base;

public enum AdCallbackType {
    SHOW_AD, ERROR_AD, CLOSE_AD, ON_REWARD, ON_REWARD_FAILED
}

/*
 * Ad channels; each name also prefixes its params keys in the settings.
 */
package com.zeus.sdk.ad.base;

public enum AdChannel {
    GDT_AD, UC_AD, TT_AD, HERMES_AD
}

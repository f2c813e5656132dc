/*
 * Strategy the switch carries; in tests it decides which channel shows a banner.
 */
package com.zeus.sdk.ad.core.config;

public enum AdStrategy {
    PROFITABILITY, NON_PROFITABILITY
}

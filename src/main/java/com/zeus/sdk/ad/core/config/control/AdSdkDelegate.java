package com.zeus.sdk.ad.core.config.control;

/**
 * Kept by the manager; it calls nothing on it.
 */
public interface AdSdkDelegate {
}

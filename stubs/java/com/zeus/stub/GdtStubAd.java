package com.zeus.stub;

import android.app.Activity;

import com.zeus.sdk.ad.base.AdChannel;

/**
 * Stand-in for the GDT channel plugin; see StubChannelAd.
 */
public class GdtStubAd extends StubChannelAd {

    public GdtStubAd(Activity activity) {
        super(AdChannel.GDT_AD, 0xFF0D47A1);
    }
}

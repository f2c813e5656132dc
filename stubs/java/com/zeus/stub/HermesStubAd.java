package com.zeus.stub;

import android.app.Activity;

import com.zeus.sdk.ad.base.AdChannel;

/**
 * Stand-in for the Hermes channel plugin; see StubChannelAd.
 */
public class HermesStubAd extends StubChannelAd {

    public HermesStubAd(Activity activity) {
        super(AdChannel.HERMES_AD, 0xFF1B5E20);
    }
}

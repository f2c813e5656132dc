package com.zeus.stub;

import android.app.Activity;

import com.zeus.sdk.ad.base.AdChannel;

/**
 * Stand-in for the TT channel plugin; see StubChannelAd.
 */
public class TtStubAd extends StubChannelAd {

    public TtStubAd(Activity activity) {
        super(AdChannel.TT_AD, 0xFFB71C1C);
    }
}

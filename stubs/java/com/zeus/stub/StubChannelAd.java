/*
 * Each show records lastShown before it checks fill, so lastShown changes even when there is no
 * fill. One placeholder per AdType is kept in views, and a new one of the same type removes the
 * old. A show without a container only sets fullScreenAd, and onBackPressed consumes that mark
 * once. A video reports ON_REWARD straight after SHOW_AD. Every has check returns fill and ignores
 * its activity and view key. exit only sets a flag, and the native show and click reports have
 * empty bodies.
 */
package com.zeus.stub;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.plugin.ChannelCallbackHelper;
import com.zeus.sdk.ad.plugin.IAd;

import java.util.EnumMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Stand-in for an ad network's channel plugin: no network is asked. Its fill (whether it has an ad
 * to give) is set by the test or example. A show with fill puts one plain placeholder into the
 * container it is handed, if any, and reports SHOW_AD; without fill it reports ERROR_AD.
 */
public class StubChannelAd implements IAd {

    public boolean fill = true;
    public boolean exited;
    /** What the last show asked for, such as "banner" or "native splash". */
    public String lastShown;
    public int nativeWidth;
    public int nativeHeight;

    private final AdChannel channel;
    private final int color;
    private final Map<AdType, View> views = new EnumMap<>(AdType.class);
    private AdType fullScreenAd;

    StubChannelAd(AdChannel channel, int color) {
        this.channel = channel;
        this.color = color;
    }

    private void report(AdCallbackType callbackType, AdType adType, String viewKey, boolean isReward) {
        ChannelCallbackHelper.getInstance().onAdCallback(channel, callbackType, 0, lastShown, adType, viewKey, isReward);
    }

    private void place(Activity activity, AdType adType, ViewGroup container) {
        if (container == null) {
            fullScreenAd = adType;
            return;
        }
        TextView view = new TextView(activity);
        view.setText(channel + " " + lastShown);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(color);
        container.addView(view);
        container.setVisibility(View.VISIBLE);
        // One ad of a type at a time: the channel's earlier placeholder of that type leaves.
        View earlier = views.put(adType, view);
        if (earlier != null && earlier.getParent() != null) {
            ((ViewGroup) earlier.getParent()).removeView(earlier);
        }
    }

    private boolean show(Activity activity, AdType adType, ViewGroup container, String viewKey, String what) {
        lastShown = what;
        if (!fill) {
            report(AdCallbackType.ERROR_AD, adType, viewKey, false);
            return false;
        }
        place(activity, adType, container);
        report(AdCallbackType.SHOW_AD, adType, viewKey, false);
        return true;
    }

    private void showSplash(Activity activity, ViewGroup logoView, ISplashAdListener listener, String what) {
        lastShown = what;
        if (fill) {
            place(activity, AdType.NONE, logoView);
        } else if (listener != null) {
            listener.onAdFailed("no fill");
        }
    }

    @Override
    public void init() {
        ChannelCallbackHelper.getInstance().onInitResult(0, channel + " init success");
    }

    @Override
    public void exit() {
        exited = true;
    }

    @Override
    public boolean onBackPressed() {
        boolean consumed = fullScreenAd != null;
        fullScreenAd = null;
        return consumed;
    }

    @Override
    public AdChannel getAdChannel() {
        return channel;
    }

    @Override
    public void setNativeAdSize(int width, int height) {
        nativeWidth = width;
        nativeHeight = height;
    }

    @Override
    public void showSplashAd(Activity activity, Class<Activity> mainActivityClazz, ViewGroup logoView, int orientation,
                             String viewKey, ISplashAdListener splashAdListener) {
        showSplash(activity, logoView, splashAdListener, "splash");
    }

    @Override
    public void showNativeSplashAd(Activity activity, Class<Activity> mainActivityClazz, ViewGroup logoView, int orientation,
                                   String viewKey, ISplashAdListener splashAdListener) {
        showSplash(activity, logoView, splashAdListener, "native splash");
    }

    @Override
    public void showBannerAd(Activity activity, ViewGroup bannerView, String viewKey, boolean horizontal) {
        show(activity, AdType.BANNER, bannerView, viewKey, "banner");
    }

    @Override
    public void showNativeBannerAd(Activity activity, ViewGroup bannerView, String viewKey, boolean isCenterCrop) {
        show(activity, AdType.NATIVE_BANNER, bannerView, viewKey, "native banner");
    }

    @Override
    public void showInterstitialAd(Activity activity, String viewKey, boolean allowRefresh) {
        show(activity, AdType.INTERSTITIAL, null, viewKey, "interstitial");
    }

    @Override
    public void showInterstitialVideoAd(Activity activity, String viewKey, boolean allowRefresh) {
        show(activity, AdType.INTERSTITIAL_VIDEO, null, viewKey, "interstitial video");
    }

    @Override
    public void showVideoAd(Activity activity, ViewGroup videoView, String viewKey, boolean allowRefresh) {
        if (show(activity, AdType.VIDEO, videoView, viewKey, "video")) {
            fullScreenAd = AdType.VIDEO;
            report(AdCallbackType.ON_REWARD, AdType.VIDEO, viewKey, true);
        }
    }

    @Override
    public void showExitAd(Activity activity, String viewKey, IExitAdListener exitAdListener) {
        show(activity, AdType.EXIT, null, viewKey, "exit");
    }

    @Override
    public void showNativeAd(Activity activity, ViewGroup nativeView, String viewKey, boolean allowRefresh,
                             INativeAdListener nativeAdListener) {
        if (!show(activity, AdType.NATIVE, nativeView, viewKey, "native") && nativeAdListener != null) {
            nativeAdListener.onAdError(1, "no fill");
        }
    }

    @Override
    public void showNativeIconAd(Activity activity, ViewGroup iconView, String viewKey, boolean allowRefresh,
                                 INativeIconAdListener nativeIconAdListener) {
        if (!show(activity, AdType.NATIVE_ICON, iconView, viewKey, "native icon") && nativeIconAdListener != null) {
            nativeIconAdListener.onAdError(1, "no fill");
        }
    }

    @Override
    public boolean hasNativeAd(Activity activity, String viewKey) {
        return fill;
    }

    @Override
    public boolean hasInterstitialAd(Activity activity, String viewKey) {
        return fill;
    }

    @Override
    public boolean hasInterstitialVideoAd(Activity activity, String viewKey) {
        return fill;
    }

    @Override
    public boolean hasVideoAd(Activity activity, String viewKey) {
        return fill;
    }

    private void hide(AdType adType) {
        View view = views.get(adType);
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    public void hideNativeAd() {
        hide(AdType.NATIVE);
    }

    @Override
    public void hideNativeIconAd() {
        hide(AdType.NATIVE_ICON);
    }

    @Override
    public void closeAd(AdType type) {
        boolean all = type == null || type == AdType.NONE;
        if (all || type == fullScreenAd) {
            fullScreenAd = null;
        }
        Iterator<Map.Entry<AdType, View>> iterator = views.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<AdType, View> entry = iterator.next();
            if (all || entry.getKey() == type) {
                ((ViewGroup) entry.getValue().getParent()).removeView(entry.getValue());
                iterator.remove();
            }
        }
    }

    @Override
    public void onNativeAdShow(View adBaseView) {
    }

    @Override
    public void onNativeAdClick(View adBaseView) {
    }
}

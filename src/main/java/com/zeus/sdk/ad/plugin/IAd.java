/*
 * Contract each channel ad plugin implements so the plugin layer can drive all of them the same
 * way. It covers lifecycle calls (init, exit, onBackPressed), a show method per ad format,
 * availability checks, hide and close, and reporting of native-ad impressions and clicks.
 * getAdChannel tells which channel an implementation serves.
 */
package com.zeus.sdk.ad.plugin;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;

public interface IAd {

    /**
     * Integer plugin-type identifiers; the values are not contiguous (3, then 10 through 20).
     */
    int PLUGIN_TYPE_PROFIT = 3;
    int PLUGIN_TYPE_OPPO = 10;
    int PLUGIN_TYPE_VIVO = 11;
    int PLUGIN_TYPE_XIAOMI = 12;
    int PLUGIN_TYPE_GDT = 13;
    int PLUGIN_TYPE_M4399 = 14;
    int PLUGIN_TYPE_YUMI = 15;
    int PLUGIN_TYPE_UC = 16;
    int PLUGIN_TYPE_MEIZU = 17;
    int PLUGIN_TYPE_TT = 18;
    int PLUGIN_TYPE_HERMES = 19;
    int PLUGIN_TYPE_LEDOU = 20;

    void init();

    void exit();

    boolean onBackPressed();

    AdChannel getAdChannel();

    void setNativeAdSize(int width, int height);

    /**
     * Splash variants take the main activity class, an orientation value, a logo container and a
     * listener. A viewKey is passed to every show and has method.
     */
    void showSplashAd(Activity activity, Class<Activity> mainActivityClazz, ViewGroup logoView, int orientation,
                      String viewKey, ISplashAdListener splashAdListener);

    void showNativeSplashAd(Activity activity, Class<Activity> mainActivityClazz, ViewGroup logoView, int orientation,
                      String viewKey, ISplashAdListener splashAdListener);

    /**
     * Banner variants take a layout flag (horizontal or isCenterCrop), while interstitial, video,
     * native and icon shows take allowRefresh instead.
     */
    void showBannerAd(Activity activity, ViewGroup bannerView, String viewKey, boolean horizontal);

    void showNativeBannerAd(Activity activity, ViewGroup bannerView, String viewKey, boolean isCenterCrop);

    void showInterstitialAd(Activity activity, String viewKey, boolean allowRefresh);

    void showInterstitialVideoAd(Activity activity, String viewKey, boolean allowRefresh);

    void showVideoAd(Activity activity, ViewGroup videoView, String viewKey, boolean allowRefresh);

    void showExitAd(Activity activity, String viewKey, IExitAdListener exitAdListener);

    void showNativeAd(Activity activity, ViewGroup nativeView, String viewKey, boolean allowRefresh,
                      INativeAdListener nativeAdListener);

    void showNativeIconAd(Activity activity, ViewGroup iconView, String viewKey, boolean allowRefresh,
                      INativeIconAdListener nativeIconAdListener);

    /**
     * Availability checks take the same Activity and viewKey as the matching show call.
     */
    boolean hasNativeAd(Activity activity, String viewKey);

    boolean hasInterstitialAd(Activity activity, String viewKey);

    boolean hasInterstitialVideoAd(Activity activity, String viewKey);
    boolean hasVideoAd(Activity activity, String viewKey);
    void hideNativeAd();
    void hideNativeIconAd();

    void closeAd(AdType type);

    void onNativeAdShow(View adBaseView);

    void onNativeAdClick(View adBaseView);
}

/*
 * Routes ad requests from the SDK facade to the channel ad plugins loaded at construction. For
 * each request it picks one plugin and queues the other plugins as fallbacks. The constructor
 * loads each plugin whose id is both registered with PluginTools and in the static id list, and
 * sorts it into a profitable or a non-profitable list; under the configured strategy, index 0 of
 * one list wins most selections. Every selection writes the shared currentAd field, which the
 * show, hasX and onBackPressed methods act on. A hasX call that finds a ready plugin sets a
 * per-type pending flag, so the next matching show call reuses that plugin instead of selecting
 * again. Ad views go into per-activity containers keyed by the activity's hashCode, and release
 * tears down both plugins and containers.
 */
package com.zeus.sdk.ad.plugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zeus.core.utils.CPDebugLogUtils;
import com.zeus.core.utils.LogUtils;
import com.zeus.sdk.AresAnalyticsAgent;
import com.zeus.sdk.AresSDK;
import com.zeus.sdk.ad.AresAdSdk;
import com.zeus.sdk.ad.base.AdCallbackType;
import com.zeus.sdk.ad.base.AdChannel;
import com.zeus.sdk.ad.base.AdType;
import com.zeus.sdk.ad.base.IExitAdListener;
import com.zeus.sdk.ad.base.INativeAdListener;
import com.zeus.sdk.ad.base.INativeIconAdListener;
import com.zeus.sdk.ad.base.ISplashAdListener;
import com.zeus.sdk.ad.tool.PluginTools;
import com.zeus.sdk.ad.tool.ScreenUtils;
import com.zeus.sdk.ad.core.config.AdStrategy;
import com.zeus.sdk.ad.core.config.control.AdConfigChecker;
import com.zeus.sdk.ad.core.config.control.AdReplaceSwitch;
import com.zeus.sdk.ad.core.config.control.AdSdkDelegate;
import com.zeus.sdk.ad.plugin.cache.BannerCacheItem;
import com.zeus.sdk.ad.plugin.cache.InterstitialCacheItem;
import com.zeus.sdk.ad.plugin.cache.NativeCacheItem;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 渠道广告的调用管理
 */
public class AdPluginManager {

    //渠道广告sdk
    Map<AdChannel, IAd> channelAds;
    //当前广告的广告类型容器
    private Map<AdType, Map<Integer, ViewGroup>> containersByType;
    //当前需要实例化的广告渠道
    private static List<Integer> pluginIds = new ArrayList<>();
    //当前广告的容器
    private ViewGroup currentContainer;
    //按布局类型保存的容器
    private Map<String, Map<Integer, ViewGroup>> layoutsByName;

    /**
     * Channels of every loaded plugin other than HERMES_AD, in load order. Index 0 wins under the
     * PROFITABILITY strategy, and for interstitials whenever noThird is set, whatever the
     * strategy.
     */
    private List<AdChannel> profitableChannels;
    /**
     * Holds HERMES_AD once its plugin has loaded. Index 0 wins under the NON_PROFITABILITY
     * strategy.
     */
    private List<AdChannel> nonProfitableChannels;

    //广告配置开关
    private AdReplaceSwitch adConfig;
    /**
     * Plugin chosen by the latest selection, readiness scan or fallback step. Any later selection
     * that finds a winner replaces it; one that finds none leaves the old value, which the
     * following show call then uses.
     */
    private IAd currentAd;
    //广告回调
    AdSdkDelegate adCallback;
    /**
     * Native ad size stored by setNativeAdSize and pushed to a plugin before each native request
     * or readiness check. Both values stay 0 until that setter is called.
     */
    private int nativeAdWidth;
    private int nativeAdHeight;

    //已检查到可展示广告的标识
    private Map<AdType, AtomicBoolean> pendingRequestFlags;

    //缓存的备用banner渠道
    private ConcurrentLinkedQueue<BannerCacheItem> bannerCache;

    /**
     * Fallback interstitial requests, filled by cacheInterstitialChannels and drained one item at
     * a time by showNextInterstitialFromCache. Interstitial-video requests share this same queue.
     */
    private ConcurrentLinkedQueue<InterstitialCacheItem> interstitialCache;

    /**
     * Fallback native requests. Each item keeps the container and listener of the request it came
     * from, so a fallback plugin draws into the same view and reports to the same listener.
     */
    private ConcurrentLinkedQueue<NativeCacheItem> nativeCache;

    /**
     * Per-type switch that lets the showNext methods run. It is set true whenever an item is
     * queued and set false only by resetCache, so it can stay true after its queue has been
     * drained.
     */
    private Map<AdType, AtomicBoolean> cacheFlags;

    static {
        // Static list shared by all instances: getAvailablePluginIds drops any registered plugin
        // id not listed here. The order of these adds does not set the load order; that follows
        // PluginTools.getPlugins iteration.
        pluginIds.add(IAd.PLUGIN_TYPE_PROFIT);
        pluginIds.add(IAd.PLUGIN_TYPE_OPPO);
        pluginIds.add(IAd.PLUGIN_TYPE_VIVO);
        pluginIds.add(IAd.PLUGIN_TYPE_XIAOMI);
        pluginIds.add(IAd.PLUGIN_TYPE_GDT);
        pluginIds.add(IAd.PLUGIN_TYPE_M4399);
        pluginIds.add(IAd.PLUGIN_TYPE_YUMI);
        pluginIds.add(IAd.PLUGIN_TYPE_UC);
        pluginIds.add(IAd.PLUGIN_TYPE_MEIZU);
        pluginIds.add(IAd.PLUGIN_TYPE_TT);
        pluginIds.add(IAd.PLUGIN_TYPE_HERMES);
        pluginIds.add(IAd.PLUGIN_TYPE_LEDOU);
    }

    /**
     * Tag for LogUtils calls; the paired CPDebugLogUtils calls take no tag.
     */
    static final String TAG = "com.zeus.sdk.ad.plugin.AdPluginManager";

    /**
     * The selection methods call getStrategy on adConfig without a null check, so adConfig must be
     * non-null before any show or hasX call; initPlugins alone tolerates a null config.
     */
    public AdPluginManager(AdReplaceSwitch adConfig, AdSdkDelegate adCallback) {
        this.adConfig = adConfig;
        this.adCallback = adCallback;
        // Per-type container maps, each keyed by activity hashCode. The VIDEO, NATIVE and
        // NATIVE_ICON entries are looked up unchecked by showFullscreenVideoAd, showNativeAdAt and
        // showNativeIconAdAt, so those keys must exist.
        containersByType = new HashMap<>(3);
        containersByType.put(AdType.BANNER, new HashMap<>(1));
        containersByType.put(AdType.VIDEO, new HashMap<>(1));
        containersByType.put(AdType.NATIVE, new HashMap<>(1));
        containersByType.put(AdType.NATIVE_ICON, new HashMap<>(1));
        // Banner containers by layout class name, each keyed by activity hashCode: RelativeLayout
        // for the window overlays used by UC_AD and GDT_AD, FrameLayout for every other channel.
        layoutsByName = new HashMap<>(2);
        layoutsByName.put("FrameLayout", new HashMap<>(1));
        layoutsByName.put("RelativeLayout", new HashMap<>(1));
        channelAds = new HashMap<>(2);
        profitableChannels = new ArrayList<>(1);
        nonProfitableChannels = new ArrayList<>(1);
        // Only INTERSTITIAL, VIDEO and NATIVE get pending flags. The show methods call getAndSet
        // on them unchecked, so these three keys must stay; showInterstitialVideoAd uses the
        // INTERSTITIAL flag.
        pendingRequestFlags = new HashMap<>(3);
        pendingRequestFlags.put(AdType.INTERSTITIAL, new AtomicBoolean(false));
        pendingRequestFlags.put(AdType.VIDEO, new AtomicBoolean(false));
        pendingRequestFlags.put(AdType.NATIVE, new AtomicBoolean(false));
        // Cache flags exist only for BANNER, INTERSTITIAL and NATIVE. resetCache maps
        // NATIVE_BANNER onto the first and INTERSTITIAL_VIDEO onto the second.
        cacheFlags = new HashMap<>(2);
        cacheFlags.put(AdType.BANNER, new AtomicBoolean(false));
        cacheFlags.put(AdType.INTERSTITIAL, new AtomicBoolean(false));
        cacheFlags.put(AdType.NATIVE, new AtomicBoolean(false));
        bannerCache = new ConcurrentLinkedQueue<>();
        interstitialCache = new ConcurrentLinkedQueue<>();
        nativeCache = new ConcurrentLinkedQueue<>();
        // Binds a retry listener for this manager on the shared callback helper. It is set before
        // initPlugins runs, so it is already registered when each plugin's init is called.
        ChannelCallbackHelper.getInstance().setAdInnerCallbackListener(new AdFailureRetryListener(this));
        // Plugins load and initialise synchronously inside the constructor, one init call per
        // available plugin, so the channel lists are complete once construction returns.
        initPlugins();
    }

    /**
     * Returns the banner container for the activity and reuses one container per activity
     * hashCode. The container is attached afresh on each call and becomes the only visible banner
     * container. Gravity is top-centre only when alignment equals Gravity.TOP; any other value
     * gives bottom-centre. Returns null only when the overlay path has no WindowManager or adding
     * the overlay throws.
     */
    private ViewGroup prepareBannerContainer(AdChannel channel, Activity activity, int alignment) {
        ViewGroup container = null;
        FrameLayout rootLayout =
                activity.getWindow().getDecorView().findViewById(android.R.id.content);
        int gravity = alignment == Gravity.TOP ? Gravity.TOP | Gravity.CENTER_HORIZONTAL
                : Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        // UC_AD and GDT_AD banners sit in a separate window above the activity instead of inside
        // its content view.
        if (channel == AdChannel.UC_AD || channel == AdChannel.GDT_AD) {
            //UC、GDT 渠道的广告容器通过 WindowManager 添加到窗口上
            @SuppressLint("UseSparseArrays") RelativeLayout relativeLayout = (RelativeLayout) layoutsByName.get("RelativeLayout").get(activity.hashCode());
            // The first call for an activity creates the overlay and stores it; later calls reuse
            // it.
            if (relativeLayout == null) {
                relativeLayout = new RelativeLayout(activity);
                layoutsByName.get("RelativeLayout").put(activity.hashCode(), relativeLayout);
            }

            // Wraps its content and takes the chosen gravity. FLAG_NOT_FOCUSABLE keeps key input
            // focus with the activity window underneath.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.width = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            layoutParams.gravity = gravity;
            layoutParams.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN |
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

            WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                try {
                    // A view already added to a WindowManager cannot be added again, so an
                    // attached overlay is removed first. Re-adding it also applies the new
                    // gravity.
                    if (relativeLayout.getParent() != null) {
                        windowManager.removeView(relativeLayout);
                    }
                    windowManager.addView(relativeLayout, layoutParams);
                    container = relativeLayout;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            //将广告容器添加到当前Activity布局中
            @SuppressLint("UseSparseArrays") FrameLayout frameLayout = (FrameLayout) layoutsByName.get("FrameLayout").get(activity.hashCode());
            // The first call for an activity creates its banner FrameLayout; later calls reuse it.
            if (frameLayout == null) {
                frameLayout = new FrameLayout(activity);
                layoutsByName.get("FrameLayout").put(activity.hashCode(), frameLayout);
            }
            // Adding a view that already has a parent throws, so the container is detached first
            // (a no-op if it is not a child). Re-adding it applies the current gravity.
            rootLayout.removeView(frameLayout);
            FrameLayout.LayoutParams bannerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT, gravity);
            rootLayout.addView(frameLayout, bannerParams);
            container = frameLayout;
        }

        // Hides the previous banner container when the new one differs, for example when switching
        // from a GDT_AD overlay to a FrameLayout channel or to another activity.
        if (currentContainer != null && !currentContainer.equals(container)) {
            currentContainer.setVisibility(View.GONE);
        }

        // The container is remembered so the next call can hide it. It stays unchanged as null
        // when the overlay add failed.
        currentContainer = container;
        if (currentContainer != null) {
            currentContainer.setVisibility(View.VISIBLE);
        }
        return container;
    }

    /**
     * Instantiates className by reflection through its public constructor taking an Activity,
     * passing PluginTools.getContext(). A null class loader or any of the caught reflection
     * failures yields null, and initPlugins then skips the plugin.
     */
    private IAd loadAdPlugin(ClassLoader classLoader, String className) {
        if (classLoader != null) {
            try {
                Class clazz = classLoader.loadClass(className);
                Constructor constructor = clazz.getConstructor(Activity.class);
                IAd ad = (IAd) constructor.newInstance(PluginTools.getContext());
                if (ad != null) {
                    return ad;
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    private void cacheBannerChannels(int alignment, String adId, boolean noThird) {
        //分析所有渠道广告平台
        AdChannel bannerWinner = null;
        // Picks the banner winner from the strategy list, then rebuilds the banner fallback queue
        // from every other loaded channel. Example: profitable list [OPPO, VIVO], HERMES switch
        // on, PROFITABILITY: the winner is OPPO, and VIVO and HERMES_AD are queued in channelAds'
        // HashMap iteration order. With an empty list there is no winner, everything is queued and
        // currentAd keeps its old value.
        IAd selectedAd = null;
        switch (adConfig.getStrategy()) {
            case PROFITABILITY:
                if (profitableChannels.size() > 0) {
                    bannerWinner = profitableChannels.get(0);
                }
                break;
            case NON_PROFITABILITY:
                if (nonProfitableChannels.size() > 0) {
                    bannerWinner = nonProfitableChannels.get(0);
                }
                break;
        }

        //缓存剩余的渠道广告平台
        bannerCache.clear();
        // The queue is cleared first, so it only holds fallbacks for the latest request's
        // alignment, adId and noThird.
        if (channelAds != null && channelAds.size() > 0) {
            Iterator<Map.Entry<AdChannel, IAd>> it = channelAds.entrySet().iterator();

            while (it.hasNext()) {
                AdChannel adChannel;
                IAd bannerSdk;
                Map.Entry<AdChannel, IAd> entry = it.next();
                adChannel = entry.getKey();
                bannerSdk = entry.getValue();
                if (adChannel == bannerWinner) {
                    selectedAd = bannerSdk;
                } else {
                    // HERMES_AD is never queued while the HERMES switch is off. It can still win
                    // under NON_PROFITABILITY, because the winner test runs first.
                    if (!AdReplaceSwitch.isHermesEnabled() && adChannel == AdChannel.HERMES_AD) {
                        continue;
                    }
                    BannerCacheItem bannerCacheItem = new BannerCacheItem();
                    bannerCacheItem.setChannel(adChannel);
                    bannerCacheItem.setAlignment(alignment);
                    bannerCacheItem.setAdId(adId);
                    bannerCacheItem.setNoThird(noThird);
                    bannerCache.offer(bannerCacheItem);

                    // The flag goes true as soon as one fallback is queued. If the winner is the
                    // only loaded channel, nothing is queued and the flag keeps its earlier value.
                    AtomicBoolean cacheFlag = cacheFlags.get(AdType.BANNER);
                    if (cacheFlag != null) {
                        cacheFlag.set(true);
                        LogUtils.d(TAG, "[banner ad cache " + bannerCacheItem.getChannel() + " channel plugin] " + bannerCacheItem.getAdId());
                        CPDebugLogUtils.d("[banner ad cache " + bannerCacheItem.getChannel() + " channel plugin] " + bannerCacheItem.getAdId());
                    }
                }
            }
        }

        //选择banner渠道
        if (selectedAd != null) {
            // Only a winner that has a loaded plugin replaces currentAd.
            currentAd = selectedAd;
            LogUtils.d(TAG, "[banner select " + bannerWinner + " channel ad sdk] ");
            CPDebugLogUtils.d("[banner select " + bannerWinner + " channel ad sdk] ");
            // First-choice calls log the call_ events; fallback calls in the showNext methods log
            // the no_ events instead.
            AresAnalyticsAgent.onEvent(selectedAd.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");

        }
    }

    /**
     * Native icons come only from the HERMES_AD plugin, and only while the HERMES switch is on.
     * Otherwise the listener gets error 1708, with no callback-helper report. A null activity
     * reports 1701 to both the helper and the listener. The container is null when the caller is
     * showNativeIconAd.
     */
    private void showNativeIconOnChannel(Activity activity, ViewGroup container, String adId, final boolean noThird, final INativeIconAdListener nativeIconAdListener) {
        if (null == activity) {
            final int errorCode = 1701;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.NATIVE_ICON, adId, noThird);

            if (nativeIconAdListener != null) {
                nativeIconAdListener.onAdError(errorCode, errorMsg);
            }
            return;
        }
        IAd nativeIconSdk = null;
        if (AdReplaceSwitch.isHermesEnabled()) {
            nativeIconSdk = channelAds.get(AdChannel.HERMES_AD);
        }
        if (nativeIconSdk != null) {
            AdChannel adChannel = nativeIconSdk.getAdChannel();
            currentAd = nativeIconSdk;
            LogUtils.d(TAG, "[request " + adChannel + " channel native icon ad] " + adId);
            CPDebugLogUtils.d("[request " + adChannel + " channel native icon ad] " + adId);
            nativeIconSdk.showNativeIconAd(activity, container, adId, noThird, nativeIconAdListener);
            AresAnalyticsAgent.onEvent(currentAd.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");
        } else {
            if (nativeIconAdListener != null) {
                nativeIconAdListener.onAdError(1708, "can't show or don't support.");
            }
        }
    }

    private void cacheNativeChannels(ViewGroup container, String adId, boolean noThird, INativeAdListener nativeAdListener) {
        //分析所有渠道广告平台
        AdChannel nativeWinner = null;
        // Same winner choice as the banner path, but each fallback item also stores the container
        // and listener. With a null adId nothing is queued, so hasNativeAd uses this method only
        // to pick the winner and empty the queue.
        IAd selectedAd = null;
        switch (adConfig.getStrategy()) {
            case PROFITABILITY:
                if (profitableChannels.size() > 0) {
                    nativeWinner = profitableChannels.get(0);
                }
                break;
            case NON_PROFITABILITY:
                if (nonProfitableChannels.size() > 0) {
                    nativeWinner = nonProfitableChannels.get(0);
                }
                break;
        }

        //缓存剩余的渠道广告平台
        nativeCache.clear();
        if (channelAds != null && channelAds.size() > 0) {
            Iterator<Map.Entry<AdChannel, IAd>> it = channelAds.entrySet().iterator();
            while (it.hasNext()) {
                AdChannel adChannel;
                IAd nativeSdk;
                Map.Entry<AdChannel, IAd> entry = it.next();
                adChannel = entry.getKey();
                nativeSdk = entry.getValue();

                if (adChannel == nativeWinner) {
                    selectedAd = nativeSdk;
                } else {
                    if (adId != null) {
                        // Queues every non-winner except HERMES_AD while the HERMES switch is off.
                        // This is the banner rule written as a positive test.
                        if (AdReplaceSwitch.isHermesEnabled() || adChannel != AdChannel.HERMES_AD) {
                            NativeCacheItem nativeCacheItem = new NativeCacheItem();
                            nativeCacheItem.setChannel(adChannel);
                            nativeCacheItem.setAdId(adId);
                            nativeCacheItem.setNoThird(noThird);
                            nativeCacheItem.setContainer(container);
                            nativeCacheItem.setListener(nativeAdListener);
                            nativeCache.offer(nativeCacheItem);

                            AtomicBoolean cacheFlag = cacheFlags.get(AdType.NATIVE);
                            if (cacheFlag != null) {
                                cacheFlag.set(true);
                                LogUtils.d(TAG, "[native ad cache " + nativeCacheItem.getChannel() + " channel plugin] " + nativeCacheItem.getAdId());
                                CPDebugLogUtils.d("[native ad cache " + nativeCacheItem.getChannel() + " channel plugin] " + nativeCacheItem.getAdId());
                            }
                        }
                    }
                }
            }
        }
        //选择原生渠道
        if (selectedAd != null) {
            currentAd = selectedAd;
            LogUtils.d(TAG, "[native select " + nativeWinner + " channel ad sdk] ");
            CPDebugLogUtils.d("[native select " + nativeWinner + " channel ad sdk] ");
            AresAnalyticsAgent.onEvent(selectedAd.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");
        }
    }

    private void cacheInterstitialChannels(String adId, boolean noThird) {
        //分析所有渠道广告平台
        AdChannel interstitialWinner = null;
        // With noThird set, the winner always comes from the profitable list, whatever the
        // strategy. Example: noThird true, NON_PROFITABILITY, profitable list [VIVO]: the winner
        // is VIVO, not HERMES_AD. hasInterstitialAd passes a null adId and false, so it gets the
        // strategy winner and an empty queue.
        IAd selectedAd = null;
        if (noThird) {
            if (profitableChannels.size() > 0) {
                interstitialWinner = profitableChannels.get(0);
            }
        } else {
            switch (adConfig.getStrategy()) {
                case PROFITABILITY:
                    if (profitableChannels.size() > 0) {
                        interstitialWinner = profitableChannels.get(0);
                    }
                    break;
                case NON_PROFITABILITY:
                    if (nonProfitableChannels.size() > 0) {
                        interstitialWinner = nonProfitableChannels.get(0);
                    }
                    break;
            }
        }
        //缓存剩余的渠道广告平台
        interstitialCache.clear();
        if (channelAds != null && channelAds.size() > 0) {
            Iterator<Map.Entry<AdChannel, IAd>> it = channelAds.entrySet().iterator();
            while (it.hasNext()) {
                AdChannel adChannel;
                IAd interstitialSdk;
                Map.Entry<AdChannel, IAd> entry = it.next();
                adChannel = entry.getKey();
                interstitialSdk = entry.getValue();

                // Non-winners are queued only when an adId is given; the winner plugin becomes
                // selectedAd.
                if (adChannel == interstitialWinner) {
                    selectedAd = interstitialSdk;
                } else {
                    if (adId != null) {
                        if (AdReplaceSwitch.isHermesEnabled() || adChannel != AdChannel.HERMES_AD) {
                            InterstitialCacheItem interstitialCacheItem = new InterstitialCacheItem();
                            interstitialCacheItem.setChannel(adChannel);
                            interstitialCacheItem.setAdId(adId);
                            interstitialCacheItem.setNoThird(noThird);
                            interstitialCache.offer(interstitialCacheItem);

                            AtomicBoolean cacheFlag = cacheFlags.get(AdType.INTERSTITIAL);
                            if (cacheFlag != null) {
                                cacheFlag.set(true);
                                LogUtils.d(TAG, "[interstitial ad cache " + interstitialCacheItem.getChannel() + " channel plugin] " + interstitialCacheItem.getAdId());
                                CPDebugLogUtils.d("[interstitial ad cache " + interstitialCacheItem.getChannel() + " channel plugin] " + interstitialCacheItem.getAdId());
                            }
                        }
                    }
                }
            }
        }
        //选择插屏渠道
        if (selectedAd != null) {
            currentAd = selectedAd;
            LogUtils.d(TAG, "[interstitial select " + interstitialWinner + " channel ad sdk] ");
            CPDebugLogUtils.d("[interstitial select " + interstitialWinner + " channel ad sdk] ");
            AresAnalyticsAgent.onEvent(selectedAd.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");
        }
    }

    /**
     * Hands the prepared container to currentAd. With no plugin selected it only logs, and the
     * caller receives no callback.
     */
    private void showBannerOnChannel(Activity activity, ViewGroup container, String adId, boolean noThird) {
        if (null == activity) {
            final int errorCode = 1301;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.BANNER, adId, noThird);
            return;
        }
        if (currentAd != null) {
            AdChannel channel = currentAd.getAdChannel();
            LogUtils.d(TAG, "[request " + channel + " channel banner ad] " + adId);
            CPDebugLogUtils.d("[request " + channel + " channel banner ad] " + adId);
            currentAd.showBannerAd(activity, container, adId, noThird);
        } else {
            String errorMsg = "[request channel banner ad error] channel ad plugin is null.";
            CPDebugLogUtils.e(errorMsg);
        }
    }

    /**
     * Banner request with noThird false.
     */
    public void showBannerAdDefault(Activity activity, int alignment, String adId) {
        showBannerAd(activity, alignment, adId, false);
    }

    /**
     * Empties the queue for the type and clears its flag, so the showNext methods do nothing until
     * a new request fills the queue. NATIVE_BANNER uses the banner queue, INTERSTITIAL_VIDEO the
     * interstitial queue.
     */
    final void resetCache(AdType adType) {
        // Ad types without a case here leave cacheFlag null, so the call changes nothing for them.
        AtomicBoolean cacheFlag = null;
        switch (adType) {
            case INTERSTITIAL:
            case INTERSTITIAL_VIDEO:
                interstitialCache.clear();
                cacheFlag = cacheFlags.get(AdType.INTERSTITIAL);
                break;
            case NATIVE:
                nativeCache.clear();
                cacheFlag = cacheFlags.get(AdType.NATIVE);
                break;
            case BANNER:
            case NATIVE_BANNER:
                bannerCache.clear();
                cacheFlag = cacheFlags.get(AdType.BANNER);
                break;
        }

        if (cacheFlag != null) {
            cacheFlag.set(false);
        }
    }

    /**
     * Intersects the ids registered in PluginTools.getPlugins with the static pluginIds list, in
     * the map's iteration order, and drops null or unlisted ids. Returns an empty list, never
     * null, when nothing is registered.
     */
    private List<Integer> getAvailablePluginIds() {
        List<Integer> availablePluginIds = new ArrayList<>();

        Map<Integer, String> plugins = PluginTools.getPlugins();
        if (plugins != null && plugins.size() > 0) {
            Iterator<Map.Entry<Integer, String>> iterator = plugins.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<Integer, String> next = iterator.next();
                Integer id = next.getKey();
                if (id != null && pluginIds.contains(id)) {
                    availablePluginIds.add(id);
                }
            }
        }

        return availablePluginIds;
    }

    /**
     * 初始化渠道实例
     */
    private void initPlugins() {
        // The order of this list is the order channels enter profitableChannels, which decides the
        // default winner at index 0.
        List<Integer> availablePluginIds = getAvailablePluginIds();
        if (availablePluginIds != null && availablePluginIds.size() > 0) {
            for (Integer id : availablePluginIds) {
                IAd adSdk = null;
                //13号插件通过应用的ClassLoader直接加载
                if (id == IAd.PLUGIN_TYPE_GDT) {
                    Map<Integer, String> plugins = PluginTools.getPlugins();
                    if (plugins != null) {
                        // The class name comes from the plugin map. An empty name or a missing
                        // Application leaves adSdk null, and this id is skipped.
                        String className = plugins.get(id);
                        if (!TextUtils.isEmpty(className)) {
                            Application application = PluginTools.getApplication();
                            if (application != null) {
                                ClassLoader classLoader = application.getClassLoader();
                                adSdk = loadAdPlugin(classLoader, className);
                            }
                        }
                    }
                } else {
                    // Every other id is built by PluginTools.initPlugin, and the result is cast to
                    // IAd.
                    adSdk = (IAd) PluginTools.initPlugin(id);
                }
                if (adSdk != null) {
                    AdChannel adChannel = adSdk.getAdChannel();
                    // init runs before registration, so a plugin is never in channelAds without
                    // having been initialised.
                    adSdk.init();
                    // The map is keyed by the channel the plugin reports. A second plugin with the
                    // same channel replaces the first in the map, while the channel list gains
                    // that channel a second time.
                    channelAds.put(adChannel, adSdk);
                    // HERMES_AD goes to the non-profitable list and marks hermes as available on
                    // the config. Every other channel marks channel availability and registers
                    // with AdReplaceSwitch.
                    if (adChannel == AdChannel.HERMES_AD) {
                        nonProfitableChannels.add(adChannel);
                        if (adConfig != null) {
                            adConfig.setHermesAvailable(true);
                        }
                    } else {
                        profitableChannels.add(adChannel);
                        if (adConfig != null) {
                            adConfig.setChannelAvailable(true);
                        }
                        AdReplaceSwitch.registerChannel(adChannel);
                    }
                }
            }
        }
    }

    /**
     * Tries one fallback banner per call. It polls the next queued item, rebuilds a container for
     * that item's channel and alignment in the activity AresAdSdk currently holds, and shows the
     * banner there. The polled item is consumed even when its plugin or the activity is missing.
     * Does nothing while the banner flag is false or the queue is empty.
     */
    final void showNextBannerFromCache() {
        AtomicBoolean bannerCacheFlag = cacheFlags.get(AdType.BANNER);
        if (bannerCacheFlag != null && bannerCacheFlag.get()) {
            if (bannerCache != null) {
                BannerCacheItem bannerCacheItem = bannerCache.poll();
                if (bannerCacheItem != null) {
                    IAd adSdk = channelAds.get(bannerCacheItem.getChannel());
                    if (adSdk != null) {
                        // The activity is read again at this point rather than stored in the item,
                        // so the fallback lands in whichever activity is current at retry time.
                        ViewGroup container = AresAdSdk.getInstance().getActivity() == null ? null : prepareBannerContainer(bannerCacheItem.getChannel(), AresAdSdk.getInstance().getActivity(), bannerCacheItem.getAlignment());
                        if (container != null && AresAdSdk.getInstance().getActivity() != null) {
                            currentAd = adSdk;
                            LogUtils.d(TAG, "[use next " + bannerCacheItem.getChannel() + " channel to request banner ad] " + bannerCacheItem.getAdId());
                            CPDebugLogUtils.d("[use next " + bannerCacheItem.getChannel() + " channel to request banner ad] " + bannerCacheItem.getAdId());
                            currentAd.showBannerAd(AresAdSdk.getInstance().getActivity(), container, bannerCacheItem.getAdId(), bannerCacheItem.isNoThird());
                            // Fallback calls log the no_ events, as opposed to the call_ events of
                            // first-choice requests.
                            AresAnalyticsAgent.onEvent(currentAd.getAdChannel() == AdChannel.HERMES_AD ? "no_channel_call_hermes_ad" : "no_hermes_call_channel_ad");
                        }
                    }
                }
            }
        }
    }

    /**
     * Same one-item step for interstitials: no container is needed, only a current activity from
     * AresAdSdk.
     */
    final void showNextInterstitialFromCache() {
        AtomicBoolean cacheFlag = cacheFlags.get(AdType.INTERSTITIAL);
        if (cacheFlag != null && cacheFlag.get()) {
            if (interstitialCache != null) {
                InterstitialCacheItem cacheItem = interstitialCache.poll();
                if (cacheItem != null) {
                    // Plugins are looked up by the channel saved in the item; a channel missing
                    // from channelAds, for example after release, is dropped.
                    IAd adSdk = channelAds.get(cacheItem.getChannel());
                    if (adSdk != null) {
                        if (AresAdSdk.getInstance().getActivity() != null) {
                            currentAd = adSdk;
                            LogUtils.d(TAG, "[use next " + cacheItem.getChannel() + " channel to request interstitial ad] " + cacheItem.getAdId());
                            CPDebugLogUtils.d("[use next " + cacheItem.getChannel() + " channel to request interstitial ad] " + cacheItem.getAdId());

                            currentAd.showInterstitialAd(AresAdSdk.getInstance().getActivity(), cacheItem.getAdId(), cacheItem.isNoThird());
                            AresAnalyticsAgent.onEvent(currentAd.getAdChannel() == AdChannel.HERMES_AD ? "no_channel_call_hermes_ad" : "no_hermes_call_channel_ad");
                        }
                    }
                }
            }
        }
    }

    /**
     * Same one-item step for native ads. It reuses the container and listener saved with the item
     * and pushes the stored native size to the new plugin before the request.
     */
    final void showNextNativeFromCache() {
        AtomicBoolean cacheFlag = cacheFlags.get(AdType.NATIVE);
        if (cacheFlag != null && cacheFlag.get()) {
            if (nativeCache != null) {
                NativeCacheItem cacheItem = nativeCache.poll();
                if (cacheItem != null) {
                    IAd adSdk = channelAds.get(cacheItem.getChannel());
                    if (adSdk != null) {
                        if (AresAdSdk.getInstance().getActivity() != null) {
                            currentAd = adSdk;
                            currentAd.setNativeAdSize(nativeAdWidth, nativeAdHeight);
                            LogUtils.d(TAG, "[use next " + cacheItem.getChannel() + " channel to request native ad] " + cacheItem.getAdId());
                            CPDebugLogUtils.d("[use next " + cacheItem.getChannel() + " channel to request native ad] " + cacheItem.getAdId());
                            currentAd.showNativeAd(AresAdSdk.getInstance().getActivity(), cacheItem.getContainer(), cacheItem.getAdId(), cacheItem.isNoThird(), cacheItem.getListener());
                            AresAnalyticsAgent.onEvent(currentAd.getAdChannel() == AdChannel.HERMES_AD ? "no_channel_call_hermes_ad" : "no_hermes_call_channel_ad");
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets currentAd to the strategy winner's plugin; splash has no fallback queue. With no
     * winner, get(null) on this HashMap returns null, and currentAd keeps the plugin from the
     * previous selection.
     */
    private void selectSplashChannel() {
        AdChannel winnerSplash = null;
        switch (adConfig.getStrategy()) {
            case PROFITABILITY:
                if (profitableChannels.size() > 0) {
                    winnerSplash = profitableChannels.get(0);
                }
                break;
            case NON_PROFITABILITY:
                if (nonProfitableChannels.size() > 0) {
                    winnerSplash = nonProfitableChannels.get(0);
                }
                break;
        }

        if (channelAds != null && channelAds.size() > 0) {
            IAd splashSdk = channelAds.get(winnerSplash);
            if (splashSdk != null) {
                currentAd = splashSdk;
                LogUtils.d(TAG, "[splash select " + winnerSplash + " channel ad sdk] ");
                CPDebugLogUtils.d("[splash select " + winnerSplash + " channel ad sdk] ");
                AresAnalyticsAgent.onEvent(splashSdk.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");
            }
        }
    }

    private void selectVideoChannel() {
        AdChannel winnerVideo = null;
        // The configured strategy is not read here: the local value is PROFITABILITY, so the video
        // winner is index 0 of the profitable list.
        AdStrategy strategy = AdStrategy.PROFITABILITY;
        switch (strategy) {
            case PROFITABILITY:
                if (profitableChannels.size() > 0) {
                    winnerVideo = profitableChannels.get(0);
                }
                break;
            case NON_PROFITABILITY:
                if (nonProfitableChannels.size() > 0) {
                    winnerVideo = nonProfitableChannels.get(0);
                }
                break;
        }

        if (channelAds != null && channelAds.size() > 0) {
            IAd videoSdk = channelAds.get(winnerVideo);
            if (videoSdk != null) {
                currentAd = videoSdk;
                LogUtils.d(TAG, "[video select " + winnerVideo + " channel ad sdk] ");
                CPDebugLogUtils.d("[video select " + winnerVideo + " channel ad sdk] ");
                AresAnalyticsAgent.onEvent(videoSdk.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");
            }
        }
    }


    /**
     * Rejects a null activity (1601) or a null container (1603) through the callback helper. After
     * that it shows through currentAd: either the plugin just found by hasVideoAd or a fresh video
     * selection.
     */
    public void showVideoAd(Activity activity, ViewGroup container, String adId, boolean noThird) {
        if (null == activity) {
            final int errorCode = 1601;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.VIDEO, adId, noThird);
            return;
        }
        if (container == null) {
            final int errorCode = 1603;
            final String errorMsg = "container is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.VIDEO, adId, noThird);
            return;
        }

        // getAndSet clears the flag while reading it, so a positive hasVideoAd result is reused by
        // exactly one show call. Without a prior check the channel is selected again.
        boolean ready = pendingRequestFlags.get(AdType.VIDEO).getAndSet(false);
        if (!ready) {
            selectVideoChannel();
        }

        if (currentAd != null) {
            AdChannel channel = currentAd.getAdChannel();
            LogUtils.d(TAG, "[request " + channel + " channel video ad] " + adId);
            CPDebugLogUtils.d("[request " + channel + " channel video ad] " + adId);
            currentAd.showVideoAd(activity, container, adId, noThird);
        } else {
            String errorMsg = "[request channel video ad error] channel ad plugin is null.";
            CPDebugLogUtils.e(errorMsg);
        }
    }

    /**
     * A null activity reports 1501 to both the helper and the listener. Otherwise, unless
     * hasNativeAd has just left a ready plugin, it reselects and rebuilds the native fallback
     * queue with this request's container and listener. It then pushes the stored size and shows.
     */
    public void showNativeAd(Activity activity, ViewGroup container, final String adId, final boolean noThird, final INativeAdListener nativeAdListener) {
        if (null == activity) {
            final int errorCode = 1501;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.NATIVE, adId, noThird);
            if (nativeAdListener != null) {
                nativeAdListener.onAdError(errorCode, errorMsg);
            }
            return;
        }
        // A positive hasNativeAd result skips reselection once. In that case the fallback queue
        // keeps whatever hasNativeAd left, which is empty.
        boolean ready = pendingRequestFlags.get(AdType.NATIVE).getAndSet(false);
        if (!ready) {
            cacheNativeChannels(container, adId, noThird, nativeAdListener);
        }
        if (currentAd != null) {
            AdChannel channel = currentAd.getAdChannel();
            // The stored size is applied before the request, so the plugin has it when the native
            // ad is requested.
            currentAd.setNativeAdSize(nativeAdWidth, nativeAdHeight);
            LogUtils.d(TAG, "[request " + channel + " channel native ad] " + adId);
            CPDebugLogUtils.d("[request " + channel + " channel native ad] " + adId);
            currentAd.showNativeAd(activity, container, adId, noThird, nativeAdListener);
        } else {
            String errorMsg = "[request channel native ad error] channel ad plugin is null.";
            CPDebugLogUtils.e(errorMsg);
        }
    }

    /**
     * Centres a reusable per-activity FrameLayout in the content view and delegates to
     * showVideoAd. The container wraps its content, so its size comes from what the plugin adds.
     */
    public void showFullscreenVideoAd(Activity activity, String adId, boolean noThird) {
        if (null == activity) {
            final int errorCode = 1601;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.VIDEO, adId, noThird);
            return;
        }
        LogUtils.d(TAG, "[request channel video ad,current activity] " + activity);
        CPDebugLogUtils.d("[request channel video ad,current activity] " + activity);
        //视频广告容器居中添加到当前Activity布局中
        FrameLayout rootLayout =
                activity.getWindow().getDecorView().findViewById(android.R.id.content);
        // Lookup on the VIDEO map by activity hashCode; the first call for an activity creates and
        // stores the container.
        @SuppressLint("UseSparseArrays") FrameLayout frameLayout = (FrameLayout) containersByType.get(AdType.VIDEO).get(activity.hashCode());
        if (frameLayout == null) {
            frameLayout = new FrameLayout(activity);
            containersByType.get(AdType.VIDEO).put(activity.hashCode(), frameLayout);
        }
        // The container is detached before being re-added, because adding a view that already has
        // a parent throws.
        rootLayout.removeView(frameLayout);
        FrameLayout.LayoutParams videoParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        rootLayout.addView(frameLayout, videoParams);
        showVideoAd(activity, frameLayout, adId, noThird);
    }

    /**
     * Fullscreen video with noThird false.
     */
    public void showVideoAdDefault(Activity activity, String adId) {
        showFullscreenVideoAd(activity, adId, false);
    }

    /**
     * Asks the video winner first. If that plugin is not ready, it scans the other plugins and
     * makes the first ready one currentAd. The result is stored in the VIDEO pending flag for the
     * next showVideoAd.
     */
    public boolean hasVideoAd(Activity activity, String adId) {
        boolean ready = false;
        selectVideoChannel();
        if (currentAd != null && currentAd.hasVideoAd(activity, adId)) {
            ready = true;
        }

        if (!ready) {
            if (channelAds != null && channelAds.size() > 0) {
                Iterator<Map.Entry<AdChannel, IAd>> it = channelAds.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<AdChannel, IAd> entry = it.next();
                    AdChannel adChannel = entry.getKey();
                    IAd adSdk = entry.getValue();
                    // This parses as (HERMES_AD with the switch off) or replacement disabled. With
                    // replacement off, every plugin is skipped, so only the winner is ever asked.
                    if (adChannel == AdChannel.HERMES_AD && !AdReplaceSwitch.isHermesEnabled() || !AdReplaceSwitch.isReplaceEnabled()) {
                        continue;
                    }
                    // Skips the plugin already asked. Among the rest, the first ready one in
                    // HashMap iteration order wins.
                    if (adSdk != null && !adSdk.equals(currentAd)) {
                        if (adSdk.hasVideoAd(activity, adId)) {
                            currentAd = adSdk;
                            ready = true;
                            break;
                        }
                    }
                }
            }
        }

        // The flag is set even when false, so a failed check also clears any earlier pending
        // result.
        pendingRequestFlags.get(AdType.VIDEO).set(ready);

        return ready;
    }

    /**
     * Posts an InterstitialRetryTask for this manager with a 3000 ms delay; nothing is posted when
     * no plugin loaded.
     */
    public void scheduleInterstitialRetry() {
        if (channelAds.size() > 0) {
            PluginTools.post(new InterstitialRetryTask(this), 3000L);
        }
    }

    /**
     * Posts a BannerRetryTask for this manager with a 3000 ms delay; nothing is posted when no
     * plugin loaded.
     */
    public void scheduleBannerRetry() {
        if (channelAds.size() > 0) {
            PluginTools.post(new BannerRetryTask(this), 3000L);
        }

    }

    /**
     * Selects the splash winner, then requires either a global ad config or a config for that
     * channel; without one, the listener gets onAdFailed. If the channel's default params set
     * splashAd to "3" or "4" and AresAdSdk allows a general NATIVE ad for adId, the native splash
     * is shown. Every other case falls through to the regular splash.
     */
    public void showSplashAd(Activity activity, Class<Activity> activityClass, ViewGroup container, int backgroundColor, final String adId, final ISplashAdListener splashAdListener) {
        selectSplashChannel();
        if (currentAd != null) {
            AdChannel channel = currentAd.getAdChannel();
            // Either config source is enough: a global config lets any selected channel through.
            boolean adConfigValid = AdConfigChecker.hasGlobalConfig() || AdConfigChecker.hasChannelConfig(channel);
            if (adConfigValid) {
                Map<String, String> channelParamsMap = PluginTools.getDefaultAdParams(channel);
                if (channelParamsMap != null) {
                    String showNativeSplash = channelParamsMap.get("splashAd");
                    if ("3".equals(showNativeSplash) || "4".equals(showNativeSplash)) {
                        // When the native-splash check refuses, the method does not return; it
                        // falls through to the regular splash request below.
                        boolean canShowGeneralAd = AresAdSdk.getInstance().canShowGeneralAd(AdType.NATIVE, adId);
                        if (canShowGeneralAd) {
                            LogUtils.d(TAG, "[request " + channel + " channel native splash ad] " + adId);
                            CPDebugLogUtils.d("[request " + channel + " channel native splash ad] " + adId);

                            currentAd.showNativeSplashAd(activity, activityClass, container, backgroundColor, adId, splashAdListener);
                            return;
                        }
                    }
                }

                LogUtils.d(TAG, "[request " + channel + " channel splash ad] " + adId);
                CPDebugLogUtils.d("[request " + channel + " channel splash ad] " + adId);
                currentAd.showSplashAd(activity, activityClass, container, backgroundColor, adId, splashAdListener);
            } else {
                if (splashAdListener != null) {
                    splashAdListener.onAdFailed("no ad config,can't show splash ad.");
                }
            }

        } else {
            // With no plugin selected and no listener given, the failure is silent.
            if (splashAdListener != null) {
                String errorMsg = "[request channel splash ad error] channel ad plugin is null.";
                CPDebugLogUtils.e(errorMsg);
                splashAdListener.onAdFailed(errorMsg);
            }
        }
    }

    /**
     * Only the HERMES_AD plugin serves exit ads, and the HERMES switch is not checked here, unlike
     * the native icon path. If that plugin is absent, nothing happens and the listener is never
     * called. The null-activity report passes noThird false, since this method takes no such flag.
     */
    public void showExitAd(Activity activity, String adId, IExitAdListener listener) {
        if (null == activity) {
            final int errorCode = 1801;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.EXIT, adId, false);
            return;
        }
        if (channelAds != null) {
            IAd adSdk = channelAds.get(AdChannel.HERMES_AD);
            if (adSdk != null) {
                AdChannel channel = adSdk.getAdChannel();
                currentAd = adSdk;
                LogUtils.d(TAG, "[request " + channel + " channel native exit ad] " + adId);
                CPDebugLogUtils.d("[request " + channel + " channel native exit ad] " + adId);
                adSdk.showExitAd(activity, adId, listener);
                AresAnalyticsAgent.onEvent(currentAd.getAdChannel() == AdChannel.HERMES_AD ? "call_hermes_ad" : "call_channel_ad");
            }
        }
    }

    /**
     * Picks the winner without queueing (null adId, noThird false), asks it, and on failure scans
     * the other plugins. The HERMES switch and the replace switch gate only HERMES_AD here, so
     * other channels are tried even with replacement off. showInterstitialAd and
     * showInterstitialVideoAd both consume the INTERSTITIAL pending flag.
     */
    public boolean hasInterstitialAd(Activity activity, String adId) {
        boolean ready = false;
        cacheInterstitialChannels(null, false);
        if (currentAd != null) {
            ready = currentAd.hasInterstitialAd(activity, adId);
        }
        if (!ready) {
            if (channelAds != null && channelAds.size() > 0) {
                Iterator<Map.Entry<AdChannel, IAd>> it = channelAds.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<AdChannel, IAd> entry = it.next();
                    AdChannel adChannel = entry.getKey();
                    IAd adSdk = entry.getValue();
                    if (adChannel == AdChannel.HERMES_AD) {
                        // HERMES_AD is tried only when both the HERMES switch and the replace
                        // switch are on.
                        if (!AdReplaceSwitch.isHermesEnabled() || !AdReplaceSwitch.isReplaceEnabled()) {
                            continue;
                        }
                    }
                    if (adSdk != null && !adSdk.equals(currentAd)) {
                        if (adSdk.hasInterstitialAd(activity, adId)) {
                            currentAd = adSdk;
                            ready = true;
                            break;
                        }
                    }
                }
            }
        }
        // Stored even when false, so a failed check cancels an earlier positive result.
        pendingRequestFlags.get(AdType.INTERSTITIAL).set(ready);
        return ready;
    }

    public void showInterstitialAdDefault(Activity activity, String adId) {
        showInterstitialAd(activity, adId, false);
    }

    /**
     * Same readiness pattern for native ads: pick the winner without queueing, push the stored
     * size before each hasNativeAd call, then scan the other plugins. The scan is gated as in
     * hasVideoAd, so with replacement off no other plugin is asked. The result goes to the NATIVE
     * pending flag.
     */
    public boolean hasNativeAd(Activity activity, String adId) {
        boolean ready = false;
        // A null adId means nothing is queued; this call only picks the winner and empties the
        // native fallback queue.
        cacheNativeChannels(null, null, false, null);

        if (currentAd != null) {
            currentAd.setNativeAdSize(nativeAdWidth, nativeAdHeight);
        }
        if (currentAd != null) {
            ready = currentAd.hasNativeAd(activity, adId);
        }
        if (!ready) {
            if (channelAds != null && channelAds.size() > 0) {
                Iterator<Map.Entry<AdChannel, IAd>> it = channelAds.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<AdChannel, IAd> entry = it.next();
                    AdChannel adChannel = entry.getKey();
                    IAd adSdk = entry.getValue();
                    if (adChannel == AdChannel.HERMES_AD && !AdReplaceSwitch.isHermesEnabled() || !AdReplaceSwitch.isReplaceEnabled()) {
                        continue;
                    }
                    if (adSdk != null && !adSdk.equals(currentAd)) {
                        adSdk.setNativeAdSize(nativeAdWidth, nativeAdHeight);
                        if (adSdk.hasNativeAd(activity, adId)) {
                            currentAd = adSdk;
                            ready = true;
                            break;
                        }
                    }
                }
            }
        }
        pendingRequestFlags.get(AdType.NATIVE).set(ready);
        return ready;
    }

    /**
     * Shares the INTERSTITIAL pending flag and fallback queue with showInterstitialAd. A null
     * activity reports 1401 under INTERSTITIAL_VIDEO.
     */
    public void showInterstitialVideoAd(Activity activity, String adId, boolean noThird) {
        if (null == activity) {
            final int errorCode = 1401;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.INTERSTITIAL_VIDEO, adId, noThird);
            return;
        }
        boolean ready = pendingRequestFlags.get(AdType.INTERSTITIAL).getAndSet(false);
        if (!ready) {
            cacheInterstitialChannels(adId, noThird);
        }
        if (currentAd != null) {
            AdChannel channel = currentAd.getAdChannel();
            // Only a TT_AD plugin gets the interstitial-video call. Every other channel receives a
            // plain interstitial request with the same adId and noThird.
            if (currentAd.getAdChannel() == AdChannel.TT_AD) {
                LogUtils.d(TAG, "[request " + channel + " channel interstitial video ad] " + adId);
                CPDebugLogUtils.d("[request " + channel + " channel interstitial video ad] " + adId);
                currentAd.showInterstitialVideoAd(activity, adId, noThird);
            } else {
                LogUtils.d(TAG, "[request " + channel + " channel interstitial ad] " + adId);
                CPDebugLogUtils.d("[request " + channel + " channel interstitial ad] " + adId);
                currentAd.showInterstitialAd(activity, adId, noThird);
            }
        } else {
            String errorMsg = "[request channel interstitial video ad error] channel ad plugin is null.";
            CPDebugLogUtils.e(errorMsg);
        }
    }

    /**
     * Forwards the close to every loaded plugin, not just currentAd. It then records CLOSE_AD on
     * the callback helper for adType, or through the overload without a type when adType is null.
     */
    public void closeAd(AdType adType) {
        if (channelAds != null && channelAds.size() > 0) {
            Iterator<Map.Entry<AdChannel, IAd>> it = channelAds.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<AdChannel, IAd> entry = it.next();
                IAd adSdk = entry.getValue();
                if (adSdk != null) {
                    adSdk.closeAd(adType);
                }
            }
        }
        if (adType != null) {
            ChannelCallbackHelper.getInstance().setCurrentCallbackType(adType, AdCallbackType.CLOSE_AD);
        } else {
            ChannelCallbackHelper.getInstance().setCurrentCallbackType(AdCallbackType.CLOSE_AD);
        }
    }

    /**
     * Places a per-activity FrameLayout of exactly width by height at (|x|, |y|) in the content
     * view, then runs showNativeAd into it. Both sides must exceed 100, or error 1505 goes to the
     * helper and the listener.
     */
    public void showNativeAdAt(Activity activity, final String adId, final boolean noThird, final int x, final int y, final int width, final int height, final INativeAdListener nativeAdListener) {
        if (null == activity) {
            final int errorCode = 1501;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.NATIVE, adId, noThird);
            if (nativeAdListener != null) {
                nativeAdListener.onAdError(errorCode, errorMsg);
            }
            return;
        }
        LogUtils.d(TAG, "[request channel native ad] " + adId + ",x=" + x + ",y=" + y + ",width=" + width + ",height=" + height);
        CPDebugLogUtils.d("[request channel native ad] " + adId + ",x=" + x + ",y=" + y + ",width=" + width + ",height=" + height);

        final int minLimit = 100;
        // The bounds are strict: a width or height of exactly 100 is rejected.
        if (width <= minLimit || height <= minLimit) {
            final int errorCode = 1505;
            final String errorMsg = "width or height error.";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.NATIVE, adId, noThird);
            if (nativeAdListener != null) {
                nativeAdListener.onAdError(errorCode, errorMsg);
            }
            return;
        }

        // Negative coordinates are mirrored, so x of -50 and x of 50 both give a left margin of
        // 50.
        int left = x < 0 ? -x : x;
        int top = y < 0 ? -y : y;

        LogUtils.d(TAG, "[request channel banner ad,current activity] " + activity);
        CPDebugLogUtils.d("[request channel banner ad,current activity] " + activity);

        FrameLayout rootLayout =
                activity.getWindow().getDecorView().findViewById(android.R.id.content);
        @SuppressLint("UseSparseArrays") FrameLayout frameLayout = (FrameLayout) containersByType.get(AdType.NATIVE).get(activity.hashCode());
        if (frameLayout == null) {
            frameLayout = new FrameLayout(activity);
            containersByType.get(AdType.NATIVE).put(activity.hashCode(), frameLayout);
        }
        // The container is set to GONE on every call, and showNativeAd does not change that
        // visibility.
        frameLayout.setVisibility(View.GONE);
        rootLayout.removeView(frameLayout);
        FrameLayout.LayoutParams nativeParams = new FrameLayout.LayoutParams(width, height);
        // The right and bottom margins fill the rest of the screen. Example: screen 1080x1920, x
        // -50, y 200, size 300x250 gives margins of 50, 200, 730 and 1470. A box reaching past the
        // screen edge gets a negative right or bottom margin.
        nativeParams.setMargins(left, top, ScreenUtils.getScreenWidth(activity) - left - width, ScreenUtils.getScreenHeight(activity) - top - height);
        rootLayout.addView(frameLayout, nativeParams);

        showNativeAd(activity, frameLayout, adId, noThird, nativeAdListener);
    }

    public void showNativeAdDefault(Activity activity, ViewGroup container, String adId, INativeAdListener nativeAdListener) {
        showNativeAd(activity, container, adId, false, nativeAdListener);
    }


    /**
     * Same placement as showNativeAdAt, using its own per-activity container under NATIVE_ICON.
     * Any positive size is accepted here (otherwise error 1705), and the request goes through the
     * HERMES-only icon path.
     */
    public void showNativeIconAdAt(Activity activity, final String adId, final boolean noThird, final int x, final int y, final int width, final int height,
                                   final INativeIconAdListener nativeIconAdListener) {

        if (null == activity) {
            final int errorCode = 1701;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.NATIVE_ICON, adId, noThird);

            if (nativeIconAdListener != null) {
                nativeIconAdListener.onAdError(errorCode, errorMsg);
            }
            return;
        } else {
            LogUtils.d(TAG, "[request channel native icon ad] " + adId + ",x=" + x + ",y=" + y + ",width=" + width + ",height=" + height);
            CPDebugLogUtils.d("[request channel native icon ad] " + adId + ",x=" + x + ",y=" + y + ",width=" + width + ",height=" + height);

            // The limit is 0, so a 1x1 icon area passes, unlike the more-than-100 rule for native
            // ads.
            final int minLimit = 0;
            if (width <= minLimit || height <= minLimit) {
                final int errorCode = 1705;
                final String errorMsg = "width or height error.";
                ChannelCallbackHelper.getInstance().onAdCallback(null,
                        AdCallbackType.ERROR_AD,
                        errorCode,
                        errorMsg,
                        AdType.NATIVE_ICON, adId, noThird);

                if (nativeIconAdListener != null) {
                    nativeIconAdListener.onAdError(errorCode, errorMsg);
                }
                return;
            }

            int left = x < 0 ? -x : x;
            int top = y < 0 ? -y : y;

            LogUtils.d(TAG, "[request channel native icon ad,current activity] " + activity);
            CPDebugLogUtils.d("[request channel native icon ad,current activity] " + activity);

            FrameLayout rootLayout =
                    activity.getWindow().getDecorView().findViewById(android.R.id.content);
            @SuppressLint("UseSparseArrays") FrameLayout frameLayout = (FrameLayout) containersByType.get(AdType.NATIVE_ICON).get(activity.hashCode());
            if (frameLayout == null) {
                frameLayout = new FrameLayout(activity);
                containersByType.get(AdType.NATIVE_ICON).put(activity.hashCode(), frameLayout);
            }
            // Starts hidden on every call, like the native container.
            frameLayout.setVisibility(View.GONE);
            rootLayout.removeView(frameLayout);
            FrameLayout.LayoutParams nativeParams = new FrameLayout.LayoutParams(width, height);
            nativeParams.setMargins(left, top, ScreenUtils.getScreenWidth(activity) - left - width, ScreenUtils.getScreenHeight(activity) - top - height);
            rootLayout.addView(frameLayout, nativeParams);

            showNativeIconOnChannel(activity, frameLayout, adId, noThird, nativeIconAdListener);
        }
    }

    /**
     * Icon request with no container of its own: it passes null to showNativeIconOnChannel, which
     * checks the activity again.
     */
    public void showNativeIconAd(Activity activity, String adId, boolean noThird,
                                 INativeIconAdListener nativeIconAdListener) {
        if (null == activity) {
            final int errorCode = 1701;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.NATIVE_ICON, adId, noThird);
            if (nativeIconAdListener != null) {
                nativeIconAdListener.onAdError(errorCode, errorMsg);
            }
            return;
        }

        LogUtils.d(TAG, "[request channel native icon ad,current activity] " + activity);
        CPDebugLogUtils.d("[request channel native icon ad,current activity] " + activity);

        showNativeIconOnChannel(activity, null, adId, noThird, nativeIconAdListener);
    }

    /**
     * Hides native ads on every loaded plugin, whichever one showed the ad.
     */
    public void hideNativeAd() {
        if (channelAds != null && channelAds.size() > 0) {
            Iterator<Map.Entry<AdChannel, IAd>> it = channelAds.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<AdChannel, IAd> entry = it.next();
                IAd adSdk = entry.getValue();
                if (adSdk != null) {
                    adSdk.hideNativeAd();
                }
            }
        }
    }


    /**
     * Hides native icons on every loaded plugin, whichever one showed the icon.
     */
    public void hideNativeIconAd() {
        if (channelAds != null && channelAds.size() > 0) {
            Iterator<Map.Entry<AdChannel, IAd>> it = channelAds.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<AdChannel, IAd> entry = it.next();
                IAd adSdk = entry.getValue();
                if (adSdk != null) {
                    adSdk.hideNativeIconAd();
                }
            }
        }
    }

    /**
     * 退出
     */
    public void release() {
        // Closes every plugin with AdType.NONE before calling exit, then empties the map and drops
        // currentAd. After this, the show paths find no plugin.
        if (channelAds != null) {
            Iterator<Map.Entry<AdChannel, IAd>> iterator = channelAds.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<AdChannel, IAd> next = iterator.next();
                IAd ad = next.getValue();
                if (ad != null) {
                    ad.closeAd(AdType.NONE);
                    ad.exit();
                }
            }
            channelAds.clear();
        }
        currentAd = null;

        // Empties each stored container. A RelativeLayout under the BANNER key is also removed
        // from the window when it is still attached.
        if (containersByType != null) {
            Iterator<Map.Entry<AdType, Map<Integer, ViewGroup>>> iterator = containersByType.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<AdType, Map<Integer, ViewGroup>> next = iterator.next();
                Map<Integer, ViewGroup> containers = next.getValue();
                if (containers != null && containers.size() > 0) {
                    Iterator<Map.Entry<Integer, ViewGroup>> iter = containers.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<Integer, ViewGroup> viewEntry = iter.next();
                        ViewGroup viewGroup = viewEntry.getValue();
                        if (viewGroup != null) {
                            viewGroup.removeAllViews();
                            if (next.getKey() == AdType.BANNER && viewGroup instanceof RelativeLayout) {
                                Context context = AresSDK.getInstance().getContext();
                                if (context != null) {
                                    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                    if (manager != null && viewGroup.getParent() != null) {
                                        manager.removeView(viewGroup);
                                    }
                                }
                            }
                        }
                    }
                    containers.clear();
                }
            }
            // The type keys are removed as well. The methods that use containers call get on these
            // keys without a check, so release must be the last call made on this manager.
            containersByType.clear();
        }

        // Banner containers: RelativeLayout overlays are emptied and removed from their window,
        // while FrameLayouts are only emptied and stay in their content view.
        if (layoutsByName != null) {
            Iterator<Map.Entry<String, Map<Integer, ViewGroup>>> iterator = layoutsByName.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Map<Integer, ViewGroup>> next = iterator.next();
                Map<Integer, ViewGroup> containers = next.getValue();
                if (containers != null && containers.size() > 0) {
                    Iterator<Map.Entry<Integer, ViewGroup>> iter = containers.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry<Integer, ViewGroup> viewEntry = iter.next();
                        ViewGroup viewGroup = viewEntry.getValue();
                        if (viewGroup != null) {
                            viewGroup.removeAllViews();
                            if (viewGroup instanceof RelativeLayout) {
                                // Removal goes through the WindowManager of the SDK context, not
                                // the activity's WindowManager that added the overlay.
                                Context context = AresSDK.getInstance().getContext();
                                if (context != null) {
                                    WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                                    if (manager != null && viewGroup.getParent() != null) {
                                        manager.removeView(viewGroup);
                                    }
                                }
                            }
                        }
                    }
                    containers.clear();
                }
            }
            layoutsByName.clear();
        }
    }

    /**
     * Delegates only to currentAd, the plugin of the latest selection. Returns false when nothing
     * has been selected yet or after release.
     */
    public boolean onBackPressed() {
        if (currentAd != null) {
            return currentAd.onBackPressed();
        }
        return false;
    }

    /**
     * Uses the winner found by hasInterstitialAd when its pending flag is set. Otherwise it
     * reselects and rebuilds the fallback queue for this adId and noThird. A null activity reports
     * 1401.
     */
    public void showInterstitialAd(Activity activity, String adId, boolean noThird) {
        if (null == activity) {
            final int errorCode = 1401;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.INTERSTITIAL, adId, noThird);
            return;
        }
        // One positive hasInterstitialAd result is consumed here; without one, the interstitial
        // winner is selected again.
        boolean ready = pendingRequestFlags.get(AdType.INTERSTITIAL).getAndSet(false);
        if (!ready) {
            cacheInterstitialChannels(adId, noThird);
        }
        if (currentAd != null) {
            AdChannel channel = currentAd.getAdChannel();
            LogUtils.d(TAG, "[request " + channel + " channel interstitial ad] " + adId);
            CPDebugLogUtils.d("[request " + channel + " channel interstitial ad] " + adId);
            currentAd.showInterstitialAd(activity, adId, noThird);
        } else {
            String errorMsg = "[request channel interstitial ad error] channel ad plugin is null.";
            CPDebugLogUtils.e(errorMsg);
        }
    }

    /**
     * Only stores the size. It reaches a plugin on the next native show, readiness check or
     * fallback, not immediately.
     */
    public void setNativeAdSize(int adWidth, int adHeight) {
        this.nativeAdWidth = adWidth;
        this.nativeAdHeight = adHeight;
    }

    /**
     * Always reselects, since banners have no pending flag. It then builds the container for the
     * winner's channel and shows into it. A null container, from the overlay path, is reported
     * with code 1301, the same code as a null activity. With no plugin selected, it only logs.
     */
    public void showBannerAd(Activity activity, int alignment, String adId, boolean noThird) {
        if (null == activity) {
            final int errorCode = 1301;
            final String errorMsg = "activity is null";
            ChannelCallbackHelper.getInstance().onAdCallback(null,
                    AdCallbackType.ERROR_AD,
                    errorCode,
                    errorMsg,
                    AdType.BANNER, adId, noThird);
            return;
        }
        // The queue is rebuilt before the container is prepared, so a later
        // showNextBannerFromCache uses this request's alignment and adId.
        cacheBannerChannels(alignment, adId, noThird);
        if (currentAd != null) {
            AdChannel channel = currentAd.getAdChannel();
            LogUtils.d(TAG, "[request " + channel + " channel banner ad,current activity] " + activity);
            CPDebugLogUtils.d("[request " + channel + " channel banner ad,current activity] " + activity);

            // The container type depends on the selected channel, so it is prepared only after
            // selection: UC_AD and GDT_AD get the window overlay, other channels the content
            // FrameLayout.
            ViewGroup bannerContainer = prepareBannerContainer(channel, activity, alignment);
            if (bannerContainer != null) {
                showBannerOnChannel(activity, bannerContainer, adId, noThird);
            } else {
                String reasonMsg = "WindowManager is null.";
                CPDebugLogUtils.d("[request " + channel + " channel banner ad error] " + reasonMsg);

                ChannelCallbackHelper.getInstance().onAdCallback(null,
                        AdCallbackType.ERROR_AD,
                        1301,
                        "windowManager is null",
                        AdType.BANNER, adId, noThird);
            }
        } else {
            String errorMsg = "[request channel banner ad error] channel ad plugin is null.";
            CPDebugLogUtils.e(errorMsg);
        }
    }

}

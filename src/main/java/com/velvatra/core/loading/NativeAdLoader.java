/*
 * Delivers native ads from mediation to an MCNativeAdListener and renders them into MCNativeAdView
 * containers. When a cached ad wins, onMediationAdLoaded takes it out of the cache, records its
 * adapter in deliveredAdapters and posts onAdLoaded to the main thread. There, template ads are
 * rendered into a new view before the listener sees them, and other ads arrive with a null view
 * for the app to render. renderAdView and registerClickableViews refuse ads marked expired, and
 * destroyAd sets that mark before tearing down the adapter.
 */
package com.velvatra.core.loading;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCError;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationAdapter;
import com.velvatra.core.api.MCNativeAd;
import com.velvatra.core.api.MCNativeAdView;
import com.velvatra.core.util.AdLogger;
import com.velvatra.nativead.api.MCNativeAdListener;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class NativeAdLoader extends AdLoader {

    /**
     * Read when each callback actually runs, not when it is posted, so a listener replaced in
     * between receives the event.
     */
    MCNativeAdListener nativeAdListener;

    /**
     * Adapters of the ads handed to the listener, by ad, so destroyAd still reaches them after they
     * left the cache.
     */
    final Map<MCNativeAd, MCMediationAdapter> deliveredAdapters = new IdentityHashMap<>();

    public NativeAdLoader(Context context, MCAdFormat format, MCLoadConfig config) {
        super(context, format, config);
    }

    public final synchronized void setListener(MCNativeAdListener listener) {
        this.nativeAdListener = listener;
    }

    /**
     * Mediation id 1 makes the adapter fill its native ad before delivery. The adapter then
     * becomes showingAdapter. deliveredAdapters is keyed by the mcNativeAd argument by identity,
     * so destroyAd finds the adapter only when it is given that same instance.
     */
    @Override
    protected final void onMediationAdLoaded(MCLoadInfo loadInfo, CachedAd cachedAd, MCAdInfo adInfo, MCNativeAd mcNativeAd) {
        MCMediationAdapter adapter = cachedAd.adapter;
        if (loadInfo.getMediationId() == 1 && adapter != null) {
            adapter.fillNativeAd();
        }
        showingAdapter = adapter;
        AdLogger.logInfo("remove cache, ad info=" + cachedAd.adInfo + ", adapter=" + adapter + (cachedAd.nativeAd != null ? ", mcNativeAd=" + cachedAd.nativeAd : ""));
        // The ad leaves the cache once delivered; destroyAd then finds its adapter in
        // deliveredAdapters.
        cache.remove(cachedAd);
        deliveredAdapters.put(mcNativeAd, adapter);
        onAdLoaded(loadInfo, adInfo, mcNativeAd);
    }

    /**
     * With renderOnce true, a template ad is skipped, since onAdLoaded already renders templates
     * into their own view. In every other case the view is cleared, rendered, linked to the ad and
     * given click registration. Null views and expired ads are logged and ignored, and throwables,
     * such as a null adInfo, are logged rather than thrown.
     */
    public final synchronized void renderAdView(MCNativeAdView adView, MCAdInfo adInfo, boolean renderOnce) {
        try {
            AdLogger.logInfo("[call] render ad view, mcNativeAdView=" + adView);

            if (adView == null) {
                AdLogger.logInfo("failed to render native ad. `adView` to render cannot be null.");
                return;
            }

            MCNativeAd mcNativeAd = adInfo.getNativeAd();
            if (mcNativeAd == null || mcNativeAd.isExpired()) {
                AdLogger.logInfo("Failed to render native ad. Could not retrieve MCNativeAd. The ad may have already been destroyed.");
                return;
            }
            // 如果模板广告被渲染过了，不需要再渲染
            if (renderOnce && mcNativeAd.isTemplateNativeAd()) {
                AdLogger.logInfo("already render template ad view, do nothing");
            } else {
                // 清除原来的view
                adView.removeAllViews();
                // 渲染新的view
                adView.render(mcNativeAd);
                mcNativeAd.setNativeAdView(adView);

                // 根据clickableViews注册可点击view
                mcNativeAd.prepareForInteraction(adView.getClickableViews(), adView);
            }
        } catch (Throwable throwable) {
            AdLogger.logError("render error", throwable);
        }
    }

    /**
     * Registers clicks on a container the caller laid out itself, with the same null-container and
     * expired checks as renderAdView.
     */
    public final synchronized void registerClickableViews(List<View> clickableViews, ViewGroup container, MCAdInfo adInfo) {
        try {
            AdLogger.logInfo("[call] registerClickableViews, container: " + container + ", clickableViews: " + clickableViews);

            if (container == null) {
                AdLogger.logInfo("failed to register clickable views. `container` to register cannot be null.");
                return;
            }

            MCNativeAd mcNativeAd = adInfo.getNativeAd();
            if (mcNativeAd == null || mcNativeAd.isExpired()) {
                AdLogger.logInfo("Failed to register clickable views. Could not retrieve MCNativeAd. The ad may have already been destroyed.");
                return;
            }

            // 根据clickableViews注册可点击view
            mcNativeAd.prepareForInteraction(clickableViews, container);

        } catch (Throwable e) {
            AdLogger.logError("register clickable views error", e);
        }
    }

    /**
     * Runs on the main thread, where the template path creates and fills a view; renderOnce is
     * false so a template is always rendered here. With no listener set at that moment, the ad is
     * dropped without rendering.
     */
    @Override
    protected final void onAdLoaded(final MCLoadInfo loadInfo, final MCAdInfo adInfo, final MCNativeAd mcNativeAd) {
        AdExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                MCNativeAdListener nativeAdListener = NativeAdLoader.this.nativeAdListener;
                if (nativeAdListener != null) {
                    if (mcNativeAd.isTemplateNativeAd()) {
                        MCNativeAdView adView = new MCNativeAdView(context);
                        renderAdView(adView, adInfo, false);
                        AdLogger.logInfo("[callback] onAdLoaded, " + loadInfo);
                        nativeAdListener.onAdLoaded(adView, adInfo);
                    } else {
                        AdLogger.logInfo("[callback] onAdLoaded, " + loadInfo);
                        nativeAdListener.onAdLoaded(null, adInfo);
                    }
                }
            }
        });
    }

    /**
     * Also posted to the main thread, so failures reach the listener on the same thread as
     * successes.
     */
    @Override
    protected final void onAdLoadFailed(final MCError error) {
        AdExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                MCNativeAdListener nativeAdListener = NativeAdLoader.this.nativeAdListener;
                if (nativeAdListener != null) {
                    nativeAdListener.onAdLoadFailed(error);
                }
            }
        });
    }

    /**
     * Unlike load results, display and click events are forwarded on the calling thread.
     */
    @Override
    protected final void onAdShow(MCAdInfo adInfo) {
        MCNativeAdListener nativeAdListener = this.nativeAdListener;
        if (nativeAdListener != null) {
            nativeAdListener.onAdDisplayed(adInfo);
        }
    }

    @Override
    protected final void onAdClick(MCAdInfo adInfo) {
        MCNativeAdListener nativeAdListener = this.nativeAdListener;
        if (nativeAdListener != null) {
            nativeAdListener.onAdClicked(adInfo);
        }
    }

    /**
     * Marks the ad expired first so render and register calls stop at once, then destroys the
     * adapter of each cached entry holding this exact instance, or of this ad once delivered.
     */
    public final synchronized void destroyAd(MCNativeAd mcNativeAd) {
        // A null ad is ignored entirely.
        if (mcNativeAd != null) {
            AdLogger.logInfo("[call] destroy, destroying native ad, mcNativeAd=" + mcNativeAd);
            mcNativeAd.setExpired();
            if (cache != null && cache.size() > 0) {
                Iterator<CachedAd> iterator = cache.iterator();
                while (iterator.hasNext()) {
                    CachedAd cachedAd = iterator.next();
                    // Compared by reference, matching the identity keys of deliveredAdapters;
                    // every matching entry is destroyed and removed, not just the first.
                    if (cachedAd.nativeAd == mcNativeAd) {
                        // A throwing destroy is only printed, so the entry is still removed and
                        // the delivered lookup below still runs.
                        try {
                            MCMediationAdapter adapter = cachedAd.adapter;
                            AdLogger.logInfo("the destroy method is called, start to destroy ad, " + adapter.getLoadInfo());
                            adapter.destroy();
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }

                        iterator.remove();
                    }
                }
            }
            // remove both finds and forgets the adapter, so calling destroyAd again on the same ad
            // does not destroy it twice through this path.
            MCMediationAdapter deliveredAdapter = deliveredAdapters.remove(mcNativeAd);
            if (deliveredAdapter != null) {
                deliveredAdapter.destroy();
                // Cleared only when it is the adapter just destroyed, so a later delivery's
                // adapter stays in place.
                if (deliveredAdapter == showingAdapter) {
                    showingAdapter = null;
                }
            }
        }
    }

    /**
     * Native loading here always runs in bidding mode.
     */
    @Override
    protected final boolean isBiddingMode() {
        return true;
    }
}

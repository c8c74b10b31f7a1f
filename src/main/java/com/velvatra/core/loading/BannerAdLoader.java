/*
 * Banner-specific loader that adds a banner size and an auto-refresh choice to each ad request. It
 * places the winning adapter's view into the host MCAdView. Auto-refresh calls go straight to the
 * showing adapter once one exists; before that they are held and copied into the next request. A
 * loaded ad is taken out of the cache and becomes the showing adapter; view attachment and the
 * onAdLoaded callback then run on the main thread. Expand and collapse events reach the listener
 * only if it is an MCAdViewAdListener.
 */
package com.velvatra.core.loading;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velvatra.banner.api.MCAdView;
import com.velvatra.banner.api.MCAdViewAdListener;
import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationConfig;
import com.velvatra.core.api.MCNativeAd;
import com.velvatra.core.util.AdLogger;

public final class BannerAdLoader extends AdLoader {

    // Banner的大小
    MCBannerSize bannerSize = MCBannerSize.BANNER;
    // 在展示广告的adapter创建之前，缓存自动刷新的设置
    Boolean autoRefreshPending;

    MCAdView adView;


    public BannerAdLoader(Context context, MCAdFormat adFormat, MCLoadConfig loadConfig, MCAdView adView) {
        super(context, adFormat, loadConfig);

        this.adView = adView;
    }

    @Override
    protected final AdRequest createAdRequest(MCMediationConfig mediationConfig) {
        AdRequest mcAdRequest = super.createAdRequest(mediationConfig);
        // banner相关配置
        mcAdRequest.bannerSize = bannerSize;
        // Passes the pending choice, which may still be null.
        mcAdRequest.autoRefresh = autoRefreshPending;
        return mcAdRequest;
    }


    public final void setBannerSize(MCBannerSize bannerSize) {
        this.bannerSize = bannerSize;
    }

    public final void startAutoRefresh() {
        // Only ad-view formats support refresh; other formats ignore the call without storing
        // anything.
        if (!format.isAdViewAd()) return;

        // With a showing adapter the call applies at once and autoRefreshPending is left
        // unchanged; otherwise the choice waits for the next request.
        if (showingAdapter != null) {
            showingAdapter.startAutoRefresh();
        } else {
            autoRefreshPending = Boolean.TRUE;
        }
    }

    public final void stopAutoRefresh() {
        if (!format.isAdViewAd()) return;

        if (showingAdapter != null) {
            showingAdapter.stopAutoRefresh();
        } else {
            autoRefreshPending = Boolean.FALSE;
        }
    }

    @Override
    protected final void onMediationAdLoaded(
            final MCLoadInfo mediationRequestInfo,
            final CachedAd cachedAd,
            final MCAdInfo adInfo,
            MCNativeAd mcNativeAd) {

        AdLogger.logInfo("remove cache, ad info=" + cachedAd.adInfo
                + ", adapter=" + cachedAd.adapter
                + (cachedAd.nativeAd != null ? (", mcNativeAd=" + cachedAd.nativeAd) : "")
        );
        // The ad is dropped from the cache before display so it cannot be handed out a second
        // time.
        cache.remove(cachedAd);

        // Set before the main-thread post, so refresh calls made in between already go to this
        // adapter.
        showingAdapter = cachedAd.adapter;
        AdExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public final void run() {
                View bannerView = cachedAd.adapter.getBannerView();

                AdLogger.logInfo("[callback] onAdLoaded, mcAdView=" + adView + ", bannerView=" + bannerView);
                // A missing layout or width 0 becomes WRAP_CONTENT; negative widths such as
                // MATCH_PARENT are kept.
                int width = bannerView.getLayoutParams() != null ? bannerView.getLayoutParams().width : 0;
                if (width == 0) {
                    width = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                int height = bannerView.getLayoutParams() != null ? bannerView.getLayoutParams().height : 0;
                // Any non-positive height, including MATCH_PARENT (-1), becomes WRAP_CONTENT (-2).
                // For example, params of 960 by -1 end up as 960 by WRAP_CONTENT, centred in the
                // parent.
                if (height <= 0) {
                    height = ViewGroup.LayoutParams.WRAP_CONTENT;
                }
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                bannerView.setLayoutParams(params);

                // 移除上一次的view
                adView.removeAllViews();
                adView.addView(bannerView, params);

                // Called only after the view is attached, with no native ad for banners.
                onAdLoaded(mediationRequestInfo, adInfo, null);
            }
        });

    }

    @Override
    protected final void onAdExpanded(MCAdInfo adInfo) {
        AdLogger.logInfo("[callback] onAdExpanded, " + adInfo);
        // Listeners of other types do not receive this event, and it is only logged.
        if (null != listener && listener instanceof MCAdViewAdListener) {
            ((MCAdViewAdListener) listener).onAdExpanded(adInfo);
        }
    }

    @Override
    protected final void onAdCollapsed(MCAdInfo adInfo) {
        AdLogger.logInfo("[callback] onAdCollapsed, " + adInfo);
        if (null != listener && listener instanceof MCAdViewAdListener) {
            ((MCAdViewAdListener) listener).onAdCollapsed(adInfo);
        }
    }

    // banner总是竞价模式
    @Override
    protected final boolean isBiddingMode() {
        return true;
    }
}

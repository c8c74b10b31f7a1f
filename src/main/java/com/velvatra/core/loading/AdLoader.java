/*
 * Loads ads for one ad format through the configured mediations, caches the results and passes ad
 * events on to the app's listeners. loadAd checks the configuration, then starts a MediationLoader
 * whose callback sends each event back into this class. Each loaded ad is merged into a cache kept
 * in CachedAd's natural order, with one entry per mediation id and mediation placement id. Only
 * the first result of a request is reported as loaded, and in bidding mode it goes through
 * pickWinner first. showAd copies and sorts the cache, picks a winner, sends win and loss notices,
 * removes the winner and shows it on the main thread. destroy sets a flag that later loads and
 * late results obey, releases the adapters and clears the listeners.
 */
package com.velvatra.core.loading;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.velvatra.core.api.MCAdExListener;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCAdListener;
import com.velvatra.core.api.MCAdRevenueListener;
import com.velvatra.core.api.MCAdStatusInfo;
import com.velvatra.core.api.MCAdapterError;
import com.velvatra.core.api.MCError;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationAdapter;
import com.velvatra.core.api.MCMediationConfig;
import com.velvatra.core.api.MCNativeAd;
import com.velvatra.core.api.MCReward;
import com.velvatra.core.api.VELVATRA;
import com.velvatra.core.api.VELVATRAUtil;
import com.velvatra.core.manager.callback.LoaderCallback;
import com.velvatra.core.timer.adapter.AdConstants;
import com.velvatra.core.timer.log.LogAgent;
import com.velvatra.core.timer.state.LoadResult;
import com.velvatra.core.util.AdLogger;
import com.velvatra.core.util.AdRevenue;
import com.velvatra.reward.api.MCRewardedAdListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads ads through the configured mediations, keeps the loaded ads in a sorted cache
 * and forwards the ad events to the registered listeners.
 */
public class AdLoader {
    /**
     * Copied into every request; destroy() sets it to null.
     */
    Context context;
    MCAdFormat format;
    MCLoadConfig loadConfig;

    String placement;
    String customData;

    /**
     * Ads loaded and not yet shown. A new entry is added after a merge that keeps one entry per
     * mediation id and placement id, and the list is re-sorted whenever it holds more than one
     * entry.
     */
    final List<CachedAd> cache;
    /**
     * Loaders still running; the loader callback removes its own loader in onSuccess.
     */
    List<MediationLoader> loaders;
    /**
     * Loader started by the most recent loadAd; isLoading looks only at this one.
     */
    MediationLoader loader;

    /**
     * Once true, loadAd refuses to start and any result that arrives later is destroyed instead of
     * cached.
     */
    boolean destroyed;


    //callbacks
    MCAdListener listener;
    MCAdExListener exListener;
    MCAdRevenueListener revenueListener;
    /**
     * Adapter last handed to MediationManager by showAd, kept so destroy() can release it.
     */
    MCMediationAdapter showingAdapter;

    public AdLoader(Context context, MCAdFormat format, MCLoadConfig loadConfig) {
        this.context = context;
        this.format = format;
        this.loadConfig = loadConfig;
        // Synchronized wrappers make single add, remove and get calls thread-safe across the
        // executor, callback and UI threads.
        cache = Collections.synchronizedList(new ArrayList<CachedAd>());
        loaders = Collections.synchronizedList(new ArrayList<MediationLoader>());
    }

    public final synchronized void setAdListener(MCAdListener adListener) {
        this.listener = adListener;
    }

    public final synchronized void setAdExListener(MCAdExListener adExListener) {
        this.exListener = adExListener;
    }

    public final synchronized void setAdRevenueListener(MCAdRevenueListener adRevenueListener) {
        this.revenueListener = adRevenueListener;
    }

    /**
     * Builds a new request from the current field values, so later setPlacement or setCustomData
     * calls do not change a request that was already started.
     */
    protected AdRequest createAdRequest(MCMediationConfig mediationConfig) {
        AdRequest request = new AdRequest();
        request.context = this.context;
        request.adFormat = this.format;
        request.mediationConfig = mediationConfig;
        request.loadConfig = loadConfig;
        request.placement = placement;
        request.customData = customData;
        return request;
    }

    /**
     * Returns at once; the load checks and the start of the loader run on the AdExecutor thread.
     */
    public final void loadAdAsync() {
        AdExecutor.runOnExecutor(new Runnable() {
            @Override
            public void run() {
                loadAd();
            }
        });
    }

    /**
     * Checks run in order: destroyed, already loading, mediation config, load info. The last two
     * failures reach the listener through onAdLoadFailed on the main thread, and the load is
     * reported to LogAgent only after both pass.
     */
    public final synchronized void loadAd() {
        if (destroyed) {
            AdLogger.logInfo("velvatra", "can not load, ad handler has been destroyed");
            return;
        }

        if (isLoading()) {
            AdLogger.logInfo("velvatra", "can not load, ad loader is loading");
            return;
        }

        AdLogger.logInfo("[call] loadAd, \n " + loadConfig);

        // The shared executor's config comes from initialization; if it is null or holds no
        // mediation info, the load fails with a message pointing at the init call.
        final MCMediationConfig mediationConfig = AdExecutor.getInstance().config;
        if (mediationConfig == null || mediationConfig.getMediationInfoList() == null || mediationConfig.getMediationInfoList().size() == 0) {
            this.onAdLoadFailed(new AdLoadError("no mediation info, please check the parameters passed in the init method"));
            return;
        }

        List<MCLoadInfo> loadInfoList = loadConfig.getLoadInfoList();
        if (loadInfoList == null || loadInfoList.size() == 0) {
            this.onAdLoadFailed(new AdLoadError("no load info, please check the parameters passed in the load method"));
            return;
        }

        LogAgent.reportLoad(context, loadConfig, format);

        AdRequest request = createAdRequest(mediationConfig);

        final MediationLoader mediationLoader = new MediationLoader(request);
        // One callback per loader, so its loaded flag is reset for each loadAd call and only the
        // first onResult of that request is reported as loaded.
        mediationLoader.listener = new LoaderCallback() {
            AtomicBoolean loaded = new AtomicBoolean(false);
            @Override
            public void onResult(LoadResult result) {
                AdLoader.this.onAdLoadSuccess(loaded, result);
            }

            @Override
            public void onError(MCError error) {
                AdLoader.this.handleLoadError(error);
            }

            @Override
            public void onSuccess() {
                // Locks the loader because loadAd changes loaders and loader under the same lock;
                // loader is cleared only if it still points at this request.
                synchronized (AdLoader.this) {
                    AdLoader.this.loaders.remove(mediationLoader);
                    if (AdLoader.this.loader == mediationLoader) {
                        AdLoader.this.loader = null;
                    }
                }
                // Runs outside the lock; the extended listener is notified later on the main
                // thread.
                AdLoader.this.notifyLoadFinished();
            }

            @Override
            public void onAdDisplayed(MCAdInfo adInfo) {
                AdLoader.this.onAdShow(adInfo);
            }

            @Override
            public void onAdClicked(MCAdInfo adInfo) {
                AdLoader.this.onAdClick(adInfo);
            }

            @Override
            public void onAdClosed(MCAdInfo adInfo) {
                AdLoader.this.onAdClose(adInfo);
            }

            @Override
            public void onAdStarted(MCAdInfo adInfo) {
                AdLoader.this.onAdVideoStart(adInfo);
            }

            @Override
            public void onAdFailed(MCAdInfo adInfo, MCAdapterError error) {
                AdLoader.this.onAdDisplayFailed(adInfo, error);
            }

            @Override
            public void onRewarded(MCAdInfo adInfo, MCReward reward) {
                AdLoader.this.onAdRewarded(adInfo, reward);
            }

            @Override
            public void onAdLoaded(MCAdInfo adInfo) {
                AdLoader.this.onAdPrepared(adInfo);
            }

            @Override
            public void onAdCompleted(MCAdInfo adInfo) {
                // The rewarded video end callback fires before the completed hook.
                AdLoader.this.onAdVideoEnd(adInfo);
                AdLoader.this.onAdCompleted(adInfo);
            }

            @Override
            public void onAdExpired(MCAdInfo adInfo) {
            }

            @Override
            public void onAdExpanded(MCAdInfo adInfo) {
                AdLoader.this.onAdExpanded(adInfo);
            }

            @Override
            public void onAdCollapsed(MCAdInfo adInfo) {
                AdLoader.this.onAdCollapsed(adInfo);
            }

            @Override
            public void onAdRevenuePaid(MCAdInfo adInfo) {
                AdLoader.this.onAdRevenuePaid(adInfo);
            }
        };

        // Registered and set as current before start(), so isLoading already reports true while
        // the loader starts.
        loaders.add(mediationLoader);
        loader = mediationLoader;
        mediationLoader.start();
    }

    private boolean isLoading() {
        // Read once into a local so the null check and isFinished use the same loader.
        MediationLoader current = loader;
        return current != null && !current.isFinished();
    }


    /**
     * The listener field is read when the posted task runs, so after destroy() has cleared it no
     * callback is delivered.
     */
    protected void onAdLoaded(final MCLoadInfo loadInfo, final MCAdInfo adInfo, final MCNativeAd mcNativeAd) {
        AdExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onAdLoaded(adInfo);
                }
            }
        });
    }


    /**
     * Posted to the main thread like onAdLoaded; the error is logged first on the calling thread.
     */
    protected void onAdLoadFailed(final MCError error) {
        AdLogger.logInfo("[callback] onAdLoadFailed, " + error);
        AdExecutor.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(listener != null) {
                    listener.onAdLoadFailed(error);
                }
            }
        });
    }


    /**
     * Display events, unlike load events, reach the listener on whatever thread the loader
     * callback used.
     */
    protected void onAdShow(final MCAdInfo adInfo) {
        AdLogger.logInfo("[callback] onAdShow, " + adInfo);
        if(listener != null) {
            listener.onAdDisplayed(adInfo);
        }
    }


    protected void onAdClick(final MCAdInfo adInfo) {
        AdLogger.logInfo("[callback] onAdClick, " + adInfo);
        if (listener != null) {
            listener.onAdClicked(adInfo);
        }
    }

    private void onAdClose(MCAdInfo adInfo) {
        AdLogger.logInfo("[callback] onAdClose, " + adInfo);
        if(listener != null) {
            listener.onAdHidden(adInfo);
        }
    }

    private void onAdVideoStart(MCAdInfo adInfo) {
        AdLogger.logInfo("[callback] onAdVideoStart, " + adInfo);
        // Video and reward callbacks go only to listeners that implement MCRewardedAdListener;
        // other listeners get nothing.
        if(listener != null && listener instanceof MCRewardedAdListener) {
            ((MCRewardedAdListener)listener).onRewardedVideoStarted(adInfo);
        }
    }
    private void onAdVideoEnd(MCAdInfo adInfo) {
        AdLogger.logInfo("[callback] onAdVideoEnd, " + adInfo);
        if(listener != null && listener instanceof MCRewardedAdListener) {
            ((MCRewardedAdListener)listener).onRewardedVideoCompleted(adInfo);
        }
    }

    private void onAdDisplayFailed(MCAdInfo adInfo, MCAdapterError error) {
        AdLogger.logInfo("[callback] onAdDisplayFailed, " + adInfo + ", " + error);
        if(listener != null) {
            // The adapter error is keyed by the ad's mediation placement id; an empty id leaves
            // the map empty, while the code and message always come from AD_DISPLAY_FAILED.
            Map<String, MCAdapterError> adapterErrorMap = new HashMap<>();
            String mediationPlacementId = adInfo.getMediationPlacementId();
            if (!TextUtils.isEmpty(mediationPlacementId)) {
                adapterErrorMap.put(mediationPlacementId, error);
            }
            AdLoadError adError = new AdLoadError(MCAdapterError.AD_DISPLAY_FAILED.getErrorCode(),MCAdapterError.AD_DISPLAY_FAILED.getErrorMessage(), adapterErrorMap);
            listener.onAdDisplayFailed(adInfo, adError);
        }
    }

    private void onAdRewarded(MCAdInfo adInfo, MCReward reward) {
        AdLogger.logInfo("[callback] onAdReward, " + adInfo + ", " + reward);
        if(listener != null && listener instanceof MCRewardedAdListener) {
            ((MCRewardedAdListener)listener).onUserRewarded(adInfo, reward);
        }
    }
    private void onAdRevenuePaid(MCAdInfo adInfo) {
        AdLogger.logInfo("[callback] onAdRevenuePaid, " + adInfo);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(adInfo);
        }
    }
    private void notifyLoadFinished() {
        AdLogger.logInfo("[callback] onAdLoadFinished, " + loadConfig);
        // LoadFinishedTask reads exListener when it runs on the main thread.
        AdExecutor.getInstance().runOnMainThread(new LoadFinishedTask(this));
    }


    public final synchronized boolean hasReadyAd() {
        // Stops at the first ready ad, but the ads skipped before it that are no longer ready are
        // still pruned and destroyed.
        List<CachedAd> readyAds = collectReadyAds(false);
        return readyAds.size() > 0;
    }

    /**
     * Collects the ready cached ads; without collectAll it stops at the first ready one.
     * Cached ads that are no longer ready are removed and destroyed.
     */
    private synchronized List<CachedAd> collectReadyAds(boolean collectAll) {
        List<CachedAd> readyAds = new ArrayList<>();
        if(cache.size() > 0) {
            Iterator<CachedAd> iterator = cache.iterator();
            while (iterator.hasNext()) {
                try {
                    // Each entry is handled in its own try, so an adapter that throws is skipped
                    // and the scan goes on.
                    CachedAd next = iterator.next();
                    final MCMediationAdapter adapter = next.adapter;
                    if(adapter.isAdReady()) {
                        AdLogger.logInfo("is ad ready? true\n " + next.adInfo);
                        readyAds.add(next);
                        if(!collectAll) {
                            break;
                        }
                    } else {
                        //ad not ready, remove from the cache, then destroy it
                        if (VELVATRA.isLogDebug()) {
                            AdLogger.logInfo("isAdReady removeOutdatedCache: " + next.adInfo);
                        }
                        // Removal goes through the iterator so the scan can continue; the adapter
                        // is destroyed later on the UI thread.
                        iterator.remove();
                        VELVATRAUtil.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                adapter.destroy();
                            }
                        });
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }
        return readyAds;
    }

    /**
     * Only posts the work; the lock on this method covers the post, and the task takes the lock
     * again when it runs.
     */
    public final synchronized void showAd(final Activity activity, final ViewGroup container, final Map<String, Object> map) {
        AdLogger.logInfo("call showAd, " + loadConfig);
        AdExecutor.postOnExecutor(new Runnable() {
            @Override
            public void run() {
                synchronized (AdLoader.this) {
                    List<CachedAd> cachedAds;
                    // Copying under the list's own lock gives a stable snapshot to sort and prune
                    // without touching the shared list while it is sorted.
                    synchronized (cache) {
                        cachedAds = new ArrayList<>(cache);
                    }
                    // After sorting, index 0 is the ad that pickWinner treats as the winner.
                    Collections.sort(cachedAds);
                    final CachedAd ca = pickWinner(cachedAds);
                    // The entries that pickWinner dropped from the copy and destroyed leave the
                    // cache too.
                    cache.retainAll(cachedAds);

                    // With no ready ad, the method returns without any callback to the listener.
                    if(ca == null) {
                        return;
                    }

                    showingAdapter = ca.adapter;

                    final MCMediationAdapter adapter = showingAdapter;
                    //log
                    String logMsg = "remove cache cache, ad info=" + ca.adInfo + ", adapter=" + ca.adapter+ (ca.nativeAd != null ? ", mcNativeAd=" + ca.nativeAd : "");
                    AdLogger.logInfo(logMsg);

                    //remove cached ad and adapter, can not be used again
                    cache.remove(ca);

                    // The adapter's load info picks the MediationManager by mediation id, and the
                    // show call itself runs on the main thread.
                    AdExecutor.getInstance().runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            MCLoadInfo loadInfo = adapter.getLoadInfo();
                            MediationManager mediationManager = MediationManager.getInstance(loadInfo.getMediationId());
                            mediationManager.showAd(activity, adapter, loadInfo, container, map);
                        }
                    });
                }
            }
        });
    }

    /**
     * Takes the first ad of the sorted list as the winner, notifies it of the win
     * and notifies all other ads of the loss.
     */
    private CachedAd pickWinner(List<CachedAd> cachedAds) {
        MCAdInfo winner = null;
        MCMediationAdapter winnerAdapter = null;
        MCAdInfo runnerUpAdInfo;
        CachedAd ca = null;

        // Drops and destroys the entries that are no longer ready first, so only ready ads can win
        // or get a loss notice; ad view formats skip this.
        removeOutdatedCache(cachedAds);

        int size = cachedAds.size();
        if (size == 0) {
            return ca;
        } else if(size == 1) {
            try {
                ca = cachedAds.get(0);
                winnerAdapter = ca.adapter;
                winner = ca.adInfo;
                Map<String, Object> winExtra = new HashMap<>();
                winExtra.put(AdConstants.WEIGHT_KEY, winnerAdapter.getLoadInfo().getWeight());
                AdLogger.logInfo("getWinMediationAdapter, notify win ad info=" + winner + "\n, notifyExtra=" + winExtra + "\n " + winnerAdapter.getLoadInfo());
                winnerAdapter.notifyWin(winExtra);
            } catch (Throwable t) {
                t.printStackTrace();
            }
        } else {
            String waterfallInfo = null;
            try {
                ca = cachedAds.get(0);
                winnerAdapter = ca.adapter;
                winner = ca.adInfo;
                runnerUpAdInfo = cachedAds.get(1).adInfo;
                Map<String, Object> winExtra = new HashMap<>();
                // The runner-up's revenue is scaled by 1000 to form the second price; a runner-up
                // revenue of 0.0025 gives 2.5.
                double price = AdRevenue.getRevenue(runnerUpAdInfo) * 1000;
                winExtra.put(AdConstants.SECOND_PRICE_KEY, price);
                try {
                    // Looked up in its own try so a missing runner-up load info drops only this
                    // key, not the whole win notice.
                    String runnerUpName = cachedAds.get(1).adapter.getLoadInfo().getMediationName();
                    winExtra.put(AdConstants.BIDDING_NAME_KEY, runnerUpName);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                winExtra.put(AdConstants.ORIGIN_KEY, runnerUpAdInfo.getOriginJsonString());
                waterfallInfo = buildWaterfallInfo(cachedAds);
                // Waterfall info goes to the winner only when its mediation id is 1 and at least
                // one other ad produced waterfall JSON.
                if (winner.getMediationId() == 1 && waterfallInfo != null) {
                    winExtra.put(AdConstants.WATERFALL_INFO_KEY, waterfallInfo);
                }
                winExtra.put(AdConstants.WEIGHT_KEY, winnerAdapter.getLoadInfo().getWeight());
                winnerAdapter.notifyWin(winExtra);
            } catch (Throwable t) {
                t.printStackTrace();
            }

            // Every ad after index 0 gets a loss notice carrying the winner's mediation name,
            // origin JSON and revenue times 1000, plus its own weight. A winner revenue of 0.0015
            // gives 1.5. The code is 102 when the winner's revenue precision is "exact" and 103
            // otherwise.
            if(winnerAdapter != null && winner != null) {
                double winnerPrice = AdRevenue.getRevenue(winner);
                for(int i = 1; i < cachedAds.size(); i++) {
                    try {
                        // Each loser has its own try, so one failing adapter does not stop the
                        // others from being notified.
                        CachedAd runnerUp =  cachedAds.get(i);
                        runnerUpAdInfo = runnerUp.adInfo;
                        final MCMediationAdapter adapter = runnerUp.adapter;
                        Map<String, Object> extConfigMap = new HashMap<>();
                        try {
                            extConfigMap.put(AdConstants.BIDDING_NAME_KEY, winnerAdapter.getLoadInfo().getMediationName());
                        } catch (Throwable t) {
                            t.printStackTrace();
                        }
                        extConfigMap.put(AdConstants.ORIGIN_KEY, winner.getOriginJsonString());
                        if (runnerUpAdInfo.getMediationId() == 1 && waterfallInfo != null) {
                            extConfigMap.put(AdConstants.WATERFALL_INFO_KEY, waterfallInfo);
                        }
                        extConfigMap.put(AdConstants.WEIGHT_KEY, adapter.getLoadInfo().getWeight());

                        double revenue = winnerPrice * 1000;
                        String revenuePrecision = winner.getRevenuePrecision();
                        if (TextUtils.equals(revenuePrecision, "exact")) {
                            adapter.notifyLoss("102", revenue, extConfigMap);
                        } else {
                            adapter.notifyLoss("103", revenue, extConfigMap);
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
            }
        }
        return ca;
    }

    public final synchronized void destroy() {
        AdLogger.logInfo("call destroy, " + loadConfig);
        // A second call only logs and returns.
        if (destroyed) {
            AdLogger.logInfo("destroy api has been called, do nothing, " + loadConfig);
            return;
        }
        destroyed = true;

        if (showingAdapter != null) {
            AdLogger.logInfo("the destroy method is called, start to destroy showing ad, " + showingAdapter.getLoadInfo());
            // Destroyed on the calling thread, unlike the pruned ads, whose destroy is posted to
            // the UI thread.
            showingAdapter.destroy();
        }

        if (cache != null && cache.size() > 0) {
            Iterator<CachedAd> iterator = cache.iterator();
            while (iterator.hasNext()) {
                CachedAd ca = iterator.next();
                try {
                    MCMediationAdapter adapter = ca.adapter;
                    AdLogger.logInfo("the destroy method is called, start to destroy cached ad, " + adapter.getLoadInfo());
                    adapter.destroy();
                } catch (Throwable throwable) {
                    AdLogger.logError("destroy error", throwable);
                    throwable.printStackTrace();
                }
                // The entry leaves the cache even if its destroy threw.
                iterator.remove();
            }
        }
        // Posted load callbacks that run after this point find no listener and do nothing.
        listener = null;
        revenueListener = null;
        context = null;
    }

    public final void setPlacement(String placement) {
        AdLogger.logInfo("setPlacement, placement=" + placement);
        this.placement = placement;
    }

    public final void setCustomData(String customData) {
        AdLogger.logInfo("setCustomData, customData=" + customData);
        this.customData = customData;
    }

    /**
     * Performs the same merge into the cache as onAdLoadSuccess, without the destroyed check and
     * without reporting the load.
     */
    private void cacheAd(LoadResult loadResult) {
        MCAdInfo adInfo = loadResult.adInfo;
        MCMediationAdapter adapter = loadResult.adapter;
        MCNativeAd nativeAd = loadResult.nativeAd;
        // Native and ad view formats keep entries that are no longer ready; other formats prune
        // them before merging.
        if (this.format != MCAdFormat.NATIVE && !this.format.isAdViewAd()) {
            removeOutdatedCache(cache);
        }

        boolean needAddNewAdapter;
        if (cache.size() > 0) {
            needAddNewAdapter = true;
            for (CachedAd ca : cache) {
                MCAdInfo cachedAdInfo = ca.adInfo;
                MCMediationAdapter cachedAdapter = ca.adapter;
                // Entries match when both mediation id and placement id are equal. If the cached
                // revenue is 0.5 and the new one is 0.5, the cached one stays and the new one is
                // dropped. If the new one is 0.7, the cached one is destroyed and replaced.
                if (adInfo.getMediationId() == cachedAdInfo.getMediationId()
                        && TextUtils.equals(adInfo.getMediationPlacementId(),
                        cachedAdInfo.getMediationPlacementId())) {
                    if (!(AdRevenue.getRevenue(adInfo) > AdRevenue.getRevenue(cachedAdInfo))) {
                        needAddNewAdapter = false;
                    } else {
                        // remove cached ad and will be replaced by a high priced one later
                        if (cachedAdapter != null) {
                            try {
                                cachedAdapter.destroy();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        cache.remove(ca);
                    }
                    // The loop stops right after a match, so the for-each never goes on after the
                    // list has changed.
                    break;
                }
            }
        } else {
            needAddNewAdapter = true;
        }
        if (needAddNewAdapter) {
            String logMsg = "add cache, ad info=" + adInfo + ", adapter=" + adapter
                    + (nativeAd != null ? ", mcNativeAd=" + nativeAd : "");
            AdLogger.logInfo(logMsg);
            CachedAd ca = new CachedAd(adapter, adInfo, nativeAd);
            cache.add(ca);
        }

        if (cache.size() > 1) {
            Collections.sort(cache);
        }
    }

    /**
     * Collects the waterfall JSON of every ad whose mediation id is not 1. Adapters that return
     * null or throw are skipped, and null is returned when nothing was collected.
     */
    private static String buildWaterfallInfo(List<CachedAd> cachedAds) {
        JSONArray jsonArray = new JSONArray();
        for(CachedAd ca : cachedAds) {
            try{
                if (ca.adInfo.getMediationId() == 1) {
                    continue;
                }
                JSONObject jsonObject = ca.adapter.getWfJSONObject();
                if (jsonObject != null) {
                    jsonArray.put(jsonObject);
                }
            } catch (Throwable e) {

            }
        }
        if (jsonArray.length() == 0) {
            return null;
        }
        return jsonArray.toString();
    }


    /**
     * Removes the ads whose adapters are no longer ready from the list and destroys them.
     * Ad view formats are left untouched.
     */
    private void removeOutdatedCache(final List<CachedAd> cachedAds) {
        if (format.isAdViewAd()) {
            return;
        }

        int size = cachedAds.size();
        if (size == 0) {
            return;
        }
        Iterator<CachedAd> iterator = cachedAds.iterator();
        while (iterator.hasNext()) {
            try {
                CachedAd ca = iterator.next();
                final MCMediationAdapter adapter = ca.adapter;
                // The entry is removed at once, while its destroy is posted to the UI thread.
                if (!adapter.isAdReady()) {
                    if (VELVATRA.isLogDebug()) {
                        AdLogger.logInfo("removeOutdatedCache: " + ca.adInfo);
                    }
                    iterator.remove();
                    VELVATRAUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.destroy();
                        }
                    });
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Synchronized so merging a result cannot interleave with showAd's task, destroy or the status
     * checks.
     */
    private synchronized void onAdLoadSuccess(AtomicBoolean loaded, LoadResult loadResult) {
        MCAdInfo adInfo = loadResult.adInfo;
        MCMediationAdapter adapter = loadResult.adapter;
        MCNativeAd nativeAd = loadResult.nativeAd;
        // A load that ends after destroy() is released at once instead of being cached.
        if (destroyed) {
            adapter.destroy();
            return;
        }
        // Same merge as cacheAd: prune the entries that are no longer ready, then keep one entry
        // per mediation id and placement id, with the higher revenue winning.
        if (this.format != MCAdFormat.NATIVE && !this.format.isAdViewAd()) {
            removeOutdatedCache(cache);
        }

        boolean needAddNewAdapter;
        if (cache.size() > 0) {
            needAddNewAdapter = true;
            for (CachedAd ca : cache) {
                MCAdInfo cachedAdInfo = ca.adInfo;
                MCMediationAdapter cachedAdapter = ca.adapter;
                if (adInfo.getMediationId() == cachedAdInfo.getMediationId()
                        && TextUtils.equals(adInfo.getMediationPlacementId(),
                        cachedAdInfo.getMediationPlacementId())) {
                    if (!(AdRevenue.getRevenue(adInfo) > AdRevenue.getRevenue(cachedAdInfo))) {
                        needAddNewAdapter = false;
                    } else {
                        // remove cached ad and will be replaced by a high priced one later
                        if (cachedAdapter != null) {
                            try {
                                cachedAdapter.destroy();
                            } catch (Throwable e) {
                                e.printStackTrace();
                            }
                        }
                        cache.remove(ca);
                    }
                    break;
                }
            }
        } else {
            needAddNewAdapter = true;
        }
        if (needAddNewAdapter) {
            String logMsg = "add cache, ad info=" + adInfo + ", adapter=" + adapter
                    + (nativeAd != null ? ", mcNativeAd=" + nativeAd : "");
            AdLogger.logInfo(logMsg);
            CachedAd ca = new CachedAd(adapter, adInfo, nativeAd);
            cache.add(ca);
        }

        if (cache.size() > 1) {
            Collections.sort(cache);
        }
        AdLogger.logInfo("mediation onAdLoadSuccess, ad info=" + loadResult.adInfo + "\n " + loadResult.loadInfo + (loadResult.nativeAd != null ? "\n mcNativeAd=" + loadResult.nativeAd : ""));

        // only the first successful load of a request is reported
        if (loaded.get()) {
            return;
        }
        loaded.set(true);

        // The cache holds at least one entry here, either the new ad or the equal-key entry that
        // blocked it. Index 0 is the best after sorting, which need not be the ad that just
        // loaded.
        CachedAd winningAd = cache.get(0);
        MCAdInfo targetAdInfo = winningAd.adInfo;
        // In bidding mode the live cache is pruned and win and loss notices are sent before the
        // load is reported.
        if (isBiddingMode()) {
            winningAd = pickWinner(cache);
            targetAdInfo = winningAd.adInfo;
        }
        onMediationAdLoaded(winningAd.adapter.getLoadInfo(), winningAd, targetAdInfo, winningAd.nativeAd);
    }

    /**
     * The base version passes only the ad info to the listener; subclasses can override it to use
     * the cached ad or the native ad.
     */
    protected void onMediationAdLoaded(MCLoadInfo loadInfo, CachedAd cachedAd, MCAdInfo adInfo, MCNativeAd nativeAd) {
        AdLogger.logInfo("[callback] onAdLoaded, " + loadInfo);
        onAdLoaded(loadInfo, adInfo, null);
    }

    /**
     * Takes the loader's lock before posting the failure to the main thread.
     */
    private synchronized void handleLoadError(MCError error) {
        onAdLoadFailed(error);
    }


    /**
     * Empty hooks that the loader callback calls; subclasses override the ones they need.
     */
    protected void onAdPrepared(MCAdInfo adInfo) {
    }

    protected void onAdCompleted(MCAdInfo adInfo) {
    }

    protected void onAdExpanded(MCAdInfo adInfo) {
    }

    protected void onAdCollapsed(MCAdInfo adInfo) {
    }

    /**
     * Subclasses return true to run pickWinner when the first ad of a request loads.
     */
    protected boolean isBiddingMode() {
        return false;
    }

    public final synchronized MCAdStatusInfo getAdStatus() {
        // Collects every ready ad and prunes the rest; adInfos stays null when none are ready.
        List<CachedAd> readyAds = collectReadyAds(true);
        boolean isReady = false;
        List<MCAdInfo> adInfos = null;
        if (readyAds.size() > 0) {
            isReady = true;
            adInfos = new ArrayList<>();
            for (CachedAd ca : readyAds) {
                adInfos.add(ca.adInfo);
            }
        }
        return new MCAdStatusInfo(isLoading(), isReady, adInfos);
    }
}

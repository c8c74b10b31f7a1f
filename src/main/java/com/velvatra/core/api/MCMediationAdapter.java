/*
 * Base class that each third-party platform adapter extends. The adapter's context, format, load
 * info, placement scenario id, custom data and banner refresh flag are supplied through final
 * setters and read back through getters; until they are set, the getters return null. Subclasses
 * must implement SDK init, the per-format loads, the ready check, destroy, log and privacy
 * settings. Show, the bidding win and loss hooks, the banner view and refresh, and the debugger
 * default to no-ops or null. It also provides a helper that downloads an image as a Drawable on a
 * pooled thread, and logging tagged with the subclass name.
 */
package com.velvatra.core.api;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.timer.adapter.AdapterListenerHolder;
import com.velvatra.core.util.AdLogger;
import com.velvatra.core.util.task.TaskManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Third platform adaptation Base class
 */
public abstract class MCMediationAdapter extends AdapterListenerHolder {
    /**
     * Computed per instance from getClass(), so log lines carry the concrete adapter's simple name
     * rather than this base class's name.
     */
    private String TAG = getClass().getSimpleName();
    private Context applicationContext;
    protected MCAdFormat format;
    private String placementScenarioId;//运营场景Id
    private String customData;
    private MCLoadInfo loadInfo;
    /**
     * A boxed Boolean, so null means the flag was never set, as opposed to an explicit false.
     */
    private Boolean bannerAutoRefresh;

    /**
     * Sets both values together; each call overwrites both, so passing null clears that value.
     */
    public final void internalSetPlacementParams(String placementScenarioId, String customData) {
        this.placementScenarioId = placementScenarioId;
        this.customData = customData;
    }

    public final String getPlacement() {
        return placementScenarioId;
    }

    public final String getCustomData() {
        return customData;
    }

    public final void setBannerAutoRefresh(Boolean bannerAutoRefresh) {
        this.bannerAutoRefresh = bannerAutoRefresh;
    }

    public final Boolean getBannerAutoRefresh() {
        return bannerAutoRefresh;
    }

    public final void setFormat(MCAdFormat format) {
        this.format = format;
    }

    public final void setApplicationContext(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * createDrawableFuture gets its executor through this method, so overriding it moves image
     * downloads to a different pool.
     */
    protected ExecutorService getCachingExecutorService() {
        return TaskManager.getInstance().getCachedPool();
    }

    /**
     * Returns immediately; the download and decode run on the pool. Calling get() on the Future
     * blocks, and an IOException from opening the URL comes out wrapped in an ExecutionException.
     * If the bytes can't be decoded, decodeStream returns null, and the Drawable then wraps no
     * bitmap.
     */
    protected Future<Drawable> createDrawableFuture(final String url, final Resources resources) {
        return getCachingExecutorService().submit(new Callable<Drawable>() {
            @Override
            public final Drawable call() throws IOException {
                InputStream inputStream = new URL(url).openStream();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    return new BitmapDrawable(resources, bitmap);
                } finally {
                    // Runs even when decoding throws, so the stream is always released. The stream
                    // is opened before the try, so a failed open leaves nothing to close.
                    inputStream.close();
                }
            }
        });
    }

    /**
     * App Context
     */
    protected Context getApplicationContext() {
        return applicationContext;
    }

    public final void setLoadInfo(MCLoadInfo loadInfo) {
        this.loadInfo = loadInfo;
    }

    /**
     * Gets ad request info
     */
    public final MCLoadInfo getLoadInfo() {
        return loadInfo;
    }

    /**
     * Initialize the third-party SDK
     */
    public abstract void initSDK(Context context, MCMediationInfo mediationInfo, MCAdapterInitListener mediationListener);

    /**
     * Load Native ad resource
     */
    public abstract void loadNativeAd(Context context, final MCLoadInfo info, final MCAdapterListener mediationListener);

    public abstract void loadAdViewAd(Context context, final MCLoadInfo info, final MCBannerSize size, final MCAdapterListener mediationListener);

    public abstract void loadInterstitialAd(Context context, MCLoadInfo info, MCAdapterListener mediationListener);

    public abstract void loadRewardedAd(Context context, MCLoadInfo info, MCAdapterListener mediationListener);

    public abstract void loadAppOpenAd(Context context, MCLoadInfo info, MCAdapterListener mediationListener);

    /**
     * check ad state
     */
    public abstract boolean isAdReady();

    /**
     * Empty by default, so only subclasses that override it display anything or report to
     * adapterListener.
     */
    public void show(Activity activity, ViewGroup contentView, Map<String, Object> extMap, MCAdapterListener adapterListener) {

    }

    public void notifyWin(Map<String, Object> extMap) {

    }

    /**
     * Empty by default; overrides receive the winning service and its price after a bidding round
     * is lost.
     */
    public void notifyLoss(String winnerService, double winnerPrice, Map<String, Object> extMaps) {

    }

    /**
     * Null by default, meaning the adapter has no banner view to offer.
     */
    public View getBannerView() {
        return null;
    }

    public void startAutoRefresh() {

    }

    public void stopAutoRefresh() {

    }

    /**
     * Destroy ad object
     */
    public abstract void destroy();

    /**
     * Set whether to display logs
     */
    public abstract void setLogDebug(boolean enable);

    public abstract void setCustomMaps(Context context, Map<String, Object> map, PrivacyInfo privacyInfo);

    public abstract void setPersonalizedAdState(int adState);

    public void showMediationDebugger(Context context) {

    }

    /**
     * Ext Methods
     */
    public void fillNativeAd() {

    }

    /**
     * Msg Methods
     */
    public JSONObject getWfJSONObject() {

        // Null by default; only subclasses that override it return data.
        return null;
    }

    /**
     * Log
     */
    protected void log(String msg) {
        AdLogger.logInfo(TAG, msg);
    }

    protected void loge(String msg, Throwable throwable) {
        AdLogger.logError(TAG, msg, throwable);
    }

    /**
     * Delegates with a null throwable, so only the message is logged.
     */
    protected void loge(String msg) {
        loge(msg, null);
    }
}

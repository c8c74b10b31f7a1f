/*
 * Tracks one placement load and settles its outcome once: result stays null until the first
 * success or failure, then holds true or false. A runnable posted to TimeoutScheduler calls
 * onTimeout after timeoutMillis; onTimeout marks timedOut and signals the owner through
 * callback.onSuccess, but leaves result open so a late answer still counts. TaskCallbackAdapter is
 * the listener handed to the mediation load. It sends onResult and onError through the locked
 * single-delivery methods, routes onSuccess to onTimeout and forwards every other ad event
 * unchanged. request, callback and timeoutMillis must be filled in before a timeout is posted or a
 * load is started.
 */
package com.velvatra.core.loading;

import android.content.Context;

import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCAdapterError;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.core.api.MCReward;
import com.velvatra.core.manager.callback.MediationEventListener;
import com.velvatra.core.timer.TimeoutScheduler;
import com.velvatra.core.timer.state.LoadResult;
import com.velvatra.core.util.AdLogger;

public final class LoadTask {
    public static final String TAG = "ad_task";

    /**
     * Key under which MediationLoader stores this task in activeTasks and finds it again in its
     * callbacks.
     */
    String taskId;
    LoadTaskRequest request;
    MediationEventListener callback;

    /**
     * Set only by onTimeout while result is still null; isWaiting reads it together with result.
     */
    boolean timedOut;

    Boolean result;
    /**
     * Delay in milliseconds for the timeout runnable, taken from loadConfig.getNextAdInterval().
     */
    long timeoutMillis;
    Runnable timeoutRunnable;

    public LoadTask() {
        // A millisecond clock reading and this object's hash code, joined by an underscore.
        this.taskId = System.currentTimeMillis() + "_" + this.hashCode();
    }

    /**
     * Synchronized on this task, like deliverFailure and onTimeout, so only the first success or
     * failure is recorded; later calls return without telling the listener. The timeout is
     * cancelled first so the pending runnable does not fire onTimeout after the result is known.
     */
    private synchronized void deliverSuccess(MediationEventListener listener, LoadResult loadResult) {
        if (this.result != null) {
            return;
        }

        this.cancelTimeout();

        this.result = true;
        if (listener != null) {
            listener.onResult(loadResult);
        }

    }

    /**
     * Mirror of deliverSuccess that records false and passes the error on; a failure after a
     * success, or a second failure, is dropped.
     */
    private synchronized void deliverFailure(MediationEventListener listener, MCAdapterError error) {
        if (this.result != null) {
            return;
        }

        this.cancelTimeout();

        this.result = false;
        if (listener != null) {
            listener.onError(error);
        }
    }

    private String getTaskId() {
        return taskId;
    }


    /**
     * request.adRequest.loadConfig must be non-null, since the timeout is read from it straight
     * away.
     */
    private void setRequest(LoadTaskRequest request) {
        this.request = request;
        //获取超时时间
        this.timeoutMillis = request.adRequest.loadConfig.getNextAdInterval();
    }

    private void setCallback(MediationEventListener callback) {
        this.callback = callback;
    }

    /**
     * The log line reads request.loadInfo, so request must be set before this runs.
     */
    private void startTimeout() {
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        };

        AdLogger.logErrorWithModuleQuiet(TAG, "startShortTimeout, timeout=" + this.timeoutMillis + ", " + this.request.loadInfo);
        TimeoutScheduler.getInstance().postDelayed(this.timeoutRunnable, this.timeoutMillis);
    }

    /**
     * Runs from the scheduled runnable and from TaskCallbackAdapter.onSuccess, and each call made
     * while result is still null calls callback.onSuccess again. result is left null, so
     * deliverSuccess or deliverFailure can still record a late answer after the timeout.
     */
    final synchronized void onTimeout() {
        if (this.result != null) {
            //Already has the result
            return;
        }
        //Timeout, but no result
        AdLogger.logErrorWithModuleQuiet(TAG, "the placement 's load has timeout, " + this.request.loadInfo);
        this.timedOut = true;

        if (this.callback != null) {
            this.callback.onSuccess();
        }
    }

    /**
     * Does nothing when no runnable was ever posted.
     */
    private void cancelTimeout() {
        if (this.timeoutRunnable != null) {
            TimeoutScheduler.getInstance().cancel(this.timeoutRunnable);
        }
    }

    /**
     * The timeout is posted before init starts, so the wait covers mediation setup as well as the
     * load itself. The LoadRequest listener wraps callback in TaskCallbackAdapter, so its result
     * and error pass through deliverSuccess and deliverFailure.
     */
    private void executeLoad() {
        this.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                onTimeout();
            }
        };

        AdLogger.logErrorWithModuleQuiet(TAG, "startShortTimeout, timeout=" + timeoutMillis + ", " + request.loadInfo);
        TimeoutScheduler.getInstance().postDelayed(timeoutRunnable, timeoutMillis);

        LoadRequest loadRequest = new LoadRequest();
        AdRequest adRequest = this.request.adRequest;
        loadRequest.mediationInfo = this.request.mediationInfo;
        loadRequest.loadInfo = this.request.loadInfo;
        loadRequest.context = adRequest.context;
        loadRequest.adFormat = adRequest.adFormat;
        loadRequest.bannerSize = adRequest.bannerSize;
        loadRequest.autoRefresh = adRequest.autoRefresh;
        loadRequest.placement = adRequest.placement;
        loadRequest.customData = adRequest.customData;
        loadRequest.listener = new TaskCallbackAdapter(this.callback);
        MediationManager mediationManager = MediationManager.getInstance(this.request.loadInfo.getMediationId());
        Context context = loadRequest.context;
        MCAdFormat adFormat = loadRequest.adFormat;
        MCMediationInfo mediationInfo = loadRequest.mediationInfo;
        MCLoadInfo loadInfo = loadRequest.loadInfo;
        MCBannerSize bannerSize = loadRequest.bannerSize;
        Boolean autoRefresh = loadRequest.autoRefresh;
        String placement = loadRequest.placement;
        String customData = loadRequest.customData;
        MediationEventListener eventListener = loadRequest.listener;
        AdLogger.logInfoWithModule("mediation_manager", "loadAd: " + mediationInfo + "\n " + loadInfo + (adFormat == MCAdFormat.BANNER && bannerSize != null ? "\n bannerSize: " + bannerSize : ""));
        // With no mediation info the load fails at once with error -5209. Going through the
        // adapter records result false and cancels the timeout posted above.
        if (mediationInfo == null) {
            if (eventListener != null) {
                MCAdapterError mediationNotInitError = new MCAdapterError(-5209, "MCMediationInfo = null, please check whether mediation Info is passed in when calling the init method");
                AdLogger.logInfoWithModule("mediation_manager", "mediation load failed, " + loadInfo + "\n " + mediationNotInitError);
                eventListener.onError(mediationNotInitError);
            }

        } else {
            mediationManager.initMediation(context, mediationInfo, new MediationInitCallback(mediationManager, mediationInfo, adFormat, loadInfo, eventListener, placement, customData, context, autoRefresh, bannerSize));
        }

    }

    /**
     * result null gives true; result set without a timeout gives true; result set after a timeout
     * gives false. MediationLoader uses false to skip a second decrement of activeCount for a task
     * it already counted down at its timeout.
     */
    public final boolean isWaiting() {
        return this.result == null || !this.timedOut;
    }

    /**
     * Gives an empty string when loadInfo is null; request itself must be set.
     */
    private String getPlacementId() {
        if (this.request.loadInfo != null) {
            return this.request.loadInfo.getPlacementId();
        }
        return "";
    }

    private MCLoadInfo getLoadInfo() {
        return this.request.loadInfo;
    }

    private Boolean getResult() {
        return this.result;
    }

    /**
     * Inner class, so onError and onAdFailed can read the outer task's request to stamp the
     * mediation id on errors.
     */
    final class TaskCallbackAdapter implements MediationEventListener {
        MediationEventListener loadCallback;

        public TaskCallbackAdapter(MediationEventListener loadCallback) {
            this.loadCallback = loadCallback;
        }

        @Override
        public final void onResult(LoadResult loadResult) {
            deliverSuccess(this.loadCallback, loadResult);
        }

        @Override
        public final void onError(MCAdapterError error) {
            // The mediation id is set on the error before the single-delivery check, so it is
            // stamped even when deliverFailure then drops the error.
            if (error != null && request.loadInfo != null) error.setMediationId(request.loadInfo.getMediationId());
            deliverFailure(this.loadCallback, error);
        }

        @Override
        public final void onAdDisplayed(MCAdInfo adInfo) {
            if (this.loadCallback != null) {
                this.loadCallback.onAdDisplayed(adInfo);
            }
        }

        @Override
        public final void onAdLoaded(MCAdInfo adInfo) {
            if (this.loadCallback != null) {
                this.loadCallback.onAdLoaded(adInfo);
            }
        }

        @Override
        public final void onAdClicked(MCAdInfo adInfo) {
            if (this.loadCallback != null) {
                this.loadCallback.onAdClicked(adInfo);
            }
        }

        @Override
        public final void onAdClosed(MCAdInfo adInfo) {
            if (this.loadCallback != null) {
                this.loadCallback.onAdClosed(adInfo);
            }

        }

        @Override
        public final void onAdExpired(MCAdInfo adInfo) {
            if (this.loadCallback != null) {
                this.loadCallback.onAdExpired(adInfo);
            }
        }

        @Override
        public final void onAdFailed(MCAdInfo adInfo, MCAdapterError error) {
            // Display-time failures skip the result check and are forwarded every time.
            if (error != null && request.loadInfo != null) error.setMediationId(request.loadInfo.getMediationId());
            if (this.loadCallback != null) {
                this.loadCallback.onAdFailed(adInfo, error);
            }

        }

        @Override
        public final void onRewarded(MCAdInfo adInfo, MCReward reward) {
            if (this.loadCallback != null) {
                this.loadCallback.onRewarded(adInfo, reward);
            }
        }

        @Override
        public final void onAdStarted(MCAdInfo adInfo) {
            if (this.loadCallback != null) {
                this.loadCallback.onAdStarted(adInfo);
            }
        }

        @Override
        public final void onAdCompleted(MCAdInfo adInfo) {
            if (this.loadCallback != null) {
                this.loadCallback.onAdCompleted(adInfo);
            }
        }

        @Override
        public final void onAdRevenuePaid(MCAdInfo adInfo) {
            if (this.loadCallback != null) {
                this.loadCallback.onAdRevenuePaid(adInfo);
            }
        }

        @Override
        public final void onAdExpanded(MCAdInfo adInfo) {
            if (this.loadCallback != null) {
                this.loadCallback.onAdExpanded(adInfo);
            }
        }

        @Override
        public final void onAdCollapsed(MCAdInfo adInfo) {
            if (this.loadCallback != null) {
                this.loadCallback.onAdCollapsed(adInfo);
            }
        }

        @Override
        public final void onSuccess() {
            // On this listener, onSuccess is handled as a timeout, not as a load success.
            onTimeout();
        }
    }
}

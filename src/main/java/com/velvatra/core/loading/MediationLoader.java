/*
 * Runs one load round over the load info list in loadConfig, with at most requestLimit loads in
 * flight. The round stops once cacheLimit successes are counted, every entry has a result, or
 * nothing is queued or running. start takes the first batch. startLoad builds a LoadTask, posts
 * its timeout and starts mediation init with a TaskCallbackAdapter wrapped around a
 * LoadListenerAdapter. That adapter posts results, errors and timeouts to AdExecutor, where the
 * synchronized onTask methods update the counters, refill free slots through onTaskFinished and
 * report to the LoaderCallback. The listener's onSuccess fires at most once, after finished is
 * set.
 */
package com.velvatra.core.loading;

import android.content.Context;

import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdInfo;
import com.velvatra.core.api.MCAdapterError;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationConfig;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.core.api.MCReward;
import com.velvatra.core.manager.callback.LoaderCallback;
import com.velvatra.core.manager.callback.MediationEventListener;
import com.velvatra.core.timer.TimeoutScheduler;
import com.velvatra.core.timer.state.LoadResult;
import com.velvatra.core.util.AdLogger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 执行广告请求操作
 */
public final class MediationLoader {

    public static final String TAG = "ad_loader";

    AdRequest adRequest;//加载广告的参数信息
    private List<MCLoadInfo> pendingLoads;//待加载的placement列表，将根据失败情况或缓存个数、批次大小限制从中选择部分进行加载
    // 广告缓存个数
    private int cacheLimit;
    // 广告请求个数
    private int requestLimit;
    int totalCount;//总的广告请求个数
    int activeCount;//正在进行加载的个数
    int cachedCount;//缓存（成功）的广告个数
    private Map<String, MCAdapterError> failedErrors;//加载失败的信息，格式如下：key-> placementId, value -> MCAdapterError

    private Map<String, LoadTask> activeTasks;//管理所有的（正在进行和已经结束的）广告请求

    /**
     * Guards notifyListenerFinished so listener.onSuccess is called at most once per loader.
     */
    private boolean notified;
    LoaderCallback listener;//加载广告的结果回调
    private boolean finished;//加载广告是否完成

    /**
     * Only stores the request; nothing loads until start is called.
     */
    public MediationLoader(AdRequest adRequest) {
        this.adRequest = adRequest;
    }

    // 设置加载广告结果回调
    private void setListener(LoaderCallback listener) {
        this.listener = listener;
    }

    // 开始
    public final synchronized void start() {
        // adRequest, its mediationConfig and loadConfig, and the load info list must all be
        // non-null here.
        MCMediationConfig mediationConfig = this.adRequest.mediationConfig;
        MCLoadConfig loadConfig = this.adRequest.loadConfig;
        List<MCLoadInfo> originLoadList = loadConfig.getLoadInfoList();


        totalCount = originLoadList.size();

        int devRequestCount = loadConfig.getRequestCount();
        // A request count of zero or less means no limit. With 5 entries, a count of 0 gives
        // requestLimit 5 and a count of 2 gives 2.
        if (devRequestCount <= 0) {
            requestLimit = totalCount;
        } else {
            requestLimit = Math.min(totalCount, devRequestCount);
        }
        int devCacheCount = loadConfig.getCacheCount();
        // There is no zero case here: a cache count of 0 gives cacheLimit 0, which is already met.
        // takeNextBatch then refuses to refill, and the first finished task marks the round
        // finished.
        cacheLimit = Math.min(totalCount, devCacheCount);

        // The entries are copied into a synchronized list, so taking entries out leaves the
        // caller's list untouched.
        pendingLoads = Collections.synchronizedList(new ArrayList<>(originLoadList));
        failedErrors = new ConcurrentHashMap<>();

        AdLogger.logInfoWithModule(TAG, "loadAd: devCacheCount=" + devCacheCount + ", " +
                "devRequestCount=" + devRequestCount + ", devPlacementTimeout=" + loadConfig.getNextAdInterval()
                + "\n" + "realCacheCount=" + cacheLimit + ", realRequestCount=" +
                requestLimit + ", realPlacementTimeout=" + loadConfig.getNextAdInterval());

        // Each entry's mediation info is looked up by its mediation id; a null result makes
        // startLoad fail that entry with error -5209.
        for (MCLoadInfo loadInfo : takeInitialBatch()) {
            startLoad(mediationConfig.getMediationInfo(loadInfo.getMediationId()), loadInfo);
        }
    }

    // 取出请求的广告列表
    private List<MCLoadInfo> takeInitialBatch() {
        List<MCLoadInfo> list = new ArrayList<>();

        // With requestLimit 2 and five queued entries, the first two in list order are taken.
        int minSize = Math.min(this.requestLimit, this.pendingLoads.size());
        for (int i = 0; i < minSize; i++) {
            list.add(this.pendingLoads.get(i));
        }

        // 从等待加载的广告列表中删除
        if (list.size() > 0) {
            // removeAll drops every queued element equal to one in the batch, so an entry listed
            // twice leaves the queue along with its first copy.
            this.pendingLoads.removeAll(list);
        }

        return list;
    }

    // 获取下一个要加载的广告信息列表
    private List<MCLoadInfo> takeNextBatch() {
        // Returns null rather than an empty list when no refill is allowed; the caller checks for
        // both.
        if (finished) {
            AdLogger.logErrorWithModuleQuiet(TAG, "getNextLoadList, no need to load next ad, load has finished");
            return null;
        }

        if (this.pendingLoads.size() == 0) {
            AdLogger.logErrorWithModuleQuiet(TAG, "getNextLoadList, no need to load next ad, waitingLoadInfoList.size()=0");
            return null;
        }

        //已经达到缓存上限
        if (cachedCount >= cacheLimit) {
            AdLogger.logErrorWithModuleQuiet(TAG, "getNextLoadList, no need to load next ad, meet cache count, currentCacheNum=" + cachedCount + ", cacheCount =" + cacheLimit);
            return null;
        }

        List<MCLoadInfo> list = new ArrayList<>();
        // activeCount has already been lowered for the task that just ended, so this fills the gap
        // up to requestLimit. Example: requestLimit 2, activeCount 1 and three queued entries give
        // one new entry; a gap of zero or less gives an empty list.
        int minSize = Math.min(requestLimit - activeCount, pendingLoads.size());
        if (minSize > 0) {
            for (int i = 0; i < minSize; i++) {
                list.add(pendingLoads.get(i));
            }
        }

        // 从等待加载的广告列表中删除
        if (list.size() > 0) {
            pendingLoads.removeAll(list);
        }
        return list;
    }

    // 开始加载广告
    private synchronized void startLoad(MCMediationInfo mediationInfo, MCLoadInfo loadInfo) {
        // Fills the task's package fields directly, the same steps LoadTask.executeLoad performs,
        // then posts the timeout and starts mediation init.
        final LoadTask loadTask = new LoadTask();
        // The map is created on the first load, and this class never removes tasks from it, so a
        // result that arrives after its timeout still finds its task.
        if (activeTasks == null) {
            activeTasks = new ConcurrentHashMap<>();
        }
        String key = loadTask.taskId;
        activeTasks.put(key, loadTask);
        // The task is counted as active before anything can fail, so the -5209 path below still
        // has a slot to give back in onTaskFinished.
        activeCount++;
        LoadTaskRequest request = new LoadTaskRequest();
        request.adRequest = this.adRequest;
        request.mediationInfo = mediationInfo;
        request.loadInfo = loadInfo;
        loadTask.request = request;

        loadTask.timeoutMillis = request.adRequest.loadConfig.getNextAdInterval();
        // Callbacks reach the loader through a LoadListenerAdapter keyed by taskId, which posts
        // them to AdExecutor.
        loadTask.callback = new LoadListenerAdapter(key);

        // 启动单个广告的加载超时计时
        loadTask.timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                loadTask.onTimeout();
            }
        };
        AdLogger.logErrorWithModuleQuiet(LoadTask.TAG, "startShortTimeout, timeout=" + loadTask.timeoutMillis + ", " + loadTask.request.loadInfo);
        // Posted before init, so the timeout covers mediation setup as well as the load.
        TimeoutScheduler.getInstance().postDelayed(loadTask.timeoutRunnable, loadTask.timeoutMillis);

        AdRequest adRequest = loadTask.request.adRequest;
        LoadRequest loadRequest = new LoadRequest();
        loadRequest.mediationInfo = loadTask.request.mediationInfo;
        loadRequest.loadInfo = loadTask.request.loadInfo;
        loadRequest.context = adRequest.context;
        loadRequest.adFormat = adRequest.adFormat;
        loadRequest.bannerSize = adRequest.bannerSize;
        loadRequest.autoRefresh = adRequest.autoRefresh;
        loadRequest.placement = adRequest.placement;
        loadRequest.customData = adRequest.customData;
        // TaskCallbackAdapter records the task's single result, then passes it to
        // LoadListenerAdapter and so to this loader.
        loadRequest.listener = loadTask.new TaskCallbackAdapter(loadTask.callback);
        MediationManager mediationManager = MediationManager.getInstance(loadTask.request.loadInfo.getMediationId());
        Context context = loadRequest.context;
        MCAdFormat adFormat = loadRequest.adFormat;
        MCMediationInfo requestMediationInfo = loadRequest.mediationInfo;
        MCLoadInfo requestLoadInfo = loadRequest.loadInfo;
        MCBannerSize bannerSize = loadRequest.bannerSize;
        Boolean autoRefresh = loadRequest.autoRefresh;
        String placement = loadRequest.placement;
        String customData = loadRequest.customData;
        MediationEventListener eventListener = loadRequest.listener;
        AdLogger.logInfoWithModule("mediation_manager", "loadAd: " + requestMediationInfo + "\n " + requestLoadInfo + (adFormat == MCAdFormat.BANNER && bannerSize != null ? "\n bannerSize: " + bannerSize : ""));
        // Without mediation info the error is raised synchronously inside this synchronized call.
        // LoadListenerAdapter posts onTaskFailed to AdExecutor, so it cannot run until the
        // loader's lock is released.
        if (requestMediationInfo == null) {
            if (eventListener != null) {
                MCAdapterError mediationNotInitError = new MCAdapterError(-5209, "MCMediationInfo = null, please check whether mediation Info is passed in when calling the init method");
                AdLogger.logInfoWithModule("mediation_manager", "mediation load failed, " + requestLoadInfo + "\n " + mediationNotInitError);
                eventListener.onError(mediationNotInitError);
            }
            return;
        }
        mediationManager.initMediation(context, requestMediationInfo, new MediationInitCallback(mediationManager, requestMediationInfo, adFormat, requestLoadInfo, eventListener, placement, customData, context, autoRefresh, bannerSize));
    }

    // 成功回调
    private synchronized void onTaskLoaded(String taskKey, LoadResult loadResult) {
        LoadTask loadTask = this.activeTasks.get(taskKey);
        if (loadTask == null) {
            return;
        }

        // Removes one queued entry equal to this task's load info, if there is one; after batching
        // this usually finds nothing.
        this.pendingLoads.remove(loadTask.request.loadInfo);

        // Counting and refilling run first and the finish signal runs last, so within this call
        // onResult is delivered before any onSuccess it triggers.
        onTaskFinished(loadTask);

        if (this.listener != null) {
            this.listener.onResult(loadResult);
        }

        notifyListenerFinished();
    }

    // 失败回调
    private synchronized void onTaskFailed(String taskKey, MCAdapterError error) {
        LoadTask task = this.activeTasks.get(taskKey);
        if (task == null) {
            return;
        }

        this.pendingLoads.remove(task.request.loadInfo);

        // 失败时，保存失败信息
        this.failedErrors.put(task.request.loadInfo != null ? task.request.loadInfo.getPlacementId() : "", error);

        // The failure is stored before this call so checkFinishStatus counts it. Keys are
        // placement ids, or an empty string without load info, so loads that share a placement id
        // fill one entry and may keep the all-failed count below totalCount.
        onTaskFinished(task);

        notifyListenerFinished();
    }

    // 超时回调
    private synchronized void onTaskTimeout(String taskKey) {
        // A timeout records nothing in failedErrors or cachedCount; it only frees the slot and may
        // start the next batch.
        LoadTask task = this.activeTasks.get(taskKey);
        if (task == null) {
            return;
        }

        onTaskFinished(task);
        notifyListenerFinished();
    }

    private void onTaskFinished(LoadTask task) {
        // result is null after a timeout, so only a delivered success counts toward cachedCount; a
        // success that arrives after a timeout still counts.
        if (task.result != null && task.result) {
            this.cachedCount += 1;
        }

        // isWaiting is false only for a task that timed out and then got a result. Its slot was
        // freed at the timeout, so it is not decremented again and does not start another load.
        boolean waiting = task.isWaiting();
        if (waiting) {
            this.activeCount -= 1;
        }

        checkFinishStatus();
        if (!waiting) {
            return;
        }

        // 获取下一个要加载的广告信息列表
        List<MCLoadInfo> nextLoadInfoList = takeNextBatch();
        if (nextLoadInfoList != null && nextLoadInfoList.size() > 0) {
            for (MCLoadInfo loadInfo : nextLoadInfoList) {
                // Runs inside the same lock, since startLoad is synchronized on this loader and
                // the lock is reentrant.
                startLoad(this.adRequest.mediationConfig.getMediationInfo(loadInfo.getMediationId()), loadInfo);
            }
        }
    }

    // 检查是否加载完成
    private void checkFinishStatus() {
        //全部加载失败
        if (this.failedErrors.size() == this.totalCount) {
            // Reached when every failure key holds an error. listener.onError receives an
            // AdLoadError carrying the whole failure map, and the caller's notifyListenerFinished
            // then also sends onSuccess.
            this.finished = true;

            AdLoadError adError = new AdLoadError(MCAdapterError.AD_LOAD_FAILED.getErrorCode(), MCAdapterError.AD_LOAD_FAILED.getErrorMessage(), this.failedErrors);
            if (this.listener != null) {
                this.listener.onError(adError);
            }
            return;
        }

        //已经达到缓存上限
        if (cachedCount >= cacheLimit) {
            AdLogger.logErrorWithModuleQuiet(TAG, "checkFinishStatus, meet cache count, load has finished");
            this.finished = true;
        }

        //总的获取结果个数达到总请求次数
        if (this.failedErrors.size() + this.cachedCount >= this.totalCount) {
            // Example: totalCount 4 with 1 failure and 3 successes sets finished even when
            // cacheLimit is 4.
            this.finished = true;
        }

        //没有待加载的广告，并且没有正在请求的广告
        if (this.pendingLoads.size() == 0 && this.activeCount == 0) {
            AdLogger.logErrorWithModuleQuiet(TAG, "checkFinishStatus, no valid requesting num, load has finished");
            // Covers rounds ended by timeouts, which add to neither counter. Two entries that both
            // time out leave both counts at 0, but the queue and the in-flight count are both
            // empty.
            this.finished = true;
        }
    }

    // 回调完成
    private void notifyListenerFinished() {
        if (this.notified) {
            return;
        }

        // Does nothing until finished is set, which is why each onTask method calls it after its
        // bookkeeping.
        if (this.finished && this.listener != null) {
            this.notified = true;
            this.listener.onSuccess();
        }
    }

    public final boolean isFinished() {
        // Also true while nothing is in flight, including before start() has begun any load.
        return this.finished || this.activeCount == 0;
    }

    /**
     * Listener handed to one LoadTask; taskKey ties its callbacks back to that task in
     * activeTasks.
     */
    public final class LoadListenerAdapter implements MediationEventListener {
        String taskKey;

        public LoadListenerAdapter(String taskKey) {
            this.taskKey = taskKey;
        }

        @Override
        public final void onResult(LoadResult loadResult) {
            // Posting to AdExecutor moves the loader's bookkeeping off the thread that reported
            // the result; onTaskLoaded then waits for the loader's lock.
            AdExecutor.getInstance().postOnExecutor(new Runnable() {
                @Override
                public void run() {
                    onTaskLoaded(taskKey, loadResult);
                }
            });
        }

        @Override
        public final void onError(MCAdapterError error) {
            AdExecutor.getInstance().postOnExecutor(new Runnable() {
                @Override
                public void run() {
                    onTaskFailed(taskKey, error);
                }
            });
        }

        /**
         * Ad lifecycle events skip the executor and task bookkeeping, and reach the loader's
         * listener on the calling thread.
         */
        @Override
        public final void onAdDisplayed(MCAdInfo adInfo) {
            if (listener != null) {
                listener.onAdDisplayed(adInfo);
            }
        }

        @Override
        public final void onAdLoaded(MCAdInfo adInfo) {
            if (listener != null) {
                listener.onAdLoaded(adInfo);
            }
        }

        @Override
        public final void onAdClicked(MCAdInfo adInfo) {
            if (listener != null) {
                listener.onAdClicked(adInfo);
            }
        }

        @Override
        public final void onAdClosed(MCAdInfo adInfo) {
            if (listener != null) {
                listener.onAdClosed(adInfo);
            }
        }

        @Override
        public final void onAdExpired(MCAdInfo adInfo) {
            if (listener != null) {
                listener.onAdExpired(adInfo);
            }
        }

        @Override
        public final void onAdFailed(MCAdInfo adInfo, MCAdapterError error) {
            if (listener != null) {
                listener.onAdFailed(adInfo, error);
            }
        }

        @Override
        public final void onRewarded(MCAdInfo adInfo, MCReward reward) {
            if (listener != null) {
                listener.onRewarded(adInfo, reward);
            }
        }

        @Override
        public final void onAdStarted(MCAdInfo adInfo) {
            if (listener != null) {
                listener.onAdStarted(adInfo);
            }
        }

        @Override
        public final void onAdCompleted(MCAdInfo adInfo) {
            if (listener != null) {
                listener.onAdCompleted(adInfo);
            }
        }

        @Override
        public final void onAdRevenuePaid(MCAdInfo adInfo) {
            if (listener != null) {
                listener.onAdRevenuePaid(adInfo);
            }
        }

        @Override
        public final void onAdExpanded(MCAdInfo adInfo) {
            if (listener != null) {
                listener.onAdExpanded(adInfo);
            }
        }

        @Override
        public final void onAdCollapsed(MCAdInfo adInfo) {
            if (listener != null) {
                listener.onAdCollapsed(adInfo);
            }
        }

        /**
         * Reached from LoadTask.onTimeout through callback.onSuccess, so this is the per-task
         * timeout path into onTaskTimeout.
         */
        @Override
        public final void onSuccess() {
            AdExecutor.getInstance().postOnExecutor(new Runnable() {
                @Override
                public void run() {
                    onTaskTimeout(taskKey);
                }
            });
        }
    }
}

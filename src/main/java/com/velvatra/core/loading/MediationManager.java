/*
 * Sets up mediation adapters and relays their ad events, with one manager per mediation id kept in
 * a static map. initMediation builds an adapter from the class name in the mediation info. It
 * gives the adapter the application context, plus the logging flag, custom rules and privacy info
 * read from AdExecutor, queues the caller's callback, and starts the adapter's SDK init. When any
 * init listener reports success or failure, every queued callback is answered and the queue is
 * emptied, each callback with the adapter stored beside it. MediationAdListener turns adapter
 * callbacks into MediationEventListener calls, passing on only the first load outcome but every
 * show, click or reward event.
 */
package com.velvatra.core.loading;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.IAdInfo;
import com.velvatra.core.api.InitializationStatus;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCAdapterError;
import com.velvatra.core.api.MCAdapterInitListener;
import com.velvatra.core.api.MCAdapterListener;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationAdapter;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.core.api.MCNativeAd;
import com.velvatra.core.api.MCReward;
import com.velvatra.core.api.PrivacyInfo;
import com.velvatra.core.timer.state.LoadResult;
import com.velvatra.core.util.AdLogger;
import com.velvatra.core.util.MediationAdapterFactory;
import com.velvatra.core.manager.callback.MediationEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class MediationManager {
    /**
     * Init requests waiting for an adapter SDK to finish; initMediation adds entries and
     * notifyInitSuccess or notifyInitFailure drains all of them at once.
     */
    private final List<PendingInit> pendingInits;
    private static final String TAG = "mediation_manager";
    /**
     * One manager per mediation id; getInstance creates entries and nothing in this class removes
     * them.
     */
    private static Map<Integer, MediationManager> instances = new ConcurrentHashMap<Integer, MediationManager>();
    private int mediationId;

    /**
     * Double-checked lookup: the unlocked get serves the common case, and the second get under the
     * class lock stops two threads that both missed from creating two managers for the same id.
     */
    public static MediationManager getInstance(int mediationId) {
        MediationManager mediationManager = instances.get(mediationId);
        if (mediationManager == null) {
            synchronized (MediationManager.class) {
                mediationManager = instances.get(mediationId);
                if (mediationManager == null) {
                    mediationManager = new MediationManager(mediationId);
                    instances.put(mediationId, mediationManager);
                }
            }
        }
        return mediationManager;
    }

    private MediationManager(int mediationId) {
        this.mediationId = mediationId;
        pendingInits = Collections.synchronizedList(new ArrayList<PendingInit>());
    }



    /**
     * A failure before queueing is reported only to this caller. After queueing, the answer comes
     * through the init listener, possibly on another thread. Because all pending entries are
     * flushed together, the completion that answers this callback may come from another call's
     * adapter.
     */
    public final void initMediation(final Context context,
                                    MCMediationInfo mediationInfo,
                                    final InitCallback callback) {
        // Records whether the callback is already in pendingInits, which decides in the catch
        // block whether to fail one caller or the whole queue.
        boolean queued = false;
        try {
            final String mediationAdapterClass = mediationInfo.getMediationAdapterClass();
            final MCMediationAdapter adapter = createAdapter(mediationAdapterClass);
            if (adapter == null) {
                AdLogger.logErrorWithModuleQuiet(TAG, "init mediation failed, adapter is not exist: " + mediationInfo);
                callback.onFailure("Adapter is not exist: " + mediationAdapterClass);
                return;
            }

            // Only the application context is stored in the adapter, while setCustomMaps and
            // initSDK still receive the context passed in.
            Context applicationContext = context.getApplicationContext();
            adapter.setApplicationContext(applicationContext);

            final boolean logDebug = AdExecutor.getInstance().logDebug;

            AdLogger.logInfo("initSDK, setLogDebug=" + logDebug + ", adapter=" + adapter);

            // 设置是否打印三方日志
            adapter.setLogDebug(logDebug);

            Map<String, Object> customMaps = AdExecutor.getInstance().customRules;
            final PrivacyInfo privacyInfo = AdExecutor.getInstance().privacyInfo;
            final String userId = AdExecutor.getInstance().userId;

            // The user id is written into the shared custom rules map itself, so it stays there
            // for later calls and for any other holder of that map; with a null map it is dropped.
            if (!TextUtils.isEmpty(userId) && customMaps != null) {
                customMaps.put("user_id", userId);
            }

            AdLogger.logInfo("initSDK, setCustomMaps, customRule=" + customMaps + ", privacyInfo=" + privacyInfo + ", adapter=" + adapter);
            adapter.setCustomMaps(context, customMaps, privacyInfo);

            // Queued before initSDK runs, so an adapter that completes synchronously inside
            // initSDK still finds this entry to answer.
            synchronized (MediationManager.this) {
                pendingInits.add(new PendingInit(callback, mediationInfo, adapter));
            }
            queued = true;

            // init adapter
            adapter.initSDK(context, mediationInfo, new MCAdapterInitListener() {
                // Runs under the manager's lock. Any status other than success or failure leaves
                // the queue untouched, so those callbacks wait for a later completion. A null
                // description is replaced with a generic message.
                @Override
                public final void onCompletion(InitializationStatus status, String description) {
                    synchronized (MediationManager.this) {
                        if (status == InitializationStatus.INITIALIZED_SUCCESS) {
                            notifyInitSuccess();
                        } else if (status == InitializationStatus.INITIALIZED_FAILURE) {
                            if (description != null) {
                                notifyInitFailure(description);
                            } else {
                                notifyInitFailure("adapter init failed, unknown error msg");
                            }
                        }
                    }
                }
            });

        } catch (Throwable e) {
            AdLogger.logErrorWithModuleQuiet(TAG, "init mediation error: " + e);
            String errorMsg = "init mediation error: " + e.getMessage();
            // An exception before this callback was queued fails this caller alone. Once queued, it
            // fails every queued callback, including those from other initMediation calls still
            // waiting.
            if (queued) {
                notifyInitFailure(errorMsg);
            } else {
                callback.onFailure(errorMsg);
            }
        }


    }

    /**
     * Answers each queued entry with the adapter it was queued with, then removes it. Null entries
     * and null callbacks are skipped but still removed, so the list always ends empty.
     */
    private synchronized void notifyInitSuccess() {
        Iterator<PendingInit> iterator = pendingInits.iterator();
        while (iterator.hasNext()) {
            PendingInit pendingInit = iterator.next();
            if (pendingInit != null) {
                AdLogger.logInfo("mediation init success: " + pendingInit.info);
                if (pendingInit.callback != null) {
                    pendingInit.callback.onSuccess(pendingInit.adapter);
                }
            }
            iterator.remove();
        }
    }

    /**
     * Sends the same message to every queued callback and empties the list; the error is logged
     * once per entry, not once per call.
     */
    private synchronized void notifyInitFailure(String errorMsg) {
        Iterator<PendingInit> iterator = pendingInits.iterator();
        while (iterator.hasNext()) {
            PendingInit pendingInit = iterator.next();
            AdLogger.logErrorWithModuleQuiet(TAG, "init mediation failed: " + errorMsg);
            if (pendingInit != null && pendingInit.callback != null) {
                pendingInit.callback.onFailure(errorMsg);
            }
            iterator.remove();
        }

    }


    /**
     * Unpacks the request and, when mediation info is present, runs the load through initMediation
     * with a MediationInitCallback that holds every request field. Null mediation info is reported
     * to the listener as error code -5209 and nothing is initialized; with a null listener as
     * well, it returns silently.
     */
    private void loadAd(LoadRequest request) {

        final Context context = request.context;
        final MCAdFormat format = request.adFormat;
        final MCMediationInfo mediationInfo = request.mediationInfo;
        final MCLoadInfo loadInfo = request.loadInfo;
        final MCBannerSize bannerSize = request.bannerSize;
        final Boolean autoRefresh = request.autoRefresh;
        final String placement = request.placement;
        final String customData = request.customData;
        final MediationEventListener listener = request.listener;

        AdLogger.logInfoWithModule(TAG, "loadAd: " + mediationInfo + "\n " + loadInfo + (format == MCAdFormat.BANNER && bannerSize != null ? ("\n bannerSize: " + bannerSize) : ""));

        if (mediationInfo == null) {
            if (listener != null) {
                String errorMsg = "MCMediationInfo = null, please check whether mediation Info is passed in when calling the init method";
                MCAdapterError adapterError = new MCAdapterError(-5209, errorMsg);
                AdLogger.logInfoWithModule(TAG, "mediation load failed, " + loadInfo + "\n " + adapterError);
                listener.onError(adapterError);
            }
            return;
        }

        // init
        initMediation(context, mediationInfo, new MediationInitCallback(this, mediationInfo, format, loadInfo, listener, placement, customData, context, autoRefresh, bannerSize));
    }

    /**
     * Shows an already loaded ad through its adapter, passing the listener already attached to
     * that adapter. A null adapter is only logged, and any throwable from show is logged and
     * swallowed, so the caller gets no failure signal.
     */
    public static void showAd(Activity activity,
                              MCMediationAdapter winAdapter,
                              MCLoadInfo loadInfo,
                              ViewGroup viewGroup, Map<String, Object> customRule) {
        try {

            if (winAdapter != null) {
                AdLogger.logErrorWithModuleQuiet(TAG, "show ad, " + loadInfo);
                winAdapter.show(activity, viewGroup, customRule, winAdapter.getAdapterListener());

            } else {
                AdLogger.logErrorWithModuleQuiet(TAG, "show ad failed, winAdapter is null: " + loadInfo);
            }

        } catch (Throwable e) {
            e.printStackTrace();
            AdLogger.logErrorWithModule(TAG, "show ad error", e);
        }
    }

    /**
     * Returns whatever the factory returns; callers treat null as an adapter class that cannot be
     * found.
     */
    private static MCMediationAdapter createAdapter(String adapterClassName) {
        return MediationAdapterFactory.loadAdapter(adapterClassName);
    }

    /**
     * Builds a fresh adapter only to open its debugger. A missing adapter is logged, and any
     * throwable, including the NullPointerException from null mediation info, is only printed.
     */
    public static void showMediationDebugger(Context context, MCMediationInfo mediationInfo) {
        try {
            final String mediationAdapterClass = mediationInfo.getMediationAdapterClass();
            final MCMediationAdapter mediationAdapter = createAdapter(mediationAdapterClass);
            if (mediationAdapter == null) {
                AdLogger.logErrorWithModuleQuiet(TAG, "showMediationDebugger failed, adapter is not exist: " + mediationInfo);
                return;
            }
            mediationAdapter.showMediationDebugger(context);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * Pairs one init caller with its mediation info and the adapter created for it, so the success
     * path can hand back that exact adapter.
     */
    private final class PendingInit {
        MCMediationAdapter adapter;
        InitCallback callback;
        MCMediationInfo info;

        public PendingInit(InitCallback callback, MCMediationInfo info, MCMediationAdapter adapter) {
            super();
            this.callback = callback;
            this.info = info;
            this.adapter = adapter;
        }

    }



    /**
     * Adapter-side listener for a single load. The loaded flag lets only the first load outcome
     * through. Display, click, reward and the other events are forwarded every time, each wrapped
     * in a MediationAdEvent tagged with the mediation id from loadInfo, so loadInfo must be
     * non-null.
     */
    public static final class MediationAdListener implements MCAdapterListener {
        MediationEventListener callback;
        MCMediationInfo mediationInfo;
        MCLoadInfo loadInfo;
        MCAdFormat format;
        MCMediationAdapter adapter;

        /**
         * Set by the first load outcome and never reset, so one listener instance serves one load.
         */
        boolean loaded;

        public MediationAdListener(
                MCMediationInfo mediationInfo,
                MCLoadInfo loadInfo,
                MCAdFormat format,
                MediationEventListener callback,
                MCMediationAdapter adapter) {
            this.mediationInfo = mediationInfo;
            this.loadInfo = loadInfo;
            this.format = format;
            this.callback = callback;
            this.adapter = adapter;
        }

        @Override
        public final void onAdLoadSuccess(IAdInfo data) {
            // Passes no native ad, so for NATIVE format this always ends as a load failure with
            // code 1.
            onAdLoadSuccess(data, null);
        }

        @Override
        public final void onAdLoadSuccess(IAdInfo data, MCNativeAd mcNativeAd) {
            // Format checks run before the loaded guard. A NATIVE success without an MCNativeAd,
            // or a BANNER success whose adapter returns no banner view, becomes onAdLoadFail with
            // code 1, and that failure is itself dropped if an outcome was already reported.
            if(format == MCAdFormat.NATIVE)
            {
                if(mcNativeAd == null){
                    String errorMsg = "Available MCNativeAd must be returned by MediationAdapterListener.onAdLoadSuccess()";
                    onAdLoadFail(new MCAdapterError(1, errorMsg));
                    return;
                }
            } else if (format == MCAdFormat.BANNER) {
                if(adapter.getBannerView() == null){
                    String errorMsg = "Available views must be returned by MediationAdapter.getBannerView()";
                    onAdLoadFail(new MCAdapterError(1, errorMsg));
                    return;
                }
            }
            if (loaded) {
                return;
            }
            loaded = true;
            AdLogger.logInfoWithModule(TAG, "mediation load success, " + loadInfo + (mcNativeAd != null ? "\n mcNativeAd=" + mcNativeAd : ""));
            if (callback != null) {
                // The result bundles this load's info, adapter and native ad with the wrapped
                // event, so the receiver gets everything from the load in one object.
                LoadResult result = new LoadResult();
                result.loadInfo = loadInfo;
                result.mediationInfo = mediationInfo;
                result.adInfo = new MediationAdEvent(loadInfo.getMediationId(), data, mcNativeAd);
                result.adapter = adapter;
                result.nativeAd = mcNativeAd;
                callback.onResult(result);
            }
        }

        @Override
        public final void onAdLoadFail(MCAdapterError adapterError) {
            // Example: an adapter that calls onAdLoadSuccess and then onAdLoadFail reaches the
            // callback once, with the success; reversed order reports only the failure.
            if (loaded) {
                return;
            }
            loaded = true;
            AdLogger.logInfoWithModule(TAG, "mediation load failed, " + loadInfo + "\n " + adapterError);

            if (callback != null) {
                callback.onError(adapterError);
            }
        }



        /**
         * Unlike the load callbacks, this and the events below have no guard, so an adapter that
         * fires an event twice reports it twice.
         */
        @Override
        public final void onAdShow(IAdInfo data) {
            AdLogger.logInfoWithModule(TAG, "mediation impression, " + loadInfo);
            if (callback != null) {
                callback.onAdDisplayed(new MediationAdEvent(loadInfo.getMediationId(), data));
            }
        }

        @Override
        public final void onAdClick(IAdInfo data) {
            AdLogger.logInfoWithModule(TAG, "mediation clicked, " + loadInfo);
            if (callback != null) {
                callback.onAdClicked(new MediationAdEvent(loadInfo.getMediationId(), data));
            }
        }

        @Override
        public final void onAdClose(IAdInfo data) {
            AdLogger.logInfoWithModule(TAG, "mediation closed, " + loadInfo);
            if (callback != null) {
                callback.onAdClosed(new MediationAdEvent(loadInfo.getMediationId(), data));
            }
        }

        @Override
        public final void onAdVideoStart(IAdInfo data) {
            AdLogger.logInfoWithModule(TAG, "mediation video start to playing, " + loadInfo);
            if (callback != null) {
                callback.onAdStarted(new MediationAdEvent(loadInfo.getMediationId(), data));
            }
        }

        @Override
        public final void onAdVideoEnd(IAdInfo data) {
            AdLogger.logInfoWithModule(TAG, "mediation video playing finished, " + loadInfo);
            if (callback != null) {
                callback.onAdCompleted(new MediationAdEvent(loadInfo.getMediationId(), data));
            }
        }

        @Override
        public final void onAdDisplayFailed(IAdInfo data, MCAdapterError adapterError) {
            AdLogger.logInfoWithModule(TAG, "mediation impression failed, " + loadInfo + "\n " + adapterError);
            if (callback != null) {
                callback.onAdFailed(new MediationAdEvent(loadInfo.getMediationId(), data), adapterError);
            }
        }

        @Override
        public final void onAdReward(IAdInfo data, MCReward mcReward) {
            AdLogger.logInfoWithModule(TAG, "mediation video rewarded, " + loadInfo);
            if (callback != null) {
                callback.onRewarded(new MediationAdEvent(loadInfo.getMediationId(), data), mcReward);
            }
        }

        @Override
        public final void onAdExpanded(IAdInfo adInfo) {
            AdLogger.logInfoWithModule(TAG, "mediation banner expanded, " + loadInfo);
            if (callback != null) {
                callback.onAdExpanded(new MediationAdEvent(loadInfo.getMediationId(), adInfo));
            }
        }

        @Override
        public final void onAdCollapsed(IAdInfo adInfo) {
            AdLogger.logInfoWithModule(TAG, "mediation banner collapsed, " + loadInfo);
            if (callback != null) {
                callback.onAdCollapsed(new MediationAdEvent(loadInfo.getMediationId(), adInfo));
            }
        }

        @Override
        public final void onAdRevenuePaid(IAdInfo adInfo) {
            AdLogger.logInfoWithModule(TAG, "mediation revenue paid, " + loadInfo);
            if (callback != null) {
                callback.onAdRevenuePaid(new MediationAdEvent(loadInfo.getMediationId(), adInfo));
            }
        }
    }

    /**
     * Answer to initMediation; onSuccess receives the adapter created for that call once an init
     * listener has reported success.
     */
    public interface InitCallback {
        void onSuccess(MCMediationAdapter adapter);

        void onFailure(String errMsg);
    }

    public interface AdEventCallbacks {
        void onAdLoaded();

        void onAdLoadFailed();

        void onAdShown();

        void onAdClicked();

        void onAdClosed();

        void onVideoStarted();

        void onVideoEnded();

        void onAdDisplayFailed();

        void onRewarded();

        void onAdExpanded();

        void onAdCollapsed();

        void onRevenuePaid();

    }

}

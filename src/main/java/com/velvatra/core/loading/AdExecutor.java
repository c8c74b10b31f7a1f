/*
 * Process-wide singleton that holds SDK settings (context, config, privacy flags, custom rules,
 * user id, mute) and starts mediation initialization. init runs once; it asks the MediationManager
 * of each configured mediation to initialize, collects successes and failures, and reports them to
 * the listener when every mediation has answered or when a timeout posted on the main thread
 * fires, whichever comes first. The setters log and store values in fields, which other code reads
 * through getters or package access. It also routes runnables to the main thread or to TaskManager
 * threads.
 */
package com.velvatra.core.loading;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.velvatra.core.api.MCInitListener;
import com.velvatra.core.api.MCMediationAdapter;
import com.velvatra.core.api.MCMediationConfig;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.core.api.PrivacyInfo;
import com.velvatra.core.util.AdLogger;
import com.velvatra.core.util.task.TaskManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class AdExecutor {

    /**
     * Bound to the main looper, so the timeout task and posted runnables run on the UI thread.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Application context, so this singleton does not hold on to an Activity through this field.
     */
    private Context appContext;

    /**
     * Weak, so a stored Activity can still be garbage collected.
     */
    private WeakReference<Activity> activityRef;
    boolean initialized;
    boolean logDebug;
    MCMediationConfig config;
    PrivacyInfo privacyInfo = new PrivacyInfo();
    /**
     * Concurrent, so rules can be read and replaced from different threads; it also receives the
     * user_id entry from setUserId.
     */
    Map<String, Object> customRules = new ConcurrentHashMap<>();
    String userId;
    /**
     * Boxed, so null means mute was never set.
     */
    Boolean muted;

    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully constructed
     * instance.
     */
    private static volatile AdExecutor instance;

    public static AdExecutor getInstance() {
        if (instance == null) {
            synchronized (AdExecutor.class) {
                if (instance == null) {
                    instance = new AdExecutor();
                }
            }
        }
        return instance;
    }

    /**
     * Private; the only instance comes from getInstance.
     */
    private AdExecutor() {

    }

    /**
     * activityRef stays null when the context is not an Activity.
     */
    private void setContext(Context context) {
        appContext = context.getApplicationContext();
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
    }

    /**
     * Synchronized together with the initialized flag, so concurrent calls start initialization at
     * most once; config must be non-null, since getMediationInfoList is called on it without a
     * check.
     */
    public final synchronized void init(Context context, MCMediationConfig config, MCInitListener initListener) {
        if (context == null) {
            Log.e("velvatra", "init, context = null");
            return;
        }

        if (initialized) {
            AdLogger.logInfo("velvatra", "init() has been called, do nothing");
            return;
        }

        setContext(context);
        // Set before the mediation list is checked, so even an empty list counts as initialized
        // and later init calls do nothing.
        initialized = true;
        this.config = config;

        AdLogger.logInfo("call init, start to init mediation, " + config + "\n , MCInitListener=" + initListener);

        List<MCMediationInfo> mediationInfoList = config.getMediationInfoList();
        // With nothing to initialize, the listener gets empty results at once and no timeout is
        // scheduled.
        if (mediationInfoList == null || mediationInfoList.size() == 0) {
            Log.e("velvatra", "init mediation failed: mediationInfoList is empty, please check MCMediationConfig");
            if (initListener != null) {
                List<Integer> successMediationIdList = new ArrayList<>();
                Map<Integer, String> failedMediationIdMap = new HashMap<>();
                initListener.onMediationInitFinished(successMediationIdList, failedMediationIdMap);
            }
            return;
        }

        List<Integer> successMediationIdList = new ArrayList<>();
        // Concurrent because both the adapter callbacks and the timeout task may write to it.
        Map<Integer, String> failedMediationIdMap = new ConcurrentHashMap<>();

        // Copy of the pending mediations; each callback removes its own entry, so an empty list
        // means every mediation has answered.
        List<MCMediationInfo> syncMediationInfoList = Collections.synchronizedList(new ArrayList<>(mediationInfoList));
        // Set by the timeout task; callbacks that arrive later see it and return, so the listener
        // is not called a second time.
        AtomicBoolean isTimeout = new AtomicBoolean(false);
        Runnable mediationInitTimeoutTask = new Runnable() {
            @Override
            public void run() {
                // Nothing is pending, so the finished path has already reported.
                if (syncMediationInfoList.size() == 0) {
                    return;
                }
                AdLogger.logError("velvatra", "init mediation timeout", null);
                // 超时了，异常情况，直接认为初始化失败
                isTimeout.set(true);
                if (syncMediationInfoList.size() > 0) {
                    // 还有未初始化完成的mediation，认为它们都初始化失败
                    if (initListener != null) {
                        // Example: with three mediations where id 1 succeeded and ids 2 and 3
                        // never answered, ids 2 and 3 are stored with "init timeout" and the
                        // listener gets [1] and {2, 3}.
                        for (MCMediationInfo mediationInfo : syncMediationInfoList) {
                            failedMediationIdMap.put(mediationInfo.getMediationId(), "init timeout");
                        }
                        AdLogger.logInfo("callback onMediationInitFinished because timeout, successMediationIdList=" + successMediationIdList + ", failedMediationIdMap=" + failedMediationIdMap);
                        initListener.onMediationInitFinished(successMediationIdList, failedMediationIdMap);
                    }
                }
            }
        };

        // Scheduled before any initMediation call, so even callbacks that run synchronously and
        // finish everything can still cancel it with removeCallbacks.
        mainHandler.postDelayed(mediationInitTimeoutTask, config.getInitTimeout());

        for (MCMediationInfo info : mediationInfoList) {
            MediationManager mediationManager = MediationManager.getInstance(info.getMediationId());
            mediationManager.initMediation(context, info, new MediationManager.InitCallback() {
                @Override
                public void onSuccess(MCMediationAdapter mediationAdapter) {
                    // Answers that arrive after the timeout are dropped, so the results reported
                    // at timeout stay unchanged.
                    if (isTimeout.get()) {
                        return;
                    }
                    syncMediationInfoList.remove(info);
                    successMediationIdList.add(info.getMediationId());
                    // The last answer, success or failure, cancels the timeout and reports both
                    // collections exactly once.
                    if (syncMediationInfoList.size() == 0) {
                        mainHandler.removeCallbacks(mediationInitTimeoutTask);
                        AdLogger.logInfo("callback onMediationInitFinished, successMediationIdList=" + successMediationIdList + ", failedMediationIdMap=" + failedMediationIdMap);
                        if (initListener != null) {
                            initListener.onMediationInitFinished(successMediationIdList, failedMediationIdMap);
                        }
                    }
                }

                @Override
                public void onFailure(String message) {
                    if (isTimeout.get()) {
                        return;
                    }
                    syncMediationInfoList.remove(info);
                    failedMediationIdMap.put(info.getMediationId(), message);
                    if (syncMediationInfoList.size() == 0) {
                        mainHandler.removeCallbacks(mediationInitTimeoutTask);
                        AdLogger.logInfo("callback onMediationInitFinished, failedMediationIdMap=" + failedMediationIdMap);
                        if (initListener != null) {
                            initListener.onMediationInitFinished(successMediationIdList, failedMediationIdMap);
                        }
                    }
                }
            });
        }
    }

    /**
     * Replaces all rules instead of merging them; passing null clears them, which also removes any
     * user_id added by setUserId.
     */
    public final void setCustomRules(Map<String, Object> customRules) {
        AdLogger.logInfo("call setCustomRule, customRules=" + customRules);
        this.customRules.clear();
        if (customRules != null) {
            // The map holds no null values, so a rule whose value is null is left out.
            for (Map.Entry<String, Object> rule : customRules.entrySet()) {
                if (rule.getValue() != null) {
                    this.customRules.put(rule.getKey(), rule.getValue());
                }
            }
        }
    }

    public final void setLogDebug(boolean isLogDebug) {
        this.logDebug = isLogDebug;
        AdLogger.logInfo("call setLogDebug, isLogDebug=" + isLogDebug);
    }

    /**
     * Only writes the flag into privacyInfo; nothing here forwards it to mediations that are
     * already initialized.
     */
    public final void setHasUserConsent(boolean hasUserConsent) {
        AdLogger.logInfo("call setHasUserConsent, hasUserConsent=" + hasUserConsent);
        this.privacyInfo.hasUserConsent = hasUserConsent;
    }

    public final void setIsAgeRestrictedUser(boolean isAgeRestrictedUser) {
        AdLogger.logInfo("call setIsAgeRestrictedUser, isAgeRestrictedUser=" + isAgeRestrictedUser);
        this.privacyInfo.isAgeRestrictedUser = isAgeRestrictedUser;
    }

    public final void setDoNotSell(boolean doNotSell) {
        AdLogger.logInfo("call setDoNotSell, doNotSell=" + doNotSell);
        this.privacyInfo.doNotSell = doNotSell;
    }

    public final void setMuted(boolean mute) {
        AdLogger.logInfo("call setMuted, mute=" + mute);
        this.muted = mute;
    }

    public final Context getContext() {
        return appContext;
    }

    private boolean isInitialized() {
        return initialized;
    }

    public final boolean isLogDebug() {
        return logDebug;
    }

    private MCMediationConfig getConfig() {
        return config;
    }

    private Map<String, Object> getCustomRules() {
        return customRules;
    }

    private PrivacyInfo getPrivacyInfo() {
        return privacyInfo;
    }

    public final Boolean getMuted() {
        return muted;
    }

    /**
     * A non-null id is also copied into customRules under user_id; a null id leaves any earlier
     * user_id rule in place.
     */
    public final void setUserId(String userIdentifier) {
        AdLogger.logInfo("call setUserId, userIdentifier=" + userIdentifier);
        this.userId = userIdentifier;
        if (userIdentifier != null) {
            this.customRules.put("user_id", userIdentifier);
        }
    }

    public final String getUserId() {
        return userId;
    }

    /**
     * Runs inline on the main thread and posts otherwise, so the runnable may finish before or
     * after this returns, depending on the caller's thread.
     */
    public final void runOnMainThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    public static void runOnExecutor(Runnable runnable) {
        TaskManager.getInstance().executeOnSubThread(runnable);
    }

    public static void postOnExecutor(Runnable runnable) {
        TaskManager.getInstance().postToLoadThread(runnable);
    }

    /**
     * Needs init to have run first; opens the debugger only for the first config entry whose id
     * matches, and does nothing if none matches.
     */
    public final void showMediationDebugger(int mediationId) {
        AdLogger.logInfo("call showMediationDebugger, mediationId=" + mediationId);
        if (!initialized) {
            AdLogger.logError("showMediationDebugger failed: please init sdk first");
            return;
        }

        List<MCMediationInfo> mediationInfoList = config.getMediationInfoList();
        if (mediationInfoList == null || mediationInfoList.size() == 0) {
            AdLogger.logError("showMediationDebugger failed: mediationInfoList is empty, please check MCMediationConfig");
            return;
        }

        for (MCMediationInfo info : mediationInfoList) {
            if (info.getMediationId() == mediationId) {
                MediationManager.getInstance(mediationId);
                MediationManager.showMediationDebugger(appContext, info);
                break;
            }
        }
    }

    private static void noop() {
    }
}

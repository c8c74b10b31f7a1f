/*
 * Reads an ad-mediation config and turns it into load settings for ad objects. parse reads a
 * bundled JSON asset and hands the text to parseJsonConfig, which stores the init timeout, appends
 * network init entries to a shared list and builds one GroupSetting per placement key.
 * updateJsonConfig can later replace a single placement's setting from a JSON string. The create
 * methods look up a placement's GroupSetting through createLoadConfig and pass the resulting
 * MCLoadConfig, with the activity from Utils, to each ad type's constructor.
 */
package com.velvatra.unitybridge;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.velvatra.adapter.max.MaxLoadInfo;
import com.velvatra.adapter.max.MaxMediationInfo;
import com.velvatra.adapter.topon.TopOnAdxLoadInfo;
import com.velvatra.adapter.topon.TopOnLoadInfo;
import com.velvatra.adapter.topon.TopOnMediationInfo;
import com.velvatra.banner.api.MCAdView;
import com.velvatra.banner.api.MCBannerSize;
import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.MCMediationInfo;
import com.velvatra.interstitial.api.MCInterstitialAd;
import com.velvatra.nativead.api.MCNativeAdLoader;
import com.velvatra.reward.api.MCRewardedAd;
import com.velvatra.splash.api.MCAppOpenAd;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class WrapperUtil {

    /**
     * Stays 0 until a config with or without "init_timeout" is parsed, after which it defaults to
     * 5000.
     */
    private static int initTimeout;

    /**
     * Keyed by placement (ad unit id); a later setup for the same key replaces the earlier
     * GroupSetting.
     */
    private static final Map<String, GroupSetting> placementGroupSettingMap = new ConcurrentHashMap<>();
    /**
     * Returned as-is by getMediationInfoList, so callers see and share this live list rather than
     * a copy.
     */
    private static final List<MCMediationInfo> mediationInfoList = Collections.synchronizedList(new ArrayList<>());

    /**
     * Set only after "pl_setting" has been walked, so a missing asset, bad JSON or a missing
     * "pl_setting" leaves it false and lets parse run again.
     */
    public static boolean parseSuccess = false;

    /**
     * Shares the class lock with parseJsonConfig, so concurrent calls cannot both pass the
     * parseSuccess check.
     */
    public static synchronized void parse(Context context) {
        if (parseSuccess) {
            Log.w(MCUnityPlugin.SDK_TAG, "parse config has been successful, do nothing");
            return;
        }
        AssetManager assets = context.getResources().getAssets();
        InputStream is;
        try {
            is = assets.open("LocalConfig" + File.separator + "MCGlobalConfig.json");
        } catch (IOException e) {
            // no file found
            return;
        }
        String json = null;
        try {
            BufferedReader br = new BufferedReader(new InputStreamReader(is));
            StringBuilder sb = new StringBuilder();
            String readLine;
            // Lines are joined without separators, which is harmless for JSON because newlines are
            // only whitespace there.
            while ((readLine = br.readLine()) != null) {
                sb.append(readLine);
            }
            json = sb.toString();
            Log.e("VelvaTra", "parse, origin json: " + sb);
        } catch (Throwable ignored) {
        } finally {
            try {
                is.close();
            } catch (IOException ignored) {
            }
        }
        if (json != null) {
            parseJsonConfig(context, json);
        }
    }

    public static synchronized void parseJsonConfig(Context context, String json) {
        if (TextUtils.isEmpty(json)) {
            return;
        }
        try {
            JSONObject jsonObj = new JSONObject(json);
            // Called with "{}", this yields initTimeout 5000 and then stops at the missing
            // "pl_setting" check.
            initTimeout = jsonObj.optInt("init_timeout", 5000);
            JSONObject initParams = jsonObj.optJSONObject("init_params");
            // Each network block has its own try so a failing MaxMediationInfo constructor does
            // not stop the TopOn entry from being added.
            if (initParams != null) {
                JSONObject maxObj = initParams.optJSONObject("max");
                if (maxObj != null) {
                    try {
                        String sdkKey = maxObj.optString("sdk_key");
                        if (!TextUtils.isEmpty(sdkKey)) {
                            MaxMediationInfo info = new MaxMediationInfo(sdkKey);
                            mediationInfoList.add(info);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
                JSONObject toponObj = initParams.optJSONObject("topon");
                if (toponObj != null) {
                    try {
                        String appId = toponObj.optString("app_id");
                        String appKey = toponObj.optString("app_key");
                        // TopOn needs both id and key; one empty value skips the entry entirely.
                        if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
                            TopOnMediationInfo info = new TopOnMediationInfo(appId, appKey);
                            mediationInfoList.add(info);
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            }
            // Mediation entries are appended before this check, so an early return here still
            // leaves them in the list.
            JSONObject placementSettings = jsonObj.optJSONObject("pl_setting");
            if (placementSettings == null) {
                Log.e(MCUnityPlugin.SDK_TAG, "parseJsonConfig: 'pl_setting' no found");
                // The Toast is shown on the calling thread, so this path expects to run where a
                // Toast can be created.
                Toast.makeText(context, "The key 'pl_setting' cannot be found in the " +
                        "JSON file", Toast.LENGTH_LONG).show();
                return;
            }
            Iterator<String> keys = placementSettings.keys();
            while (keys.hasNext()) {
                String adUnitId = keys.next();
                JSONObject jObj = placementSettings.optJSONObject(adUnitId);
                // A non-object value for a key gives a null jObj, which setupGroupConfig ignores;
                // its return value is not used here.
                setupGroupConfig(adUnitId, jObj);
            }
            Log.e(MCUnityPlugin.SDK_TAG, "parseJsonConfig: mediationInfoList-- " + mediationInfoList);
            Log.e(MCUnityPlugin.SDK_TAG, "parseJsonConfig: placementGroupSettingMap-- " + placementGroupSettingMap);
            parseSuccess = true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the group setting of one placement (adUnitId) from its JSON config.
     * Returns true only when the "group" array is present but empty.
     */
    private static boolean setupGroupConfig(String placement, JSONObject placementConfig) {
        if (placementConfig == null) {
            return false;
        }
        JSONArray groupArray = placementConfig.optJSONArray("group");
        if (groupArray == null) return false;

        int count = groupArray.length();
        // Returning before the put means an empty group leaves any existing setting for this
        // placement unchanged.
        if (count == 0) {
            return true;
        }
        List<MCLoadInfo> loadInfoList = new ArrayList<>();
        // Missing counts read as 0 and are then left at GroupSetting's defaults by the > 0 checks
        // below.
        int cacheCount = placementConfig.optInt("cache_count");
        int requestCount = placementConfig.optInt("request_count");
        int loadNextAdInterval = placementConfig.optInt("load_next_ad_interval");
        for (int i = 0; i < count; i++) {
            JSONObject itemObj = groupArray.optJSONObject(i);
            if (itemObj == null) continue;
            // Within one item, "max" wins over "topon", which wins over "topon_adx"; e.g.
            // {"max":"a","topon":"b"} adds only a MaxLoadInfo for "a". If a constructor throws,
            // the item falls through to the next key.
            String maxUnitId = itemObj.optString("max");
            // Items without "weight" get weight 1.
            double weight = itemObj.optDouble("weight", 1);
            if (!TextUtils.isEmpty(maxUnitId)) {
                try {
                    MCLoadInfo loadInfo = new MaxLoadInfo(maxUnitId);
                    loadInfo.setWeight(weight);
                    loadInfoList.add(loadInfo);
                    continue;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            String toponUnitId = itemObj.optString("topon");
            if (!TextUtils.isEmpty(toponUnitId)) {
                try {
                    MCLoadInfo loadInfo = new TopOnLoadInfo(toponUnitId);
                    loadInfo.setWeight(weight);
                    loadInfoList.add(loadInfo);
                    continue;
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
            String toponAdxUnitId = itemObj.optString("topon_adx");
            if (!TextUtils.isEmpty(toponAdxUnitId)) {
                try {
                    MCLoadInfo loadInfo = new TopOnAdxLoadInfo(toponAdxUnitId);
                    loadInfo.setWeight(weight);
                    loadInfoList.add(loadInfo);
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        }
        // A group whose items all failed still stores a setting with an empty list;
        // createLoadConfig then logs an error.
        GroupSetting groupSetting = new GroupSetting();
        groupSetting.loadInfoList = loadInfoList;
        if (cacheCount > 0) {
            groupSetting.cacheCount = cacheCount;
        }
        if (requestCount > 0) {
            groupSetting.requestCount = requestCount;
        }
        if (loadNextAdInterval > 0) {
            groupSetting.loadNextAdInterval = loadNextAdInterval;
        }
        placementGroupSettingMap.put(placement, groupSetting);
        return false;
    }

    /**
     * A null or empty placement returns null, which createLoadConfig treats as no config.
     */
    public static synchronized GroupSetting getGroupSetting(String placement) {
        if (TextUtils.isEmpty(placement)) {
            return null;
        }
        return placementGroupSettingMap.get(placement);
    }

    public static synchronized List<MCMediationInfo> getMediationInfoList() {
        return mediationInfoList;
    }

    public static synchronized int getInitTimeout() {
        return initTimeout;
    }

    /* ----------------------- create ad ---------------------------- */

    private static MCLoadConfig createLoadConfig(String adUnitId) {
        // With no stored setting the builder's defaults are built, so ads are still created but
        // without load infos.
        MCLoadConfig.Builder builder = new MCLoadConfig.Builder();
        GroupSetting groupSetting = getGroupSetting(adUnitId);
        if (groupSetting == null) {
            Log.e(MCUnityPlugin.SDK_TAG, "createLoadConfig error, can not found valid config with adUnitId: " + adUnitId);
            return builder.build();
        }
        List<MCLoadInfo> loadInfoList = groupSetting.loadInfoList;
        // -1 marks a value the config did not set, leaving the builder's own value in place.
        if (groupSetting.cacheCount != -1) {
            builder.setCacheCount(groupSetting.cacheCount);
        }
        if (groupSetting.requestCount != -1) {
            builder.setRequestCount(groupSetting.requestCount);
        }
        if (groupSetting.loadNextAdInterval != -1) {
            builder.setNextAdInterval(groupSetting.loadNextAdInterval);
        }
        if (loadInfoList != null && loadInfoList.size() > 0) {
            builder.setLoadInfoList(loadInfoList);
        } else {
            Log.e(MCUnityPlugin.SDK_TAG, "createLoadConfig error, can not found valid config with adUnitId: " + adUnitId);
        }
        return builder.build();
    }

    public static MCRewardedAd createMCRewardedAd(String adUnitId) {
        // Each create method builds a fresh load config from the current GroupSetting, so updates
        // apply only to ads created afterwards.
        return new MCRewardedAd(Utils.getCurrentActivity(), createLoadConfig(adUnitId));
    }

    public static MCInterstitialAd createMCInterstitialAd(String adUnitId) {
        return new MCInterstitialAd(Utils.getCurrentActivity(), createLoadConfig(adUnitId));
    }

    public static MCAppOpenAd createMCAppOpenAd(String adUnitId) {
        return new MCAppOpenAd(Utils.getCurrentActivity(), createLoadConfig(adUnitId));
    }

    public static MCNativeAdLoader createMCNativeAdLoader(String adUnitId) {
        return new MCNativeAdLoader(Utils.getCurrentActivity(), createLoadConfig(adUnitId));
    }

    public static MCAdView createMCAdView(String adUnitId, MCAdFormat adFormat) {
        // Any format other than MREC or LEADER, including null, gets the standard BANNER size.
        MCAdView adView = new MCAdView(Utils.getCurrentActivity(), createLoadConfig(adUnitId));
        MCBannerSize bannerSize = MCBannerSize.BANNER;
        if (adFormat == MCAdFormat.MREC) {
            bannerSize = MCBannerSize.MREC;
        } else if (adFormat == MCAdFormat.LEADER) {
            bannerSize = MCBannerSize.LEADER;
        }
        adView.setBannerSize(bannerSize);
        return adView;
    }

    /**
     * Updates the group setting of a placement from a JSON config string.
     */
    public static void updateJsonConfig(String adUnitId, String config) {
        // Unlike parse, this is not synchronized and does not check parseSuccess; it relies on the
        // concurrent map for the single put. Invalid JSON is only logged, keeping the old setting.
        try {
            JSONObject json = new JSONObject(config);
            setupGroupConfig(adUnitId, json);
        } catch (Throwable e) {
            Log.e(MCUnityPlugin.SDK_TAG, "updateJsonConfig: error", e);
            e.printStackTrace();
        }
    }

}

/*
 * Turns a load configuration and an ad format into a flat JSON summary and delivers it as a local
 * broadcast. reportLoad builds the payload in a task handed to TaskManager. sendPayload serializes
 * the payload and posts a LogSendTask to the UI thread, and that task sends an intent with the
 * action and extra key defined here. Only receivers registered with the local broadcast manager in
 * the same process can see it.
 */
package com.velvatra.core.timer.log;

import android.content.Context;

import com.velvatra.core.api.MCAdFormat;
import com.velvatra.core.api.MCLoadConfig;
import com.velvatra.core.api.MCLoadInfo;
import com.velvatra.core.api.VELVATRAUtil;
import com.velvatra.core.util.task.TaskManager;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LogAgent {
    /**
     * Action and extra key shared with LogSendTask; a receiver must register for this exact action
     * and read this exact extra.
     */
    static final String LOG_AGENT_ACTION = "anythink_log_agent";
    static final String LOG_AGENT_DATA_EXTRA = "anythink_log_agent_data";

    final static String AGENT_PREFIX = "a";

    // Builds a summary of the load configuration on a worker thread and hands it to the local log agent.
    public static void reportLoad(Context context, MCLoadConfig loadConfig, MCAdFormat format) {
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                LogPayload logPayload = new LogPayload();
                // Maps the format to a code string: NATIVE "0", REWARDED "1", BANNER "2",
                // INTERSTITIAL "3", APP_OPEN "4". Any other format leaves formatCode null, and the
                // msg key is then missing from the JSON.
                if(format.equals(MCAdFormat.NATIVE)){
                    logPayload.formatCode = "0";
                }else if(format.equals(MCAdFormat.REWARDED)){
                    logPayload.formatCode = "1";
                }else if(format.equals(MCAdFormat.BANNER)){
                    logPayload.formatCode = "2";
                }else if(format.equals(MCAdFormat.INTERSTITIAL)){
                    logPayload.formatCode = "3";
                }else if(format.equals(MCAdFormat.APP_OPEN)){
                    logPayload.formatCode = "4";
                }

                List<MCLoadInfo> loadInfos = loadConfig.getLoadInfoList();
                // A null or empty list leaves loadInfoJson null, so msg1 is left out of the JSON.
                if(loadInfos != null && loadInfos.size() > 0){
                    JSONArray loadInfoJsonArr = new JSONArray();
                    for (MCLoadInfo info : loadInfos){
                        // Each entry becomes its own one-key object keyed by mediation id, so
                        // mediation 3 with placement "p1" gives {"3":"p1"}. An entry that throws
                        // is skipped and the others are still added.
                        try {
                            JSONObject loadInfoJson = new JSONObject();
                            loadInfoJson.put(String.valueOf(info.getMediationId()),info.getPlacementId());
                            loadInfoJsonArr.put(loadInfoJson);
                        }catch (Throwable e){

                        }
                    }
                    logPayload.loadInfoJson = loadInfoJsonArr.toString();
                }
                // Numbers are stored as strings through String.valueOf, so a receiver gets "2"
                // rather than 2.
                logPayload.requestCount = String.valueOf(loadConfig.getRequestCount());
                logPayload.nextAdInterval = String.valueOf(loadConfig.getNextAdInterval());
                logPayload.cacheCount = String.valueOf(loadConfig.getCacheCount());
                // Wall-clock milliseconds taken when the task runs on the worker, not when
                // reportLoad was called.
                logPayload.timestamp = String.valueOf(System.currentTimeMillis());
                sendPayload(context, logPayload);
            }
        };
        // The payload is built inside the task handed to TaskManager under this name, not on the
        // caller's thread.
        TaskManager.getInstance().execute("velvatra_agent_thread",runnable);

    }

    private static void sendPayload(Context context,LogPayload logPayload) {
        String jsonString = logPayload.toJson().toString();
        VELVATRAUtil.runOnUiThread(new LogSendTask(jsonString,context));
    }

    static final class LogPayload {
        public String unitId;
        public String formatCode;
        public String loadInfoJson;
        public String requestCount;
        public String nextAdInterval;
        public String cacheCount;
        public String timestamp;

        /**
         * Private constructor, so only LogAgent creates payloads.
         */
        private LogPayload() {
        }

        /**
         * Fields go to fixed keys, unitId as "unitid" and the rest as "msg" through "msg5" in
         * declaration order. A null field is left out, because JSONObject.put with a null value
         * removes that key.
         */
        public final JSONObject toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("key", "1004723");
                json.put("unitid", unitId);
                json.put("msg", formatCode);
                json.put("msg1", loadInfoJson);
                json.put("msg2", requestCount);
                json.put("msg3", nextAdInterval);
                json.put("msg4", cacheCount);
                json.put("msg5", timestamp);
            } catch (Throwable e) {
            }
            return json;
        }
    }

}

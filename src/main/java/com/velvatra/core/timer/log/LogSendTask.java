package com.velvatra.core.timer.log;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Posted to the main thread by LogAgent. A send failure is printed and not rethrown.
 */
final class LogSendTask implements Runnable {
    final String json;
    final Context context;

    LogSendTask(String j, Context con) {
        json = j;
        context = con;
    }

    @Override
    public final void run() {
        Intent intent = new Intent();
        intent.setAction("anythink_log_agent");
        intent.putExtra("anythink_log_agent_data", json);
        intent.addFlags(8);
        // The singleton keeps the first Context it ever received, so the context passed here only
        // matters on the very first call.
        BroadcastHelper helper = BroadcastHelper.getInstance(context);
        try {
            LocalBroadcastManager.getInstance(helper.appContext).sendBroadcast(intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}

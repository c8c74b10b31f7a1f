/*
 * Runnable that wraps an already serialized JSON string in an intent and sends it through the
 * local broadcast manager, using the application context held by BroadcastHelper.
 */
package com.velvatra.core.timer.log;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class LogSendTask implements Runnable {
    final String json;
    final Context context;

    LogSendTask(String json, Context context) {
        this.json = json;
        this.context = context;
    }

    @Override
    public final void run() {
        Intent intent = new Intent();
        intent.setAction(LogAgent.LOG_AGENT_ACTION);
        intent.putExtra(LogAgent.LOG_AGENT_DATA_EXTRA, json);
        // FLAG_DEBUG_LOG_RESOLUTION makes Android log how the intent is resolved, which helps
        // trace its delivery.
        intent.addFlags(Intent.FLAG_DEBUG_LOG_RESOLUTION);
        // This call also creates the BroadcastHelper singleton if nothing has created it yet.
        BroadcastHelper helper = BroadcastHelper.getInstance(context);
        try {
            // A failed send only prints the stack trace; the payload is lost and the caller is not
            // told.
            LocalBroadcastManager.getInstance(helper.appContext).sendBroadcast(intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}

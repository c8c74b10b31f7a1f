/*
 * Lazily created singleton that keeps an application context and wraps the local broadcast manager
 * for in-process intents. getInstance stores context.getApplicationContext(), so holding it does
 * not keep an Activity alive, and only the context from the first call is used. The register,
 * unregister and send wrappers catch every Throwable; send prints the stack trace, while the other
 * two discard the error.
 */
package com.velvatra.core.timer.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

public class BroadcastHelper {
    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile BroadcastHelper instance;
    /**
     * Package-private so LogSendTask, in the same package, can read the stored context directly.
     */
    Context appContext;

    private BroadcastHelper(Context context) {
        this.appContext = context;
    }

    public static BroadcastHelper getInstance(Context context) {
        if(instance == null){
            synchronized (BroadcastHelper.class){
                if (instance == null){
                    // Later calls ignore their context argument once the instance exists.
                    instance = new BroadcastHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private void registerReceiver(BroadcastReceiver localBroadcastReceiver, IntentFilter intentFilter) {
        try {
            LocalBroadcastManager.getInstance(appContext).registerReceiver(localBroadcastReceiver, intentFilter);
        } catch (Throwable th) {

        }
    }

    private void unregisterReceiver(BroadcastReceiver localBroadcastReceiver) {
        try {
            LocalBroadcastManager.getInstance(appContext).unregisterReceiver(localBroadcastReceiver);
        } catch (Throwable th) {

        }
    }

    private void sendBroadcast(Intent intent) {
        try {
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
        } catch (Throwable th) {
            th.printStackTrace();
        }
    }
}

package com.velvatra.unitybridge;

import android.app.Activity;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

/**
 * Access to the Unity player's activity and its UI thread.
 */
class Utils {

    private static final String TAG = "MCUnityUtils";

    static Activity getCurrentActivity() {
        // Null until the Unity player sets an activity; runSafelyOnUiThread then logs and does
        // nothing.
        return UnityPlayer.currentActivity;
    }

    /**
     * Runs on the activity's UI thread; a failure of the runnable is logged, not thrown.
     */
    static void runSafelyOnUiThread(final Activity activity, final Runnable runnable) {
        if (activity == null) {
            Log.e(TAG, "Unable to run on UI thread: no current activity");
            return;
        }
        // Activity.runOnUiThread runs at once on the UI thread, otherwise it posts.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Catching here keeps a failing runnable from crashing the UI thread's looper.
                try {
                    runnable.run();
                } catch (Throwable t) {
                    Log.e(TAG, "Unable to run on UI thread", t);
                }
            }
        });
    }
}

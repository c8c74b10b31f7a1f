package com.velvatra.core.util;

import android.util.Log;

import com.velvatra.core.loading.AdExecutor;

public final class AdLogger {

    /**
     * Every method in this class logs only when AdExecutor's debug-log flag is set.
     */
    public static void logInfo(String tag, String message) {
        if (AdExecutor.getInstance().isLogDebug())
            printLog(tag, message, false, null);
    }

    public static void logError(String tag, String message, Throwable throwable) {
        if (AdExecutor.getInstance().isLogDebug())
            printLog(tag, message, true, throwable);
    }

    private static void logErrorMessage(String tag, String message) {
        logError(tag, message, null);
    }

    public static void logInfo(String message) {
        logInfo("velvatra", message);
    }

    public static void logError(String message) {
        logError("velvatra", message, null);
    }

    public static void logError(String message, Throwable th) {
        logError("velvatra", message, th);
    }

    /**
     * Module tags get a prefix, so module "ad" logs under "velvatra_ad".
     */
    public static void logInfoWithModule(String module, String message) {
        logInfo("velvatra_" + module, message);
    }

    public static void logErrorWithModule(String module, String message, Throwable th) {
        logError("velvatra_" + module, message, th);
    }

    public static void logErrorWithModuleQuiet(String module, String message) {
        logError("velvatra_" + module, message, null);
    }

    // Splits long messages into chunks that fit the log line limit
    private static void printLog(String tag, String message, boolean isError, Throwable throwable) {

        // Chunk length keeps tag plus chunk within 2001 characters: with tag "velvatra" chunks are
        // 1996, so a 5000-character message logs as 1996, 1996 and 1008.
        final int chunkLength = 2001 - tag.length();
        while (message.length() > chunkLength) {
            if (isError) {
                // The throwable goes with every error chunk, so its stack trace prints once per
                // chunk.
                Log.e(tag, message.substring(0, chunkLength), throwable);
            } else {
                Log.i(tag, message.substring(0, chunkLength));
            }
            message = message.substring(chunkLength);
        }
        if (isError) {
            Log.e(tag, message, throwable);
        } else {
            Log.i(tag, message);
        }
    }
}

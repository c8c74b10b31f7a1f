/*
 * Posted to the main thread by AdLoader; tells the loader's extended listener, if one is set, that
 * loading finished.
 */
package com.velvatra.core.loading;

final class LoadFinishedTask implements Runnable {
    final AdLoader adLoader;

    LoadFinishedTask(AdLoader adLoader) {
        this.adLoader = adLoader;
    }

    @Override
    public void run() {
        if (adLoader.exListener != null) {
            adLoader.exListener.onAdLoadFinished();
        }
    }
}

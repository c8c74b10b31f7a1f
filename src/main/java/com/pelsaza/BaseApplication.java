/*
 * Application entry point that only defers to multidex application startup.
 */
package com.pelsaza;

import androidx.multidex.MultiDexApplication;

public class BaseApplication extends MultiDexApplication {

    @Override
    public void onCreate() {
        super.onCreate();
    }
}

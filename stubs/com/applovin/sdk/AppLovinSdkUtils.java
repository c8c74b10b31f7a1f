// Plain stand-in for the AppLovin MAX SDK class AppLovinSdkUtils, written for this project's calls only (not the real SDK).
package com.applovin.sdk;

public final class AppLovinSdkUtils {

    private AppLovinSdkUtils() {
    }

    /** A width and height in dp. */
    public static final class Size {

        private final int width;
        private final int height;

        public Size(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /**
         * The SDK's Size also has getHeight.
         */
        public int getWidth() {
            return width;
        }

        @Override
        public String toString() {
            return width + "x" + height;
        }
    }
}

package com.velvatra.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.URL;

/**
 * Blocking image download; call it off the main thread.
 */
public final class BitmapLoader {

    /**
     * Null when the address cannot be read or does not hold an image.
     */
    public static Bitmap loadBitmap(String url) {
        // try-with-resources closes the stream even when decoding fails.
        try (InputStream inputStream = new URL(url).openStream()) {
            // decodeStream returns null for data that is not an image.
            return BitmapFactory.decodeStream(inputStream);
        } catch (Throwable t) {
            // Malformed or null addresses and I/O errors all end here with null.
            AdLogger.logError("loadBitmap failed: " + url, t);
            return null;
        }
    }
}

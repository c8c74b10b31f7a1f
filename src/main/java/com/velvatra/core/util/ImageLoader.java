/*
 * Loads an image from a URI into an ImageView without blocking the main thread. The bitmap is
 * fetched on a TaskManager sub-thread through BitmapLoader, and the result is posted to the UI
 * thread for setImageBitmap.
 */
package com.velvatra.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.velvatra.core.api.VELVATRAUtil;
import com.velvatra.core.loading.AdExecutor;
import com.velvatra.core.util.task.TaskManager;

public final class ImageLoader {

    public static void loadImage(final ImageView imageView, final Uri uri) {
        // A null or empty URI, or a null view, returns before any thread work is queued.
        if (uri == null
                || TextUtils.isEmpty(uri.toString())
                || imageView == null) {
            return;
        }
        final String url = uri.toString();
        TaskManager.getInstance().executeOnSubThread(new Runnable() {
            @Override
            public void run() {
                Context context = AdExecutor.getInstance().getContext();
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                int width = metrics.widthPixels;
                int height = metrics.heightPixels;
                // This blocking fetch runs on the worker thread. A null result leaves the view
                // showing whatever it had before.
                final Bitmap bitmap = BitmapLoader.loadBitmap(url);
                if (bitmap != null) {
                    // Android views may only be touched from the main thread, so the bitmap is
                    // handed back there.
                    VELVATRAUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (imageView != null) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }
        });
    }
}

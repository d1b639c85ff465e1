/*
 * Both the queue and the loader are created lazily on first use and then kept in static fields for
 * the life of the process; the loader always runs on that same queue.
 */
package com.cyrevo.adsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * One Volley queue for the whole SDK, and an image loader on it with an in-memory cache.
 */
public class VolleyUtil {
    /**
     * LruCache counts entries here because sizeOf is not overridden, so the 20 most recently used
     * bitmaps are kept whatever their size.
     */
    private static final int IMAGE_CACHE_ENTRIES = 20;
    private static RequestQueue requestQueue;
    private static ImageLoader imageLoader;

    public static synchronized RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            // The application context keeps the process-wide queue from holding an Activity.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Shows the image at url in imageView once it has loaded. An empty url does nothing.
     */
    public static void loadImage(Context context, ImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Default and error image ids of 0 leave the view unchanged while loading and on failure.
        getImageLoader(context).get(url, ImageLoader.getImageListener(imageView, 0, 0));
    }

    /**
     * Both getters are static synchronized and share the class lock, so two threads cannot create
     * two loaders or two queues.
     */
    private static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null) {
            final LruCache<String, Bitmap> cache = new LruCache<>(IMAGE_CACHE_ENTRIES);
            imageLoader = new ImageLoader(getRequestQueue(context), new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String key) {
                    return cache.get(key);
                }

                @Override
                public void putBitmap(String key, Bitmap bitmap) {
                    cache.put(key, bitmap);
                }
            });
        }
        return imageLoader;
    }
}

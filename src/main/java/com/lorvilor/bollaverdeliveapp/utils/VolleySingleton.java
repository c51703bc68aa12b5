/*
 * Holds one Volley RequestQueue and one ImageLoader for the whole app, both made on the first
 * getInstance call. The queue is built from the application context, so it is not tied to any
 * activity. The ImageLoader sends its downloads through that queue and keeps decoded bitmaps in a
 * small in-memory cache.
 */
package com.lorvilor.bollaverdeliveapp.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.lorvilor.bollaverdeliveapp.MyApplication;

/**
 * Classe Singleton del RequestQueue
 */

public class VolleySingleton {
    /**
     * Stays null until the first getInstance call, which creates it.
     */
    private static VolleySingleton instance = null;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private VolleySingleton() {
        requestQueue = Volley.newRequestQueue(MyApplication.getAppContext());
        imageLoader = new ImageLoader(requestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache =
                    new LruCache<>(20);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * After the first call, each later call returns the same object with the same queue and cache.
     */
    public static VolleySingleton getInstance() {
        if (instance == null) {
            instance = new VolleySingleton();
        }

        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }
}

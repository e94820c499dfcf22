/*
 * Keeps a process-wide in-memory bitmap cache for the image loader, keyed by URL. An LruCache
 * bounds it by total bitmap bytes and evicts the least recently used entries first.
 */
package com.belbetra.net;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.belbetra.net.volley.toolbox.ImageLoader;

public class BitmapCache implements ImageLoader.ImageCache {
        private static BitmapCache sInstance;
        
        public static BitmapCache getInstance() {
            // Created on first call; later calls return the same instance.
            if (sInstance == null) {
                sInstance = new BitmapCache();
            }
            return sInstance;
        }
        
        private BitmapCache() {
            // The limit is counted in the units of sizeOf: the bytes of each bitmap.
            int maxSize = 4 * 1024 * 1024;
            mLruCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };
        }
        
        public void clean() {
            // Drops every entry; the instance keeps working afterward.
            if (mLruCache != null)
                mLruCache.evictAll();
        }
        
        private LruCache<String, Bitmap> mLruCache;
        
        @Override
        public Bitmap getBitmap(String url) {
            return mLruCache.get(url);
        }
        
        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            // A bitmap larger than the whole limit is evicted immediately after being put.
            mLruCache.put(url, bitmap);
        }
    }

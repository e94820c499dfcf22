/*
 * Declares a bitmap cache contract keyed by URL: getBitmap reads an entry, and putBitmap stores
 * one.
 */
package com.belbetra.net.volley.toolbox;

import android.graphics.Bitmap;

/**
 * 图片加载器
 */
public class ImageLoader {
    /**
     * 图片缓存
     */
    public interface ImageCache {
        Bitmap getBitmap(String url);

        void putBitmap(String url, Bitmap bitmap);
    }
}

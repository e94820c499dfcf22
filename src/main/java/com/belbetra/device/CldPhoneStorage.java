/*
 * Lazily created singleton that reports the free space for a path and the storage card roots.
 */
package com.belbetra.device;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 手机存储信息
 */
public class CldPhoneStorage {
    private static CldPhoneStorage instance = null;

    public static synchronized CldPhoneStorage getInstance() {
        if (null == instance) {
            instance = new CldPhoneStorage();
        }
        return instance;
    }

    /**
     * 路径所在存储的可用字节数；路径尚不存在时取其最近的已存在上级目录
     */
    public long getFreeSize(String path) {
        // A null path means the working directory, and the absolute form lets the parent walk
        // below climb past a relative path's first segment.
        File file = new File(null == path ? "." : path).getAbsoluteFile();
        // Example: for /sdcard/maps/new/a.dat with only /sdcard/maps present, the loop steps up
        // twice and measures /sdcard/maps; if no ancestor exists the result is 0.
        while (null != file && !file.exists()) {
            file = file.getParentFile();
        }
        return null == file ? 0 : file.getUsableSpace();
    }

    /**
     * 存储卡根目录列表
     */
    public List<String> getStorageCardPaths() {
        List<String> paths = new ArrayList<String>();
        // Only the primary external storage root is added, so the list always has exactly one
        // entry.
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath());
        return paths;
    }
}

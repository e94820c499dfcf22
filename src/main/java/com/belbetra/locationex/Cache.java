/*
 * Singleton LRU cache of network fixes that holds at most 50 entries in access order; every method
 * is synchronized, so threads can share it.
 */
package com.belbetra.locationex;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 网络定位结果缓存：键为服务基站及来源类型（见 LocationService.buildCacheKey），
 * 只有邻区与wifi列表也相同时才命中
 */
public class Cache {
    private static final int MAX_SIZE = 50;
    private static Cache instance = null;

    /**
     * Access-order LinkedHashMap: get moves an entry to the end, and removeEldestEntry drops the
     * least recently used entry once a 51st is added.
     */
    private final Map<String, Entry> entries = new LinkedHashMap<String, Entry>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Entry> eldest) {
            return size() > MAX_SIZE;
        }
    };

    private static class Entry {
        LocationInfo info;
        String nb;
    }

    public static synchronized Cache getInstance() {
        if (instance == null) {
            instance = new Cache();
        }
        return instance;
    }

    /**
     * 不用缓存（LocationConfig.useCache为false）或未命中时返回null
     */
    public synchronized LocationInfo get(String key, StringBuilder nb) {
        Entry entry = entries.get(key);
        // A hit needs the same key and the same neighbour string; with useCache off, entries are
        // still stored but never returned.
        if (!LocationConfig.useCache || entry == null || !entry.nb.equals(nb.toString())) {
            return null;
        }
        return entry.info;
    }

    public synchronized void add(String key, LocationInfo info, StringBuilder nb) {
        Entry entry = new Entry();
        entry.info = info;
        // nb is converted to a String now, so later changes to the caller's builder do not alter
        // the entry, and putting the same key again replaces it.
        entry.nb = nb.toString();
        entries.put(key, entry);
    }

    public synchronized void resetCache() {
        entries.clear();
    }
}

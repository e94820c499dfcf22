/*
 * Keeps one process-wide offline search plugin in a static field; regist overwrites any earlier
 * plugin, and getSearchPlugins returns null until one is registered.
 */
package com.belbetra.mapapi.search.poi;

import com.belbetra.mapapi.search.app.api.CldSearchOfflinePlugins;

/**
 * 检索插件：引擎启动时注册离线检索插件
 */
public class PluginsManager {
    private static CldSearchOfflinePlugins searchPlugins;

    public static void regist(CldSearchOfflinePlugins plugins) {
        searchPlugins = plugins;
    }

    public static CldSearchOfflinePlugins getSearchPlugins() {
        return searchPlugins;
    }
}

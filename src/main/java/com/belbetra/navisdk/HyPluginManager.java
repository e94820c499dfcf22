/*
 * Holds at most one active plugin in a static field. regist replaces any earlier plugin and
 * unRegist clears it to null.
 */
package com.belbetra.navisdk;

public class HyPluginManager {
	
    private static AbsHyPlugin activePlugin = null;

    public static void regist(AbsHyPlugin plugins) {
    	activePlugin = plugins;
    }
    
    public static void unRegist() {
    	activePlugin = null;		
    }
    
    public static AbsHyPlugin getHyPlugins() {
    	return  activePlugin;
    }
}

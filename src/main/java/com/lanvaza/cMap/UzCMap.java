package com.lanvaza.cMap;

import com.lanvaza.cMap.methods.MapLocation;
import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

/**
 * cMap 模块入口：APICloud 以 jsmethod_<name> 调用各功能。各功能对象在UI线程上以宿主Activity创建。
 */
public class UzCMap extends UZModule {
	private MapLocation mMapLocation;

	public UzCMap(UZWebView webView) {
		super(webView);
	}

	/**
	 * 定位：回调设备位置
	 */
	public void jsmethod_getLocation(final UZModuleContext moduleContext) {
		getContext().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mMapLocation = new MapLocation(moduleContext, getContext());
				mMapLocation.start();
			}
		});
	}

	/**
	 * 宿主关闭模块时释放定位
	 */
	@Override
	protected void onClean() {
		if (null != mMapLocation) {
			mMapLocation.destroy();
		}
	}
}

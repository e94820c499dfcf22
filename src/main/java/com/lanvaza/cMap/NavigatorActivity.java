/*
 * Hosts a navigation view as the whole screen, forwards resume and pause to it, and stops
 * navigation on back press and on destroy. The view's stop listener calls finish, so ending
 * navigation is what closes this screen. If the intent extra is missing, the view runs real
 * navigation.
 */
package com.lanvaza.cMap;

import android.app.Activity;
import android.os.Bundle;

import com.belbetra.navisdk.guide.BaseNavigorView;
import com.belbetra.navisdk.guide.CldNavigorView;
import com.belbetra.navisdk.routeguide.CldNaviConfig;

/**
 * 导航界面：KEY_NAVIMODEL_RELNAVI 为 true 时真实导航，false 时模拟导航；导航结束后关闭
 */
public class NavigatorActivity extends Activity {

	private CldNavigorView navigorView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		boolean isReal = getIntent().getBooleanExtra(CldNaviConfig.KEY_NAVIMODEL_RELNAVI, true);
		navigorView = new CldNavigorView(this, isReal);
		navigorView.setOnStopListener(new BaseNavigorView.OnStopListener() {
			@Override
			public boolean onBeforeStop() {
				return true;
			}

			@Override
			public void onStop() {
				finish();
			}
		});
		setContentView(navigorView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		navigorView.onResume();
	}

	@Override
	protected void onPause() {
		// The view is paused before the activity, the reverse of resume, where the activity goes
		// first.
		navigorView.onPause();
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		// super is not called, so back does not finish the activity directly; it only asks the
		// view to stop navigation.
		navigorView.stopNavi();
	}

	@Override
	protected void onDestroy() {
		navigorView.stopNavi();
		super.onDestroy();
	}
}

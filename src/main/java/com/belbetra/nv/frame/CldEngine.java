/*
 * Singleton engine module: init wires the HPSysEnv message listener to the notifier, initializes
 * CldRoute, then queues a CldTask that marks the core ready and reports progress. Listeners added
 * with registEngineListener receive engine messages through that notifier. unInit detaches the
 * message listener and clears both flags, which lets a later init run the full sequence again.
 */
package com.belbetra.nv.frame;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.utils.CldTask;

import hmi.packages.HPSysEnv;

/**
 * 引擎模块：创建引擎环境，分发引擎消息，初始化算路模块
 */
public class CldEngine extends CldBaseModel {

	private static CldEngine instance = null;

	/** 引擎参数 */
	public Object engineParam = null;
	/** 初始化标志，位4表示以SDK方式初始化 */
	public int initFlags = 0;
	/** 刷新标志，位4表示定位后刷新地图 */
	public int updateFlags = 0;
	public int status = 0;
	public int flags = 0;
	/** 功能标志，位2表示窄路、检查站功能 */
	public int funcFlags = 0;
	/** 客户id */
	public int customerId = 0;

	/**
	 * Volatile, so isCoreInitOK on any thread sees the value written by the queued init task or by
	 * unInit.
	 */
	private volatile boolean coreInitOK = false;
	private CldEngineNotifier notifier = new CldEngineNotifier();

	public static synchronized CldEngine getInstance() {
		if (instance == null) {
			instance = new CldEngine();
		}
		return instance;
	}

	/**
	 * @param param 初始化进度回调 ICldProgressListener
	 */
	@Override
	public int init(Object param) {
		final ICldProgressListener listener = (ICldProgressListener) param;
		if (mInited) {
			// 引擎已初始化：排在进行中的初始化之后，直接通知这次调用成功
			if (null != listener) {
				CldTask.add(new Runnable() {
					@Override
					public void run() {
						listener.onSuccess();
					}
				});
			}
			return 0;
		}
		// Set before setup, so a repeated call takes the early-return branch.
		mInited = true;
		if (null != listener) {
			listener.onStart();
		}
		// Reuses an HPSysEnv already stored in CldNvBaseEnv and creates one only when none is set.
		HPSysEnv sysEnv = CldNvBaseEnv.getHpSysEnv();
		if (null == sysEnv) {
			sysEnv = new HPSysEnv();
			CldNvBaseEnv.setHpSysEnv(sysEnv);
		}
		sysEnv.setMsgListener(new HPSysEnv.MsgListener() {
			@Override
			public void onMessage(int msgId, int p1, int p2) {
				notifier.dispatchMessage(msgId, p1, p2);
			}
		});
		CldRoute.init(sysEnv);
		// 排在资源拷贝之后，资源就绪后引擎才算初始化完成
		CldTask.add(new Runnable() {
			@Override
			public void run() {
				// If unInit ran before this task, it stops here, leaving coreInitOK false and
				// sending no callbacks.
				if (!mInited) {
					return;
				}
				if (null != listener) {
					// Progress is reported as 1 of 3, then as 3 of 3 directly before onSuccess.
					listener.updateProgress(1, 3);
				}
				coreInitOK = true;
				CldLog.i("INIT", "engine core init ok");
				if (null != listener) {
					listener.updateProgress(3, 3);
					listener.onSuccess();
				}
			}
		});
		return 0;
	}

	@Override
	public int unInit() {
		if (mInited) {
			mInited = false;
			coreInitOK = false;
			// Needs the HPSysEnv stored during init; listeners registered with the notifier are
			// kept.
			CldNvBaseEnv.getHpSysEnv().setMsgListener(null);
		}
		return 0;
	}

	@Override
	public Object getParams() {
		return engineParam;
	}

	@Override
	public int setParams(Object params) {
		engineParam = params;
		return 0;
	}

	@Override
	public int loadData() {
		return 0;
	}

	@Override
	public int loadDefaultData() {
		return 0;
	}

	public boolean isCoreInitOK() {
		return coreInitOK;
	}

	public void registEngineListener(ICldEngineMsgListener listener) {
		notifier.registListener(listener);
	}

	public void removeEngineListener(ICldEngineMsgListener listener) {
		notifier.removeListener(listener);
	}

	/**
	 * 城市变化通知
	 * @param isConfirm true为首次确认当前城市，false为进入新城市
	 */
	public static void notifyCityChange(boolean isConfirm) {
		CldLog.i("INIT", "city change, confirm:" + isConfirm);
	}

	/**
	 * 设置建筑物颜色
	 */
	public void setBuildingColor(int colorTopRgn, int colorWallY, int colorWallZ) {
		// Requires an HPSysEnv in CldNvBaseEnv, which init normally places there.
		CldNvBaseEnv.getHpSysEnv().getMapView().setBuildingColor(colorTopRgn, colorWallY, colorWallZ);
	}

	/**
	 * 开关货车功能：货车限制随算路参数(truckSetting)交给引擎，引擎没有单独的开关
	 */
	public void openHYFunc(boolean isOpen) {
		CldLog.i("INIT", "openHYFunc:" + isOpen);
	}
}

/*
 * Runs the NV layer's start-up as a singleton model. It loads the native libraries when the class
 * is loaded, prepares environment paths and logging, and initializes the native app utilities. It
 * then registers the resource, online-service and engine models with a shared CldBaseModelManager
 * and initializes them in that order. Progress from the resource and engine models is rewritten
 * onto one scale and forwarded to the caller's listener, which is kept in progressListener. unInit
 * tears the models down in reverse and stops locating, and the data loads pass straight through to
 * the manager.
 */
package com.belbetra.nv.frame;

import android.text.TextUtils;

import com.belbetra.apputils.jni.CldAppUtilJni;
import com.belbetra.device.CldPhoneStorage;
import com.belbetra.file.CldFile;
import com.belbetra.location.CldLocationManager;
import com.belbetra.log.CldLog;
import com.belbetra.nv.config.CldTestConfig;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.ols.env.config.CldKConfigAPI;
import com.belbetra.utils.CldPackage;

import java.util.List;

/**
 * 初始化管理类，管理NV层的模块初始化，包括IDL，Engine等
 */
public class CldNvBaseManager extends CldBaseModel {
	
	static {//载入so库
		// A load failure is printed and swallowed: the class still initializes, but libraries
		// after the failing one are not loaded.
		try {
			//BaseNative jni
			System.loadLibrary("navione");
			System.loadLibrary("hmi_opengl_android");
			System.loadLibrary("cldbase");
			System.loadLibrary("hmi_package_android");
			System.loadLibrary("hmi_facade_android");
			//oltClan jni
			System.loadLibrary("kclan_jni");
			System.loadLibrary("navicm_misc_v1.0");
		} catch (Throwable e) {
			e.printStackTrace();
		}
	};

	private static CldNvBaseManager instance = null;
	/**
	 * This is static and is created together with instance in getInstance, so getInstance must run
	 * before any method that uses it.
	 */
	private static CldBaseModelManager modelManager = null;
	private ICldProgressListener progressListener = null;
	
	private boolean callMeSdk = false;
	private AppProperty appProperty;

	public static CldNvBaseManager getInstance() {
		if (instance == null) {
			instance = new CldNvBaseManager();
			modelManager = new CldBaseModelManager();
		}
		return instance;
	}

	/**
	 * NV层的总初始化
	 * 
	 * @param initParam
	 * @param listener
	 * @return
	 */
	public int initBase(final CldNvBaseInitParam initParam, ICldProgressListener listener) {

		int ret;
		progressListener = listener;
		if (progressListener != null) {
			progressListener.onStart();
		}

		if (TextUtils.isEmpty(initParam.naviOnePath)) {
			initParam.naviOnePath = getDefaultNaviOnePath();
		}

		// Properties set earlier through setAppProperty override the app id, name, type and
		// business id passed in initParam.
		if(appProperty != null){
			initParam.appId = appProperty.appId;
			initParam.appName = appProperty.appName;
			initParam.appType = appProperty.appType;
			initParam.businessId = appProperty.busssinessId;
		}

		// Only appType 366 turns on the flag read by isCallMeSDK; any other type clears it, so
		// each initBase call sets it afresh.
		if (initParam.appType == 366) {
			callMeSdk = true;
		} else {
			callMeSdk = false;
		}

		// NV层环境变量设置
		CldNvBaseEnv.setAppContext(initParam.context.getApplicationContext());
		CldNvBaseEnv.saveNaviOnePath(initParam.naviOnePath);

		CldLog.setLogFileName(CldNvBaseEnv.getAppLogFilePath() + "/cldlog.txt");
		// With logging on, Kintr.log in the app path is created if it is absent. It is recreated
		// once it grows past 20 MB (20 * 1024 * 1024 = 20971520 bytes).
		if (CldTestConfig.isLogEnabled()) {
			CldLog.setLogCat(true);
			CldLog.setLogFile(true);
			String kintrFile = CldNvBaseEnv.getAppPath() + "/Kintr.log";
			if (CldFile.isExist(kintrFile)) {
				long filesize = CldFile.getSize(kintrFile);
				if (filesize > 20 * 1024 * 1024) {
					CldFile.create(kintrFile, true);
				}
			} else {
				CldFile.create(kintrFile, false);
			}
		} else {
			CldLog.setLogCat(false);
			CldLog.setLogFile(false);
		}

		// hom初始化
		ret = CldAppUtilJni.init(CldNvBaseEnv.getAppPath(), initParam.key, CldPackage.getSafeCodeMD5());
		
		// A failure is reported to the listener, but initialization still continues. This code is
		// the value initBase returns, or else a model's failure code.
		if(ret != 0)
		{
			CldLog.e("CldAppUtilJni.init ret = " + ret);
			if(listener != null)
			{
				listener.onFailure(ret, "apputil jni init fail");
			}
		}
		
		// 载入资源图片功能
		CldNvResource nvResource = new CldNvResource(new CldResProgressListener());
		// Registration order is init order: resources first, then online services, then the
		// engine; unInit runs in reverse.
		registModel(nvResource);

		// 在线服务模块初始化
		CldOlsModel olmode = new CldOlsModel();
		// When the manager initializes the OLS model, this callback hands it the whole initParam.
		olmode.mInterface = new ICldModelInterface() {

			@Override
			public Object getInitParams() {
				return initParam;
			}
		};
		registModel(olmode);

		// 引擎、引擎数据、激活初始化
		final CldEngine engine = CldEngine.getInstance();
		// The engine's init parameter is a new CldProgressListener, so engine progress reaches the
		// caller shifted behind the resource steps.
		engine.mInterface = new ICldModelInterface() {

			@Override
			public Object getInitParams() {
				return new CldProgressListener();
			}
		};
		engine.engineParam = initParam.engineParam;
		registModel(engine);

		// 执行初始化
		int modelRet = initModels();
		if (modelRet != 0 && listener != null) {
			listener.onFailure(modelRet, "model init fail");
		}
		// An AppUtil failure code takes precedence; a model failure code is returned only when
		// that step succeeded.
		if (ret == 0) {
			ret = modelRet;
		}
		// This is set here as well as in init, so a direct initBase call also marks the manager
		// initialized.
		mInited = true;
		String locUrl = CldKConfigAPI.getInstance().getSvrDomain(24)+"loc";
		CldLog.d("locUlr:", locUrl);
		// The location URL is set only when engine flag bit 4 is clear, the bit that CldOlsModel
		// treats as SDK mode.
		if ((CldEngine.getInstance().initFlags&4)==0) {			
			CldLocationManager.getInstance().setInnerLocUrl(locUrl);			
		}
		// Locating starts whether or not any step above failed.
		CldLocator.startLocating(CldNvBaseEnv.getAppContext());
		return ret;
	}

	@Override
	public int init(Object param) {
		int ret = 0;
		CldLog.i("INIT", "CldNvBaseManager init:bInit="+mInited);
		// Calls after the first return 0 and do nothing more, because initBase has already set
		// mInited.
		if(!mInited)
		{
			// param must be a CldNvBaseInitParam, or the cast throws.
			CldNvBaseInitParam initParam = (CldNvBaseInitParam) param;
			ret = this.initBase(initParam, initParam.progressListener);
			mInited = true;
		}
		return ret;
	}

	@Override
	public int unInit() {
		int ret = 0;
		if(mInited)
		{
			// The flag is cleared before teardown, so a failing model unInit still leaves the
			// manager marked uninitialized, and a later unInit returns 0 without retrying.
			mInited = false;
			ret = modelManager.unInit();
			CldLocator.stopLocating();
		}
		return ret;
	}

	@Override
	public Object getParams() {
		return null;
	}

	@Override
	public int setParams(Object params) {
		return 0;
	}

	@Override
	public int loadData() {
		return modelManager.loadData();
	}

	@Override
	public int loadDefaultData() {
		return modelManager.loadDefaultData();
	}

	private void registModel(CldBaseModel model) {
		modelManager.regist(model);
	}

	private int initModels() {
		return modelManager.init();
	}

	/**
	 * With storage cards [A, B], the path comes from CldNvBaseEnv.getNaviOnePath(A); with no
	 * cards, /mnt/sdcard is used.
	 */
	private String getDefaultNaviOnePath() {
		String path = "/mnt/sdcard";
		CldPhoneStorage storage = CldPhoneStorage.getInstance();
		List<String> cards = storage.getStorageCardPaths();
		if (cards.size() > 0) {
			path = CldNvBaseEnv.getNaviOnePath(cards.get(0));
		}
		return path;
	}
	
	public void setAppProperty(AppProperty mAppProperty) {
		this.appProperty = mAppProperty;
	}
	
	public AppProperty getAppProperty() {
		return appProperty;
	}

	public boolean isCallMeSDK(){
		return callMeSdk;
	}
	
	/**
	 * Resource progress is mapped onto a fixed total of 5, so a report of (1, 2) reaches the
	 * caller as (1, 5). onSuccess is only logged, which leaves overall success to the engine
	 * listener.
	 */
	private class CldResProgressListener implements ICldProgressListener {

		// 加载资源开始
		@Override
		public void onStart() {
			CldLog.i("res init start!");
		}

		// 更新进度：此处的当前进度是针对资源部分，总进度固定为5
		@Override
		public void updateProgress(final int current, final int total) {
			if (null != progressListener) {
				progressListener.updateProgress(current, 5);
			}
		}

		// 加载资源完成
		@Override
		public void onSuccess() {
			CldLog.i("res init success!");
		}

		// 加载资源失败
		@Override
		public void onFailure(int errorCode, String msg) {
			if (null != progressListener) {
				progressListener.onFailure(errorCode, msg);
			}
		}

		// 加载资源停止
		@Override
		public void onCancel() {
			if (null != progressListener) {
				progressListener.onCancel();
			}
		}

        @Override
        public void onLoadUnZipDataStart() {

        }

        @Override
        public void onLoadUnZipDataProgress(int current, int total) {

        }

        @Override
        public void onLoadUnZipDataEnd() {

        }
    }

	private class CldProgressListener implements ICldProgressListener {

		// 加载引擎开始
		@Override
		public void onStart() {
			CldLog.i("engine init start!");
		}

		// 更新进度：引擎部分的进度排在资源部分之后，当前进度和总进度各加2
		@Override
		public void updateProgress(final int current, final int total) {
			// An engine report of (1, 3) reaches the caller as (3, 5).
			if (null != progressListener) {
				progressListener.updateProgress(current + 2, total + 2);
			}
		}

		// 加载引擎完成
		@Override
		public void onSuccess() {
			// Only this listener forwards onSuccess, so the caller hears of success when the
			// engine finishes.
			CldLog.i("engine init success!");
			if (null != progressListener) {
				progressListener.onSuccess();
			}
		}

		// 加载引擎失败
		@Override
		public void onFailure(int errorCode, String msg) {
			if (null != progressListener) {
				progressListener.onFailure(errorCode, msg);
			}
		}

		// 加载引擎停止
		@Override
		public void onCancel() {
			if (null != progressListener) {
				progressListener.onCancel();
			}
		}

        @Override
        public void onLoadUnZipDataStart() {

        }

        @Override
        public void onLoadUnZipDataProgress(int current, int total) {

        }

        @Override
        public void onLoadUnZipDataEnd() {

        }
    }
}

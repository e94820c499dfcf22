/*
 * Initializes the online-service base environment from the NV start-up parameters, once per
 * instance. It rejects a non-positive app id, app type or business id with -1. Otherwise it copies
 * those fields, the test mode, the app path and the key into a CldOlsBaseParam and passes it to
 * CldOlsBase.
 */
package com.belbetra.nv.frame;

import com.belbetra.nv.config.CldTestConfig;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.online.CldOnlineListener;
import com.belbetra.ols.env.base.CldOlsEnv;
import com.belbetra.ols.env.base.bean.CldOlsBaseParam;
import com.belbetra.ols.init.CldOlsBase;

public class CldOlsModel extends CldBaseModel {
	@Override
	public int init(Object param) {
		int ret = 0;
		if(!mInited)
		{
			// param must be a CldNvBaseInitParam; CldNvBaseManager supplies its own initParam
			// through mInterface.
			CldNvBaseInitParam nvParam = (CldNvBaseInitParam) param;
			// With appId 0 the check fails and mInited stays false, so a later init tries again.
			// The -1 also stops the model manager before the engine model is initialized.
			if(!isParamValid(nvParam.appId, nvParam.appType, nvParam.businessId))
			{
				ret = -1;
				mInited = false;
				return ret;
			}
			CldOlsBaseParam initParam = new CldOlsBaseParam();
			initParam.isTestVersion = CldTestConfig.isTestVersion();
			initParam.appPath = CldNvBaseEnv.getAppPath();
			initParam.bussinessid = nvParam.businessId;
			initParam.appid = nvParam.appId;
			initParam.apptype = nvParam.appType;
			initParam.appname = nvParam.appName;
			initParam.cid = nvParam.cid;
			// 引擎标志位4表示以SDK方式初始化
			initParam.isSDKVerion = ((CldEngine.getInstance().initFlags & 0x4) == 0x4);

			CldOnlineListener initListener = new CldOnlineListener();
			initListener.setInitListener(nvParam.onlineListener);
			initParam.listener = initListener;
			initParam.key = nvParam.key;
			// Lets the online layer ask whether CldLocator.isGpsFixed currently reports true.
			initParam.extListener = new CldOlsEnv.ICldOlsBaseExtListener() {

				@Override
				public boolean isGpsValid() {
					return CldLocator.isGpsFixed();
				}
			};
			initParam.isAkeyCallAccountSame = true;
			CldOlsBase.getInstance().initBaseEnv(initParam);
		}
		mInited = true;
		return ret;
	}

	private boolean isParamValid(int appid, int apptype, int bussinessid) {
		return appid > 0 && apptype > 0 && bussinessid > 0;
	}
	
	@Override
	public int unInit() {
		return 0;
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
		return 0;
	}

	@Override
	public int loadDefaultData() {
		return 0;
	}
}

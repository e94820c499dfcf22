/*
 * Eager singleton that stores the last given parameter and at once reports result 0 to its
 * listener on the calling thread; a null parameter is stored without any callback.
 */
package com.belbetra.ols.init;

import com.belbetra.ols.env.base.bean.CldOlsBaseParam;

/**
 * 云端服务初始化：保存环境参数并通知初始化结果
 */
public class CldOlsBase {
	private static final CldOlsBase instance = new CldOlsBase();
	/** 当前环境 */
	private CldOlsBaseParam baseParam;

	public static CldOlsBase getInstance() {
		return instance;
	}

	public void initBaseEnv(CldOlsBaseParam param) {
		baseParam = param;
		if (null != param && null != param.listener) {
			param.listener.onInitResult(0);
		}
	}
}

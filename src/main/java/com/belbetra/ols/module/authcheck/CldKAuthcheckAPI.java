/*
 * Each authCheck call runs one authorization request on a CldTask worker. The key and a code from
 * CldPackage are posted, then errcode is read from the JSON answer, and akeytype as well on
 * success. The code is delivered on the main thread to the listener that was set before the call.
 */
package com.belbetra.ols.module.authcheck;

import android.os.Handler;
import android.os.Looper;

import com.belbetra.log.CldLog;
import com.belbetra.ols.tools.base.CldOlsHttp;
import com.belbetra.utils.CldPackage;
import com.belbetra.utils.CldTask;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线鉴权：把key和安全码发给鉴权服务，结果在主线程回调，0为通过
 */
public class CldKAuthcheckAPI {
	/** 鉴权服务路径 */
	private static final String AUTH_PATH = "console/api/authcheck_mobile.php";
	/** 网络或应答错误 */
	private static final int ERR_NET = -1;

	private static final CldKAuthcheckAPI instance = new CldKAuthcheckAPI();
	private volatile ICldKAuthcheckListener listener;
	/** key类型，通过鉴权后由应答给出 */
	private volatile int akeyType;

	/** 鉴权结果回调 */
	public interface ICldKAuthcheckListener {
		void onAuthCheckResult(int code);
	}

	public static CldKAuthcheckAPI getInstance() {
		return instance;
	}

	public void setCldKAuthcheckListener(ICldKAuthcheckListener listener) {
		this.listener = listener;
	}

	public int getAkeyType() {
		return akeyType;
	}

	public void authCheck(final String key) {
		// Captured now, so setting another listener later does not redirect a check already
		// started.
		final ICldKAuthcheckListener resultListener = listener;
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				// Defaults: any failure before errcode is read reports -1 and resets the key type
				// to 0.
				int code = ERR_NET;
				int type = 0;
				try {
					Map<String, String> params = new HashMap<String, String>();
					params.put("key", key);
					params.put("safe_code", CldPackage.getSafeCode());
					JSONObject answer = new JSONObject(CldOlsHttp.post(AUTH_PATH, params));
					code = answer.optInt("errcode", ERR_NET);
					if (code == 0) {
						type = answer.optInt("akeytype", 0);
					}
				} catch (Exception e) {
					CldLog.e("authcheck error: " + e.getMessage());
				}
				// Written on every check and before the result is posted, so getAkeyType called
				// inside the callback returns this check's type.
				akeyType = type;
				final int result = code;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (null != resultListener) {
							resultListener.onAuthCheckResult(result);
						}
					}
				});
			}
		});
	}
}

/*
 * Keeps one process-wide auth status and sends an auth code to CldKAuthcheckAPI, turning its
 * numeric result into that status and a callback to the caller. Each request sets a new
 * CldNetAuthCheckListener on the shared check API before calling authCheck, so the caller of the
 * latest request gets the result. The status starts true. A non-zero result code or
 * setAuthStatus(false) makes it false, and only then does the Context overload of authenticate
 * send a new check.
 */
package com.belbetra.navisdk;

import android.content.Context;
import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.navisdk.utils.CldNaviSdkUtils;
import com.belbetra.ols.env.config.CldDalKConfig;
import com.belbetra.ols.module.authcheck.CldKAuthcheckAPI;
import com.belbetra.utils.CldPackage;

/**
 * 描述：鉴权管理器，用以请求鉴权服务进行鉴权认证
 */
public class CldNaviAuthManager {

	public static CldNaviAuthManager authManager; //鉴权管理器单例实例
	/**
	 * Starts true, so the Context overload of authenticate does nothing until a check fails or
	 * setAuthStatus(false) is called.
	 */
	private boolean authStatus = true;//鉴权成功标识
	public final static String limitTime = "";//到期时间
	/**
	 * Stored by the first authenticate overload so that a later retry can reuse it.
	 */
	private String authCode = "";
	/**
	 * 描述：鉴权请求回调接口
	 */
	public interface CldAuthManagerListener {
		/**
		 * 鉴权认证结果
		 * @param errCode           错误码
		 * @param errMsg            请求鉴权结果
		 */
		void onAuthResult(int errCode,String errMsg);
	}
	/**
	 * 获取鉴权管理实例对象
	 * @return CldNaviAuthManager
	 */
	public static CldNaviAuthManager getInstance() {
		if (authManager == null) {
			authManager = new CldNaviAuthManager();
		}
		return authManager;
	}

	/**
	 * 鉴权请求方法
	 * @param authManagerListener 鉴权回调接口
	 * @param authValue 鉴权码
	 */
	public void authenticate(CldAuthManagerListener authManagerListener,String authValue){
		this.authCode = authValue;
		CldLog.d("Avoid Address = " + CldDalKConfig.getNaviSvrAC()+ "console/api/authcheck_mobile.php?key=" + "***" + "&safe_code=" + CldPackage.getSafeCode());
		// The listener must be set before authCheck so the result goes to this caller's callback.
		CldKAuthcheckAPI.getInstance().setCldKAuthcheckListener(new CldNetAuthCheckListener(authManagerListener));
		CldKAuthcheckAPI.getInstance().authCheck(authValue);
	}
	/**
	 * 鉴权请求方法，仅在当前鉴权状态为失败时重新请求
	 * @param authManagerListener 鉴权回调接口
	 */
	public void authenticate(CldAuthManagerListener authManagerListener,Context mContext){
		// While the status is true this call sends nothing and never calls the listener.
		if (!authStatus) {
			// 尚无鉴权码时从上下文读取
			if (TextUtils.isEmpty(authCode)) {
				authCode = CldNaviSdkUtils.getAuthValue(mContext);
			}
			CldLog.d("Avoid Address = " + CldDalKConfig.getNaviSvrAC()+ "console/api/authcheck_mobile.php?key=" + "***" + "&safe_code=" + CldPackage.getSafeCode());
			CldKAuthcheckAPI.getInstance().setCldKAuthcheckListener(new CldNetAuthCheckListener(authManagerListener));
			CldKAuthcheckAPI.getInstance().authCheck(authCode);
		}
	}
	/**
	 * 获取鉴权状态
	 * @return 是否鉴权成功
	 */
	public boolean isAuthStatus() {
		return authStatus;
	}

	/**
	 * 设置鉴权结果
	 * @param authStatus true１鉴权成功，false，鉴权失败
	 */
	public void setAuthStatus(boolean authStatus) {
		this.authStatus = authStatus;
	}

	/**
	 * 描述：内部鉴权回调监听器，真正请求鉴权结果的回调在此回调里实现
	 */
	private class CldNetAuthCheckListener implements CldKAuthcheckAPI.ICldKAuthcheckListener{
		private CldAuthManagerListener authManagerListener;
		public CldNetAuthCheckListener(CldAuthManagerListener authManagerListener){
			this.authManagerListener = authManagerListener;
		}
		@Override
		public void onAuthCheckResult(int statusCode) {
			// Zero means success. Any other code, for example 3, sets the status to false and is
			// passed to the caller unchanged as errCode.
			if (statusCode == 0) {
				// 鉴权成功后的标识
				setAuthStatus(true);
				if (authManagerListener != null) {
					authManagerListener.onAuthResult(statusCode, "鉴权成功");
				}
			} else {
				setAuthStatus(false);
				if (authManagerListener != null) {
					authManagerListener.onAuthResult(statusCode, "鉴权失败");
				}
			}
		}
		
	}
}

/*
 * Holds the host app's authorization state. The nested check listener maps a result of 0 to
 * authorized with the message 鉴权成功 and any other code to unauthorized with 鉴权失败. It then forwards
 * the code and message to the stored CldAuthManagerListener.
 */
package com.belbetra.mapapi;

import com.belbetra.ols.module.authcheck.CldKAuthcheckAPI;

/**
 * <strong>功能描述 ：</strong><br>
 * 授权管理器，可验证宿主APP是否经过授权
 * <p>
 * <strong>使用方法：</strong><br>
 * 通过此类可以调用授权检查，获得授权结果
 * <p>
 */
public class CldAuthManager {	
	private CldAuthManagerListener listener;
	private boolean authorized;
		
	/**
	 * 校验结果回调接口
	 */
	public interface CldAuthManagerListener {
		/**
		 * 校验结果回调接口
		 * 
		 * @param iError
		 *            错误信息
		 */
		void onAuthResult(int iError, String strMsg);
	}

	/**
	 * 导航校验监听，用来监听鉴权是否成功
	 */
	private class CldNetAuthCheckListener implements CldKAuthcheckAPI.ICldKAuthcheckListener {

		@Override
		public void onAuthCheckResult(int iError) {
			if (iError == 0) {
				setAuthorized(true);
				listener.onAuthResult(iError, "鉴权成功");
			} else {
				setAuthorized(false);
				listener.onAuthResult(iError, "鉴权失败");
			}
		}
	}

	public void setAuthorized(boolean b) {
		this.authorized = b;
	}
}

package com.belbetra.ols.env.base;

/**
 * 云端服务环境：初始化时外部提供的回调
 */
public class CldOlsEnv {

	/** 外部扩展信息 */
	public interface ICldOlsBaseExtListener {
		/** GPS是否已定位 */
		boolean isGpsValid();
	}

	/** 云端环境初始化结果回调 */
	public interface ICldOlsInitListener {
		/** @param errCode 0为成功 */
		void onInitResult(int errCode);
	}
}

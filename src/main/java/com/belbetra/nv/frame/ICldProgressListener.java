/*
 * Init progress callback; CldEngine.init drives onStart, updateProgress and onSuccess, and the
 * rest cover the failure, cancel and unzip phases.
 */
package com.belbetra.nv.frame;

/**
 * 初始化进度回调
 */
public interface ICldProgressListener {
	void onStart();

	/**
	 * @param cur 当前进度
	 * @param total 总进度
	 */
	void updateProgress(int cur, int total);

	void onSuccess();

	void onFailure(int errCode, String errMsg);

	void onCancel();

	void onLoadUnZipDataStart();

	void onLoadUnZipDataProgress(int cur, int total);

	void onLoadUnZipDataEnd();
}

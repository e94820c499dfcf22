/*
 * Keeps an ordered list of CldBaseModel instances and drives each lifecycle step across all of
 * them. init and the two data loads walk the list in registration order, while unInit walks it
 * backwards. Each pass stops at the first model that returns nonzero and hands that code back,
 * leaving later models untouched. init and unInit time each model and log a warning when one takes
 * more than 200 ms.
 */
package com.belbetra.nv.frame;

import com.belbetra.log.CldLog;

import java.util.ArrayList;

/**
 * 模块管理类
 */
public class CldBaseModelManager {

	private ArrayList<CldBaseModel> models = new ArrayList<CldBaseModel>();

	/**
	 * Duplicates are not filtered, so a model registered twice is called twice in every pass; null
	 * is ignored.
	 */
	public void regist(CldBaseModel model) {
		if(model != null) {
			models.add(model);
		}
	}

	public void unRegist(CldBaseModel model) {
		if(model != null) {
			models.remove(model);
		}
	}

	public int init() {
		int ret;
		for (CldBaseModel model : models) {
			Object initParams = null;
			// A model with no mInterface gets null as its init parameter.
			if (model.mInterface != null) {
				initParams = model.mInterface.getInitParams();
			}
			long elapseMs = System.currentTimeMillis();
			ret = model.init(initParams);
			elapseMs = System.currentTimeMillis() - elapseMs;
			if(elapseMs > 200) {
				CldLog.w("init time too much! model name: " + model.getModelName() + ", elapse: " + elapseMs);
			}
			else {
				CldLog.d("init model name: " + model.getModelName() + ", elapse: " + elapseMs);
			}
			if (ret != 0) {
				CldLog.e("init error! model name: " + model.getModelName() + ", ret: " + ret);
				return ret;
			}
		}
		return 0;
	}

	public int unInit() {
		int ret;
		
		// Reverse order undoes the last registered model first: models A, B, C are uninitialized
		// as C, B, A.
		for(int i = (models.size() - 1); i >= 0; i--) {
			CldBaseModel model = models.get(i);
			long elapseMs = System.currentTimeMillis();
			ret = model.unInit();
			elapseMs = System.currentTimeMillis() - elapseMs;
			if(elapseMs > 200) {
				CldLog.w("unInit time too much! model name: " + model.getModelName() + ", elapse: " + elapseMs);
			}
			else {
				CldLog.d("unInit model name: " + model.getModelName() + ", elapse: " + elapseMs);
			}
			if (ret != 0) {
				CldLog.e("uninit error! model name: " + model.getModelName() + ", ret: " + ret);
				return ret;
			}
		}
		// The list is emptied only when every model uninitialized cleanly; after an early return
		// the models stay registered.
		models.clear();
		
		return 0;
	}

	public int loadData() {
		int ret;
		for (CldBaseModel model : models) {
			ret = model.loadData();
			if (ret != 0) {
				CldLog.e("load data error! model name: " + model.getModelName() + ", ret: " + ret);
				return ret;
			}
		}
		return 0;

	}

	public int loadDefaultData() {
		int ret;
		for (CldBaseModel model : models) {
			ret = model.loadDefaultData();
			if (ret != 0) {
				CldLog.e("load default data error! model name: " + model.getModelName() + ", ret: " + ret);
				return ret;
			}
		}
		return 0;
	}

}

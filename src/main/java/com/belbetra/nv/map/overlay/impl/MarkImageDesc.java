/*
 * Wraps one untyped image object. Hit sizes come from BitmapDrawable or View data, and any other
 * type falls back to a default box.
 */
package com.belbetra.nv.map.overlay.impl;

/**
 * 标注图片描述：引擎图片id(Integer)、BitmapDrawable或自定义布局View之一
 */
public class MarkImageDesc {

	private Object imageData;

	public MarkImageDesc() {
	}

	public MarkImageDesc(Object imageData) {
		this.imageData = imageData;
	}

	public Object getImageData() {
		return imageData;
	}

	public void setImageData(Object imageData) {
		this.imageData = imageData;
	}
}

package com.belbetra.mapapi.map;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;

import com.belbetra.mapapi.model.LatLng;
import com.belbetra.nv.map.overlay.impl.MarkImageDesc;

/**
 * Builder for marker parameters; each setter returns this so calls can be chained.
 */
public class MarkerOptions extends OverlayOptions {

	private Drawable icon;
	/**
	 * Defaults to fully opaque.
	 */
	protected float alpha = 1;
	/** 旋转角度 */
	protected int rotate;

	/** x偏移量 */
	protected int xOffset;
	/** y偏移量 */
	protected int yOffset;

	protected boolean positive = false;

	protected float positiveX;

	protected float positiveY;

	private int alignType = 32;

	/**
	 * 设置Marker的透明度，取值不在(0,1]内时使用1
	 * 
	 * @param alpha
	 * @return this
	 */
	public MarkerOptions alpha(float alpha) {
		// Values outside (0, 1] fall back to 1. This includes 0, negatives and NaN, since every
		// comparison with NaN is false.
		if (alpha > 0 && alpha <= 1) {
			this.alpha = alpha;
		} else {
			this.alpha = 1;
		}
		return this;
	}

	/**
	 * 获取Marker的透明度
	 * 
	 * @return
	 */
	public float getAlpha() {
		return alpha;
	}

	/**
	 * 设置Marker的角度参数
	 * 
	 * @param rotate
	 *            the rotate to set
	 * @return this
	 */
	public MarkerOptions rotate(int rotate) {
		this.rotate = rotate;
		return this;
	}

	/**
	 * 获取Marker的角度参数
	 * 
	 * @return 旋转角度
	 */
	public int getRotate() {
		return rotate;
	}

	/**
	 * 设置Marker的图标参数
	 * 
	 * @param icon
	 *            the icon to set
	 * @return this
	 */
	public MarkerOptions icon(Drawable icon) {
		if (icon != null) {
			// Only a BitmapDrawable is accepted; other drawables throw ClassCastException. A null
			// icon leaves the current image data unchanged.
			imageDesc.setImageData((BitmapDrawable) icon);
		}
		return this;
	}

	/**
	 * 获取Marker的图标参数
	 * 
	 * @return icon
	 */
	public Drawable getIcon() {
		return imageDesc.getImageData() instanceof Drawable ? (Drawable) imageDesc.getImageData() : null;
	}

	/**
	 * 设置Marker的资源图标id参数
	 * 
	 * @param imageNdzResouceId
	 * @return this
	 */
	public MarkerOptions imageNdzResouceId(int imageNdzResouceId) {
		// icon, layout and this setter share one image desc, so whichever is called last wins.
		imageDesc.setImageData(new Integer(imageNdzResouceId));
		return this;
	}

	/**
	 * 获取Marker的图标id
	 * 
	 * @return imageNdzResouceId
	 */
	public int getImageNdzResourceId() {
		return imageDesc.getImageData() instanceof Integer ? (Integer) imageDesc.getImageData() : 0;
	}

	private int imageNdzResourceId;

	/**
	 * 设置Marker的自定义布局样式参数
	 * 
	 * @param layout
	 *            the layout to set
	 * @return this
	 */
	public MarkerOptions layout(View layout) {
		if (layout != null) {
			// A null layout leaves the current image data unchanged.
			imageDesc.setImageData(layout);
		}
		return this;
	}

	/**
	 * 获得Marker的自定义布局样式
	 * 
	 * @return layout
	 */
	public View getLayout() {
		return imageDesc.getImageData() instanceof View ? (View) imageDesc.getImageData() : null;
	}

	/** 对应的Layout */
	private View layout;

	/**
	 * 设置Marker位置坐标参数
	 * 
	 * @param position
	 *            the position to set
	 * @return this
	 */
	public MarkerOptions position(LatLng position) {
		this.location = position;
		return this;
	}

	/**
	 * 获取具体类型描述
	 * 
	 * @return type
	 */
	public MarkImageDesc getImageDesc() {
		return imageDesc;
	}

	/**
	 * 设置Marker由于显示重叠而需要换的层级
	 * 
	 * @param index
	 * @return this
	 */
	@Override
	public MarkerOptions zIndex(int index) {
		this.zLevel = index;
		return this;
	}

	/**
	 * 设置Marker的x轴偏移量
	 * 
	 * @param x
	 * @return this
	 */
	public MarkerOptions xOffset(int x) {
		this.xOffset = x;
		return this;
	}

	/**
	 * 设置Marker的y轴偏移量
	 * 
	 * @param y
	 * @return this
	 */
	public MarkerOptions yOffset(int y) {
		this.yOffset = y;
		return this;
	}

	/**
	 * 获取Marker的x轴偏移量
	 * 
	 * @return x偏移量
	 */
	public int getXOffset() {
		return xOffset;
	}

	/**
	 * 获取Marker的y轴偏移量
	 * 
	 * @return y偏移量
	 */
	public int getYOffset() {
		return yOffset;
	}

	/**
	 * 设置Marker的扩展属性参数，可以用来携带自定义信息
	 * 
	 * @param extraInfo
	 *            the extraInfo to set
	 * @return this
	 */
	@Override
	public MarkerOptions extraInfo(Bundle extraInfo) {
		this.extras = extraInfo;
		return this;
	}

	/**
	 * 设置Marker是否定位
	 * 
	 * @param positive
	 * @return this
	 */
	public MarkerOptions positive(boolean positive) {
		this.positive = positive;
		return this;
	}

	/**
	 * 判断Marker是否定位
	 * 
	 * @return 是否定位
	 */
	public boolean isPositive() {
		return positive;
	}

	public MarkerOptions positiveX(float x) {
		positiveX = x;
		return this;
	}

	public float getPositiveX() {
		return positiveX;
	}

	public MarkerOptions positiveY(float y) {
		positiveY = y;
		return this;
	}

	public float getPositiveY() {
		return positiveY;
	}

	public MarkerOptions alignType(int align) {
		this.alignType = align;
		return this;
	}

	public int getAlignType() {
		return alignType;
	}

	/**
	 * Created with each options object, so the image setters never meet a null desc.
	 */
	private MarkImageDesc imageDesc = new MarkImageDesc();
}

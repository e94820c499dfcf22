package com.belbetra.mapapi.map;

import android.os.Bundle;

import com.belbetra.mapapi.model.LatLng;

/**
 * 自定义文字绘制参数
 */
public class TextOptions extends OverlayOptions {

	/** 文字内容 */
	private String content;

	/** 文字颜色 */
	private int textColor;

	/** 文字背景色 */
	private int bgColor;

	/** 文字大小 */
	private int fontsize;

	/**
	 * The default alignment here differs from the one in the marker options.
	 */
	private int alignType = 3;

	private int rotationAngel;

	/** x轴偏移量 */
	protected int xOffset;
	/** y轴偏移量 */
	protected int yOffset;

	/**
	 * 设置文字所在的地理位置
	 *
	 * @param position
	 * @return this
	 */
	public TextOptions position(LatLng position) {
		this.location = position;
		return this;
	}

	/**
	 * 获取文字内容文字
	 *
	 * @return 文字内容
	 */
	public String getContent() {
		return content;
	}

	/**
	 * 设置文字内容
	 *
	 * @param content 文字内容
	 * @return this
	 */
	public TextOptions content(String content) {
		this.content = content;
		return this;
	}

	/**
	 * 获取文字颜色
	 *
	 * @return 文字颜色
	 */
	public int getTextColor() {
		return textColor;
	}

	/**
	 * 设置文字颜色，参考Color.值。 如白色0xFFFFFFFF 同Color.rgb()
	 *
	 * @param color 文字颜色
	 * @return this
	 */
	public TextOptions textColor(int color) {
		// The value is an ARGB int. The default 0 is a fully transparent color, so set it
		// explicitly.
		this.textColor = color;
		return this;
	}

	/**
	 * 获取文字背景的颜色
	 *
	 * @return 文字背景颜色
	 */
	public int getBgColor() {
		return bgColor;
	}

	/**
	 * 设置文字背景的颜色
	 *
	 * @param color
	 * @return this
	 */
	public TextOptions bgColor(int color) {
		// Also defaults to 0, which is a fully transparent color.
		this.bgColor = color;
		return this;
	}

	/**
	 * 获取文字的大小
	 *
	 * @return 文字的大小
	 */
	public int getFontsize() {
		return fontsize;
	}

	/**
	 * 设置文字的大小
	 *
	 * @return this
	 */
	public TextOptions fontsize(int size) {
		// No range check is made, and the default size is 0.
		this.fontsize = size;
		return this;
	}

	public int getAlignType() {
		return alignType;
	}

	/**
	 * Stored as given, with no check against any set of alignment values.
	 */
	public TextOptions alignType(int align) {
		this.alignType = align;
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TextOptions zIndex(int index) {
		this.zLevel = index;
		return this;
	}

	/**
	 * 设置Text的x轴偏移量
	 *
	 * @param x
	 * @return this
	 */
	public TextOptions xOffset(int x) {
		this.xOffset = x;
		return this;
	}

	/**
	 * 设置Text的y轴偏移量
	 *
	 * @param y
	 * @return this
	 */
	public TextOptions yOffset(int y) {
		this.yOffset = y;
		return this;
	}

	/**
	 * 获取Text的x轴偏移量
	 *
	 * @return x偏移量
	 */
	public int getXOffset() {
		return xOffset;
	}

	/**
	 * 获取Text的y轴偏移量
	 *
	 * @return y偏移量
	 */
	public int getYOffset() {
		return yOffset;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public TextOptions extraInfo(Bundle extraInfo) {
		this.extras = extraInfo;
		return this;
	}

	public int getRotationAngel() {
		return rotationAngel;
	}

	/**
	 * Stored as an int, so only whole values can be given.
	 */
	public TextOptions rotationAngel(int rotationAngel) {
		this.rotationAngel = rotationAngel;
		return this;
	}
}

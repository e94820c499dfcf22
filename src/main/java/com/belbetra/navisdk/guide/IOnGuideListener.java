package com.belbetra.navisdk.guide;

/**
 * 导航界面的诱导回调（由宿主按需实现）
 */
public interface IOnGuideListener {
}

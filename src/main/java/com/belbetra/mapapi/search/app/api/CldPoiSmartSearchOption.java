package com.belbetra.mapapi.search.app.api;

import com.belbetra.mapapi.search.poi.PoiBoundSearchOption;

/**
 * 智能检索参数：在矩形中心所在的城市内检索
 */
public class CldPoiSmartSearchOption extends PoiBoundSearchOption {
}

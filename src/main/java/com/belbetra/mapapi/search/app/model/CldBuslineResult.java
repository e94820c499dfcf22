package com.belbetra.mapapi.search.app.model;

import com.belbetra.mapapi.search.busline.AbsBuslineResult;

/**
 * 公交线路检索结果
 */
public class CldBuslineResult extends AbsBuslineResult {
}

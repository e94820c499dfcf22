/*
 * Base result holding bus lines, starting as an empty list.
 */
package com.belbetra.mapapi.search.busline;

import java.util.ArrayList;
import java.util.List;

/**
 * 公交线路检索结果基类
 */
public abstract class AbsBuslineResult {
    public List<Busline> buslines = new ArrayList<Busline>();
}

package com.belbetra.mapapi.search;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.locationex.LocationTestBase;
import com.belbetra.ols.env.config.CldDalKConfig;

import org.junit.Before;

/** The replacement server with the SDK's server setting pointing at it, and the base library started as the SDK's init does. */
public abstract class SearchTestBase extends LocationTestBase {

    @Before
    public void pointAtServer() {
        CldBaseParam param = new CldBaseParam();
        param.ctx = app;
        CldBase.init(param);
        CldDalKConfig.setSvrDomain(server.getAddress());
    }
}

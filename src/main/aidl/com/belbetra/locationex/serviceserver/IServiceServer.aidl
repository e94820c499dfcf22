package com.belbetra.locationex.serviceserver;

import com.belbetra.locationex.serviceserver.ICallBack;

interface IServiceServer {
    void requestUpdates(long minTime, ICallBack cb);
    void removeUpdates(ICallBack cb);
    void useGps(boolean useGps);
    void upZip(boolean upZip);
}

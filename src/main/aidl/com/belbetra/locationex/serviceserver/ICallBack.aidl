package com.belbetra.locationex.serviceserver;

interface ICallBack {
    void onLocationChanged(String json);
}

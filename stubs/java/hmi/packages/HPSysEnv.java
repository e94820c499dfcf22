package hmi.packages;

import hmi.mapctrls.HPMapView;

/** Stand-in for the native engine: the environment that hands out one instance of each engine API. */
public class HPSysEnv {
    /** Receives the engine's messages (e.g. 1025 emulator "need renew guide", 1034 POI search result count). */
    public interface MsgListener {
        void onMessage(int msgId, int p1, int p2);
    }

    /** Global engine variables. */
    public class HPGlobalVars {
        private final hmi.mapctrls.HPMapControl mapControl = new hmi.mapctrls.HPMapControl();

        public hmi.mapctrls.HPMapControl getMapControl() {
            return mapControl;
        }
    }

    private volatile MsgListener msgListener;
    private final HPLocAPI locAPI = new HPLocAPI(this);
    private final HPCommonAPI commonAPI = new HPCommonAPI();
    private final HPMapView mapView = new HPMapView();
    private final HPMathAPI mathAPI = new HPMathAPI();
    private final HPRoutePlanAPI routePlanAPI = new HPRoutePlanAPI(this);
    private final HPGuidanceAPI guidanceAPI = new HPGuidanceAPI(this);
    private final HPEmuAPI emuAPI = new HPEmuAPI(this);
    private final HPPOISearchAPI poiSearchAPI = new HPPOISearchAPI(this);
    private final HPOSEXAPI osexAPI = new HPOSEXAPI();
    private final HPGraphicAPI graphicAPI = new HPGraphicAPI();
    private final HPHistoryPositionAPI historyPositionAPI = new HPHistoryPositionAPI();
    private final HPGlobalVars globalVars = new HPGlobalVars();

    public HPSysEnv() {
        HPAppEnv.setSysEnv(this);
    }

    public void setMsgListener(MsgListener l) {
        msgListener = l;
    }

    /** Sends an engine message to the registered listener. */
    void sendMessage(int msgId, int p1, int p2) {
        MsgListener l = msgListener;
        if (l != null) {
            l.onMessage(msgId, p1, p2);
        }
    }

    public HPLocAPI getLocAPI() {
        return locAPI;
    }

    public HPCommonAPI getCommonAPI() {
        return commonAPI;
    }

    public HPMapView getMapView() {
        return mapView;
    }

    public HPMathAPI getMathAPI() {
        return mathAPI;
    }

    public HPRoutePlanAPI getRoutePlanAPI() {
        return routePlanAPI;
    }

    public HPGuidanceAPI getGuidanceAPI() {
        return guidanceAPI;
    }

    public HPEmuAPI getEmuAPI() {
        return emuAPI;
    }

    public HPPOISearchAPI getPOISearchAPI() {
        return poiSearchAPI;
    }

    public HPOSEXAPI getOSEXAPI() {
        return osexAPI;
    }

    public HPGraphicAPI getGraphicAPI() {
        return graphicAPI;
    }

    public HPHistoryPositionAPI getHistoryPositionAPI() {
        return historyPositionAPI;
    }

    public HPGlobalVars getGlobalVars() {
        return globalVars;
    }
}

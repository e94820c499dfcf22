/*
 * Drives engine start-up. init sets up the base layer, gives CldNvBaseManager a progress listener,
 * registers a connectivity receiver and a locator listener, and stores the caller's
 * NaviInitListener. The progress callbacks post messages to a Handler. On the success message the
 * engine is marked ready, map, voice, sensor and guidance listeners are wired, timing statistics
 * are recorded, and then either an online auth check runs or the current auth result is reported.
 * initListener is cleared once the auth result is delivered, so an init reports at most one auth
 * result. unInitEngine drops the singleton, so the next getInstance builds a new one.
 */
package com.belbetra.navisdk;

import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Debug;
import android.os.Handler;
import android.os.Message;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;
import com.belbetra.device.CldPhoneNet;
import com.belbetra.log.CldLog;
import com.belbetra.mapapi.listener.DefaultOverlayListener;
import com.belbetra.mapapi.listener.HotSpotOverlayListener;
import com.belbetra.mapapi.listener.OnLocationChangeListener;
import com.belbetra.mapapi.broadcase.CldNetChandgeReceiver;
import com.belbetra.mapapi.frame.CldMapSurround;
import com.belbetra.mapapi.frame.CldSdkCxt;
import com.belbetra.mapapi.kclan.CldKclanUtil;
import com.belbetra.mapapi.map.CldMap;
import com.belbetra.mapapi.misc.sensor.CldSensor;
import com.belbetra.mapapi.misc.statistics.CldNvStaticstics;
import com.belbetra.mapapi.model.LatLng;
import com.belbetra.mapapi.search.app.api.CldSearchOfflinePlugins;
import com.belbetra.mapapi.search.poi.PluginsManager;
import com.belbetra.mapapi.util.CldMapSdkUtils;
import com.belbetra.mapapi.util.CoordinateConverter;
import com.belbetra.navisdk.hy.HyPlugin;
import com.belbetra.navisdk.listener.CldGuideObserver;
import com.belbetra.navisdk.listener.CldMapUpdateListener;
import com.belbetra.navisdk.listener.CldVoiceListener;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.CldNvBaseInitParam;
import com.belbetra.nv.frame.CldNvBaseManager;
import com.belbetra.nv.frame.ICldProgressListener;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.guide.observer.GuideObserverManager;
import com.belbetra.nv.location.CldLocator;
import com.belbetra.nv.location.ILocatorListener;
import com.belbetra.nv.map.CldMapApi;
import com.belbetra.nv.map.CldMapController;
import com.belbetra.nv.map.overlay.impl.CldCustomMarkManager;
import com.belbetra.nv.map.overlay.impl.CldHotSpotManager;
import com.belbetra.nv.route.CldRoute;
import com.belbetra.nv.sound.CldVoiceApi;

import hmi.packages.HPDefine;

/**
 * 描述：引擎管理类
 *<p> 对引擎加载参数初始化，
 <br/>初始化成功以及初始化失败的监听回调处理。
 <br/>网络监听
 <br/>定位监听
 <br/>静默鉴权
 </p>
 */
public class CldNaviEngineManager {

    /**
     * Volatile so that the double-checked creation in getInstance hands other threads a fully
     * built instance. unInitEngine sets it back to null.
     */
    public volatile static CldNaviEngineManager engineManager = null;
    private Context appContext;
    /**
     * These message codes are handled by the Handler built in the constructor. msgReserved is
     * accepted but does nothing.
     */
    private final int msgInitStart = 1001;//初始化开始
    private final int msgInitSuccess = 1002;//初始化成功的标识
    private final int msgReserved = 1003;//初始化中间的状态
    private CldMap.NaviInitListener initListener;
    /**
     * Set by onFailure and reported as errCode when the auth result is returned without an online
     * check. It stays 0 if initialization never failed.
     */
    private int initErrCode = 0;
    private String apiKey;//鉴权码
    Handler handler;
    /**
     * Holds the time the singleton was created. initAfterBaseNavi overwrites it with the time
     * elapsed since then, so afterwards it holds a duration.
     */
    private static long startTime;
    /**
     * stepStartTime marks the end of the previous progress step. step1Cost counts from startTime,
     * and steps 2 to 4 each count from the end of the step before.
     */
    private static long stepStartTime;
    private static long step1Cost;
    private static long step2Cost;
    private static long step3Cost;
    private static long step4Cost;
    private boolean engineInitSuccess = false;//初始化成功标识
    /**
     * Both flags are set together, and only on the success message. A failure leaves them both
     * false.
     */
    private boolean engineInitFinish = false;//初始化结束的标识
    /**
     * Registered in init only when initValue succeeds, which is why unInitEngine tolerates a
     * receiver that was never registered.
     */
    private CldNetChandgeReceiver netChangeReceiver = new CldNetChandgeReceiver();
    /**
     * 鉴权回调监听
     */
    private CldNaviAuthManager.CldAuthManagerListener authListener = new CldNaviAuthManager.CldAuthManagerListener() {
        @Override
        public void onAuthResult(int errcode, String errmsg) {
            //鉴权结果，通知上层调用者
            if (initListener != null) {
                initListener.onAuthResult(errcode, errmsg);
                // Clearing the listener means the result of the online check reaches the caller
                // once. Any later check started with this same listener then reports to nobody.
                initListener = null;
            }
        }

    };

    public static CldNaviEngineManager getInstance() {
        if (engineManager == null) {
            synchronized (CldNaviEngineManager.class) {
                if (engineManager == null) {
                    // Recorded only when the instance is first created, so the timing covers
                    // everything from the first getInstance call to the success message.
                    startTime = System.currentTimeMillis();
                    engineManager = new CldNaviEngineManager();
                }
            }
        }
        return engineManager;
    }

    public CldNaviEngineManager() {

        // A Handler built without a Looper argument attaches to the Looper of the thread that
        // builds it. All init messages are handled on that thread, whatever thread the progress
        // listener is called on.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                switch (msg.what) {
                    case msgInitStart: // 开始初始化
                        if (initListener != null) {
                            initListener.initStart();
                        }
                        break;
                    case msgInitSuccess: // 初始化成功标识
                        // Any route still planned is cleared before the engine is reported ready.
                        if (CldRoute.isPlannedRoute()) {
                            CldRoute.clearRoute();
                        }
                        engineInitSuccess = true;
                        engineInitFinish = true;
                        if (initListener != null) {
                            initListener.initSuccess();
                        }
                        // These steps run after the caller's initSuccess, so the overlay, voice,
                        // sensor and guidance listeners are not yet set while that callback runs.
                        initAfterBaseNavi();
                        mainUiTaskInit();
                        // The online check runs only while the status is still true and a network
                        // is connected. Otherwise the current status is returned at once. For
                        // example, an earlier onFailure(5, ...) gives errCode 5 with the failure
                        // message.
                        if (CldNaviAuthManager.getInstance().isAuthStatus() && CldPhoneNet.isNetConnected()) {
                            //在线鉴权
                            CldNaviAuthManager.getInstance().authenticate(authListener, apiKey);
                        } else {
                            //直接返回当前鉴权结果
                            if (initListener != null) {
                                initListener.onAuthResult(initErrCode,
                                        CldNaviAuthManager.getInstance().isAuthStatus() ? "鉴权成功" : "鉴权失败");
                                initListener = null;
                            }
                        }
                        /******************log调试日志**********************************************/
                        CldLog.d("CldInitMapView", "memoryInfo,"
                                + "getNativeHeapSize:" + Debug.getNativeHeapSize() + ","
                                + "getNativeHeapAllocatedSize:" + Debug.getNativeHeapAllocatedSize() + ","
                                + "getNativeHeapFreeSize:" + Debug.getNativeHeapFreeSize());
                        break;
                    case msgReserved:
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * 销毁引擎
     */
    public void unInitEngine() {
        // The application context is used here because init registered the receiver on it.
        if (appContext != null && appContext.getApplicationContext() != null) {
            try {
                appContext.getApplicationContext().unregisterReceiver(netChangeReceiver);
            } catch (IllegalArgumentException e) {
                // initValue失败时未注册
            }
        }
        // The engine base is released before the singleton is dropped. CldNaviAuthManager's status
        // is not reset here.
        CldNvBaseManager.getInstance().unInit();
        engineManager = null;
    }

    /**
     * 描述：初始化引擎
     *
     * @param AppPath 数据存储根目录
     * @param CacheDir 应用数据目录名称
     * @param ak 鉴权码
     * @param naviInitListener 引擎初始化回调接口
     */
    public void init(Context context, String AppPath, String CacheDir, String ak,
                     CldMap.NaviInitListener naviInitListener) {
        //引擎上下文的获取，全局上下文应该使用applicationcontext
        appContext = context.getApplicationContext();
        // Kept for the online auth check and for loading statistics after the success message.
        apiKey = ak;
        CldSdkCxt.setAppContext(context.getApplicationContext());
        CldBaseParam baseParam = new CldBaseParam();
        baseParam.ctx = appContext.getApplicationContext();
        CldBase.init(baseParam);
        // When initValue returns false nothing below runs: no listener is stored, no receiver is
        // registered and engine init is never started.
        boolean isInitValueSuc = CldMapSdkUtils.initValue(AppPath, CacheDir, ak, naviInitListener);
        if (isInitValueSuc) {

            // 注册合众的插件
            HyPluginManager.regist(new HyPlugin());
            if (null != HyPluginManager.getHyPlugins()) {
                HyPluginManager.getHyPlugins().init();
            }
            // customerId must be set before param.businessId copies it.
            CldEngine.getInstance().customerId = 6;
            CldNvBaseInitParam param = new CldNvBaseInitParam();
            param.appId = 31;
            param.cid = 59;
            param.appName = "SDKAndroid";
            param.appType = 10;
            param.businessId = CldEngine.getInstance().customerId;
            param.context = appContext.getApplicationContext();
            param.naviOnePath = CldSdkCxt.getAppPath();
            param.key = ak;
            // The progress listener only posts messages. If init runs on the Handler's thread,
            // initListener (assigned on the next line) is in place before any of them are handled.
            CldNvBaseManager.getInstance().initBase(param, new CldProgressListener());
            initListener = naviInitListener;
            //注册网络监听广播，
            IntentFilter netFilter = new IntentFilter();
            netFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            appContext.getApplicationContext().registerReceiver(netChangeReceiver, netFilter);
            PluginsManager.regist(new CldSearchOfflinePlugins());
            CldLocator.setListener(new ILocatorListener() {
                @Override
                public void onLocChange(int accuracy, long timeDiff, float courseDiff) {

                    // Accuracy is stored even when no listener is set or the fix is unusable.
                    CldMapSurround.locAccuracy = accuracy;
                    if (null == locationChangeListener) {
                        return;
                    }
                    // An accuracy of -1 is treated as having no usable fix, so nothing is
                    // reported.
                    if (accuracy == -1) {
                        return;
                    }
                    // The first report is sent once the locator has located. Later reports are
                    // sent only when the converted map center changes, so the same latitude and
                    // longitude arriving twice sends nothing the second time.
                    if (lastLatLng == null) {

                        if (CldLocator.hasLocated == true) {
                            // The reported position is the map center from CldMapApi, with y as
                            // latitude and x as longitude, converted by CoordinateConverter.
                            HPDefine.HPWPoint wpiont = CldMapApi.getNMapCenter();
                            if (wpiont != null) {
                                lastLatLng = new LatLng();
                                lastLatLng.latitude = wpiont.y;
                                lastLatLng.longitude = wpiont.x;
                                lastLatLng = CoordinateConverter.CldConverLatLng(lastLatLng);
                                locationChangeListener.onLocationChange(lastLatLng, timeDiff, courseDiff);
                            }
                        }
                    } else {
                        if (CldLocator.hasLocated == true) {
                            HPDefine.HPWPoint wpiont = CldMapApi.getNMapCenter();
                            if (wpiont != null) {
                                LatLng tempLatLng = new LatLng();
                                tempLatLng.latitude = wpiont.y;
                                tempLatLng.longitude = wpiont.x;
                                tempLatLng = CoordinateConverter.CldConverLatLng(tempLatLng);
                                // The doubles are compared exactly, so any change in either
                                // coordinate, however small, triggers a report.
                                if (tempLatLng.latitude != lastLatLng.latitude || tempLatLng.longitude != lastLatLng.longitude) {
                                    lastLatLng = tempLatLng;
                                    locationChangeListener.onLocationChange(lastLatLng, timeDiff, courseDiff);
                                }
                            }
                        }
                    }
                }

                @Override
                public void onLocDistrictChange(int curDistrictID, String curDistrictName) {

                }


            });
        }
    }

    public boolean isEngineInitSuccess() {
        return engineInitSuccess;
    }

    public boolean isEngineInitFinish() {
        return engineInitFinish;
    }

    /**
     * 描述：检测引擎初始化进度
     */
    private class CldProgressListener implements ICldProgressListener {

        @Override
        public void onStart() {
            //通知初始化开始
            handler.sendEmptyMessage(msgInitStart);
        }

        @Override
        public void updateProgress(int cur, int total) {
            CldLog.i("CldNvBaseManager init update: " + cur
                    + "/" + total);
            // Only steps 1 to 4 are timed. Any other value of cur is logged and otherwise ignored.
            switch (cur) {
                case 1:
                    step1Cost = System.currentTimeMillis() - startTime;
                    stepStartTime = System.currentTimeMillis();
                    break;
                case 2:
                    step2Cost = System.currentTimeMillis() - stepStartTime;
                    stepStartTime = System.currentTimeMillis();
                    break;
                case 3:
                    step3Cost = System.currentTimeMillis() - stepStartTime;
                    stepStartTime = System.currentTimeMillis();
                    break;
                case 4:
                    step4Cost = System.currentTimeMillis() - stepStartTime;
                    stepStartTime = System.currentTimeMillis();
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onSuccess() {
            CldLog.i("CldNvBaseManager init success!");
            //初始化成功标识
            handler.sendEmptyMessage(msgInitSuccess);
        }

        @Override
        public void onFailure(int errcode, String errormsg) {
            // No message is posted here. The stored code and the false auth status take effect
            // when a success message arrives. If none arrives, engineInitFinish stays false. A
            // code of 0 leaves the status as it was.
            initErrCode = errcode;
            if (initErrCode != 0) {
                CldNaviAuthManager.getInstance().setAuthStatus(false);
            }
        }

        @Override
        public void onCancel() {
        }


        @Override
        public void onLoadUnZipDataStart() {

        }

        @Override
        public void onLoadUnZipDataProgress(int cur, int total) {

        }

        @Override
        public void onLoadUnZipDataEnd() {

        }
    }

    /**
     * 描述：引擎初始化后的操作
     * <p>
     * 当引擎初始化成功后的其他操作
     * </p>
     */
    private void initAfterBaseNavi() {
        CldMapController.getInstatnce().mapUpdateListener = new CldMapUpdateListener();
        CldHotSpotManager.getInstatnce().setHotSpotListener(new HotSpotOverlayListener());
        CldCustomMarkManager.getInstatnce().setCustomMarkListener(new DefaultOverlayListener());
        // Statistics are loaded with the auth code before launch reports the timings.
        CldNvStaticstics.load(apiKey);
        // Gives the total start-up time in milliseconds since the singleton was created. For
        // example, creation at 1000 and this step at 4500 gives 3500. All timing values are
        // narrowed to int for launch.
        startTime = System.currentTimeMillis() - startTime;
        CldNvStaticstics.launch(
                (int) startTime,
                (int) step1Cost,
                (int) step2Cost,
                (int) step3Cost,
                (int) step4Cost);
    }

    private void mainUiTaskInit() {
        CldKclanUtil.initKclan();
        CldVoiceApi.voiceListener = new CldVoiceListener();
        GuideRouteInfoManager.setUpdateInterval(1000);
        // 加载传感器数据
        CldSensor.getInstance().onInit();
        // 注册侦听引导接口
        GuideObserverManager.getInstance().addObserver(new CldGuideObserver());
    }

    /**
     * 设置地图建筑物颜色
     * @param isDay true 白天模式，false 夜间模式
     */
    public void setBuildingColor(boolean isDay){
        int colorTopRgn = 0;
        int colorWallZ = 0;
        int colorWallY = 0;
        if(isDay){
            colorTopRgn = 0xd8ebebeb;
            colorWallZ = 0xd8dcdcdc;
            colorWallY = 0xd8e3e3e3;
        }else{
            colorTopRgn = 0xd0192a3c;
            colorWallZ = 0xd00d1f32;
            colorWallY = 0xd0132538;
        }
        // The engine takes the Y wall color before the Z wall color, the reverse of the order they
        // are declared in above.
        CldEngine.getInstance().setBuildingColor(colorTopRgn, colorWallY, colorWallZ);
    }
    /**
     * 位置变化监听
     */
    private OnLocationChangeListener locationChangeListener;
    /**
     * The last converted position sent to locationChangeListener. It is null until the first
     * report and is not reset when the listener changes.
     */
    private LatLng lastLatLng;


    /**
     * The listener is read on every locator callback, so it can be set before or after init.
     * Setting it to null stops reports.
     */
    public void setOnLocationChangeListener(OnLocationChangeListener listener) {
        locationChangeListener = listener;
    }
}

/*
 * Lazily created singleton that wraps the engine's emulator API. It tracks a NONE/WORKING/PAUSE
 * state so that start, pause, resume and continueRoute forward only the calls that fit the current
 * state. It also configures five speed levels and converts between SimulateSpeed values and engine
 * levels 0 to 4. Construction registers an engine listener that passes message 1025 to the current
 * SimulateListener. The class also holds the district ID last reported by a guider.
 */
package com.belbetra.nv.guide.simulate;

import android.util.Log;

import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.frame.CldEngine;
import com.belbetra.nv.frame.ICldEngineMsgListener;
import com.belbetra.nv.guide.GuideRouteInfoManager;
import com.belbetra.nv.route.CldRoute;

import hmi.packages.HPDefine;
import hmi.packages.HPEmuAPI;

public class CldSimulate {

    private SimulateState mState = SimulateState.NONE;
    /**
     * Default district used until setDistrictId is called.
     */
    private   int   mDistrictId = 440300;
    private   boolean mSimpleMode = false;
    private SimulateEngineMsgListener mEngineListener;
    private SimulateListener mSimulateListener;
    private static CldSimulate sInstance;
	private static HPEmuAPI mEmuApi;

    /**
     * Each construction registers a new engine listener, so getInstance must be the only way
     * instances are made.
     */
    CldSimulate() {
        mEmuApi = CldNvBaseEnv.getHpSysEnv().getEmuAPI();
        mEngineListener = new SimulateEngineMsgListener();
        CldEngine.getInstance().registEngineListener(mEngineListener);
    }

    public boolean isSimpleMode(){
        return mSimpleMode;
    }

    public static CldSimulate getInstance() {
        if (sInstance == null) {
            sInstance = new CldSimulate();
        }
        return sInstance;
    }
    
    public void continueRoute(){
    	if(mState == SimulateState.WORKING){
    		mEmuApi.continueWith();
    	}
    }

    public void start() {
        if(mState != SimulateState.WORKING) {
            // If alternative routes exist but none is chosen, the highlighted one is selected
            // before the emulator starts.
            if ( !CldRoute.isMulRouteSelected() && CldRoute.getNumOfMulRoute() > 0 ){
                CldRoute.selectMulRoute(CldRoute.getHighLightMulRouteIndex());
            }
            Log.v("Simulate SDK", "start;time:" + System.currentTimeMillis());
            mEmuApi.start();
            mState = SimulateState.WORKING;
        }
        // The simulating flag is set even when the simulator was already WORKING, so calling start
        // twice restores the flag without restarting.
        if (!GuideRouteInfoManager.isSimulating()) {
            GuideRouteInfoManager.setSimulating(true);
        }
    }

    public void stop() {
        // State is reset without checking, so stop may be called from any state, including NONE.
        mState = SimulateState.NONE;
        mEmuApi.stop();
        GuideRouteInfoManager.setSimulating(false);
    }

    /**
     * Pausing is only possible from WORKING and resuming only from PAUSE, so repeated calls do
     * nothing.
     */
    public void pause() {
        if (mState == SimulateState.WORKING) {
            mState = SimulateState.PAUSE;
            mEmuApi.pause(true);
        }
    }

    public void resume() {
        if(mState == SimulateState.PAUSE) {
            mState = SimulateState.WORKING;
            mEmuApi.pause(false);
        }
    }

    public int applySettings() {
        HPEmuAPI.HPEmuSysSettings sysSettings = new HPEmuAPI.HPEmuSysSettings();
        // Each array has five entries, one per level, paired by index; for example, in normal mode
        // level 0 uses speed 10, sleep 1000 and step 5, and level 4 uses 50, 300 and 25.
        short[] speedArray = new short[]{10, 15, 30, 40, 50};
        short[] sleepTimeArray = new short[]{1000, 800, 600, 400, 300};
        short[] stepArray = new short[]{5, 10, 15, 20, 25};
        if (CldSimulate.getInstance().isSimpleMode()) {
        	// In simple mode every level keeps speed 10 and only the sleep and step values differ.
        	speedArray = new short[] { 10, 10, 10, 10, 10};
            sleepTimeArray = new short[]{90, 90, 36, 20, 36};
            stepArray = new short[]{1, 1, 1, 1, 2};
        }
        sysSettings.setSpeedArray(speedArray);
        sysSettings.setSleepTimeArray(sleepTimeArray);
        sysSettings.setStepArray(stepArray);
        // The maximum level comes from the array length, so all three arrays must stay the same
        // length.
        sysSettings.iMaxLevel = (short) sleepTimeArray.length;
        // The starting level is NORMAL's position in the SimulateSpeed declaration.
        sysSettings.iStartedLevel = (short) (SimulateSpeed.NORMAL.ordinal());
        return mEmuApi.setSysSettings(sysSettings);
    }

    public boolean isLoop() {
        HPEmuAPI.HPEmuUserSettings emuUsrSetting = new HPEmuAPI.HPEmuUserSettings();
        mEmuApi.getUserSettings(emuUsrSetting);
        return emuUsrSetting.blLoop;
    }

    public void setStartLevel(SimulateSpeed level) {
        // Current settings are read first so that changing the starting level keeps the other
        // settings.
        HPEmuAPI.HPEmuSysSettings sysSettings = new HPEmuAPI.HPEmuSysSettings();
        mEmuApi.getSysSettings(sysSettings);
        sysSettings.iStartedLevel = (short) toEngineLevel(level);
        mEmuApi.setSysSettings(sysSettings);
    }

    /**
     * Any unmatched value falls back to engine level 2.
     */
    private static int toEngineLevel(SimulateSpeed speedLevel) {
        int level = 2;
        switch (speedLevel) {
        case SLOWEST:
            level = 0;
            break;
        case SLOW:
            level = 1;
            break;
        case NORMAL:
            level = 2;
            break;
        case FAST:
            level = 3;
            break;
        case FASTEST:
            level = 4;
            break;
        default:
            break;
        }
        return level;
    }

    /**
     * Engine levels outside 0 to 4 map to NORMAL; for example, 7 gives NORMAL.
     */
    private static SimulateSpeed fromEngineLevel(int speedLevel) {
        SimulateSpeed level = SimulateSpeed.NORMAL;
        switch (speedLevel) {
        case 0:
            level = SimulateSpeed.SLOWEST;
            break;
        case 1:
            level = SimulateSpeed.SLOW;
            break;
        case 2:
            level = SimulateSpeed.NORMAL;
            break;
        case 3:
            level = SimulateSpeed.FAST;
            break;
        case 4:
            level = SimulateSpeed.FASTEST;
            break;
        default:
            break;
        }
        return level;
    }

    public SimulateSpeed getSpeedLevel() {
        HPDefine.HPIntResult maxLevel = new HPDefine.HPIntResult();
        HPDefine.HPIntResult currentLevel = new HPDefine.HPIntResult();
        // Only the current level is used; the maximum level result is filled but ignored.
        if (mEmuApi != null){
        	mEmuApi.getLevel(maxLevel, currentLevel);
        }
        return fromEngineLevel(currentLevel.getData());
    }

    private void speedUp() {
    	mEmuApi.increaseLevel();
    }

    public SimulateState getState() {
        return mState;
    }

    private void slowDown() {
    	mEmuApi.decreaseLevel();
    }

    /**
     * Steps one engine level at a time and re-reads the level after each step until it matches.
     * The direction comes from compareTo, which follows SimulateSpeed declaration order. For
     * example, going from SLOWEST to FAST calls speedUp until getSpeedLevel reports FAST.
     */
    public void setSpeedLevel(SimulateSpeed level) {
        SimulateSpeed curLevel = getSpeedLevel();
        if (level.compareTo(curLevel) < 0) {
            while (true) {
                if (getSpeedLevel() == level) {
                    break;
                }
                slowDown();
            }
        } else if (level.compareTo(curLevel) > 0) {
            while (true) {
                if (getSpeedLevel() == level) {
                    break;
                }
                speedUp();
            }
        }
    }

    public void setDistrictId(int districtId){
        this.mDistrictId = districtId;
    }

    public int getDistrictId(){
        return this.mDistrictId;
    }
    protected SimulateListener getSimulateListener() {
        return mSimulateListener;
    }

    public void setSimulateListener(SimulateListener simulateListener) {
        this.mSimulateListener = simulateListener;
    }

    /**
     * Static, so it reaches the listener through getInstance rather than an outer instance.
     */
    private static class SimulateEngineMsgListener implements ICldEngineMsgListener {

        @Override
        public void onMessageReceive(int msg, int arg1, int arg2) {
            switch (msg) {
            case 1025:
                SimulateListener simulateListener = CldSimulate.getInstance().getSimulateListener();
                if (simulateListener != null) {
                    simulateListener.onNeedRenewGuide();
                }
                break;
            default:
                break;
            }
        }

        @Override
        public boolean isNeedHandle(int msgType) {
            // Both 1025 and 1026 are accepted, but onMessageReceive only acts on 1025.
            return 1025 == msgType || 1026 == msgType;
        }

    }
}

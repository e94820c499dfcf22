/*
 * Checks two start-up rules, using a log list that both the test models and the test listeners
 * append to: the model manager initialises models in order and stops at the first failure, and it
 * tears them down in reverse. It also checks that engine messages reach a listener only when its
 * isNeedHandle accepts the id. Each test compares log.toString() with the expected sequence of
 * calls. CldEngine is a process-wide singleton, so it is uninitialised after every test.
 */
package com.belbetra.nv.frame;

import static org.junit.Assert.assertEquals;

import com.belbetra.nv.env.CldNvBaseEnv;

import hmi.packages.HPDefine;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules start-up rests on: the model registry's order and stop, and engine message dispatch. */
@RunWith(RobolectricTestRunner.class)
public class CldNvFrameTest {
    /**
     * Each entry is one recorded call, in the order it happened; tests compare its toString, such
     * as "[init a, init b]".
     */
    private final List<String> log = new ArrayList<>();

    /**
     * A model whose init and unInit results each test sets through initRet and unInitRet; both
     * fields default to 0, which the manager treats as success.
     */
    private class Model extends CldBaseModel {
        final String name;
        int initRet;
        int unInitRet;

        Model(String name) {
            this.name = name;
        }

        @Override
        public int init(Object param) {
            log.add("init " + name);
            return initRet;
        }

        @Override
        public int unInit() {
            log.add("unInit " + name);
            return unInitRet;
        }

        @Override
        public Object getParams() {
            return null;
        }

        @Override
        public int setParams(Object params) {
            return 0;
        }

        @Override
        public int loadData() {
            return 0;
        }

        @Override
        public int loadDefaultData() {
            return 0;
        }
    }

    /**
     * The listener records every message it is given, but it accepts only the id passed as
     * handled, so any extra entry in the log means dispatch ignored isNeedHandle.
     */
    private ICldEngineMsgListener listener(final String name, final int handled) {
        return new ICldEngineMsgListener() {
            @Override
            public void onMessageReceive(int msgId, int p1, int p2) {
                log.add(name + " " + msgId + " " + p1);
            }

            @Override
            public boolean isNeedHandle(int msgId) {
                return msgId == handled;
            }
        };
    }

    @After
    public void stopEngine() {
        // The engine singleton is shared by every test in the process, so it is uninitialised
        // after each one.
        CldEngine.getInstance().unInit();
    }

    @Test
    public void modelsStartInOrderStopAtAFailureAndTearDownInReverse() {
        CldBaseModelManager manager = new CldBaseModelManager();
        Model a = new Model("a"), b = new Model("b"), c = new Model("c");
        manager.regist(a);
        manager.regist(b);
        manager.regist(c);
        // b fails with -1, so the manager returns -1 and never reaches c: the log stops at "init
        // b".
        b.initRet = -1;
        assertEquals(-1, manager.init());
        assertEquals("[init a, init b]", log.toString());

        log.clear();
        // Tear-down starts from the last model, c; b's non-zero result of 2 is returned and stops
        // it before a.
        b.unInitRet = 2;
        assertEquals(2, manager.unInit());
        assertEquals("[unInit c, unInit b]", log.toString());
        // a failed tear-down keeps the models: the next one runs them all, then the list is empty
        log.clear();
        b.unInitRet = 0;
        assertEquals(0, manager.unInit());
        manager.unInit();
        assertEquals("[unInit c, unInit b, unInit a]", log.toString());
    }

    @Test
    public void engineMessagesReachOnlyTheListenersThatHandleThem() {
        CldEngine engine = CldEngine.getInstance();
        engine.init(null);
        // The search listener accepts id 1034 and the emulator listener accepts 1025; a nearby
        // search produces only "search 1034 0".
        ICldEngineMsgListener search = listener("search", 1034);
        engine.registEngineListener(search);
        engine.registEngineListener(listener("emulator", 1025));
        HPDefine.HPWPoint futian = new HPDefine.HPWPoint();
        // Coordinates are in 1/3,600,000 of a degree: 114.15 × 3600000 = 410940000 and 22.61 ×
        // 3600000 = 81396000.
        futian.x = (long) (114.15 * 3600000);
        futian.y = (long) (22.61 * 3600000);
        CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().searchNearbyDS("", 0, futian, 1);
        assertEquals("[search 1034 0]", log.toString());

        // Once search is removed, the same search adds nothing, so the log is unchanged.
        engine.removeEngineListener(search);
        CldNvBaseEnv.getHpSysEnv().getPOISearchAPI().searchNearbyDS("", 0, futian, 1);
        assertEquals("[search 1034 0]", log.toString());
    }
}

/*
 * Checks that CldCrashHandler installs itself as the JVM's default uncaught-exception handler and
 * that starting it launches LogTraceService, which writes a trace file. A second test checks that
 * the service accepts a restart that passes no intent. The earlier default handler is put back at
 * once, so later tests run without the crash handler.
 */
package com.belbetra.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void crashHandlerIsInstalledAndItsTraceServiceWritesToItsFile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File trace = new File(tmp.getRoot(), "trace.cr");
        // Saved so the finally block can restore it; otherwise the crash handler would stay as the
        // default for every later test.
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        try {
            CldCrashHandler.getInstance().init(app, trace.getPath());
            assertSame(CldCrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        CldCrashHandler.getInstance().start();

        // Robolectric only records the start request, so the service is built and started from
        // that intent below.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(LogTraceService.class.getName(), started.getComponent().getClassName());
        ServiceController<LogTraceService> service = Robolectric.buildService(LogTraceService.class, started);
        service.create().startCommand(0, 1);
        try {
            // Waits up to 10 s for the file to appear, then reads it whether it appeared or not.
            long end = System.currentTimeMillis() + 10000;
            while (!trace.exists() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            String text = new String(Files.readAllBytes(trace.toPath()));
            // The check only needs this fixed header text somewhere in the trace.
            assertTrue(text, text.contains("trace info for com.lanvaza.cMap"));
        } finally {
            service.destroy();
        }
    }

    @Test
    public void aRestartWithoutAnIntentIsTaken() {
        ServiceController<LogTraceService> service = Robolectric.buildService(LogTraceService.class).create();
        try {
            // the system restarts a killed service and may hand it no intent
            assertEquals(Service.START_REDELIVER_INTENT, service.get().onStartCommand(null, Service.START_FLAG_REDELIVERY, 1));
        } finally {
            service.destroy();
        }
    }
}

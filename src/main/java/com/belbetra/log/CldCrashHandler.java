/*
 * Installs a process-wide handler for uncaught exceptions. On a crash it optionally shows the
 * error text as a toast, waits three seconds and then kills the process. init must run before
 * start or a crash, because both read the stored context. init also picks the trace file path that
 * start passes to LogTraceService in the logPath extra. The log filter and header are only held
 * here for other code to read.
 */
package com.belbetra.log;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.belbetra.utils.CldTask;

/**
 * 捕获运行过程中未处理的异常。
 */
public class CldCrashHandler implements Thread.UncaughtExceptionHandler {
    private static CldCrashHandler instance = null;
    private static String[] logFilter = null;
    private static String logHeader = null;
    private static boolean showErrToast = true;
    private static Context context = null;
    /**
     * 日志文件名
     */
    private static String traceLogFile = "/sdcard/logtrace.cr";

    private CldCrashHandler() {

    }

    public synchronized static CldCrashHandler getInstance() {
        if (instance == null) {
            instance = new CldCrashHandler();
        }
        return instance;
    }

    /**
     * 必须init不然报错拿不到上下文！！
     *
     * @param logFile     日志文件名
     */
    public void init(Context application, String logFile) {
        CldCrashHandler.context = application;
        // An empty path, or one containing the text null, falls back to logtrace.cr at the
        // external storage root.
        if (TextUtils.isEmpty(logFile)
                || logFile.contains("null")) {
            CldCrashHandler.traceLogFile = Environment.getExternalStorageDirectory().getAbsolutePath() + "/logtrace.cr";
        } else {
            CldCrashHandler.traceLogFile = logFile;
        }
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    /**
     * 启动日志服务
     */
    public void start(){
        Intent mIntent = new Intent(context, LogTraceService.class);
        mIntent.putExtra("logPath", traceLogFile);
        context.startService(mIntent);
    }

    /**
     * 获取日志文件名称
     */
    public static String getTraceLogFile() {
        return traceLogFile;
    }

    @Override
    public synchronized void uncaughtException(Thread thread, Throwable ex) {
        // Falls back from the localized message to the plain message to toString, so the toast has
        // text.
        String tmpmsg = ex.getLocalizedMessage();
        if (tmpmsg == null) {
            tmpmsg = ex.getMessage();
        }
        if (tmpmsg == null) {
            tmpmsg = ex.toString();
        }
        final String msg = tmpmsg;

        if (showErrToast) {
            // A fresh thread with its own Looper is used because a Toast needs a Looper on the
            // thread that shows it, and the crashed thread is about to end.
            new Thread("cld-crash-handler-thread") {
                public void run() {
                    if (context != null) {
                        Looper.prepare();
                        Toast.makeText(CldCrashHandler.context.getApplicationContext(),
                                "程序出错啦: " + msg, Toast.LENGTH_LONG).show();
                        Looper.loop();
                    }
                }
            }.start();
        }

        ex.printStackTrace();
        // The three-second pause gives the toast time to appear before the process is killed; exit
        // status 10 is the fallback.
        CldTask.sleep(3000);
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    public void addLogFilter(String[] filters) {
        CldCrashHandler.logFilter = filters;
    }

    public static String[] getLogFilter() {
        return logFilter;
    }

    public void setLogHeader(String strLog) {
        CldCrashHandler.logHeader = strLog;
    }

    public static String getLogHeader() {
        return logHeader;
    }

    /**
     * 设置捕获到Exception后是否显示错误toast信息。
     *
     * @param bShowErrToast 是否显示错误toast
     */
    public void setShowErrToast(boolean bShowErrToast) {
        CldCrashHandler.showErrToast = bShowErrToast;
    }
}

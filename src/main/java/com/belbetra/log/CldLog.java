/*
 * Routes log messages to logcat, standard output and rolling files. Three static switches gate the
 * output: logcat, the file switch used by f, and an E-mode switch that also makes d, i, w, e and f
 * append to logFileName. Each message gets the caller's tag and a method, file and line suffix
 * taken from the stack. A file grows until it passes logFileSizeLimit, then is renamed into one of
 * up to logFileMaxCount numbered slots. Settings are static, so they apply to every caller in the
 * process.
 */
package com.belbetra.log;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.belbetra.utils.CldPackage;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * 日志输出工具类，可以将日志打印控制台，文件，自动维护文件大小，控制文件数量。
 *
 */
public class CldLog {
    // logcat开关
    private static boolean logCatEnabled = false;

    // logfile开关
    private static boolean logFileEnabled = false;

    // d/i/w/e 日志同时写入文件的开关
    private static boolean logEModeEnabled = false;

    // log文件最大尺寸 1M
    private static long logFileSizeLimit = 1048576L;

    // log文件最大数量
    private static short logFileMaxCount = 10;

    // 缺省日志文件名称
    private static String logFileName = "/sdcard/cldlog.txt";

    public static void setLogCat(boolean logCatEnabled) {
        CldLog.logCatEnabled = logCatEnabled;
    }

    /**
     * Affects only f; d, i, w and e reach the file only through E-mode.
     */
    public static void setLogFile(boolean logFileEnabled) {
        CldLog.logFileEnabled = logFileEnabled;
    }

    /**
     * 设置 d/i/w/e 日志是否同时写入文件
     */
    public static void setLogEMode(boolean logEModeEnabled) {
        CldLog.logEModeEnabled = logEModeEnabled;
    }

    /**
     * 设置文件输出的名字
     */
    public static void setLogFileName(String logFileName) {
        // An empty name, or one containing the text null, falls back to cldlog.txt at the external
        // storage root.
        if (TextUtils.isEmpty(logFileName)
                || logFileName.contains("null")) {
            CldLog.logFileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cldlog.txt";
        } else {
            CldLog.logFileName = logFileName;
        }
    }

    /**
     * Prints only the message with its caller suffix to standard output, and only when logcat
     * output is on.
     */
    public static void p(String txt) {
        if (!logCatEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(null, txt);
        System.out.println(tagMsg[1]);
    }

    /**
     * Verbose log
     */
    public static void v(String msg) {
        // Verbose output goes to logcat only and is never written to a file.
        if (!logCatEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(null, msg);
        Log.v(tagMsg[0], tagMsg[1]);
    }

    public static void v(String tag, String msg) {
        if (!logCatEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(tag, msg);
        Log.v(tagMsg[0], tagMsg[1]);
    }

    /**
     * Debugging log
     */
    public static void d(String msg) {
        // With only E-mode on, the message still goes to logcat as well as to the file.
        if (!logCatEnabled && !logEModeEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(null, msg);
        Log.d(tagMsg[0], tagMsg[1]);
        if (logEModeEnabled) {
            // File lines take the form [tag]message, and logToFile adds the time in front.
            msg = "[" + tagMsg[0] + "]" + tagMsg[1];
            byte[] outbytes = msg.getBytes();
            logToFile(CldLog.logFileName, outbytes, outbytes.length, true);
        }
    }

    public static void d(String tag, String msg) {
        if (!logCatEnabled && !logEModeEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(tag, msg);
        Log.d(tagMsg[0], tagMsg[1]);
        if (logEModeEnabled) {
            msg = "[" + tagMsg[0] + "]" + tagMsg[1];
            byte[] outbytes = msg.getBytes();
            logToFile(CldLog.logFileName, outbytes, outbytes.length, true);
        }
    }

    /**
     * Info log
     */
    public static void i(String msg) {
        if (!logCatEnabled && !logEModeEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(null, msg);
        Log.i(tagMsg[0], tagMsg[1]);
        if (logEModeEnabled) {
            msg = "[" + tagMsg[0] + "]" + tagMsg[1];
            byte[] outbytes = msg.getBytes();
            logToFile(CldLog.logFileName, outbytes, outbytes.length, true);
        }
    }

    public static void i(String tag, String msg) {
        if (!logCatEnabled && !logEModeEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(tag, msg);
        Log.i(tagMsg[0], tagMsg[1]);
        if (logEModeEnabled) {
            msg = "[" + tagMsg[0] + "]" + tagMsg[1];
            byte[] outbytes = msg.getBytes();
            logToFile(CldLog.logFileName, outbytes, outbytes.length, true);
        }
    }

    /**
     * Warn log
     */
    public static void w(String msg) {
        if (!logCatEnabled && !logEModeEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(null, msg);
        Log.w(tagMsg[0], tagMsg[1]);
        if (logEModeEnabled) {
            msg = "[" + tagMsg[0] + "]" + tagMsg[1];
            byte[] outbytes = msg.getBytes();
            logToFile(CldLog.logFileName, outbytes, outbytes.length, true);
        }
    }

    public static void w(String tag, String msg) {
        if (!logCatEnabled && !logEModeEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(tag, msg);
        Log.w(tagMsg[0], tagMsg[1]);
        if (logEModeEnabled) {
            msg = "[" + tagMsg[0] + "]" + tagMsg[1];
            byte[] outbytes = msg.getBytes();
            logToFile(CldLog.logFileName, outbytes, outbytes.length, true);
        }
    }

    /**
     * Error log
     */
    public static void e(String msg) {
        if (!logCatEnabled && !logEModeEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(null, msg);
        Log.e(tagMsg[0], tagMsg[1]);
        if (logEModeEnabled) {
            msg = "[" + tagMsg[0] + "]" + tagMsg[1];
            byte[] outbytes = msg.getBytes();
            logToFile(CldLog.logFileName, outbytes, outbytes.length, true);
        }
    }

    public static void e(String tag, String msg) {
        if (!logCatEnabled && !logEModeEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(tag, msg);
        Log.e(tagMsg[0], tagMsg[1]);
        if (logEModeEnabled) {
            msg = "[" + tagMsg[0] + "]" + tagMsg[1];
            byte[] outbytes = msg.getBytes();
            logToFile(CldLog.logFileName, outbytes, outbytes.length, true);
        }
    }

    public static void f(String msg) {
        // Unlike d, this method also runs when only the file switch is on, and it writes the
        // logcat line whenever any switch is on.
        if (!logCatEnabled && !logFileEnabled && !logEModeEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(null,
                msg);

        Log.d(tagMsg[0], tagMsg[1]);
        if (logFileEnabled || logEModeEnabled) {
            msg = "[" + tagMsg[0] + "]" + tagMsg[1];
            byte[] outbytes = msg.getBytes();
            logToFile(CldLog.logFileName, outbytes, outbytes.length,
                    true);

        }
    }

    public static void f(String tag, String msg) {
        if (!logCatEnabled && !logFileEnabled && !logEModeEnabled)
            return;

        String[] tagMsg = buildTagAndMessage(tag,
                msg);

        Log.d(tagMsg[0], tagMsg[1]);
        if (logFileEnabled || logEModeEnabled) {
            msg = "[" + tagMsg[0] + "]" + tagMsg[1];
            byte[] outbytes = msg.getBytes();
            logToFile(CldLog.logFileName, outbytes, outbytes.length,
                    true);

        }
    }

    /**
     * 将日志写入文件 filename: 文件名称 outbytes：需要写入的数据 inLen：写入长度 logTime：是否添加时间
     */
    public static boolean logToFile(String filename, byte[] outbytes, int inLen,
                                     boolean logTime) {
        // A zero or negative length writes nothing and returns false, so an empty message never
        // creates the file.
        if (inLen < 1) {
            return false;
        }

        // The lock is the filename String object itself, so only callers passing the same
        // instance, such as the static logFileName, are serialized against each other.
        synchronized (filename) {
            FileOutputStream fout = null;
            try {
                // A missing file is created; rotation is checked only for a file that already
                // existed, and before writing, so one write can push it past the limit.
                File cldlog = new File(filename);
                if (!cldlog.exists()) {
                    cldlog.createNewFile();
                } else if (cldlog.length() > logFileSizeLimit) {
                    // 超过设定大小进行文件管理
                    File outlogfile = new File(filename + (logFileMaxCount - 1));

                    // Rotation appends a slot number to the full name, giving cldlog.txt0 to
                    // cldlog.txt9 with the default count of 10. If the last slot exists, each
                    // numbered file moves down one and the current file takes the last slot;
                    // otherwise it takes the lowest free slot. Slots therefore fill from 0 upward,
                    // and once all are full, higher numbers are newer.
                    if (outlogfile.exists()) {
                        // 需要文件重命名
                        File curlogfile;
                        // Starting at 1, slot n is renamed to n-1, which frees the last slot for
                        // the current file.
                        for (short times = 1; times < logFileMaxCount; times++) {
                            curlogfile = new File(filename + times);
                            if (curlogfile.exists()) {
                                curlogfile.renameTo(new File(filename + (times - 1)));
                            }
                        }
                        cldlog.renameTo(outlogfile);

                    } else {
                        File curlogfile;
                        for (short times = 0; times < logFileMaxCount; times++) {
                            curlogfile = new File(filename + times);
                            if (curlogfile.exists()) {
                                continue;
                            }
                            cldlog.renameTo(curlogfile);
                            break;
                        }
                    }
                    // cldlog still names the original path after renameTo, so this creates an
                    // empty live file in its place.
                    cldlog.createNewFile();
                }

                fout = new FileOutputStream(cldlog, true);
                if (logTime) {
                    GregorianCalendar mCal = new GregorianCalendar();
                    // 日志时间 11-17 16:29:00
                    String timetag = String.format("%02d-%02d %02d:%02d:%02d ",
                            mCal.get(Calendar.MONTH) + 1,
                            mCal.get(Calendar.DAY_OF_MONTH),
                            mCal.get(Calendar.HOUR_OF_DAY),
                            mCal.get(Calendar.MINUTE),
                            mCal.get(Calendar.SECOND));

                    fout.write(timetag.getBytes());
                }
                // 日志内容
                fout.write(outbytes, 0, inLen);
                // 日志尾部插入换行
                if (outbytes[inLen - 1] != '\n') {
                    // CRLF is added only when the written bytes do not already end in a newline.
                    fout.write("\r\n".getBytes());
                }

                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure, including rotation or file creation, is printed, the stream is
                // closed if it was opened, and false is returned.
                if (null != fout) {
                    try {
                        fout.close();
                    } catch (Exception e2) {
                    }
                }
                return false;
            }

        }

        return true;
    }

    /**
     * 将日志写入文件，不做文件大小的限制
     */
    public static boolean logToFileNoSizeLimit(String filename, byte[] outbytes,
                                                int inLen, boolean logTime) {
        // Same write as logToFile, but the file is never rotated, so it keeps growing.
        if (inLen < 1) {
            return false;
        }
        synchronized (filename) {
            FileOutputStream fout = null;
            try {
                File cldlog = new File(filename);
                if (!cldlog.exists()) {
                    cldlog.createNewFile();
                }

                fout = new FileOutputStream(cldlog, true);
                if (logTime) {
                    GregorianCalendar mCal = new GregorianCalendar();
                    // 日志时间 11-17 16:29:00
                    String timetag = String.format("%02d-%02d %02d:%02d:%02d ",
                            mCal.get(Calendar.MONTH) + 1,
                            mCal.get(Calendar.DAY_OF_MONTH),
                            mCal.get(Calendar.HOUR_OF_DAY),
                            mCal.get(Calendar.MINUTE),
                            mCal.get(Calendar.SECOND));

                    fout.write(timetag.getBytes());
                }
                // 日志内容
                fout.write(outbytes, 0, inLen);
                // 日志尾部插入换行
                if (outbytes[inLen - 1] != '\n') {
                    fout.write("\r\n".getBytes());
                }

                fout.close();
            } catch (Exception e) {
                e.printStackTrace();
                if (null != fout) {
                    try {
                        fout.close();
                    } catch (Exception e2) {
                    }
                }
                return false;
            }
        }
        return true;
    }

    public static void logToFile(String filename, String msg) {
        // getBytes uses the platform default charset; an empty message is dropped by the length
        // check.
        byte[] outbytes = msg.getBytes();
        logToFile(filename, outbytes, outbytes.length, true);
    }

    /**
     * Passing false for logTime omits the time prefix, leaving only the message and the line
     * ending.
     */
    public static void logToFile(String filename, String msg, boolean logTime) {
        byte[] outbytes = msg.getBytes();
        logToFile(filename, outbytes, outbytes.length, logTime);
    }

    public static void logToFileNoSizeLimit(String filename, String msg, boolean logTime){
        byte[] outbytes = msg.getBytes();
        logToFileNoSizeLimit(filename, outbytes, outbytes.length, logTime);
    }

    public static boolean isLogOpen() {
        return logCatEnabled || logFileEnabled || logEModeEnabled;
    }

    public static void setLogFileSizeNum(long sizeLimit, short maxFileNum) {
        // Limits of 102400 bytes or less and counts below 1 are ignored; for example (50000, 5)
        // keeps the 1 MiB limit but sets the count to 5.
        if (sizeLimit > 102400L) {
            CldLog.logFileSizeLimit = sizeLimit;
        }
        if (maxFileNum > 0) {
            CldLog.logFileMaxCount = maxFileNum;
        }
    }

    protected static String[] buildTagAndMessage(final String tag, final String msg) {
        final StackTraceElement caller = callerStackElement();
        String callerClassName = caller.getClassName();
        final String callerSimpleName = callerClassName.substring(callerClassName.lastIndexOf(".") + 1);

        String methodNameLineNum = String.format(" @%s:%s(%d)", caller.getMethodName(), caller.getFileName(),
                caller.getLineNumber());
        final String[] tagMsg = new String[2];
        tagMsg[1] = msg + methodNameLineNum;
        // An empty tag is treated like a null one.
        tagMsg[0] = TextUtils.isEmpty(tag) ? callerSimpleName : tag;
        return tagMsg;
    }

    // 跳过内部调用层级，取得日志方法的调用者
    protected static StackTraceElement callerStackElement() {
        // On Android, index 5 skips the VM stack helper, Thread.getStackTrace, this method,
        // buildTagAndMessage and the public log method, leaving that log method's caller. Calling
        // these helpers from any other depth returns the wrong frame.
        return Thread.currentThread().getStackTrace()[5];
    }

    /**
     * 获取日志信息头
     *
     * @param logTag
     *            标识日志的使用场景
     */
    public static String getLogHeader(String logTag) {
        // strHeadLine starts null, so the header block is built on every call.
        String strHeadLine = null;
        String tag = "log";
        if (!TextUtils.isEmpty(logTag)) {
            tag = logTag;
        }
        String pName = CldPackage.getPackageName();
        String vName = CldPackage.getAppVersion();
        int vCode = CldPackage.getAppVersionCode();
        if (TextUtils.isEmpty(strHeadLine)) {
            // The block opens with a blank line and names the tag (default log), the package, and
            // the version name and code. It then lists time, device, model and release between two
            // rules of equals signs.
            strHeadLine = "\r\n" + tag + " info for " + pName + " V" + vName
                    + "(" + vCode + ")" + "\r\n";
            strHeadLine += "=========================================\r\n";
            strHeadLine += "time: " + currentTimeStamp() + "\r\n";
            strHeadLine += "device: " + Build.DEVICE + "\r\n";
            strHeadLine += "model: " + Build.MODEL + "\r\n";
            strHeadLine += "build: " + Build.VERSION.RELEASE + "\r\n";
            strHeadLine += "=========================================\r\n";
        }

        return strHeadLine;
    }

    private static String currentTimeStamp() {
        GregorianCalendar mCal = new GregorianCalendar();
        // Formats year-month-day hour:minute:second with zero padding and a trailing space;
        // Calendar.MONTH is zero-based, hence the plus one.
        return String.format("%04d-%02d-%02d %02d:%02d:%02d ",
                        mCal.get(Calendar.YEAR), mCal.get(Calendar.MONTH) + 1,
                        mCal.get(Calendar.DAY_OF_MONTH),
                        mCal.get(Calendar.HOUR_OF_DAY),
                        mCal.get(Calendar.MINUTE), mCal.get(Calendar.SECOND));
    }
}

/*
 * Runs as a started service that copies the logcat output of the app's package into a file. A
 * monitor thread checks every 5 s for the process named after the package and keeps its pid in
 * processId. Once that process has been missing at two checks 10 s apart, the monitor thread stops
 * everything. The log thread starts when onStartCommand supplies a path; it reads logcat line by
 * line, filters lines by keyword and pid, and collects them in logBuffer, writing the buffer when
 * it fills or after 2 s. The threads share stopped, processId and logcatProcess, and onDestroy
 * sets stopped and kills logcat to end both loops.
 */
package com.belbetra.log;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belbetra.base.CldBase;
import com.belbetra.base.CldBaseParam;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class LogTraceService extends Service {

	public LogTraceService(){
		super();
	}		
	
	/**
	 * Flush threshold: when a line would bring the buffer to this many bytes, the buffer is filled
	 * exactly to it and written.
	 */
	private static final int TRACE_BUFFER_SIZE = 2048;
	
	/**
	 * Lines that contain any of these substrings are dropped unless they hold I/DEBUG; matching is
	 * plain substring search anywhere in the line, so "I/" drops every other line that contains
	 * it.
	 */
	private static final String[] logFilterKeywords = new String[]{			
			"dalvikvm",
			"W/linker",		
			"W/KeyCharacterMap",	
			"W/SignalStrength",
			"I/",
			" D/",
			" V/",	
			"E/asdasd",
			"nativeGetEnabledTags",
			"MobclickAgent",
			"NafRequest",
			"GbaRequest",
			"rto value",
			"W/MediaPlayer",
			"sendUserActionEvent"};
	
	private Thread monitorThread = new Thread("cld-monitor-service") {
		@Override
		public void run() {
			try {
				// A target missing at one check gets a 10 s grace and a second check before the
				// service stops; while the target runs, checks are 5 s apart.
				while (!stopped) {		
					//检查程序是否在运行
					processId = findPidByProcessName(packageName);
					if(processId==0){
						Thread.sleep(10000);
						//再次检查，确认程序是否结束
						processId = findPidByProcessName(packageName);
						if(processId==0){
							stopped = true;
							if(null!=logcatProcess){
								logcatProcess.destroy();
								logcatProcess=null;
							}
							// Because stopped is already set, the log thread also leaves its loops
							// rather than restarting logcat.
							stopSelf();
						}
					}else{
						Thread.sleep(5000);
					}					
				}
			}
			catch (Exception e) {
				// An interrupt or any other exception ends monitoring without stopping the
				// service.
				e.printStackTrace();
			}
		}
	};
	
	//取指定程序的pid
	private int findPidByProcessName(String strPackageName) {
		// Returns the pid of the first running process whose name equals the package, or 0 when
		// none matches or the manager or list is unavailable.
		int pid = 0;
		ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		if (null != am) {
			List<ActivityManager.RunningAppProcessInfo> ral = am.getRunningAppProcesses();
			if (null != ral) {
				Iterator<ActivityManager.RunningAppProcessInfo> iter = ral.iterator();
				if (null != iter) {
					while (iter.hasNext()) {
						ActivityManager.RunningAppProcessInfo rapi = iter.next();
						if (rapi.processName.equals(strPackageName)) {
							pid = rapi.pid;
							break;
						}
					}
				}
			}
		}
		return pid;
	}
	
	// 从输入的字符串中取进程id
	private int parsePidFromLine(String line) {
		int processId = 0;
		char leftParentthesis = '(';
		char rightParentthesis = ')';
		// Uses the first '(' and the first ')' in the line. With logcat's time format, "E/Tag(
		// 1234): msg" gives " 1234", trimmed to 1234. Missing or reversed parentheses, or text
		// that is not a number, give 0.
		int startPos = line.indexOf(leftParentthesis);
		if (startPos != -1) {
			int endPos = line.indexOf(rightParentthesis);
			if (endPos != -1) {
				if (startPos < endPos) {
					String strProcessId = line.substring(startPos + 1,
							endPos);
					if (null != strProcessId) {
						String s = strProcessId.trim();
						try {
							processId = Integer.valueOf(s);
						} catch (NumberFormatException e) {
						}
					}
				}
			}
		}
		return processId;
	}
	
	/**
	 * Each pass clears logcat, starts a new logcat and reads until stopped, logcat ends or a file
	 * write fails. It then retries after 1 s.
	 */
	private Thread logThread = new Thread(new Runnable(){
		@Override
		public void run() {
			// The path is read once, so a later start command with another path does not redirect
			// a running thread.
			String strLogFilePath = logFilePath;
			String header = CldLog.getLogHeader("trace");
			// The trace header is written once per thread, before the first pass.
			CldLog.logToFile(strLogFilePath, header.getBytes(), header.getBytes().length, false);	
			//循环读日志
			while(!stopped){
				try{
					String strCommand[];
					//先清空以前的logcat数据
					strCommand = new String[] { "logcat", "-c" };
					// Clearing drops older buffered entries, so the file holds only lines logged
					// from here on.
					Runtime.getRuntime().exec(strCommand);
					//运行logcat		
					strCommand = new String[] { "logcat", "-v", "time", "process",packageName,"&" };
					logcatProcess = Runtime.getRuntime().exec(strCommand);
					//循环读日志行
					BufferedReader logReader = new BufferedReader(new InputStreamReader(logcatProcess.getInputStream()));				
					// Timer for the periodic flush, reset on each pass; it is checked only when a
					// line arrives, so a quiet log keeps its buffer until the next line or the end
					// of the pass.
					long preTimeStamp = System.currentTimeMillis();
					while(!stopped){
						String line = logReader.readLine();					
						// readLine returns null at end of stream: logcat has ended, so the pass
						// ends and the outer loop starts logcat again.
						if(null==line){							
							break;
						}
						// readLine strips the line terminator, so CRLF is added back before the
						// bytes are stored.
						line += "\r\n";						
						if(logBufferLength > 0){						
							long curTimeStamp = System.currentTimeMillis();
							// A failed flush leaves the bytes in the buffer, and a later flush
							// tries them again.
							if((curTimeStamp-preTimeStamp)>2000){
								preTimeStamp = curTimeStamp;
								//保存日志到文件
								CldLog.p("try save log length: "+logBufferLength);
								boolean ret = CldLog.logToFile(strLogFilePath, logBuffer, logBufferLength, false);
								if(ret){
									logBufferLength = 0;
								}
							}
						}
						// I/DEBUG lines skip both the keyword filter and the pid check and are
						// always kept.
						if(!isDebugLog(line)){
							//非debug日志，检查关键字
							if(matchesLogFilter(line)){
								continue;
							}
							// processId is 0 while the monitor thread finds no target process, so
							// only I/DEBUG lines are kept then.
							if(processId==0){
								//目标程序未运行，不记录
								continue;
							}else{
								//只记录目标程序的日志
								int pid = parsePidFromLine(line);
								if(processId!=pid){
									continue;
								}
							}
						}				
						// getBytes uses the platform default charset, so all lengths below are
						// byte counts, not characters.
						byte[] lineBytes = line.getBytes();						
						// Example: with 2000 bytes buffered, a 100-byte line gives 2100, which is
						// not below 2048. So 48 bytes fill the buffer, the buffer is written, and
						// the other 52 bytes start the next buffer.
						if((logBufferLength+lineBytes.length)<TRACE_BUFFER_SIZE){
							//继续写缓存
							System.arraycopy(lineBytes, 0, logBuffer, logBufferLength, lineBytes.length);
							logBufferLength += lineBytes.length;
							CldLog.p("try copy length: "+ logBufferLength);
						}else{							
							int copyLen = TRACE_BUFFER_SIZE - logBufferLength;
							System.arraycopy(lineBytes, 0, logBuffer, logBufferLength, copyLen);	//写满缓存	
							logBufferLength += copyLen;
							//保存日志到文件
							CldLog.p("try save log length: "+logBufferLength);
							boolean ret = CldLog.logToFile(strLogFilePath, logBuffer, logBufferLength, false);
							if(ret){
								//保存成功，继续写缓存
								int remainLen = lineBytes.length-copyLen;//剩余数据长度
								if(remainLen>=TRACE_BUFFER_SIZE){
									// A line longer than the buffer can carry: its rest is written at
									// once, so the carried part always stays below TRACE_BUFFER_SIZE.
									CldLog.logToFile(strLogFilePath, Arrays.copyOfRange(lineBytes, copyLen, lineBytes.length), remainLen, false);
									logBufferLength = 0;
								}else if(remainLen>0){
									//剩余数据写入缓存
									logBufferLength = 0;
									System.arraycopy(lineBytes, copyLen, logBuffer, logBufferLength, remainLen);
									logBufferLength = remainLen;
								}else{
									logBufferLength = 0;
								}							
							}else{
								//文件错误，停止读日志
								logcatProcess.destroy();
								logcatProcess = null;
								break;
							}
						}										
					}	
					//退出读日志循环，保存日志
					CldLog.p("save log length: "+logBufferLength);
					// Final write on leaving the read loop. Once written, the buffer is emptied so
					// the next pass does not write it again.
					if(CldLog.logToFile(strLogFilePath, logBuffer, logBufferLength, false)){
						logBufferLength = 0;
					}
				}
				catch (Exception e) {
					// An exec or read error ends this pass; the loop waits 1 s and starts logcat
					// again unless stopped.
					e.printStackTrace();
					CldLog.p("trace log file error");					
				}		
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {				
					e.printStackTrace();
				}
				CldLog.p("trace log file restart");
			}
		}			
	},"cld-log-trace");
	
	//判断是否为I/DEBUG日志
	private boolean isDebugLog(String line){
		boolean ret = false;		
		int index = line.indexOf("I/DEBUG");
		if(-1 != index){
			ret = true;
		}	
		return ret;
	}
	
	/**
	 * True if the line contains a built-in keyword or, when none matches, any string from
	 * CldCrashHandler.getLogFilter(); a null external array adds no filters.
	 */
	private boolean matchesLogFilter(String line){
		boolean ret = false;
		for (int i = 0; i < logFilterKeywords.length; i++) {
			int index = line.indexOf(logFilterKeywords[i]);
			if(-1!=index){
				ret = true;
				break;
			}
		}
		//应用层提供的日志过滤器
		if(!ret){
			String[] extFilter = CldCrashHandler.getLogFilter();
			if(null!=extFilter){
				for (int i = 0; i < extFilter.length; i++) {
					int index = line.indexOf(extFilter[i]);
					if(-1!=index){
						ret = true;
						break;
					}
				}
			}
		}		
		return ret;
	}
		
	/**
	 * Allocated in onCreate at twice TRACE_BUFFER_SIZE, while the read loop keeps logBufferLength
	 * at or below TRACE_BUFFER_SIZE.
	 */
	private byte[] logBuffer = null;
	private int logBufferLength = 0;
	/**
	 * Pid of the process whose lines are kept; 0 means the target is not running.
	 */
	private int processId = 0;
	/**
	 * Set by the monitor thread or by onDestroy, and tested by both thread loops.
	 */
	private boolean stopped = false;
	
	private String logFilePath = null;
	private String packageName = null;
	
	/**
	 * The current logcat child, replaced on each pass; destroying it makes the pending read end.
	 */
	private Process logcatProcess = null;

	@Override
	public IBinder onBind(Intent intent) {
		// Binding yields no interface; the service runs through start commands.
		return null;
	}
	
	@Override
	public void onCreate() {
		//得到应用程序的包名，为了保存log
		packageName = getApplicationInfo().packageName;
		
		logBuffer = new byte[TRACE_BUFFER_SIZE*2];
		logBufferLength = 0;
		// Until the monitor thread's first check, lines are matched against this service's own
		// pid.
		processId = android.os.Process.myPid();
		stopped = false;
		// 独立进程中基础库未初始化，日志头需要包信息
		if (!CldBase.isInit()) {
			CldBaseParam param = new CldBaseParam();
			param.ctx = this;
			CldBase.init(param);
		}
		// Only monitoring starts here; the log thread waits for a path from onStartCommand.
		monitorThread.start();			
	}
	
	@Override
	public void onDestroy() {
		// Setting stopped before killing logcat makes the log thread leave instead of starting
		// logcat again.
		stopped = true;
		if (null != logcatProcess) {
			logcatProcess.destroy();
			logcatProcess = null;
		}
		super.onDestroy();
	}	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The "logPath" extra names the target file, so the log thread starts once it is known.
		// START_REDELIVER_INTENT restarts a killed service with the same intent and path; a restart
		// the system makes without an intent keeps the path already known.
		if (null != intent) {
			logFilePath = intent.getStringExtra("logPath");
		}
		// A Thread can be started only once, so repeated start commands only update logFilePath.
		if (null != logFilePath && logThread.getState() == Thread.State.NEW) {
			logThread.start();
		}
		return START_REDELIVER_INTENT;
	}
		
}

/*
 * Downloads one file at a time over HTTP on a CldTask worker into the app path, writing to
 * name.part and renaming the file once the byte count matches. createTask sets current and last
 * under the lock, and transfer clears current when it ends, so a new task can start only after
 * that. stop and cancel set flags, drop the connection and wait up to 3 s on the task's latch.
 * Progress reaches the listener as copies of the task info, on the worker thread, and a later task
 * for the same URL resumes from the .part length.
 */
package com.belbetra.kclan.download;

import android.text.TextUtils;

import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * 文件下载器：一次下载一个文件到应用数据路径，下载中的文件名加".part"，完成后改为原名；
 * 停止后再建同一文件的任务时从已下载处续传
 */
public class CldDownloader {
	/**
	 * Status codes passed to OnTaskStatusChanged, matching the listener's 1 to 4.
	 */
	private static final int STATUS_START = 1;
	private static final int STATUS_STOPPED = 2;
	private static final int STATUS_DONE = 3;
	private static final int STATUS_FAILED = 4;

	private static final CldDownloader instance = new CldDownloader();
	private volatile OnCldDownloadTaskStatusListener listener;
	/** 当前任务，无任务时为空 */
	private Task current;
	/** 最近一个任务 */
	private Task last;

	/**
	 * Per-download state shared between callers and the worker; end reads and writes its flags and
	 * connection without the lock, and ended lets end wait for transfer to finish.
	 */
	private static class Task {
		final CnvDownloadTaskInfo info = new CnvDownloadTaskInfo();
		final CountDownLatch ended = new CountDownLatch(1);
		volatile boolean stopped;
		volatile boolean cancelled;
		volatile HttpURLConnection conn;
	}

	public static CldDownloader getInstance() {
		return instance;
	}

	public void setDownloadTaskStatusListener(OnCldDownloadTaskStatusListener listener) {
		this.listener = listener;
	}

	/**
	 * 开始下载，立即返回
	 * 
	 * @return 0成功，-1地址为空或已有任务在下载
	 */
	public synchronized int createTask(final CnvDownFileInfo fileInfo) {
		// Only one download runs at a time, and a running task makes this call fail rather than
		// queue.
		if (null == fileInfo || TextUtils.isEmpty(fileInfo.URL) || null != current) {
			return -1;
		}
		final Task task = new Task();
		task.info.mFileName = fileInfo.URL.substring(fileInfo.URL.lastIndexOf('/') + 1);
		// current and last are set before the worker starts, so a second createTask or a stop
		// issued right away sees this task.
		current = task;
		last = task;
		CldTask.execute(new Runnable() {
			@Override
			public void run() {
				transfer(task, fileInfo.URL);
			}
		});
		return 0;
	}

	/** 停止当前下载，保留已下载部分；无任务时也返回0 */
	public int stop() {
		return end(false);
	}

	/** 取消当前下载，删除已下载部分 */
	public int cancel() {
		return end(true);
	}

	/**
	 * 获取最近一个任务的信息，通过OnTaskInfoObtained返回
	 * 
	 * @return 0成功，-1从未有任务
	 */
	public int getTaskInfo() {
		Task task;
		synchronized (this) {
			task = last;
		}
		OnCldDownloadTaskStatusListener l = listener;
		if (null == task) {
			return -1;
		}
		if (null != l) {
			// A copy is handed out, so changes the listener makes never reach the task's own info.
			l.OnTaskInfoObtained(copy(task.info));
		}
		return 0;
	}

	/** 结束当前任务，最多等3秒下载线程退出 */
	private int end(boolean cancel) {
		Task task;
		synchronized (this) {
			// Only the read of current is locked; the wait below runs outside the lock so transfer
			// can take it to clear current.
			task = current;
		}
		if (null == task) {
			return 0;
		}
		// cancelled is written before stopped, so when transfer sees stopped it also sees the
		// matching cancelled value.
		task.cancelled = cancel;
		task.stopped = true;
		HttpURLConnection conn = task.conn;
		if (null != conn) {
			// Disconnecting breaks a read blocked on the network, so the loop need not wait out
			// the 5 s read timeout.
			conn.disconnect();
		}
		try {
			// Returns 0 when transfer ends within 3 s and -1 if it is still running; the flags
			// stay set either way.
			return task.ended.await(3, TimeUnit.SECONDS) ? 0 : -1;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return -1;
		}
	}

	private void transfer(Task task, String url) {
		File target = new File(CldNvBaseEnv.getAppPath(), task.info.mFileName);
		File part = new File(target.getPath() + ".part");
		int status = STATUS_FAILED;
		try {
			// Bytes left in a .part file by a stopped run; the length is 0 when the file does not
			// exist, and then no Range header is sent.
			long done = part.length();
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			task.conn = conn;
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (done > 0) {
				conn.setRequestProperty("Range", "bytes=" + done + "-");
			}
			int code = conn.getResponseCode();
			// 200 means the server ignored the Range, so the download restarts from zero; 206
			// keeps the offset, and any other code fails the task.
			if (code == HttpURLConnection.HTTP_OK) {
				done = 0;
			} else if (code != HttpURLConnection.HTTP_PARTIAL) {
				throw new IOException("http " + code);
			}
			task.info.mDownSize = done;
			// Total size is the offset plus this response's length, e.g. 4000 bytes on disk and a
			// 206 reply of 6000 give 10000.
			task.info.mFileSize = done + conn.getContentLengthLong();
			notifyStatus(STATUS_START, task);
			long startMs = System.currentTimeMillis();
			long received = 0;
			InputStream in = conn.getInputStream();
			// Appends only when resuming, so a full 200 response replaces the old part.
			FileOutputStream out = new FileOutputStream(part, done > 0);
			try {
				byte[] buf = new byte[8192];
				int n;
				// stopped is checked before each read, so a stop ends the loop after the current
				// chunk.
				while (!task.stopped && (n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					received += n;
					task.info.mDownSize += n;
					// Speed counts only this session's bytes over its elapsed time, and max(1,
					// ...) avoids dividing by zero; e.g. 81920 bytes in 2000 ms gives 40960 B/s.
					task.info.mCurSpeed = received * 1000 / Math.max(1, System.currentTimeMillis() - startMs);
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			// The rename happens only when every byte has arrived; a short stream leaves the .part
			// file for a later resume and reports failure.
			if (task.info.mDownSize == task.info.mFileSize && part.renameTo(target)) {
				status = STATUS_DONE;
			}
		} catch (IOException e) {
			CldLog.e("download error: " + e.getMessage());
		}
		// A stop turns any failure, including the IOException from the dropped connection, into
		// status 2, and a cancel also deletes the part file.
		if (task.stopped && status != STATUS_DONE) {
			status = STATUS_STOPPED;
			if (task.cancelled) {
				part.delete();
			}
		}
		synchronized (this) {
			// current is cleared before the latch opens and before the final callback, so end's
			// waiter returns and a listener can start a new task at once.
			current = null;
		}
		task.ended.countDown();
		notifyStatus(status, task);
	}

	private void notifyStatus(int status, Task task) {
		OnCldDownloadTaskStatusListener l = listener;
		if (null != l) {
			l.OnTaskStatusChanged(status, copy(task.info));
		}
	}

	private static CnvDownloadTaskInfo copy(CnvDownloadTaskInfo info) {
		CnvDownloadTaskInfo c = new CnvDownloadTaskInfo();
		c.mFileName = info.mFileName;
		c.mFileSize = info.mFileSize;
		c.mDownSize = info.mDownSize;
		c.mCurSpeed = info.mCurSpeed;
		return c;
	}
}

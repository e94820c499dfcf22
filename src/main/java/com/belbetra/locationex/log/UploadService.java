package com.belbetra.locationex.log;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Binder;
import android.os.IBinder;

import com.belbetra.locationex.LocationConfig;
import com.belbetra.locationex.codec.LocationUtils;
import com.belbetra.net.FlowMonitor;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.FileEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 负责上传 zip 压缩包内收集到的离线位置指纹
 * 
 */
public class UploadService extends Service {

	private List<File> pendingFiles = new ArrayList<File>();
	private UploadBinder binder = new UploadBinder();

	@Override
	public IBinder onBind(Intent intent) {
		LocationUtils.logObjects("up|on bind");
		return binder;
	}

	@Override
	public void onCreate() {
		LocationUtils.logObjects("up|on create");
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LocationUtils.logObjects("up|on start");

		// on start command 时才启动上传
		if (pendingFiles.size() <= 0) {
			File zipDir = new File(LogManager.getLogDir(this));
			if (zipDir.isDirectory()) {
				File[] files = zipDir.listFiles();
				if (files.length != 0) {
					pendingFiles.clear();
					for (File f : files) {
						if (f.getName().indexOf("new") != -1
								&& f.exists()) {
							LocationUtils.logObjects("up|add \"", f.getName(), "\"");
							pendingFiles.add(f);
						}
					}
					uploadPendingFiles();
				} else {
					LocationUtils.logObjects("up|no zip existed");
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		LocationUtils.logObjects("up|on destroy");

		pendingFiles.clear();
		binder = null;
		super.onDestroy();
	}

	/**
	 * 循环上传 zip 文件缓冲池中的文件 1. 网络连接，可用 2. 文件存在 否则，上传不执行
	 */
	private void uploadPendingFiles() {
		if (pendingFiles.size() == 0) {
			LocationUtils.logObjects("up|no zip existed");
			return;
		}

		// 当前网络不可用
		ConnectivityManager manager = (ConnectivityManager) LocationUtils.getSystemService(
				this, Context.CONNECTIVITY_SERVICE);
		int netType = FlowMonitor.getNetworkType(manager
				.getActiveNetworkInfo());
		if (netType == -1) {
			LocationUtils.logObjects("up|no net available");
			return;
		}

		// 单独工作线程执行发送
		Thread uploadTask = new Thread("cld-nlp-up-thread") {

			@Override
			public void run() {
				StringBuffer url = new StringBuffer();
				url.append("http://xxx/collection/writedata"
						+ "?ver=xxx");
				url.append("&zei=").append(LocationConfig.imei);
				url.append("&zsi=").append(LocationConfig.imsi);

				while (pendingFiles.size() > 0) {
					File file = pendingFiles.get(0);
					LocationUtils.logObjects("up|pre \"", file.getName(), "\"");
					if (!file.exists()) {
						LocationUtils.logObjects("up|\"", file.getName(), "\"not existed");
						pendingFiles.remove(file);
						continue;
					}
					if (uploadFile(url.toString(), file)) {
						file.delete();
						pendingFiles.remove(0);
					}
					CldTask.sleep(2000);
				}
				url.delete(0, url.length());
			}

		};
		uploadTask.start();
	}

	private boolean uploadFile(String fullUrl, File file) {
		boolean isUploadSuccess = false;
		HttpClient httpClient = new DefaultHttpClient();
		LocationUtils.setTimeouts(httpClient.getParams(), 60 * 1000);
		HttpPost httpPost = new HttpPost(fullUrl);
		FileEntity fileEntity = new FileEntity(file,
				"binary/octet-stream");
		fileEntity.setContentEncoding("UTF-8");
		httpPost.setEntity(fileEntity);
		try {
			HttpResponse response = httpClient.execute(httpPost);
			int code = response.getStatusLine().getStatusCode();
			HttpEntity resEntity = response.getEntity();
			String content = LocationUtils.readStreamToString(resEntity.getContent());
			if (code != HttpStatus.SC_OK) {
				LocationUtils.logObjects("up|err:status code ", code);
				return false;
			}
			if (!content.equals("true")) {
				LocationUtils.logObjects("up|err:resp content ", content);
				return false;
			}
			LocationUtils.logObjects(response.getStatusLine(), "#", content);
			isUploadSuccess = true;
		} catch (UnknownHostException e) {
			LocationUtils.logObjects("unknown host e");
		} catch (Exception e) {
			LocationUtils.logException(e);
		} finally {
			if (httpPost != null) {
				httpPost.abort();
			}
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return isUploadSuccess;
	}

	public class UploadBinder extends Binder {
		public UploadService getServ() {
			return UploadService.this;
		}
	}

}

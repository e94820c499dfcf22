/*
 * Makes sure the files bundled under the assets folder res are present in the app path, copying
 * them when a readiness check fails. init hands the check-and-copy work to CldTask as a Runnable
 * and returns 0 at once. Progress (0, 2) is reported before that work and (1, 2) after it. The app
 * version code stored under NAVI_RES_VERSION marks a finished copy, and isResourceReady compares
 * it with the current version to decide whether to copy again.
 */
package com.belbetra.nv.frame;

import android.content.res.AssetManager;

import com.belbetra.file.CldDirectory;
import com.belbetra.file.CldFile;
import com.belbetra.log.CldLog;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.setting.CldSetting;
import com.belbetra.utils.CldPackage;
import com.belbetra.utils.CldTask;

import java.io.File;
import java.io.InputStream;

public class CldNvResource extends CldBaseModel {

	private ICldProgressListener progressListener = null;// 初始化进度反馈接口
	private final String resVersionKey = "NAVI_RES_VERSION";
	
	public CldNvResource(ICldProgressListener listener) {
		this.progressListener = listener;
	}

	@Override
	public int init(Object param) {
		CldLog.i("nv resource init!");
		int ret = 0;
		// Only the first init queues work, and mInited is set before queuing, so a second call
		// returns 0 even while the copy is still running.
		if(!mInited)
		{
			mInited = true;
			if (null != progressListener) {
				progressListener.onStart();
				progressListener.updateProgress(0, 2);
			}
			CldTask.add(new Runnable() {
				@Override
				public void run() {
					boolean bRes = isResourceReady();
					if(bRes){
						if (null != progressListener) {
							progressListener.updateProgress(1, 2);
						}
					}else{
						AssetManager am = CldNvBaseEnv.getAppContext().getAssets();
						try {
							String strDestPath = CldNvBaseEnv.getAppPath();
							String targetPath = "res";
							String[] fileList = am.list(targetPath);
							InputStream in = null;
							int tryNum = 0;
							// A file whose copied size differs from the asset's available() count
							// is copied again by stepping i back. tryNum counts retries across all
							// files, so at most 10 retries happen in total; after that, mismatches
							// are passed over.
							for (int i = 0; i < fileList.length; i++) {
								in = am.open(targetPath + File.separator + fileList[i]);
								if(in != null){
									long srcLen = in.available();
									try {
										CldFile.copy(in, fileList[i], strDestPath);
									} finally {
										in.close();
									}
									long destLen = CldFile.getSize(strDestPath + File.separator + fileList[i]);
									// 拷贝后大小不一致时重试，最多10次
									if(srcLen != destLen){
										if(tryNum < 10){
											--i;
											++tryNum;
										}
									}
								}
							}
							// This is reached only if the loop ends without an exception; an
							// exception leaves the stored version at 0, so the copy runs again at
							// the next start.
							int versionCode = CldPackage.getAppVersionCode();
							CldSetting.put(resVersionKey, versionCode);
						} catch (Exception e) {
							e.printStackTrace();
						}

						// Progress (1, 2) is reported even when the copy threw.
						if (null != progressListener) {
							progressListener.updateProgress(1, 2);
						}
					}
				}
			});
		}

		return ret;
	}

	@Override
	public int unInit() {
		return 0;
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
	
	/**
	 * Ready means symbol.ndz exists, commdata.ndz is found in the app path, the stored version
	 * equals the app version code, and the copied resdata.ndz size matches its asset. Once the
	 * first three hold, having no res assets or no resdata.ndz asset also counts as ready.
	 */
	private boolean isResourceReady() {
		try {
			String symbolFile = CldNvBaseEnv.getAppPath() + "/symbol.ndz";
			boolean bFileExist = CldFile.isExist(symbolFile);
			if(!bFileExist) return false;
			
			int versionCode = CldPackage.getAppVersionCode();
			File sdcardDir = new File(CldNvBaseEnv.getAppPath());
			boolean bCommdata = CldDirectory.findFileInDirectory(sdcardDir, "commdata.ndz");
			if(bCommdata){
				int ver = CldSetting.getInt(resVersionKey, 0);
				if(ver == versionCode){
					AssetManager am = CldNvBaseEnv.getAppContext().getAssets();
					String[] fileList = am.list("res");
					if(fileList.length == 0)
						return true;
					
					String fileName = null;
					for(int i = 0; i < fileList.length; i++){
						if(fileList[i].startsWith("resdata.ndz")){
							fileName = fileList[i]; break;
						}
					}
					
					if(fileName == null) 
						return true;
					
					// The asset is matched by the resdata.ndz prefix, but the file it is compared
					// against is always resdata.ndz in the app path.
					InputStream in = am.open("res" + File.separator + fileName);
					long resLen = CldFile.getSize(CldNvBaseEnv.getAppPath() + File.separator + "resdata.ndz");
					if(in != null){
						long inLen = in.available();
						in.close();
						if(inLen == resLen)
							return true;
					}
				}
			}

			// Reached when a check fails: the stored version is cleared until a copy completes, so
			// a copy that stops partway is checked again at the next start.
			CldSetting.put(resVersionKey, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}

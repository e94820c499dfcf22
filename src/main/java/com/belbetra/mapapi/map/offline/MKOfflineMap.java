/*
 * Exposes offline map packages for browsing, searching and downloading by joining the map manager
 * (CnvMapMgr), which holds districts and their download tasks, with the file downloader
 * (CldDownloader), which transfers one file at a time. init must run first: it registers both
 * listeners, hands the manager's current download file to the downloader and caches the district
 * tree that searchCity scans. Manager status changes arrive through mapMgrListener and are posted
 * to mapStatusHandler, which records a matching map status and forwards the code to the client
 * listener. Downloader events arrive through downloadTaskListener and drive taskHandler, which
 * polls progress every two seconds and, once a file is done, calls addDLTask again to queue the
 * next one. currentDistNo and currentFileIdx, both set by addDLTask, name the file that every
 * progress update is written against.
 */
package com.belbetra.mapapi.map.offline;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.belbetra.file.CldFile;
import com.belbetra.kclan.download.CldDownloader;
import com.belbetra.kclan.download.CnvDownFileInfo;
import com.belbetra.kclan.download.CnvDownloadTaskInfo;
import com.belbetra.kclan.download.OnCldDownloadTaskStatusListener;
import com.belbetra.log.CldLog;
import com.belbetra.mapmgr.CnvMapDLTaskInfo;
import com.belbetra.mapmgr.CnvMapInfo;
import com.belbetra.mapmgr.CnvMapMgr;
import com.belbetra.mapmgr.CnvMapMgrListener;
import com.belbetra.nv.env.CldNvBaseEnv;
import com.belbetra.nv.mapmgr.CldMapLoader;
import com.belbetra.utils.CldGBK2Alpha;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MKOfflineMap {

	/**
	 * District tree built by init; it is null before init and after destroy, and searchCity then
	 * returns null.
	 */
	private List<MKOLSearchRecord> offlineCityList;
	/**
	 * District number of the file currently handed to the downloader, or null when the manager
	 * reports none; downloader events and the progress poll do nothing while it is null or empty.
	 */
	private String currentDistNo;
	private MKOfflineMapListener listener;

	/**
	 * onGetOfflineMapState receives the raw task status code the manager reported, and
	 * onDownLoadProcessUpdate fires on each two-second progress poll.
	 */
	public static interface MKOfflineMapListener {
		void onGetOfflineMapState(String distNo, int state);
		void onDownLoadProcessUpdate(String distNo);
	}

	private final int stateIdle = 0;
	private final int stateDownloading = 1;
	private final int statePaused = 2;

	private CnvMapMgr mapMgr;
	/**
	 * One-element array so getCurDownFile can write the current file's index into it as an out
	 * parameter; it stays -1 until the first addDLTask.
	 */
	private int[] currentFileIdx = {-1};

	public MKOfflineMap() {
	}

	/**
	 * Listeners are registered before addDLTask creates a downloader task, so that task's status
	 * events reach this class. The city list is copied into the existing list object rather than
	 * replacing it.
	 */
	public void init(MKOfflineMapListener listener) {
		this.listener = listener;
		mapMgr = CnvMapMgr.getInstance();
		mapMgr.setMapMgrListener(mapMgrListener);

		CldDownloader.getInstance().setDownloadTaskStatusListener(downloadTaskListener);

		addDLTask();

		List<MKOLSearchRecord> cityList = getOfflineCityList();
		if (offlineCityList == null) {
			offlineCityList = new ArrayList<MKOLSearchRecord>();
		}
		offlineCityList.clear();
		offlineCityList.addAll(cityList);
	}

	/**
	 * Builds a two-level tree: the national entry is the first child of the null root, its
	 * children are provinces, and theirs are cities. The base package "0" comes first, but only
	 * when getMapInfo returns 0. Each size is DistSize plus NPakSize, and a province with no child
	 * maps keeps childCities unset.
	 */
	public List<MKOLSearchRecord> getOfflineCityList() {
		CnvMapInfo nationalInfo = new CnvMapInfo();
		CnvMapMgr.getInstance().getChildMapByIdx(null, 0, nationalInfo);
		int provinceNum = CnvMapMgr.getInstance().getChildMapNum(nationalInfo.DistNo);
		List<MKOLSearchRecord> records = new ArrayList<MKOLSearchRecord>();
		
		CnvMapInfo baseInfo = new CnvMapInfo();
		int ret = CnvMapMgr.getInstance().getMapInfo("0", baseInfo);
		if (ret == 0) {
			MKOLSearchRecord basePackage = new MKOLSearchRecord();
			basePackage.cityID = baseInfo.DistNo;
			basePackage.cityName = baseInfo.DistName;
			basePackage.size = baseInfo.DistSize + baseInfo.NPakSize;
			records.add(basePackage);
		}
		
		for (int i = 0; i < provinceNum; i++) {
			CnvMapInfo provinceInfo = new CnvMapInfo();
			CnvMapMgr.getInstance().getChildMapByIdx(nationalInfo.DistNo, i, provinceInfo);
			MKOLSearchRecord province = new MKOLSearchRecord();
			province.cityID = provinceInfo.DistNo;
			province.cityName = provinceInfo.DistName;
			province.size = provinceInfo.DistSize + provinceInfo.NPakSize;
			int cityNum = CnvMapMgr.getInstance().getChildMapNum(provinceInfo.DistNo);
			if (cityNum > 0) {
				List<MKOLSearchRecord> cityRecord = new ArrayList<MKOLSearchRecord>();
				for (int j = 0; j < cityNum; j++) {
					CnvMapInfo cityInfo = new CnvMapInfo();
					CnvMapMgr.getInstance().getChildMapByIdx(provinceInfo.DistNo, j, cityInfo);
					MKOLSearchRecord city = new MKOLSearchRecord();
					city.cityID = cityInfo.DistNo;
					city.cityName = cityInfo.DistName;
					city.size = cityInfo.DistSize + cityInfo.NPakSize;
					cityRecord.add(city);
				}
				province.childCities = cityRecord;
			}
			records.add(province);
		}
		return records;
	}

	/**
	 * Returns one record for each of four fixed district numbers, in that order; the getMapInfo
	 * result code is not checked, so a record is added even if the lookup fails.
	 */
	public List<MKOLSearchRecord> getHotCityList() {
		List<MKOLSearchRecord> hotCityList = new ArrayList<MKOLSearchRecord>();
		String[] hotDistNo = { "10000", "20000", "30000", "40000" };
		for (int i = 0; i < hotDistNo.length; i++) {
			MKOLSearchRecord hotCity = new MKOLSearchRecord();
			CnvMapInfo cnvMapInfo = new CnvMapInfo();
			CnvMapMgr.getInstance().getMapInfo(hotDistNo[i], cnvMapInfo);
			hotCity.cityID = cnvMapInfo.DistNo;
			hotCity.cityName = cnvMapInfo.DistName;
			hotCity.size = cnvMapInfo.DistSize + cnvMapInfo.NPakSize;
			hotCityList.add(hotCity);
		}
		return hotCityList;
	}

	public List<MKOLSearchRecord> searchCity(String cityName) {
		List<MKOLSearchRecord> searchCityList = null;
		if (offlineCityList == null) {
			return searchCityList;
		}
		searchCityList = new ArrayList<MKOLSearchRecord>();
		// Any character in U+4E00..U+9FA5 makes the query count as Chinese; otherwise each name is
		// converted by gbk2kp and lowercased, so a Latin query is compared against that converted
		// form.
		String regex = "[\\u4e00-\\u9fa5]";
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(cityName);
		boolean input_is_chinese = matcher.find();
		for (int i = 0; i < offlineCityList.size(); i++) {
			MKOLSearchRecord recordInfo = offlineCityList.get(i);
			String name = input_is_chinese ? recordInfo.cityName : CldGBK2Alpha.gbk2kp(recordInfo.cityName).toLowerCase();
			// Substring match, so an empty query matches every province and city; a matching
			// province and its matching cities are added as separate entries.
			if (name.indexOf(cityName.toString().toLowerCase()) != -1) {
				searchCityList.add(recordInfo);
			}
			if (recordInfo.childCities != null) {
				for (int j = 0; j < recordInfo.childCities.size(); j++) {
					MKOLSearchRecord cityInfo = recordInfo.childCities.get(j);
					name = input_is_chinese ? cityInfo.cityName : CldGBK2Alpha.gbk2kp(cityInfo.cityName).toLowerCase();
					if (name.indexOf(cityName.toString().toLowerCase()) != -1) {
						searchCityList.add(cityInfo);
					}
				}
			}
		}
		return searchCityList;
	}

	/**
	 * An empty cityID returns a default element without querying the manager; otherwise progress
	 * comes from the download task and the name from the map info, and checkUpdateStatus then
	 * adjusts the status.
	 */
	public MKOLUpateElement getUpdateInfo(String cityID) {
		MKOLUpateElement upateElement = new MKOLUpateElement();
		if (!TextUtils.isEmpty(cityID)) {
			CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
			CnvMapMgr.getInstance().getMapDLTaskByNo(cityID, out_MapDLTask);
			upateElement.cityID = out_MapDLTask.DistNo;
			upateElement.downSize = out_MapDLTask.DownSize;
			upateElement.size = out_MapDLTask.Size;
			upateElement.status = out_MapDLTask.Status;
			CnvMapInfo cnvMapInfo = new CnvMapInfo();
			CnvMapMgr.getInstance().getMapInfo(cityID, cnvMapInfo);
			upateElement.cityName = cnvMapInfo.DistName;

			checkUpdateStatus(upateElement);
		}
		return upateElement;
	}

	public List<MKOLUpateElement> getAllUpdateInfo() {
		List<MKOLUpateElement> upateElements = new ArrayList<MKOLUpateElement>();
		int taskCount = CnvMapMgr.getInstance().getMapDLTaskCount();
		for (int i = 0; i < taskCount; i++) {
			CnvMapDLTaskInfo out_MapDLTask = new CnvMapDLTaskInfo();
			CnvMapMgr.getInstance().getMapDLTaskByIdx(i, out_MapDLTask);
			MKOLUpateElement upateElement = new MKOLUpateElement();
			upateElement.cityID = out_MapDLTask.DistNo;
			upateElement.downSize = out_MapDLTask.DownSize;
			upateElement.size = out_MapDLTask.Size;
			upateElement.status = out_MapDLTask.Status;
			// Status 16 is reported with the downloaded size equal to the full size.
			if (upateElement.status == 16) {
				upateElement.downSize = upateElement.size;
			}
			CnvMapInfo cnvMapInfo = new CnvMapInfo();
			CnvMapMgr.getInstance().getMapInfo(out_MapDLTask.DistNo, cnvMapInfo);
			upateElement.cityName = cnvMapInfo.DistName;
			checkUpdateStatus(upateElement);
			upateElements.add(upateElement);
		}
		return upateElements;
	}

	/**
	 * Rewrites a task status for clients: 32 becomes 4, and 64 becomes 16 with full size when the
	 * map version is missing or too short, or when the unpacked file for the current version
	 * exists; any other 64 is left unchanged.
	 */
	private void checkUpdateStatus(MKOLUpateElement updateElement) {
		if (null == updateElement) {
			return;
		}

		if (updateElement.status == 32) {
			updateElement.status = 4;
			return;
		}

		if (updateElement.status == 64) {
			CldMapLoader.MapVerInfo verInfo = CldMapLoader.getMapVerInfo();

			// A missing version, or one under 12 characters, skips the file check and is reported
			// as 16 with full size.
			if ((null == verInfo) || TextUtils.isEmpty(verInfo.version) || (verInfo.version.length() < 12)) {
				updateElement.status = 16;
				updateElement.downSize = updateElement.size;
				return;
			}

			// A map file already unpacked for the current map version counts as complete
			String shortv = verInfo.version.substring(0, 3) + verInfo.version.substring(7, 11);
			// shortv joins characters 0–2 and 7–10 of the version; "ABCDEFGHIJKL" gives "ABCHIJK".
			// The base package "0" then looks for nvdd_p-1m_ABCHIJK.ndz, and district 10000 looks
			// for nvdd_p10000m_ABCHIJK.ndz, both under the app path.
			if ("0".equals(updateElement.cityID)) {
				String filename = CldNvBaseEnv.getAppPath() + "/" + "nvdd_p-1" + "m_" + shortv + ".ndz";
				if (CldFile.isExist(filename)) {
					updateElement.status = 16;
					updateElement.downSize = updateElement.size;
					return;
				}
			} else {
				String filename = CldNvBaseEnv.getAppPath() + "/" + "nvdd_p" + updateElement.cityID + "m_" + shortv + ".ndz";
				if (CldFile.isExist(filename)) {
					updateElement.status = 16;
					updateElement.downSize = updateElement.size;
					return;
				}
			}

		}

		if (updateElement.status == 16) {
			updateElement.downSize = updateElement.size;
		}
	}

	/**
	 * Picks the manager call from the district's map status: 1 creates a new task, and 8 or 16
	 * restarts the existing one. Any other status leaves result at -1, so false is returned. On
	 * success, addDLTask hands the manager's current file to the downloader.
	 */
	public boolean start(String cityID) {
		boolean ret = false;
		if (!TextUtils.isEmpty(cityID)) {
			int result = -1;
			CnvMapInfo out_MapInfo = new CnvMapInfo();
			CnvMapMgr.getInstance().getMapInfo(cityID, out_MapInfo);
			switch (out_MapInfo.Status) {
			case 1:
				result = CnvMapMgr.getInstance().createMapDLTask(cityID);
				break;
			case 8:
			case 16:
				result = CnvMapMgr.getInstance().startMapDLTask(cityID, false);
				break;
			}
			if (result == 0) {
				addDLTask();
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * Calls start for every task in the manager's list; individual failures are not reported.
	 */
	public void startAll() {
		List<MKOLUpateElement> downloadList = getAllUpdateInfo();
		if (downloadList != null && downloadList.size() > 0) {
			for (MKOLUpateElement updateElement : downloadList) {
				if (updateElement != null) {
					start(updateElement.cityID);
				}
			}
		}
	}

	/**
	 * The downloader's stop takes no district, so it halts whatever file is active. It is tried up
	 * to three times until it returns 0, and only then is the manager task for cityID stopped. If
	 * all three attempts fail, the task is left as it was and false is returned.
	 */
	public boolean pause(String cityID) {
		boolean ret = false;
		if (!TextUtils.isEmpty(cityID)) {
			int result;
			int i = 0;
			do {
				result = CldDownloader.getInstance().stop();
				i++;
			} while (i < 3 && result != 0);

			if (result == 0) {
				result = CnvMapMgr.getInstance().stopMapDLTask(cityID, false);
				if (result == 0) {
					ret = true;
				}
			}
		}
		return ret;
	}

	/**
	 * Calls pause once per task entry, so the downloader is stopped once for each entry.
	 */
	public void pauseAll() {
		List<MKOLUpateElement> downloadList = getAllUpdateInfo();
		if (downloadList != null && downloadList.size() > 0) {
			for (MKOLUpateElement updateElement : downloadList) {
				if (updateElement != null) {
					pause(updateElement.cityID);
				}
			}
		}
	}

	/**
	 * Deletes the existing task, ignoring the result, and then start picks its call from the map
	 * status that remains.
	 */
	public boolean update(String cityID) {
		boolean ret = false;
		if (!TextUtils.isEmpty(cityID)) {
			CnvMapMgr.getInstance().deleteMapDLTask(cityID, false);
			ret = start(cityID);
		}
		return ret;
	}

	/**
	 * If cityID owns the file being downloaded, the downloader is cancelled first, and the task is
	 * deleted only when cancel returns 0; addDLTask then hands the next file, if any, to the
	 * downloader. A failed cancel keeps the task and returns false.
	 */
	public boolean remove(String cityID) {
		boolean ret = false;
		if (!TextUtils.isEmpty(cityID)) {
			int result;

			int[] out_idx = {0};
			CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
			String downFileNo = CnvMapMgr.getInstance().getCurDownFile(out_idx, out_DownFileInfo);
			if (downFileNo != null && downFileNo.equals(cityID)) {
				result = CldDownloader.getInstance().cancel();
				if (result == 0) {
					result = CnvMapMgr.getInstance().deleteMapDLTask(cityID, false);
					addDLTask();
				}
			}
			else {
				result = CnvMapMgr.getInstance().deleteMapDLTask(cityID, false);
			}
			if (result == 0) {
				ret = true;
			}
		}
		return ret;
	}

	/**
	 * After this call, searchCity returns null and no listener callbacks are delivered. Both
	 * listeners registered by init are removed and the pending task messages are dropped, so the
	 * progress poll stops; status changes already reported are still mirrored.
	 */
	public void destroy() {
		CnvMapMgr.getInstance().setMapMgrListener(null);
		CldDownloader.getInstance().setDownloadTaskStatusListener(null);
		// Stopped once here, without the retries that pause uses.
		CldDownloader.getInstance().stop();
		taskHandler.removeCallbacksAndMessages(null);
		offlineCityList = null;
		listener = null;
	}

	/**
	 * Asks the manager for the next file to download, storing its district in currentDistNo and
	 * its index in currentFileIdx[0]. A null result means nothing is pending and leaves
	 * currentDistNo null, which halts the poll and downloader event handling. The downloader task
	 * is created on a new thread, so this returns before createTask completes.
	 */
	private void addDLTask() {
		CnvDownFileInfo out_DownFileInfo = new CnvDownFileInfo();
		currentDistNo = null;
		currentDistNo = mapMgr.getCurDownFile(currentFileIdx, out_DownFileInfo);
		CldLog.i("offlinemap", "addDLTask no: " + currentDistNo);
		if (currentDistNo != null) {
			new Thread() {
				public void run() {
					super.run();
					out_DownFileInfo.NoCheck = 0;
					out_DownFileInfo.IsSupportBT = 0;
					int result = CldDownloader.getInstance().createTask(out_DownFileInfo);
					CldLog.i("offlinemap", "------result-----: " + result + " currentDistNo " + currentDistNo + " currentFileIdx:"
							+ currentFileIdx[0] + " URL:" + out_DownFileInfo.URL);
				};
			}.start();
		}
	}

	/**
	 * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
	 * constructs this object. Maps task status to map status as 1→2, 2→8, 4→4, 8→16 and 16→32.
	 * After 2 the next file is queued at once, and after 16 it is queued one second later. Every
	 * code, including unmapped ones, goes to the client listener when one is set.
	 */
	Handler mapStatusHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String DistNo = msg.getData().getString("distNo");
			switch (msg.what) {
			case 1:
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 2);
				break;
			case 2:
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 8);
				taskHandler.sendEmptyMessage(0);
				break;
			case 4:
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 4);
				break;
			case 8:
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 16);
				break;
			case 16:
				CnvMapMgr.getInstance().updateMapStatusByNo(DistNo, 32);
				taskHandler.sendEmptyMessageDelayed(0, 1000);
				break;
			}
			if (listener != null) {
				listener.onGetOfflineMapState(DistNo, msg.what);
			}
		}
	};

	/**
	 * what 0 queues the next file through addDLTask, what 1 is the progress poll, and what 2 sets
	 * the current file's task to 8 and its map to 16 before queueing the next file after one
	 * second.
	 */
	Handler taskHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				addDLTask();
				break;
			case 1:
				// The poll reschedules itself every two seconds while a file is current, and
				// removeMessages keeps at most one poll pending. The answer to getTaskInfo arrives
				// in OnTaskInfoObtained, which writes progress to the manager.
				if (currentDistNo != null) {
					CldDownloader.getInstance().getTaskInfo();
					taskHandler.removeMessages(1);
					taskHandler.sendEmptyMessageDelayed(1, 2000);
					if (listener != null) {
						listener.onDownLoadProcessUpdate(currentDistNo);
					}
				}
				break;
			case 2:
				CnvMapMgr.getInstance().updateMapDLTaskByNo(currentDistNo, 8);
				CnvMapMgr.getInstance().updateMapStatusByNo(currentDistNo, 16);
				taskHandler.sendEmptyMessageDelayed(0, 1000);
				break;
			}
		}
	};

	/**
	 * Passes each status change to mapStatusHandler, with the status as what and the district in
	 * the "distNo" extra that the handler reads.
	 */
	private CnvMapMgrListener mapMgrListener = new CnvMapMgrListener() {

		@Override
		public void OnMapDLTaskStatusChanged(String DistNo, int CurStatus) {
			CldLog.i("offlinemap", "----OnMapDLTaskStatusChanged----" + "DistNo: " + DistNo + " CurStatus: " + CurStatus);
			Message msg = Message.obtain();
			Bundle bundle = new Bundle();
			bundle.putString("distNo", DistNo);
			msg.setData(bundle);
			msg.what = CurStatus;
			mapStatusHandler.sendMessage(msg);
		}
	};
	private OnCldDownloadTaskStatusListener downloadTaskListener = new OnCldDownloadTaskStatusListener() {
		@Override
		public void OnTaskStatusChanged(int curStatus, CnvDownloadTaskInfo taskInfo) {
			CldLog.i("offlinemap", "----OnTaskStatusChanged----" + "currentDistNo: " + currentDistNo + " curStatus: " + curStatus + "("
					+ taskInfo.mDownSize + "/" + taskInfo.mFileSize + ")" + " fileName: " + taskInfo.mFileName);

			if (TextUtils.isEmpty(currentDistNo)) {
				return;
			}

			// Downloader status 3 ends the poll and, only when the whole file is down, records it
			// as finished (flag 2) and queues the next file after one second. Status 4 posts what
			// 2 to taskHandler, and status 1 restarts the poll at once.
			switch (curStatus) {
			case 3:
				taskHandler.removeMessages(1);
				if (taskInfo.mDownSize == taskInfo.mFileSize) {
					// For district "-1", sizes are divided by 1024, so 5242880 becomes 5120; other
					// districts pass their sizes through unchanged.
					mapMgr.updateDLFileInfo(currentDistNo, currentFileIdx[0], (currentDistNo.equals("-1") ? (taskInfo.mFileSize / 1024) : taskInfo
							.mFileSize), (currentDistNo.equals("-1") ? (taskInfo.mDownSize / 1024) : taskInfo.mDownSize), 0,
							2, 0);

					taskHandler.sendEmptyMessageDelayed(0, 1000);
				}
				break;
			case 4:
				taskHandler.sendEmptyMessage(2);
				break;
			case 1:
				taskHandler.removeMessages(1);
				taskHandler.sendEmptyMessage(1);
				break;
			}
		}

		@Override
		public void OnTaskInfoObtained(CnvDownloadTaskInfo taskInfo) {
			CldLog.i("offlinemap", "----OnTaskInfoObtained----" + "No:" + currentDistNo + " curSpeed: " + taskInfo.mCurSpeed + " DownSize: "
					+ taskInfo.mDownSize);
			// Writes the in-progress size (flag 1) for the current file, using the same
			// divide-by-1024 rule for district "-1".
			if (!TextUtils.isEmpty(currentDistNo)) {
				mapMgr.updateDLFileInfo(currentDistNo, currentFileIdx[0], (currentDistNo.equals("-1") ? (taskInfo.mFileSize / 1024) : taskInfo.mFileSize),
						(currentDistNo.equals("-1") ? (taskInfo.mDownSize / 1024) : taskInfo.mDownSize), 0, 1, 0);
			}
		}
	};
}

package com.belbetra.locationex.log;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Environment;
import android.os.IBinder;

import com.belbetra.locationex.LocationConfig;
import com.belbetra.locationex.codec.LocationUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 基站 wifi 离线指纹与 GPS 配对存储压缩管理类
 */
public class LogManager {

	private static Intent serviceIntent = null;
	private static LogManager instance = null;

	private LogManager() {
	}

	/**
	 * 获取该类的唯一实例
	 */
	public synchronized static LogManager getInstance() {
		if (instance == null)
			instance = new LogManager();
		return instance;
	}
	
	/**
	 * @return 外部存储（或缓存）目录下的 openlocapi/ 目录路径
	 */
	public static String getLogDir(Context context) {
		File dir = null;
		if (isSdCardMounted()) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = context.getCacheDir();
		}
		StringBuilder sb = new StringBuilder();
		sb.append(dir.getAbsolutePath()).append("/");
		sb.append("openlocapi").append("/");
		return sb.toString();
	}

	/**
	 * 追加 srcFile 到 destZip 文件中
	 */
	public static boolean appendToZip(File destZip, File srcFile) {
		boolean writeSuccess = false;
		if (destZip == null || !srcFile.isFile()) {
			return false;
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(destZip, true);
			ZipEntry zipEntry = new ZipEntry(srcFile.getName());
			ZipOutputStream zipStream = new ZipOutputStream(fOut);
			zipStream.putNextEntry(zipEntry);
			FileInputStream fis = new FileInputStream(srcFile);
			byte[] buffer = new byte[2048];
			int index;
			while ((index = fis.read(buffer)) != -1) {
				zipStream.write(buffer, 0, index);
			}
			zipStream.closeEntry();
			fis.close();
			zipStream.close();
			fOut.close();
			writeSuccess = true;
			LocationUtils.logObjects("zip file success");
		} catch (Exception e) {
			LocationUtils.logException(e);
			LocationUtils.logObjects("zip file fail");
		}
		return writeSuccess;
	}

	/**
	 * @return 判断文件大小，大于10k ，返回true
	 */
	private static boolean isFileLarge(File file) {
		boolean isLarge = false;
		long size = file.length() / 1024;
		LocationUtils.logObjects("current log file size:",size,"kb");
		if (size > 10) {
			isLarge = true;
		}
		return isLarge;
	}

	public static boolean isSdCardMounted() {
		String status = "";
		try {
			status = Environment.getExternalStorageState();
		} catch (Exception e) {
		}
		return status.equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * if {@link LocationConfig#uploadZipEnabled} is true
	 * 启动上传服务开始上传压缩的日志文件
	 */
	public static void startUploadService(Context context) {
		if (!LocationConfig.uploadZipEnabled) {
			LocationUtils.logObjects("up zip disabled");
			return;
		}
		LocationUtils.logObjects("up zip");
		// 启动服务
		context = context.getApplicationContext();
		if (serviceIntent == null) {
			serviceIntent = new Intent();
			serviceIntent.setClass(context, UploadService.class);
		}
		ComponentName cmpName = context.startService(serviceIntent);
		if (cmpName == null) {
			LocationUtils.logObjects("up serv start fail");
		} else {
			boolean success = context.bindService(serviceIntent,
					serviceConnection, Context.BIND_AUTO_CREATE);
			if (success) {
				LocationUtils.logObjects("up serv bind success");
			} else {
				LocationUtils.logObjects("up serv bind fail");
			}
		}
	}

	/**
	 * 中止上传服务
	 */
	public static void stopUploadService(Context context) {
		if (serviceIntent == null) {
			return;
		}
		try {
			context.unbindService(serviceConnection);
			LocationUtils.logObjects("up un bind success");
		} catch (Exception e) {
			LocationUtils.logObjects("up un bind fail");
		}
		boolean success = context.stopService(serviceIntent);
		if (success) {
			LocationUtils.logObjects("up stop success");
		} else {
			LocationUtils.logObjects("up stop fail");
		}
	}

	private static ServiceConnection serviceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			LocationUtils.logObjects("up serv connected");
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			LocationUtils.logObjects("up serv disconnected");
		}
	};

	/*
	 * ///////////////////////// 二进制编码 ///////////////////////////
	 */

	/**
	 * 将 Log 对象编码成二进制byte 数组
	 */
	public byte[] encodeLog(LocationLog log) {
		// byte 数组的十进制形式，以空格分隔形式的字符串表达
		StringBuilder sb = new StringBuilder();
		sb.append(log.encodeNetworkType());
		sb.append(log.encodeDeviceIds());
		sb.append(log.encodeDateTime());
		sb.append(log.encodeLocation());
		sb.append(log.encodeGsm());
		sb.append(log.encodeCdma());
		sb.append(log.encodeWifi());
		sb.append(LocationLog.bytesToString(LocationLog.byteOf(9)));
		String content = sb.toString();
		content = content.replaceAll(" + ", " ");
		String[] bas = content.split(" ");
		LocationUtils.logObjects("log ba length is ", bas.length);
		byte[] ba = new byte[bas.length];
		int i = 0;
		try {
			for (i = 0; i < bas.length; i++) {
				ba[i] = Byte.parseByte(bas[i]);
			}
		} catch (Exception e) {
			LocationUtils.logObjects("parse error in ba index ", (i + 1));
			LocationUtils.logException(e);
		}
		sb.delete(0, sb.length());
		if (!isValidLog(ba)) {
			ba = null;
		}
		return ba;
	}

	/**
	 * 判断 byte 数组的内容是否为有效的日志格式内容
	 */
	private boolean isValidLog(byte[] ba) {
		boolean isValid = true;
		do {
			if (ba == null) {
				isValid = false;
				break;
			}
			if (ba[ba.length - 1] != 9) {
				isValid = false;
				break;
			}
			if (ba[0] > 1 && ba[0] != 9) {
				isValid = false;
				break;
			}
		} while (false);
		return isValid;
	}

	/**
	 * 写入调试日志信息
	 */
	public synchronized void writeDebugLog(String text) {
		if (!isSdCardMounted()) {
			return;
		}
		StringBuilder sb = new StringBuilder(200);
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
		sb.append("/");
		sb.append("openlocapi").append("/");
		sb.append("debug.txt");
		String fileName = sb.toString();

		File dbgFile = new File(fileName);
		File parent = dbgFile.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		do {
			try {
				if (dbgFile.exists() == false) {
					dbgFile.createNewFile();

				}
				sb.delete(0, sb.length());
				sb.append(LocationLog.formatTime(LocationUtils.currentTimeMillis(),
						"yyyy-MM-dd HH:mm:ss"));
				sb.append("#");
				sb.append(text).append("\r\n");
				text = sb.toString();

				FileOutputStream fos = new FileOutputStream(fileName, true);
				DataOutputStream dos = new DataOutputStream(fos);
				dos.write(text.getBytes("UTF-8"));
				dos.flush();
				dos.close();
				fos.flush();
				fos.close();
			} catch (FileNotFoundException e) {
				LocationUtils.logMessage("permission WRITE_EXTERNAL_STORAGE denied", false);
			} catch (Exception e) {
				// 其它写入失败忽略
			}
			break;
		} while (false);
		sb.delete(0, sb.length());
	}

	/**
	 * 将 log 对象转为二进制数据，写入 .dat 临时文件 当 .dat 临时文件超出一定大小（10k）， 压缩存档并删除 .dat
	 * 文件，生成新的 dat 文件存储 LocationLog 的内容
	 */
	public synchronized void writeLog(LocationLog log, Context context) {
		if (!LocationConfig.writeLogEnabled) {
			LocationUtils.logObjects("write log disabled");
			return;
		}
		if (!LocationUtils.isInChina(log.longitude, log.latitude)) {
			LocationUtils.logObjects("coord out of CN");
		}
		byte[] logBa = encodeLog(log);
		if (logBa == null) {
			LocationUtils.logObjects("not write log, ba is null");
			return;
		}
		boolean canGo = true;
		String fileName = getLogDir(context) + "tmp.dat";
		File tmpFile = new File(fileName);
		File tmpFileDir = tmpFile.getParentFile();
		if (!tmpFileDir.exists()) {
			tmpFileDir.mkdirs();
		}
		if (isFileLarge(tmpFile)) {
			File zipFile = nextZipFile(context);
			canGo = appendToZip(zipFile, tmpFile);
			if (canGo) {
				tmpFile.delete();
			}
		}
		do {
			try {
				if (tmpFile.exists() == false) {
					tmpFile.createNewFile();
				}
				if (!canGo) {
					break;
				}

				FileOutputStream fos = new FileOutputStream(fileName, true);
				DataOutputStream dos = new DataOutputStream(fos);
				dos.write(logBa);
				dos.write("\r\n".getBytes());
				dos.flush();
				dos.close();
				fos.flush();
				fos.close();
			} catch (Exception e) {
				LocationUtils.logException(e);
			}
		} while (false);
	}

	/**
	 * 返回编号最小的尚不存在的 zip 存档文件，编号超过 50 时返回 null
	 */
	private File nextZipFile(Context context) {
		int count = 1;
		File file = new File(getZipFileName(context, count));
		while (file.exists()) {
			count++;
			file = new File(getZipFileName(context, count));
			if (count > 50) {
				// 存档文件超过 50 个
				file = null;
				LocationUtils.logObjects("reach max zip log file num");
				break;
			}
		}
		return file;
	}

	/**
	 * 根据存档文件编号 返回 zip 存档文件的文件名称
	 * 
	 * @param number
	 *            存档文件编号
	 */
	private String getZipFileName(Context context, int number) {
		return String.format("%s%s%s", getLogDir(context), "new", number);
	}

}

package com.belbetra.locationex.log;

import android.location.Location;
import android.net.wifi.ScanResult;

import com.belbetra.locationex.cell.CdmaCell;
import com.belbetra.locationex.cell.GsmCell;
import com.belbetra.locationex.codec.LocationUtils;
import com.belbetra.utils.CldNumber;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 封装离线位置指纹的各属性，并实现二进制编码成对应的离线指纹结构
 */
public class LocationLog {

	private static DecimalFormat decimalFormat = null;
	private static SimpleDateFormat dateFormat = null;

	// 网络类型，默认为 9
	public int networkType = 9;
	public String imei = "888888888888888";
	public String imsi = "888888888888888";
	public String mac = "00:00:00:00:00:00";

	// 格式 yyyy-MM-dd-HH-mm-ss
	public String dateTime = "0000-00-00-00-00-00";

	public String longitude = "0";
	public String latitude = "0";
	public String speed = "0";
	public String altitude = "0";
	public String accuracy = "0";
	public String bearing = "0";
	public String gpsSignal = "0";

	// 格式 yyyy-MM-dd-HH-mm-ss
	public String gpsTime = "0000-00-00-00-00-00";

	// 基站，wifi 均可以有多个各个属性
	public List<GsmCell> gsmCells = new ArrayList<GsmCell>();
	public List<CdmaCell> cdmaCells = new ArrayList<CdmaCell>();
	public List<ScanResult> wifiResults = new ArrayList<ScanResult>();

	/**
	 * 格式化浮点数字
	 * 
	 * @param pattern
	 *            如:#.000000
	 */
	public static String formatNumber(Object number, String pattern) {
		if (decimalFormat == null) {
			// 小数点固定为"."，与设备语言无关（读回时用 Double.valueOf）
			decimalFormat = new DecimalFormat("#", DecimalFormatSymbols.getInstance(Locale.US));
		}
		decimalFormat.applyPattern(pattern);
		return decimalFormat.format(number);
	}

	/**
	 * 格式化时间
	 * 
	 * @param pattern
	 *            如:yyyy-MM-dd hh:mm:ss
	 */
	public static String formatTime(long time, String pattern) {
		if (dateFormat == null) {
			dateFormat = new SimpleDateFormat(pattern);
		} else {
			dateFormat.applyPattern(pattern);
		}
		String timeStr;
		if (time > 0) {
			timeStr = dateFormat.format(time);
		} else {
			timeStr = "0000-00-00-00-00-00";
		}
		return timeStr;
	}

	private static byte[] intToBytes(int number) {
		byte[] b = new byte[4];
		b[0] = (byte) (number & 0xff);
		b[1] = (byte) ((number >> 8) & 0xff);
		b[2] = (byte) ((number >> 16) & 0xff);
		b[3] = (byte) ((number >> 24) & 0xff);
		return b;
	}

	/**
	 * 把数字转成byte数组
	 */
	public static byte[] byteOf(int number) {
		return new byte[] { (byte) (Math.abs(number) & 0xff) };
	}

	private static byte[] numberToShortBytes(String numStr) {
		return shortToBytes(LocationUtils.parseIntOrDefault(numStr, -1));
	}

	private static byte[] shortToBytes(int number) {
		byte[] b = new byte[2];
		b[0] = (byte) (number & 0xff);
		b[1] = (byte) ((number >> 8) & 0xff);
		return b;
	}

	public static String bytesToString(byte[] byteArray) {
		StringBuilder sb = new StringBuilder();
		for (byte b : byteArray) {
			sb.append(b).append(" ");
		}
		return sb.toString();
	}

	private static byte[] macToBytes(String mac) {
		byte[] result = new byte[6];
		String[] temps = mac.split(":");
		for (int i = 0; i < temps.length; i++) {
			result[i] = (byte) CldNumber.parseIntByRadix(temps[i], 16);
		}
		return result;
	}

	/*
	 * /////// 装载对象中的各属性 ///////
	 */

	public void setLocation(Location location, float gpsSignal) {
		longitude = getGpsProperty(location, "lon");
		latitude = getGpsProperty(location, "lat");
		speed = getGpsProperty(location, "speed");
		altitude = getGpsProperty(location, "altitude");
		accuracy = getGpsProperty(location, "accuracy");
		bearing = getGpsProperty(location, "bearing");

		decimalFormat.applyPattern("0");
		this.gpsSignal = decimalFormat.format(gpsSignal);
		gpsTime = formatTime(CldNumber.parseLong(getGpsProperty(location, "time")),
				"yyyy-MM-dd-HH-mm-ss");

	}

	public void addGsmCells(List<GsmCell> gsmCells) {
		this.gsmCells.addAll(gsmCells);
	}

	public void addCdmaCells(List<CdmaCell> cdmaCells) {
		this.cdmaCells.addAll(cdmaCells);
	}

	public void addWifiResults(List<ScanResult> results) {
		this.wifiResults.addAll(results);
	}

	/*
	 * //////////////////// 编码 //////////////////////////////
	 */

	/**
	 * 编码网络类型
	 */
	public String encodeNetworkType() {
		if (gsmCells.size() > 0) {
			networkType = 0;
		} else if (cdmaCells.size() > 0) {
			networkType = 1;
		} else {
			networkType = 9;
		}
		return bytesToString(byteOf(networkType));
	}

	/**
	 * 编码设备信息（ imei imsi mac ）
	 */
	public String encodeDeviceIds() {
		// 正常情况不会进入
		if (imei == null) {
			imei = "888888888888888";
		}
		if (imsi == null) {
			imsi = "888888888888888";
		}
		if (mac == null) {
			mac = "00:00:00:00:00:00";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(bytesToString(byteOf(imei.length())));
		try {
			sb.append(bytesToString(imei.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			sb.append(bytesToString("888888888888888".getBytes()));
		}
		sb.append(bytesToString(byteOf(imsi.length())));
		try {
			sb.append(bytesToString(imsi.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			sb.append(bytesToString("888888888888888".getBytes()));
		}
		sb.append(bytesToString(byteOf(mac.length())));
		try {
			sb.append(bytesToString(mac.getBytes("UTF-8")));
		} catch (UnsupportedEncodingException e) {
			sb.append(bytesToString("00:00:00:00:00:00".getBytes()));
		}
		return sb.toString();
	}

	/**
	 * 编码日期时间
	 */
	public String encodeDateTime() {
		dateTime = formatTime(LocationUtils.currentTimeMillis(), "yyyy-MM-dd-HH-mm-ss");
		String[] temps = dateTime.split("-");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < temps.length; i++) {
			int temp = CldNumber.parseInt(temps[i]);
			if (i == 0) {
				sb.append(bytesToString(shortToBytes(temp)));
			} else {
				sb.append(bytesToString(byteOf(temp)));
			}

		}
		sb.trimToSize();
		return sb.toString();
	}

	/**
	 * 编码 gps 基本信息
	 */
	public String encodeLocation() {
		// 经纬度放大 10^6 倍后按整数编码
		int lat = (int) (Double.valueOf(latitude) * 1000000);
		int lon = (int) (Double.valueOf(longitude) * 1000000);

		StringBuilder sb = new StringBuilder();
		sb.append(bytesToString(intToBytes(lat)));
		sb.append(bytesToString(intToBytes(lon)));

		sb.append(bytesToString(numberToShortBytes(speed)));
		sb.append(bytesToString(numberToShortBytes(bearing)));
		sb.append(bytesToString(numberToShortBytes(altitude)));
		sb.append(bytesToString(numberToShortBytes(accuracy)));
		sb.append(bytesToString(numberToShortBytes(gpsSignal)));

		// 编码 gps 时间
		String[] temps = gpsTime.split("-");
		for (int i = 0; i < temps.length; i++) {
			int temp = CldNumber.parseInt(temps[i]);
			if (i == 0) {
				sb.append(bytesToString(shortToBytes(temp)));
			} else {
				sb.append(bytesToString(byteOf(temp)));
			}
		}
		sb.trimToSize();
		return sb.toString();
	}

	/**
	 * 编码基站信息
	 * 
	 * @param position
	 *            第一个基站 0；其它基站 1
	 */
	private String encodeGsmCell(GsmCell cell, int position) {
		String mccString = "";
		String mncString = "";
		if (position == 0) {
			// MCC 两字节（同 encodeCdma），MNC 一字节
			mccString = bytesToString(numberToShortBytes(cell.getMcc()));
			mncString = bytesToString(byteOf(CldNumber.parseInt(cell.getMnc())));
		}

		StringBuilder sb = new StringBuilder();
		sb.append(mccString);
		sb.append(mncString);
		// 编码基站 cid lac RxLev
		sb.append(bytesToString(intToBytes(cell.getCid())));
		sb.append(bytesToString(intToBytes(cell.getLac())));
		sb.append(bytesToString(byteOf(cell.getRxLev())));
		return sb.toString();
	}

	/**
	 * 编码多基站信息
	 */
	public String encodeGsm() {
		String result = "";
		if (networkType == 0) {
			int gsmSize = gsmCells.size();
			StringBuilder sb = new StringBuilder();
			sb.append(encodeGsmCell(gsmCells.get(0), 0));
			sb.append(bytesToString(byteOf(gsmSize - 1)));
			if (gsmSize > 1) {
				for (int i = 1; i < gsmSize; i++) {
					sb.append(encodeGsmCell(gsmCells.get(i), 1));
				}
			}
			result = sb.toString();
			sb.delete(0, sb.length());
		}
		return result;
	}

	/**
	 * 编码 cdma 基站
	 */
	public String encodeCdma() {
		StringBuilder sb = new StringBuilder();
		if (networkType == 1) {
			CdmaCell cdmaCell = cdmaCells.get(0);
			int mcc = CldNumber.parseInt(cdmaCell.getMcc());
			sb.append(bytesToString(shortToBytes(mcc)));
			sb.append(bytesToString(shortToBytes(cdmaCell.getSid())));
			sb.append(bytesToString(intToBytes(cdmaCell.getNid())));
			sb.append(bytesToString(intToBytes(cdmaCell.getBid())));
			sb.append(bytesToString(byteOf(cdmaCell.getSignal())));
		}
		return sb.toString();
	}

	/**
	 * 最多取 5 个 wifi 附近 wifi 信息
	 */
	public String encodeWifi() {
		int wifiSize = wifiResults.size();
		if (wifiSize > 5)
			wifiSize = 5;

		StringBuilder sb = new StringBuilder();
		sb.append(bytesToString(byteOf(wifiSize)));
		for (int i = 0; i < wifiSize; i++) {
			ScanResult wifiResult = wifiResults.get(i);
			sb.append(bytesToString(macToBytes(wifiResult.BSSID)));
			sb.append(bytesToString(byteOf(wifiResult.level)));
			// 长度为 UTF-8 字节数
			sb.append(bytesToString(byteOf(wifiResult.SSID.getBytes(StandardCharsets.UTF_8).length)));
			try {
				sb.append(bytesToString(wifiResult.SSID.getBytes("UTF-8")));
			} catch (UnsupportedEncodingException e) {
				sb.append(bytesToString("null".getBytes()));
			}
		}
		sb.trimToSize();
		return sb.toString();
	}

	/**
	 * 根据 GPS Location 属性名称取得相应格式化后的值
	 * 
	 * @param name
	 *            speed bearing altitude lat lon accuracy time
	 */
	private String getGpsProperty(Location location, String name) {
		String value = "";
		if (name.equals("lon")) {
			value = formatNumber(location.getLongitude(), "#.000000");
		} else if (name.equals("lat")) {
			value = formatNumber(location.getLatitude(), "#.000000");
		} else if (name.equals("speed")) {
			value = formatNumber(location.getSpeed(), "#");
		} else if (name.equals("altitude")) {
			value = formatNumber(location.getAltitude(), "#");
		} else if (name.equals("accuracy")) {
			value = formatNumber(location.getAccuracy(), "#");
		} else if (name.equals("bearing")) {
			value = formatNumber(location.getBearing(), "#");
		} else if (name.equals("time")) {
			value = formatNumber(location.getTime(), "#");
		} else {
			LocationUtils.logObjects("illegal gps property name");
		}
		return value;
	}

	/**
	 * 清空各集合内容
	 */
	public void clear() {
		gsmCells.clear();
		gsmCells = null;
		cdmaCells.clear();
		cdmaCells = null;
		wifiResults.clear();
		wifiResults = null;
		decimalFormat = null;
	}

}

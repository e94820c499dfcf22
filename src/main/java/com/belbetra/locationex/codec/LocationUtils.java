/*
 * Static, stateless helpers for the location code: deciding whether a new fix counts as movement,
 * debug logging gated by LocationConfig.debugEnabled, coarse China bounding-box tests, cell
 * network and airplane-mode checks, provider lookup, distance computation, and small stream and
 * HTTP settings. Logging flows from logObjects and logException into logMessage, which writes to
 * Logcat and, when asked, to LogManager's debug log.
 */
package com.belbetra.locationex.codec;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.belbetra.locationex.LocationConfig;
import com.belbetra.locationex.LocationInfo;
import com.belbetra.locationex.log.LogManager;
import com.belbetra.utils.CldNumber;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.List;

import org.apache.http.params.HttpParams;

public class LocationUtils {

	/**
	 * Counts as moved when either fix is null or the fixes are over 20 m apart. Within 20 m, it
	 * counts as moved only if the new accuracy value exceeds the old by more than 20. For example,
	 * at 15 m with accuracies 50 and 25, the delta is 25, so moved; with 30 and 25, the delta is
	 * 5, so not moved.
	 */
	public static boolean isMoved(LocationInfo newLoc, LocationInfo lastLoc) {
		boolean moved = true;
		if (newLoc != null && lastLoc != null) {
			float dist = distanceMeters(new double[] { newLoc.getLat(), newLoc.getLon(), lastLoc.getLat(), lastLoc.getLon() });
			LocationUtils.logObjects("net loc dist ", dist, "m");
			if (dist <= 20) {
				float deltaAc = newLoc.getAccuracy() - lastLoc.getAccuracy();
				if (deltaAc > 20) {
					moved = true;
				}else{
					LocationUtils.logObjects("dist not accept ", dist, "#", deltaAc);
					moved = false;
				}
			}
		}
		return moved;
	}

	/**
	 * Each argument is appended with StringBuilder.append(Object), so a null shows as "null".
	 * Nothing is built while debugging is off.
	 */
	public static void logObjects(Object... objs) {
		if (LocationConfig.debugEnabled) {
			StringBuilder sb = new StringBuilder();
			for (Object obj : objs) {
				sb.append(obj);
			}
			logMessage(sb.toString(), true);
		}
	}

	/**
	 * writeFlag decides whether the message also goes to the LogManager debug log.
	 */
	public static void logMessage(String msg, boolean writeFlag) {
		if (LocationConfig.debugEnabled) {
			Log.d("openmaplocapi", msg);
			if (writeFlag) {
				LogManager.getInstance().writeDebugLog(msg);
			}
		}
	}

	public static int parseIntOrDefault(String valStr, int defVa)
	{
		return CldNumber.parseInt(valStr, defVa);
	}

	public static short parseShortOrDefault(String valStr, short defVal) {

		return CldNumber.parseShort(valStr, defVal);
	}

	public static void logException(Throwable e) {
		if (LocationConfig.debugEnabled) {
			e.printStackTrace();
			StackTraceElement[] traceElements = e.getStackTrace();
			StringBuilder errStr = new StringBuilder();
			for (StackTraceElement traceElement : traceElements) {
				errStr.append("@").append(traceElement.getFileName()).append(traceElement.getLineNumber()).append("#")
						.append(traceElement.getClassName()).append("#").append(traceElement.getMethodName());
			}
			LocationUtils.logObjects("exception->", errStr);
			errStr.delete(0, errStr.length());
		}
	}

	/**
	 * The box is inclusive: longitude 73–136, latitude 3–54. Longitude 140 gives false.
	 * Non-numeric text throws NumberFormatException, and null throws NullPointerException.
	 */
	public static boolean isInChina(String strLon, String strLat) {
		boolean isInChina = true;
		Double dbLon = Double.valueOf(strLon);
		Double dbLat = Double.valueOf(strLat);

		if (((dbLon < 73.0) || (dbLon > 136.0)))
			isInChina = false;
		else if ((dbLat < 3.0) || (dbLat > 54.0))
			isInChina = false;
		return isInChina;
	}

	/**
	 * A null location counts as outside.
	 */
	public static boolean isInChina(Location loc) {
		boolean isInChina = true;

		if (loc == null)
			isInChina = false;
		else if (((loc.getLongitude() < 73.0) || (loc.getLongitude() > 136.0)))
			isInChina = false;
		else if ((loc.getLatitude() < 3.0) || (loc.getLatitude() > 54.0))
			isInChina = false;
		return isInChina;
	}
	
	/**
	 * GSM ASU to dBm: asu 31 gives -51, asu 0 gives -113.
	 */
	public static int asuToDbm(int asu) {
		return (2 * asu) - 113;
	}


	/**
	 * The first three characters are the MCC and the next two the MNC. For example, "31026" gives
	 * {"310","26"}. Characters past the fifth are ignored, and strings shorter than five leave
	 * both entries empty.
	 */
	public static String[] getMccMnc(TelephonyManager telephonyManager) {
		String networkOperator = telephonyManager.getNetworkOperator();
		String[] mccMnc = { "", "" };
		if (networkOperator.length() > 4) {
			mccMnc[0] = networkOperator.substring(0, 3);
			mccMnc[1] = networkOperator.substring(3, 5);
		} else {
			logObjects("get mcc and mnc error");
		}
		return mccMnc;
	}
	
	// nType 1:gsm 2:cdma
	public static int getNetworkType(CellLocation cellLocation, Context context){
		// 9 means no cell network type was determined. It is also returned if the CDMA class
		// cannot be loaded.
		int nType = 9; 
		
		if(isAirplaneModeOn(context)){
			nType = 9; 
			logObjects("air plane mode is on");
		}else if ((cellLocation instanceof GsmCellLocation)) {
			nType = 1; 
		} else {
			try {
				Class.forName("android.telephony.cdma.CdmaCellLocation");
				nType = 2;
			} catch (Exception e) {
				LocationUtils.logException(e);
			}
		}
		
		return nType;
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static boolean hasGpsProvider(LocationManager locationManager) {
		boolean hasGps = false;
		if (locationManager != null) {
			// Checks all known providers, whether or not they are enabled; a null manager or list
			// gives false.
			List<String> lstPrvd = locationManager.getAllProviders();
			if (lstPrvd != null) {
				hasGps = lstPrvd.contains(LocationManager.GPS_PROVIDER);
			}
		}
		return hasGps;
	}

	public static boolean hasNetworkProvider(LocationManager locationManager) {
		boolean hasNet = false;
		if (locationManager != null) {
			List<String> lstPrvd = locationManager.getAllProviders();
			if (lstPrvd != null) {
				hasNet = lstPrvd.contains(LocationManager.NETWORK_PROVIDER);
			}
		}
		return hasNet;
	}
	
	@SuppressLint("InlinedApi")
	public static boolean isAirplaneModeOn(Context context) {
		 boolean airModeOn = false;
		 try{
			 if(context != null){
				 ContentResolver cr = context.getContentResolver();
				 // API 17 moved the airplane-mode setting from Settings.System to Settings.Global.
				 // A null context or any exception yields false.
				 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
					 airModeOn = Settings.System.getInt(cr, "airplane_mode_on", 0) == 1; 
				 } else {
					 airModeOn = Settings.Global.getInt(cr, "airplane_mode_on", 0) == 1; 
				 }
			 }
		 }catch(Exception e)
		 {
		}
			
		return airModeOn;
	}
	
	/**
	 * Expects {lat1, lon1, lat2, lon2}. Any other length yields 0, which isMoved treats as within
	 * 20 m.
	 */
	public static float distanceMeters(double[] values) {
		float distMeters;
		if (values.length != 4) {
			distMeters = 0;
			logObjects("dist error");
		} else {
			float[] results = new float[1];
			Location.distanceBetween(values[0], values[1], values[2], values[3], results);
			distMeters = results[0];
		}
		return distMeters;
	}
	
	public static Object getSystemService(Context ctx, String servName) {
		// Goes through the application context, so a null context returns null.
		return (ctx == null) ? null : ctx.getApplicationContext().getSystemService(servName);
	}

	/**
	 * Reads one byte at a time until -1 and decodes with the platform default charset. The caller
	 * keeps ownership of the stream and must close it.
	 */
	public static String readStreamToString(InputStream inputStream) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int byteRead;
		while ((byteRead = inputStream.read()) != -1) {
			baos.write(byteRead);
		}
		return baos.toString();
	}

	@SuppressWarnings("deprecation")
	public static void setTimeouts(HttpParams params, int nMs) {

		// The same millisecond value is used for connecting, socket reads and waiting for a pooled
		// connection.
		params.setIntParameter("http.connection.timeout", nMs);
		params.setIntParameter("http.socket.timeout", nMs);
		params.setLongParameter("http.conn-manager.timeout", nMs);
	}
}

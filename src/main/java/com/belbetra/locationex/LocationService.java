/*
 * Gathers the device's radio surroundings (serving and neighbouring cells, Wi-Fi scan results and
 * the connected access point) together with GPS and system network fixes, and turns them into a
 * JSON location request that is encoded and sent through a RequestClient or answered from a Cache.
 * Telephony callbacks post cell changes to a Handler, and a broadcast receiver replaces the Wi-Fi
 * scan list; both feed static lists that getLocation later reads. The cell handler, the receiver
 * and the request builders take the cdmaCells lock when they touch those lists. getLocation builds
 * a cache key and a Wi-Fi key from the lists, then picks a GPS fix, a server answer or the cached
 * result, while time windows throttle requests, scans and log writes. init must run before any
 * other call, because it creates the Location holders, the system service handles and the request
 * client.
 */
package com.belbetra.locationex;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.CellIdentityCdma;
import android.telephony.CellIdentityGsm;
import android.telephony.CellIdentityLte;
import android.telephony.CellIdentityWcdma;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.CellLocation;
import android.telephony.NeighboringCellInfo;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.text.TextUtils;

import com.belbetra.location.CldLocationManager;
import com.belbetra.location.inner.CldLocationGps;
import com.belbetra.location.inner.LocationUploader;
import com.belbetra.locationex.cell.CdmaCell;
import com.belbetra.locationex.cell.GsmCell;
import com.belbetra.locationex.coord.CoordConverter;
import com.belbetra.locationex.request.RequestClient;
import com.belbetra.locationex.request.RequestClientImpl;
import com.belbetra.locationex.codec.LocationUtils;
import com.belbetra.locationex.codec.TripleDesCipher;
import com.belbetra.locationex.log.LocationLog;
import com.belbetra.locationex.log.LogManager;
import com.belbetra.locationex.protocol.CellInfoBean;
import com.belbetra.locationex.protocol.ClientInfo;
import com.belbetra.locationex.protocol.DataInfo;
import com.belbetra.locationex.protocol.LocationRequest;
import com.belbetra.locationex.protocol.WifiInfoBean;
import com.belbetra.log.CldLog;
import com.belbetra.net.FlowMonitor;
import com.belbetra.utils.CldNumber;
import com.belbetra.utils.CldTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

/**
 * Singleton behind LbsClient: getInstance creates it lazily and destroy clears the static
 * instance, so after destroy a caller must fetch a new object and call init again before using it.
 */
public class LocationService implements LbsClient {
    private static LocationService instance = null;
    
    private Context context = null;
    /**
     * Serving cell first, then neighbours; GSM, LTE and WCDMA cells all land here. Static and
     * shared across threads, guarded by the cdmaCells monitor.
     */
    private static List<GsmCell> gsmCells = new ArrayList<GsmCell>();
    /**
     * CDMA cells, serving cell at index 0. This list object is also the lock for all three lists,
     * which works because it is only cleared and never reassigned.
     */
    private static List<CdmaCell> cdmaCells = new ArrayList<CdmaCell>();
    /**
     * Latest scan results sorted strongest first; the receiver replaces this reference on each
     * scan, which is why it cannot serve as the lock.
     */
    private static List<ScanResult> wifiScans = new ArrayList<ScanResult>();
    /**
     * 9 means no cell type known yet, 1 GSM and 2 CDMA, as the log messages in handleCellLocation
     * and buildCacheKey show; it selects which list builds the keys and the request.
     */
    private int cellType = 9;
    private ConnectivityManager connectivityManager = null;
    private WifiManager wifiManager = null;
    private TelephonyManager telephonyManager = null;
    private LocationManager locationManager = null;
    private RequestClient requestClient;
    private LocationListener gpsListener = null;
    private LocationListener netListener = null;
    private GpsStatus.Listener gpsStatusListener = null;
    /**
     * Sum of satellite SNRs from the last satellite status event, recorded in the location log;
     * zeroed whenever the GPS fix or status is reset.
     */
    private float gpsSnrSum = 0.0f;
    private Location gpsLocation = null;
    private Location netLocation = null;
    /**
     * Time of the last GPS fix; 0 means no fix, which isGpsExpired treats as not expired.
     */
    private long gpsFixTime = 0;
    
    private TripleDesCipher encoder = new TripleDesCipher();
    private PhoneStateListener phoneListener = null;
    /**
     * Latest serving cell signal in dBm, copied into newly built cells; -113 is the value it
     * returns to when service is lost or destroy runs.
     */
    private int signalDbm = -113;
    private MyBroadcastReceiver wifiReceiver = new MyBroadcastReceiver();
    private WifiInfo connectionInfo = null;
    /**
     * Encoded text of the last request sent to the server, compared with the next one to skip a
     * repeated identical query.
     */
    private String lastLocRequest = null;
    /**
     * Cache key of the previous getLocation, used to decide whether a new server answer replaces
     * lastLocation.
     */
    private String lastCacheKey = null;
    private LocationInfo lastLocation = null;
    private long lastLocTime = 0;
    private long lastRequestTime = 0;
    private long lastLogTime = 0;
    /**
     * Set while setUseGps is switching GPS on or off, so a concurrent toggle returns early.
     */
    private boolean locating = false;
    /**
     * Set by cell changes and GPS fixes; shouldWriteLog reads it and clears it.
     */
    private boolean cellChanged = false;
    private long lastCellTime = 0;
    private long lastCellUpdateTime = 0;
    private long lastGpsEventTime = 0;
    private long lastWifiScanTime = 0;
    /**
     * Whether building a request first waits for a system network fix; locateByPosition turns it
     * off for its own call.
     */
    private boolean useNetLocation = true;
    /**
     * Counts getLocation calls; only after the tenth call does a cache miss wait for the system
     * network fix.
     */
    private int requestCount = 0;
    private String macAddress = null;
    /**
     * BSSID of the strongest access point in the last scan; the receiver uses it to detect that
     * the best access point has gone.
     */
    private String bestMac = null;
    private GpsStatus gpsStatus = null;
    
    /**
     * Last GPS coordinates put into a request, exposed through getLatitude and getLongitude; the
     * initial pair is what callers read before any GPS position has been used.
     */
    private double latitude = 22.540884;
    private double longitude = 114.029828;
    
    private LocationService() {
    }
    
    public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/**
	 * Lazily creates the singleton; after destroy sets instance to null, the next call builds a
	 * fresh, uninitialised object.
	 */
	public static synchronized LbsClient getInstance() {
        synchronized (LocationService.class) {
            if (instance == null) {
            	instance = new LocationService();
            }
        }
        return instance;
    }
    
    /**
     * The order matters: the Location holders must exist before cache keys or resets use them, and
     * the request client takes connectivityManager, which initTelephony fetches.
     */
    @Override
    public void init(Context ctx) {
        context = ctx.getApplicationContext();
        LocationUtils.logObjects("version ", this.getVersion());
        gpsLocation = new Location(LocationManager.GPS_PROVIDER);
        netLocation = new Location(LocationManager.NETWORK_PROVIDER);
        registerWifiReceiver();
        initTelephony();
        // Must stay after initTelephony, otherwise connectivityManager would still be null here.
        requestClient = new RequestClientImpl(this, ctx, connectivityManager);
    }

    /**
     * Switches the GPS location and satellite listeners on or off and records the choice in
     * LocationConfig.useGps.
     */
    @Override
    public void setUseGps(boolean bUseGps) {
        // Nothing to do when the requested state is already in effect or another toggle is
        // running.
        if (bUseGps == LocationConfig.useGps || locating) {
            return;
        }
        locating = true;
        if (locationManager == null) {
            locationManager = (LocationManager) LocationUtils.getSystemService(context,
                    Context.LOCATION_SERVICE);
        }
        LocationConfig.useGps = bUseGps;
        if (bUseGps) {
            registerGpsListener();
            registerGpsStatus();
            LocationUtils.logObjects("use gps");
        } else {
            unregisterGpsListener();
            resetGpsStatus();
            LocationUtils.logObjects("not use gps");
        }
        locating = false;
    }
    
    @Override
    public void setLogEnabled(boolean bUp) {
        if (bUp) {
        	LogManager.startUploadService(context.getApplicationContext());
        } else {
			LogManager.stopUploadService(context.getApplicationContext());
		}
    }
    
    @Override
    public void setUseCache(boolean bUseCache) {
        LocationConfig.useCache = bUseCache;
        if (LocationConfig.useCache) {
            LocationUtils.logObjects("set use cache");
        } else {
            LocationUtils.logObjects("set not use cache");
        }
    }

    /**
     * Resolves the current position. Returns the last answer when called again within 1 s, and
     * null when no cell or Wi-Fi data gives a key. Otherwise it chooses between a GPS fix, a
     * server query and a cached result, then hands that result to the cache under the key.
     */
    @Override
    public synchronized LocationInfo getLocation() throws Exception {
        requestCount++;
        // A call less than 1000 ms after the previous answer returns that answer unchanged but
        // still moves lastLocTime, so calls every 500 ms keep getting the same object.
        if (isRequestTooFrequent(lastLocTime) && lastLocation != null) {
            lastLocTime = LocationUtils.currentTimeMillis();
            return lastLocation;
        }
        String strKey;
        // Both keys are built under the list lock, so the cell handler or the scan receiver cannot
        // change the lists midway.
        synchronized (cdmaCells) {
            strKey = buildCacheKey();
        }
        LocationUtils.logObjects("postXml key:", strKey);
        // An empty key means there is neither a usable cell nor Wi-Fi data, for example in
        // airplane mode with Wi-Fi off.
        if (strKey.equals("")) {
            LocationUtils.logObjects("no postXml key, pass");
            return null;
        }
        StringBuilder sbNb;
        synchronized (cdmaCells) {
            sbNb = buildWifiKey();
        }
        LocationInfo locationInfo = Cache.getInstance().get(strKey, sbNb);

        if (null == locationInfo) {
        	// buildCacheKey writes the provider segment "gps" when
        	// LocationUtils.isInChina(gpsLocation) holds, and on a cache miss such keys are
        	// answered from the GPS fix instead of the server; the request is still built so its
        	// scan refresh and logging run.
        	if (strKey.indexOf("#gps") != -1) {
                LocationUtils.logObjects("get loc from gps");
                useNetLocation = false;
                requestLocation(false);
                lastLocation = buildGpsInfo(gpsLocation);
            } else {
                // The blocking system network lookup is skipped for the first ten calls; from the
                // eleventh on, each cache miss waits 2.5 s for it.
                useNetLocation = requestCount > 10;
                String strLocReq = requestLocation(false);
                
            	// An encoded request identical to the previous one returns the previous answer
            	// without a server call.
            	if (strLocReq.equals(lastLocRequest) && lastLocation != null) {
                    LocationUtils.logObjects("block same postXml");
                    lastLocTime = LocationUtils.currentTimeMillis();
                    return lastLocation;
                }
                lastLocRequest = strLocReq;
				LocationUtils.logObjects("get loc from locationService");
                LocationInfo locationInfoNow = requestLocInfo(strLocReq);
                // lastLocation is replaced only if the new answer differs in position or the cache
                // key changed; otherwise the earlier object is kept and cached again.
                if (LocationUtils.isMoved(locationInfoNow, lastLocation)
                        || !strKey.equals(lastCacheKey)) {
                    lastLocation = locationInfoNow;
                }
            }
        } else if (isForceRefresh()) {
            // Reached on a cache hit when more than five minutes have passed since
            // lastRequestTime, which setLastRequestTime or a vanished best access point sets.
            LocationUtils.logObjects("force loc");
			LocationUtils.logObjects("get loc from locationService");
            useNetLocation = true;
            String strLocReq = requestLocation(false);
        	if (strLocReq.equals(lastLocRequest) && lastLocation != null) {
                LocationUtils.logObjects("block same postXml");
               lastLocTime = LocationUtils.currentTimeMillis();
               return lastLocation;
            }
            lastLocRequest = strLocReq;
            lastLocation = requestLocInfo(strLocReq);
        } else {
            // Plain cache hit: the request is still built for its scan refresh and log side
            // effects, and the cached result becomes the answer.
            if (LocationConfig.skipNetLocation) {
                useNetLocation = false;
            }
            requestLocation(false);
            lastLocation = locationInfo;
        }

        // The chosen result, which may be null, is handed to the cache with both keys, after which
        // the Wi-Fi key builder is emptied.
        Cache.getInstance().add(strKey, lastLocation, sbNb);
        sbNb.delete(0, sbNb.length());
        // lastLocTime drives the 1 s throttle and lastCacheKey the replace decision of the next
        // call.
        lastLocTime = LocationUtils.currentTimeMillis();
        lastCacheKey = strKey;

        return lastLocation;
    }

    /**
     * Expects three parts joined by "##": "u##l##c" gives user u, license l and clientId c.
     * Anything else, including "u##l##", whose trailing empty part String.split drops, is logged
     * and ignored, leaving the previous values.
     */
    @Override
    public void setLicense(String lic) {
        if (lic == null || lic.indexOf("##") == -1) {
            LocationUtils.logObjects("illegal auth, error 1");
            return;
        }
        String[] sa = lic.split("##");
        if (sa.length != 3) {
            LocationUtils.logObjects("illegal auth, error 2");
            return;
        }
        LocationConfig.user = sa[0];
        LocationConfig.license = sa[1];
        LocationConfig.clientId = sa[2];
    }

    /**
     * Releases the receiver and listeners, empties the shared lists, the cache and the Wi-Fi data,
     * and drops the singleton; unregister failures are caught so the rest of the teardown still
     * runs.
     */
    @Override
    public void destroy() {
        LocationUtils.logObjects("destroy locationService");
        try {
            context.unregisterReceiver(wifiReceiver);
        } catch(Exception e) {
        	LocationUtils.logObjects("unregister broadcast rece fail");
        } finally {
        	wifiReceiver = null;
        }
        unregisterGpsListener();
        unregisterNetListener();
        resetGpsStatus();
        try {
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        } catch(Exception e) {
        	LocationUtils.logObjects(e);
        }
        Cache.getInstance().resetCache();
        locating = false;
        lastLocTime = 0;
        gsmCells.clear();
        cdmaCells.clear();
        signalDbm = -113;
        clearWifis();
        lastLocRequest = null;
        lastLocation = null;
        resetGpsLocation();
        gpsStatus = null;
        context = null;
        telephonyManager = null;
        locationManager = null;
        gpsListener = null;
        gpsStatusListener = null;
        instance = null;
        System.gc();
    }

    public String getVersion() {
    	return "1.0.0.20151225";
    }
    
    /**
     * Fetches the Wi-Fi manager before the first scan, since startWifiScan uses it, then listens
     * for Wi-Fi state changes, scan results and screen-on events.
     */
    private void registerWifiReceiver() {
    	wifiManager = (WifiManager) LocationUtils.getSystemService(context,
                Context.WIFI_SERVICE);
        startWifiScan();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        intentFilter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(wifiReceiver, intentFilter);
    }

	/**
	 * Fetches the connectivity and telephony managers, requests a first cell update and subscribes
	 * to cell location, signal strength and service state changes.
	 */
	private void initTelephony() {
    	connectivityManager = (ConnectivityManager) LocationUtils.getSystemService(context,
                Context.CONNECTIVITY_SERVICE);
        try {
            // A successful request stamps lastCellUpdateTime; isCellUpdateDue returns false while
            // it is 0, so if this call fails, periodic cell updates stay off until a screen-on
            // event stamps it.
            CellLocation.requestLocationUpdate();
            lastCellUpdateTime = LocationUtils.currentTimeMillis();
        } catch (Exception e) {
        }
    	telephonyManager = (TelephonyManager) LocationUtils.getSystemService(
                context, Context.TELEPHONY_SERVICE);
        phoneListener = new PhoneStateListener() {
            // Runs for every non-null cell change: it marks cellChanged for the next log and
            // replaces any pending handler message, so only the latest change gets processed.
            public void onCellLocationChanged(CellLocation cellLoc) {
				if (null != cellLoc) {
					if (CldLocationManager.isGpsLogEnable()) {
						CldLocationManager.log("[cellchange]\r\n", true);
					} else {
						CldLog.d("[cellchange] " + cellLoc.toString());
					}

					cellChanged = true;
					cellHandler.removeMessages(0);
					Message msg = new Message();
					msg.what = 0;
					msg.obj = cellLoc;
					// a cell change shortly after the last one is handled with a delay
					if (isCellChangeRecent()) {
						// Example: a cell accepted at t and a new change at t+3 s give elapsed
						// 3000 < 8000, so the change is handled at about t+11 s unless yet another
						// change replaces it first.
						cellHandler.sendMessageDelayed(msg, 8000L);
					} else {
						cellHandler.sendMessage(msg);
					}
				}
            }
            
            // True only when a cell was accepted before and less than 8 s ago; lastCellTime is
            // stamped by handleGsmCell and handleCdmaCell.
            private boolean isCellChangeRecent() {
                boolean bRecent = false;
                if (lastCellTime != 0) {
                    long elapsed = LocationUtils.currentTimeMillis() - lastCellTime;
                    LocationUtils.logObjects("cell loc change time#", elapsed, "ms");
                    if (elapsed < 8000L) {
                        bRecent = true;
                    }
                }
                return bRecent;
            }
            
            public void onSignalStrengthsChanged(SignalStrength sigStren) {
                LocationUtils.logObjects("cell sig stren changed");
                updateSignal(sigStren);
            }
            
            // Losing service empties both cell lists under their lock and resets the signal, so
            // the next cache key has no cell part.
            public void onServiceStateChanged(ServiceState servState) {
                int iState = servState.getState();
                switch (iState) {
                case ServiceState.STATE_OUT_OF_SERVICE:
                    synchronized (cdmaCells) {
                        gsmCells.clear();
                        cdmaCells.clear();
                    }
                    signalDbm = -113;
                    break;

                default:
                    break;
                }
            }
        };
        try {
            int iListenEvents = PhoneStateListener.LISTEN_CELL_LOCATION
                    | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS
                    | PhoneStateListener.LISTEN_SERVICE_STATE;
            telephonyManager.listen(phoneListener, iListenEvents);
        } catch(Exception e) {
        }
    }

    /**
     * Registers a single satellite status listener when the device has a GPS provider;
     * resetGpsStatus first removes any earlier one and zeroes the SNR sum. Exceptions from event
     * handling are swallowed inside the listener.
     */
    private void registerGpsStatus() {
        if (LocationUtils.hasGpsProvider(locationManager)) {
            resetGpsStatus();
            gpsStatusListener = new GpsStatus.Listener() {
                public void onGpsStatusChanged(int iEvent) {
                    try {
                        onGpsStatusEvent(iEvent);
                    } catch(Exception e) {
                    }
                }
            };
            try {
                locationManager.addGpsStatusListener(gpsStatusListener);
            } catch(Exception e) {
            	e.printStackTrace();
            }
        }
    }
    
    /**
     * Handler() binds to the looper of the thread that creates the service, so cell changes are
     * processed there. Only what 0 is used, and removeMessages(0) in the listener drops superseded
     * changes.
     */
    private Handler cellHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                try {
                    CellLocation cellLoc = (CellLocation) msg.obj;
                    handleCellLocation(cellLoc);
                } catch (Exception e) {
                	e.printStackTrace();
                }
                break;

            default:
                break;
            }
        }
    };
    
    /**
     * Rebuilds the cell lists for one cell location: first the serving cell from the type-specific
     * handler, then extra cells from getAllCellInfo, and finally it logs the counts.
     */
    private void handleCellLocation(CellLocation cellLoc) {
        // The cell and wifi lists are changed and read under the cdmaCells lock, here on the main
        // thread and by the request building on a worker thread.
        synchronized (cdmaCells) {
            // getNetworkType reports 1 for GSM and 2 for CDMA, going by the log messages below;
            // other values leave the lists untouched.
            int iCellLocType = LocationUtils.getNetworkType(cellLoc, context);
            switch (iCellLocType) {
            case 1:
                LocationUtils.logObjects("cell loc type is gsm");
                if (cellLoc != null && telephonyManager != null) {
                    handleGsmCell(cellLoc);
                }
                break;
                
            case 2:
                LocationUtils.logObjects("cell loc type is cdma");
                if (cellLoc != null) {
                    handleCdmaCell(cellLoc);
                }
                break;
                
            default:
                LocationUtils.logObjects("cell loc type is ", iCellLocType);
                break;
            }
            
            // Only adopts the detected type while none is known; handleGsmCell and handleCdmaCell
            // set cellType themselves when they accept a cell.
            if (cellType == 9) {
                cellType = iCellLocType;
            }
            // Errors while reading getAllCellInfo are ignored, so the serving cell found above is
            // kept.
            try {
                collectAllCellInfo();
            } catch(Exception e) {
            }
            if (CldLocationManager.isGpsLogEnable()) {
				CldLocationManager.log(
						"[cellchange] " + "gsm: " + gsmCells.size()
								+ ", cdma: " + cdmaCells.size() + ", type: "
								+ cellType + "\r\n", true);
			} else {
				CldLog.d("[cellchange] " + "gsm: " + gsmCells.size()
						+ ", cdma: " + cdmaCells.size() + ", type: " + cellType);
			}
        }
    }
    
    /**
     * On API 17 and later, adds up to 30 entries from getAllCellInfo: CDMA entries go to cdmaCells
     * and GSM, LTE and WCDMA entries to gsmCells, skipping entries already listed or without valid
     * ids.
     */
    private void collectAllCellInfo() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            List<CellInfo> cellInfos = telephonyManager.getAllCellInfo();
            if (cellInfos == null || cellInfos.size() < 1) {
                return;
            }
            int mnc = 0, mcc = 0, dbm = 0;
           
            for (int i = 0; i < cellInfos.size() && i <= 29; i++) {
                int cid = -1;
                int lac = -1;
                CellInfo cell = cellInfos.get(i);
                if (cell instanceof CellInfoGsm) {
                    CellInfoGsm gsmCell = (CellInfoGsm) cell;
                    dbm = gsmCell.getCellSignalStrength().getDbm();
                    CellIdentityGsm cig = gsmCell.getCellIdentity();
                    cid = cig.getCid();
                    lac = cig.getLac();
                    mcc = cig.getMcc();
                    mnc = cig.getMnc();
                } else if (cell instanceof CellInfoCdma) {
                    CellInfoCdma cdmaCell = (CellInfoCdma) cell;
                    dbm = LocationUtils.asuToDbm(cdmaCell.getCellSignalStrength().getAsuLevel());
                    CellIdentityCdma cic = cdmaCell.getCellIdentity();
                    cid = cic.getBasestationId();
                    lac = cic.getSystemId();
                    // Ids below 0 or equal to Integer.MAX_VALUE (unavailable) are skipped, as are
                    // cells already listed; the MNC is written as the fixed "03" and the MCC comes
                    // from the telephony operator.
                    if (cid >= 0 && lac >= 0 && Integer.MAX_VALUE != cid && Integer.MAX_VALUE != lac
                            && !containsCdmaCell(cid, lac)) {
                        String[] saMccMnc = LocationUtils.getMccMnc(telephonyManager);
                        CdmaCell cdma = new CdmaCell();
                        cdma.setMcc(saMccMnc[0]);
                        cdma.setMnc("03");
                        cdma.setSid(lac);
                        cdma.setBid(cid);
                        cdma.setNid(cic.getNetworkId());
                        cdma.setSignal(dbm);
                        cdma.setLat(cic.getLatitude());
                        cdma.setLon(cic.getLongitude());
                        cdmaCells.add(cdma);
                    }
                    // continue skips the GSM-list step below, so a CDMA entry never lands in
                    // gsmCells.
                    continue;
                } else if (cell instanceof CellInfoLte) {
                    CellInfoLte ltcCell = (CellInfoLte) cell;
                    dbm = ltcCell.getCellSignalStrength().getDbm();
                    CellIdentityLte cil = ltcCell.getCellIdentity();
                    cid = cil.getCi();
                    lac = cil.getTac();
                    mcc = cil.getMcc();
                    mnc = cil.getMnc();
                } else if (cell instanceof CellInfoWcdma) {
                    CellInfoWcdma wcdmaCell = (CellInfoWcdma) cell;
                    // The WCDMA identity getters exist only from API 18; on 17, cid and lac stay
                    // -1 and the check below drops the entry.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        dbm = wcdmaCell.getCellSignalStrength().getDbm();
                        CellIdentityWcdma ciw = wcdmaCell.getCellIdentity();
                        cid = ciw.getCid();
                        lac = ciw.getLac();
                        mcc = ciw.getMcc();
                        mnc = ciw.getMnc();
                    }
                }
                // LTE cells enter gsmCells with TAC as lac and CI as cid, so the rest of the code
                // treats them like GSM cells.
                if (cid >= 0 && lac >= 0 && Integer.MAX_VALUE != cid && Integer.MAX_VALUE != lac
                        && !containsGsmCell(cid, lac)) {
                    GsmCell gsm = new GsmCell();
                    gsm.setMcc(String.valueOf(mcc));
                    gsm.setMnc(String.valueOf(mnc));
                    gsm.setLac(lac);
                    gsm.setCid(cid);
                    gsm.setSignal(dbm);
                    gsmCells.add(gsm);
                }
            }
        }
    }
    
    /**
     * Linear match on base station id and system id, the pair collectAllCellInfo uses as identity.
     */
    private boolean containsCdmaCell(int cid, int lac) {
        boolean bFound = false;
        CdmaCell cdma;
        for (int i = 0; i < cdmaCells.size(); i++) {
            cdma = cdmaCells.get(i);
            if (cdma.getBid() == cid && cdma.getSid() == lac) {
                bFound = true;
                break;
            }
        }
        return bFound;
    }
    
    /**
     * A cell with cid 0 and lac 0 counts as already present, so such an entry is never added;
     * otherwise it matches on cid and lac.
     */
    private boolean containsGsmCell(int cid, int lac) {
        boolean bFound = false;
        if (cid == 0 && lac == 0) {
            bFound = true;
        } else {
            GsmCell gsm;
            for (int i = 0; i < gsmCells.size(); i++) {
                gsm = gsmCells.get(i);
                if (gsm.getCid() == cid && gsm.getLac() == lac) {
                    bFound = true;
                    break;
                }
            }
        }
        return bFound;
    }
    
    /**
     * True when less than 1000 ms have passed since lLastResp: 400 ms after the last answer
     * blocks, 1200 ms does not.
     */
    private boolean isRequestTooFrequent(long lLastResp) {
        boolean bFreq = false;
        if (LocationUtils.currentTimeMillis() - lLastResp < 1000L) {
            LocationUtils.logObjects("block frequent postXml");
            bFreq = true;
        }
        return bFreq;
    }
    
    /**
     * A log is due only when cellChanged is set and at least 5 s have passed since the last write.
     * The flag is cleared either way, so a change arriving 3 s after a write does not by itself
     * trigger a later write.
     */
    private boolean shouldWriteLog() {
        boolean bNeedWriteLog = false;
        long elapsed = LocationUtils.currentTimeMillis() - lastLogTime;
        if (cellChanged) {
            LocationUtils.logObjects("cell or gps loc changed, write log");
            bNeedWriteLog = true;
        }
        if (elapsed < 5000L) {
            LocationUtils.logObjects("block frequent write log");
            bNeedWriteLog = false;
        }
        cellChanged = false;
        return bNeedWriteLog;
    }
    
    /**
     * Builds the cell part of the cache key: "mcc#mnc#lac#cid#provider#kind" for GSM,
     * "mcc#mnc#sid#nid#bid#provider#kind" for CDMA, or "#wifi" with Wi-Fi alone. Example: GSM mcc
     * "1", mnc "2", lac 100, cid 200, a fix outside isInChina and a non-empty scan list give
     * "1#2#100#200#network#cellwifis". Empty with neither cell nor Wi-Fi data.
     */
    private String buildCacheKey() {
        // Airplane mode drops all cell data, so the key can only come from Wi-Fi.
        if (LocationUtils.isAirplaneModeOn(context)) {
            LocationUtils.logObjects("air plane mode on");
            cellType = 9;
            gsmCells.clear();
            cdmaCells.clear();
        }
        String strKey = "";
        String strCacheType;
        // The provider segment depends on whether the current GPS fix lies inside isInChina;
        // getLocation tests for "#gps" to choose its GPS branch.
        if (LocationUtils.isInChina(gpsLocation)) {
            strCacheType = LocationManager.GPS_PROVIDER;
        } else {
            strCacheType = LocationManager.NETWORK_PROVIDER;
        }
        // Refreshes the connected access point on each call; with Wi-Fi off, the scan list and
        // connection are cleared so no stale Wi-Fi enters the key.
        if (wifiManager.isWifiEnabled()) {
            connectionInfo = wifiManager.getConnectionInfo();
        } else {
            clearWifis();
        }
        
        String strKeyType;
        
        switch (cellType) {
        case 9:
            if (wifiScans.size() > 0 || isWifiUsable(connectionInfo)) {
                strKey = "#wifi";
            }
            LocationUtils.logObjects("cell type unknown");
            break;
            
        case 1:
            if (gsmCells.size() > 0) {
                GsmCell gsm = gsmCells.get(0);
                StringBuilder sb = new StringBuilder();
                sb.append(gsm.getMcc()).append("#");
                sb.append(gsm.getMnc()).append("#");
                sb.append(gsm.getLac()).append("#");
                sb.append(gsm.getCid()).append("#");
                sb.append(strCacheType).append("#");
                // Kind suffix, the same for CDMA below: "cellwifis" with scan results, "cellwifi"
                // with only a usable connection, "cell" with neither.
                if (wifiScans.size() > 0) {
                    strKeyType = "cellwifis";
                } else if (isWifiUsable(connectionInfo)) {
                    strKeyType = "cellwifi";
                } else {
                    strKeyType = "cell";
                }
                sb.append(strKeyType);
                strKey = sb.toString();
            }
            break;
            
        case 2:
            if (cdmaCells.size() > 0) {
                CdmaCell cdma = cdmaCells.get(0);
                StringBuilder sb = new StringBuilder();
                sb.append(cdma.getMcc()).append("#");
                sb.append(cdma.getMnc()).append("#");
                sb.append(cdma.getSid()).append("#");
                sb.append(cdma.getNid()).append("#");
                sb.append(cdma.getBid()).append("#");
                sb.append(strCacheType).append("#");
                if (wifiScans.size() > 0) {
                    strKeyType = "cellwifis";
                } else if (isWifiUsable(connectionInfo)) {
                    strKeyType = "cellwifi";
                } else {
                    strKeyType = "cell";
                }
                sb.append(strKeyType);
                strKey = sb.toString();
            }
            break;

        default:
            break;
        }
        // Falls back to "#wifi" when the known cell type has an empty list, or the type matched no
        // case, and Wi-Fi data exists.
        if (TextUtils.isEmpty(strKey) && (wifiScans.size() > 0 || isWifiUsable(connectionInfo))) {
            strKey = "#wifi";
        }
        return strKey;
    }
    
    /**
     * A connection is usable only with a BSSID that is non-null and not all zeros.
     */
    private boolean isWifiUsable(WifiInfo wi) {
    	boolean bUseful = true;
        if (wi == null || wi.getBSSID() == null
                || wi.getBSSID().equals("00:00:00:00:00:00")) {
            bUseful = false;
        }
        return bUseful;
    }
    
    /**
     * Builds the second key part: GSM neighbours as "mnc|lac|cid" and each scanned BSSID tagged
     * "nb" or "access", joined by "#". Example: one neighbour with mnc 2, lac 10, cid 20, a
     * connection to A and scans A and B give "2|10|20#A,access#B,nb"; getLocation empties the
     * builder after use.
     */
    private StringBuilder buildWifiKey() {
        if (LocationUtils.isAirplaneModeOn(context)) {
            cellType = 9;
            gsmCells.clear();
            cdmaCells.clear();
        }
        StringBuilder sb = new StringBuilder(700);
        switch (cellType) {
        case 1:
            // neighbour cells only, the serving cell is already part of the cache key
            for (int i = 0; i < gsmCells.size(); i++) {
                if (i != 0) {
                    GsmCell gsm = gsmCells.get(i);
                    sb.append("#").append(gsm.getMnc());
                    sb.append("|").append(gsm.getLac());
                    sb.append("|").append(gsm.getCid());
                }
            }
            break;

        default:
            break;
        }
        // The device MAC is read once from the connection info and kept; an empty value is stored
        // as null so a later call tries again.
        if ((macAddress == null || macAddress.length() < 1) && connectionInfo != null) {
            macAddress = connectionInfo.getMacAddress();
            if (macAddress == null || macAddress.length() < 1) {
                macAddress = null;
            }
        }
        if (wifiManager.isWifiEnabled()) {
            String strAccessBssid = "";
            if (isWifiUsable(connectionInfo)) {
                strAccessBssid = connectionInfo.getBSSID();
            }
            boolean bAccessInNb = false;
            for (int i = 0; i < wifiScans.size(); i++) {
                ScanResult sr = wifiScans.get(i);
                String strBssid = sr.BSSID;
                String strType = "nb";
                // The connected access point is tagged "access" where it appears in the scan list.
                if (strAccessBssid.equals(strBssid)) {
                    strType = "access";
                    bAccessInNb = true;
                }
                sb.append(String.format("#%s,%s", strBssid, strType));
            }
            // If the connected access point was not in the scan list, it is appended once at the
            // end.
            if (!bAccessInNb && strAccessBssid.length() > 0) {
                sb.append("#").append(strAccessBssid);
                sb.append(",access");
            }
        } else {
            clearWifis();
        }
        // Every element starts with "#", so dropping the first character leaves separators only
        // between elements.
        if (sb.length() > 0) {
            sb.deleteCharAt(0);
        }
        return sb;
    }
    
    /**
     * Assembles the JSON request from the GPS fix, the network fix, device identifiers, cell lists
     * and Wi-Fi data. longtitude, latitude and src come from locateByPosition; requestLocation
     * passes 0, 0 and null. A non-null log is filled with the same data for the location log.
     */
    private synchronized String buildLocationRequest(LocationLog log, boolean bBrief,
            double longtitude, double latitude, String src) {
        String strIsCdma = "0";
        String strHasGps = "0";
        String strGpsLon = "0";
        String strGpsLat = "0";
        String strAccu = "0";
        String strSpeed = "0";
        // The identifiers are reset to these values on every call, so the telephony block below
        // reads the device id, subscriber id and line number again whenever a TelephonyManager is
        // available.
        LocationConfig.imei = "888888888888888";
        LocationConfig.imsi = "888888888888888";
        LocationConfig.phoneNumber = "";
        String strNettype = "";
        String strInftype = "";
        
   	    // When isGpsValid holds, the GPS fields come from the static GPS getters instead of
   	    // gpsLocation or the caller's coordinates.
   	    boolean isGpsValid = CldLocationManager.getInstance().isGpsValid(); 
        
        if (cellType == 2) {
            strIsCdma = "1";
        }
        // The GPS part is filled only while the fix is fresh; an expired fix is reset, which
        // zeroes gpsFixTime, so the next call counts it as not expired.
        if (!isGpsExpired()) {
            if (log != null) {
                log.setLocation(gpsLocation, gpsSnrSum);
            }
            // strHasGps "2" marks a GPS position; with src "gps", the caller's coordinates and the
            // uploader's last accuracy and speed are used.
            if (isGpsValid || (!TextUtils.isEmpty(src) && src.equals(LocationManager.GPS_PROVIDER))) {
                strHasGps = "2";
                double lon, lat, acc, spd;
                if (isGpsValid) {
                    lon = CldLocationGps.getLon();
                    lat = CldLocationGps.getLat();
                    acc = CldLocationGps.getAccuracy();
                    spd = CldLocationGps.getSpeed();
                } else {
                    lon = longtitude;
                    lat = latitude;
                    acc = LocationUploader.lastGpsAccuracy;
                    spd = LocationUploader.lastGpsSpeed;
                }
                // Records the coordinates sent, so getLatitude and getLongitude return them.
                longitude = lon;
                this.latitude = lat;
                strGpsLon = LocationLog.formatNumber(lon, "#.000000");
                strGpsLat = LocationLog.formatNumber(lat, "#.000000");
                strAccu = LocationLog.formatNumber(acc, "#.0");
                // Speed is multiplied by 3.6 and formatted to one decimal, so 10.0 becomes "36.0".
                strSpeed = LocationLog.formatNumber((3.6 * spd), "#.0");
            }
        } else {
            LocationUtils.logObjects("gps loc expired, reset it");
            resetGpsLocation();
        }
        
        // May block for 2.5 s inside requestNetLocation; since this method is synchronized, other
        // synchronized calls on the service wait as well.
        if (useNetLocation) {
            requestNetLocation();
        }
        
        String strNetLon, strNetLat;
		// The caller's coordinates win when longtitude is positive; otherwise the system network
		// fix is read, which is 0.0 for a fresh or reset Location.
		if (longtitude > 0) {
			strNetLon = LocationLog.formatNumber(longtitude, "#.000000");
			strNetLat = LocationLog.formatNumber(latitude, "#.000000");
		} else {
			strNetLon = String.valueOf(netLocation.getLongitude());
			strNetLat = String.valueOf(netLocation.getLatitude());
		}
        
        if (telephonyManager != null) {
            if (LocationConfig.imei == null || LocationConfig.imei.equals("")
                    || LocationConfig.imei.equals("888888888888888")) {
                LocationConfig.imei = telephonyManager.getDeviceId();
            }
            if (LocationConfig.imei == null) {
                LocationConfig.imei = "";
            }
            if (LocationConfig.imsi == null || LocationConfig.imsi.equals("")
                    || LocationConfig.imsi.equals("888888888888888")) {
                LocationConfig.imsi = telephonyManager.getSubscriberId();
            }
            if (LocationConfig.imsi == null) {
                LocationConfig.imsi = "";
            }
            if (LocationConfig.phoneNumber == null || LocationConfig.phoneNumber.equals("")) {
                LocationConfig.phoneNumber = telephonyManager.getLine1Number();
            }
            if (LocationConfig.phoneNumber == null) {
                LocationConfig.phoneNumber = "";
            }
        }
        // getConnectionType returning -1 is taken as no active connection: the net and interface
        // types stay empty and connectionInfo is dropped, so no connected access point is
        // reported. Otherwise inftype is "2" for a usable connection and "1" when Wi-Fi is on
        // without one.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if (FlowMonitor.getConnectionType(networkInfo) != -1) {
            strNettype = FlowMonitor.getNetType(telephonyManager);
            if (wifiManager.isWifiEnabled()) {
                if (isWifiUsable(connectionInfo)) {
                    strInftype = "2";
                } else {
                    strInftype = "1";
                }
            } else {
                clearWifis();
            }
        } else {
        	 connectionInfo = null;
        }
        // The log gets encrypted copies of the identifiers rather than the plain values.
        if (log != null) {
            log.imei = encoder.encrypt(LocationConfig.imei);
            log.imsi = encoder.encrypt(LocationConfig.imsi);
            log.mac = encoder.encrypt(macAddress);
        }
        ClientInfo clientInfo = new ClientInfo();
        clientInfo.cdma = CldNumber.parseInt(strIsCdma);
        
		// GPS fields take precedence; the network pair and src are sent only for a positive caller
		// longitude without a GPS position.
		if (isGpsValid
				|| (!TextUtils.isEmpty(src) && src
						.equals(LocationManager.GPS_PROVIDER))) {
			clientInfo.gps = strHasGps;
			clientInfo.glng = strGpsLon;
			clientInfo.glat = strGpsLat;
			clientInfo.precision = strAccu;
			clientInfo.speed = strSpeed;
		} else if (longtitude > 0) {
			clientInfo.nlng = strNetLon;
			clientInfo.nlat = strNetLat;
			clientInfo.src = src;
		}
		
		clientInfo.imei = LocationConfig.imei;
        // Brief requests carry only the IMEI from the identity fields, and no net or interface
        // type.
        if (!bBrief) {
            clientInfo.license = LocationConfig.license;
            clientInfo.clientid = LocationConfig.clientId;
            clientInfo.imsi = LocationConfig.imsi;
            clientInfo.mac = macAddress;
        }
        DataInfo dataInfo = new DataInfo();
        if (!bBrief) {
            dataInfo.setNettype(strNettype);
            dataInfo.setInftype(strInftype);
        }
        CellInfoBean cellInfoBean = new CellInfoBean();
        List<CellInfoBean> nbs = new ArrayList<CellInfoBean>();
        // Cell data is copied under the list lock so the handler cannot clear the lists midway.
        synchronized (cdmaCells) {
            if (gsmCells.size() > 0 || cdmaCells.size() > 0) {
                switch (cellType) {
                case 1:
                    if (gsmCells.size() > 0) {
                        if (log != null) {
                            log.addGsmCells(gsmCells);
                        }
                        // GSM: index 0 becomes the main cell, with MCC and MNC parsed to short or
                        // -1 if unparsable; every later entry becomes a neighbour with MNC, LAC,
                        // cell id and signal.
                        GsmCell gsmTmp = gsmCells.get(0);
                        cellInfoBean.setMcc(LocationUtils.parseShortOrDefault(gsmTmp.getMcc(), (short) -1));
                        cellInfoBean.setMnc(LocationUtils.parseShortOrDefault(gsmTmp.getMnc(), (short) -1));
                        cellInfoBean.setLac(gsmTmp.getLac());
                        cellInfoBean.setCellid(gsmTmp.getCid());
                        cellInfoBean.setSignal((short) gsmTmp.getSignal()); 
                        for (int i = 1; i < gsmCells.size(); i++) {
                            gsmTmp = gsmCells.get(i);
                            CellInfoBean nbCellInfoBean = new CellInfoBean();
                            nbCellInfoBean.setLac(gsmTmp.getLac());
                            nbCellInfoBean.setCellid(gsmTmp.getCid());
                            nbCellInfoBean.setSignal((short) gsmTmp.getSignal());
                            nbCellInfoBean.setMnc(LocationUtils.parseShortOrDefault(gsmTmp.getMnc(), (short) -1));
                            nbs.add(nbCellInfoBean);
                        }
                    }
                    break;
                case 2:
                    if (cdmaCells.size() > 0) {
                        if (log != null) {
                            log.addCdmaCells(cdmaCells);
                        }
                        CdmaCell cdma = cdmaCells.get(0);
                        // CDMA fields map sid to mnc, nid to lac and bid to cellid; the base
                        // station position is sent only when both coordinates are positive.
                        cellInfoBean.setMcc(CldNumber.parseShort(cdma.getMcc()));
                        cellInfoBean.setMnc((short) cdma.getSid());
                        cellInfoBean.setLac(cdma.getNid());
                        cellInfoBean.setCellid(cdma.getBid());
                        cellInfoBean.setSignal((short) cdma.getSignal());
                        if (cdma.getLon() > 0 && cdma.getLat() > 0) {
                            cellInfoBean.setLng(cdma.getLon());
                            cellInfoBean.setLat(cdma.getLat());
                        }
                        // For CDMA, every gsmCells entry from index 0 is a neighbour, since the
                        // serving cell lives in cdmaCells.
                        if (gsmCells.size() > 0) {
                            for (int i = 0; i < gsmCells.size(); i++) {
                                GsmCell gsmTmp = gsmCells.get(i);
                                CellInfoBean nbCellInfoBean = new CellInfoBean();
                                nbCellInfoBean.setLac(gsmTmp.getLac());
                                nbCellInfoBean.setCellid(gsmTmp.getCid());
                                nbCellInfoBean.setSignal((short) gsmTmp.getSignal());
                                nbCellInfoBean.setMnc(LocationUtils.parseShortOrDefault(gsmTmp.getMnc(), (short) -1));
                                nbs.add(nbCellInfoBean);
                            }
                        }
                    }
                    break;

                default:
                    break;
                }
            }
        }
        WifiInfoBean mmac = new WifiInfoBean();
        List<WifiInfoBean> macs = new ArrayList<WifiInfoBean>();
        
        synchronized (cdmaCells) {
            // Wi-Fi data is read under the same lock because the receiver swaps wifiScans; with
            // Wi-Fi off the request has no Wi-Fi part.
            if (wifiManager.isWifiEnabled()) {
                if (log != null) {
                    log.addWifiResults(wifiScans);
                }
                if (isWifiUsable(connectionInfo)) {
                    mmac.setMac(connectionInfo.getBSSID());
                    mmac.setSignal((short) connectionInfo.getRssi());
                    mmac.setName(connectionInfo.getSSID());
                }
                for (int i = 0; i < wifiScans.size(); i++) {
                    ScanResult scanResult = wifiScans.get(i);
                    WifiInfoBean wifi = new WifiInfoBean();
                    wifi.setMac(scanResult.BSSID);
                    wifi.setSignal((short) scanResult.level);
                    // Full requests leave the connected access point out of macs because it goes
                    // into mmac; brief requests keep it in macs and send no mmac.
                    if (!wifi.getMac().equals(mmac.getMac()) || bBrief) {
                        macs.add(wifi);
                    }
                }
            } else {
                clearWifis();
            }
        }
        dataInfo.setCell(cellInfoBean);
        dataInfo.setNbs(nbs);
        if (!bBrief && mmac.getSignal() != 0) {
            dataInfo.setMmac(mmac);
        }
        dataInfo.setMacs(macs);
        LocationRequest locRequest = new LocationRequest();
		locRequest.setDi(dataInfo);
        locRequest.setHi(clientInfo);
        if (!bBrief) {
            locRequest.setVer("1.0");
            locRequest.setRgeo(true);
        }
        // The JSON is post-processed as text, so each removal below matches only the exact field
        // names, order and spacing the serializer writes, which is why both orders of the zero
        // lat/lng pair appear.
        String strReq = requestClient.toJson(locRequest);
        // strip empty and default fields from the request
        strReq = strReq.replace(",\"rgeo\":false","");
        strReq = strReq.replace(",\"macs\":[]","");
        strReq = strReq.replace(",\"nbs\":[]","");
        strReq = strReq.replace("\"lat\":0.0,\"lng\":0.0,","");
        strReq = strReq.replace("\"lng\":0.0,\"lat\":0.0,","");
        // Removes the -1 pair that parseShortOrDefault yields for unparsable GSM codes.
        strReq = strReq.replace("\"mcc\":-1,\"mnc\":-1,","");
        strReq = strReq.replace("\"mcc\":0,","");
        strReq = strReq.replace(",\"hi\":{\"cdma\":0}","");
        
		if (CldLocationManager.isGpsLogEnable()) {
			CldLocationManager.log("[nlpreq]" + strReq + "\r\n", true);
		} else {
			CldLog.d("gsm: " + gsmCells.size() + ", cdma: "+ cdmaCells.size() + ", type: " + cellType);
			CldLog.d("[nlpreq]" + strReq);
		}
        return strReq;
    }

    /**
     * Keeps scan results whose level passes isSignalLevelOk, one per distinct level, and rewrites
     * the list strongest first. Results with equal levels collide in the map and the later one
     * wins. Example: levels -50, -70, -50 leave [third, second].
     */
    @SuppressLint("UseSparseArrays")
	private void sortWifiByLevel(List<ScanResult> scanResults) {
        try {
            if (scanResults == null || scanResults.size() < 1) {
                return;
            }
            LocationUtils.logObjects("set wifi order");
            HashMap<Integer, ScanResult> hashMap = new HashMap<Integer, ScanResult>();
            for (int i = 0; i < scanResults.size(); i++) {
                ScanResult scanResult = scanResults.get(i);
                if (!isSignalLevelOk(scanResult.level)) {
                    continue;
                }
                // SSIDs are rewritten in place: each "*" becomes "." and a null SSID becomes the
                // text "null".
                if (scanResult.SSID != null) {
                    scanResult.SSID = scanResult.SSID.replace("*", ".");
                } else {
                    scanResult.SSID = "null";
                }
                hashMap.put(scanResult.level, scanResult);
                // The cap is checked only after a kept result, so the loop stops after the first
                // kept result whose index is above 29.
                if (i > 29) {
                    break;
                }
            }
            // reverseOrder puts the highest, that is the least negative, level first.
            TreeMap<Integer, ScanResult> treeMap = new TreeMap<Integer, ScanResult>(Collections.reverseOrder());
            treeMap.putAll(hashMap);
            scanResults.clear();
            for (Integer level : treeMap.keySet()) {
                scanResults.add(treeMap.get(level));
            }
            hashMap.clear();
            treeMap.clear();
        } catch(Exception e) {
        }
    }
    
    /**
     * calculateSignalLevel maps the RSSI onto 20 buckets, 0 to 19; only the lowest bucket, 0, is
     * rejected.
     */
    private boolean isSignalLevelOk(int iLev) {
        int signalLevel = WifiManager.calculateSignalLevel(iLev, 20);
        return signalLevel >= 1;
    }
    
    /**
     * Refreshes cell and Wi-Fi data if due, builds the full or brief request, writes a location
     * log when shouldWriteLog allows, and returns the request encoded by the request client.
     */
    private synchronized String requestLocation(boolean bBrief) {
        refreshScanIfDue();
        
        String locReq;
        if (shouldWriteLog()) {
            LocationUtils.logObjects("write log");
            LocationLog log = new LocationLog();
            locReq = buildLocationRequest(log, bBrief, 0, 0, null);
            LogManager.getInstance().writeLog(log, context);
            log.clear();
            lastLogTime = LocationUtils.currentTimeMillis();
        } else {
            LocationUtils.logObjects("not write log");
            locReq = buildLocationRequest(null, bBrief, 0, 0, null);
        }

        LocationUtils.logObjects("pre locationService postXml:", locReq);
        return requestClient.encode(locReq);
    }
    
    /**
     * Requests a cell update at most every 30 s and a Wi-Fi scan at most every 20 s; both answer
     * later through callbacks, so the request built right after still uses the current lists.
     */
    private synchronized void refreshScanIfDue() {
        if (isCellUpdateDue()) {
            try {
                CellLocation.requestLocationUpdate();
            } catch (Exception e) {
            }
            lastCellUpdateTime = LocationUtils.currentTimeMillis();
            LocationUtils.logObjects("force update cell loc");
        }
        if (isWifiScanDue()) {
            startWifiScan();
        }
    }
    
    /**
     * Builds a brief, unencoded request from caller-supplied coordinates and source without
     * waiting for the system network fix. useNetLocation is restored afterwards, and the shared
     * monitor keeps getLocation from seeing the temporary false.
     */
    public synchronized String locateByPosition(double longtitude, double latitude, String src) {
        boolean bNet = useNetLocation;
        useNetLocation = false;
        refreshScanIfDue();
        String ret = buildLocationRequest(null, true, longtitude, latitude, src);
        useNetLocation = bNet;
        return ret;
    }

    /**
     * Encodes an arbitrary message the same way requestLocation encodes its request.
     */
    public synchronized String postRequest(String msg) {
        return requestClient.encode(msg);
    }

    /**
     * Due only outside airplane mode, after a first stamped update, and at least 30000 ms later;
     * 31 s after the last update returns true.
     */
    private boolean isCellUpdateDue() {
        boolean bUpdate = true;
        if (LocationUtils.isAirplaneModeOn(context)) {
            bUpdate = false;
        } else if (lastCellUpdateTime == 0) {
            bUpdate = false;
        } else if (LocationUtils.currentTimeMillis() - lastCellUpdateTime < 30000L) {
            bUpdate = false;
        }
        return bUpdate;
    }

    /**
     * Same rule for Wi-Fi: enabled, scanned before, and at least 20000 ms since the last scan
     * start or result.
     */
    private boolean isWifiScanDue() {
        boolean bUpdate = true;
        if (!wifiManager.isWifiEnabled()) {
            bUpdate = false;
        } else if (lastWifiScanTime == 0) {
            bUpdate = false;
        } else if (LocationUtils.currentTimeMillis() - lastWifiScanTime < 20000L) {
            bUpdate = false;
        }
        return bUpdate;
    }
    
    /**
     * Converts a GPS Location into a LocationInfo, rounding coordinates to six decimals and
     * accuracy, speed and bearing to one by formatting and parsing back. The time is the current
     * time, not the fix time, and the result is null when isLocationValid rejects it.
     */
    private LocationInfo buildGpsInfo(Location locGps) {
        LocationInfo locationInfo = new LocationInfo();
        locationInfo.setProvider(LocationManager.GPS_PROVIDER);
        double dLon = locGps.getLongitude();
        locationInfo.setLon(Double.valueOf(LocationLog.formatNumber(dLon, "#.000000")));
        double dLat = locGps.getLatitude();
        locationInfo.setLat(Double.valueOf(LocationLog.formatNumber(dLat, "#.000000")));
        float fAccu = locGps.getAccuracy();
        locationInfo.setAccuracy(Float.valueOf(LocationLog.formatNumber(fAccu, "#.0")));
        locationInfo.setSpeed(Float.valueOf(LocationLog.formatNumber(locGps.getSpeed(), "#.0")));
        locationInfo.setBearing(Float.valueOf(LocationLog.formatNumber(locGps.getBearing(), "#.0")));
        locationInfo.setTime(LocationUtils.currentTimeMillis());
        if (!isLocationValid(locationInfo)) {
            LocationUtils.logObjects("gps loc not correct");
            locationInfo = null;
        }
        return locationInfo;
    }
    
    /**
     * Sends the encoded request through the request client; answers that fail isLocationValid come
     * back as null, and exceptions from the client propagate to getLocation.
     */
    private LocationInfo requestLocInfo(String reqContent) throws Exception {
        LocationInfo locationInfo = requestClient.locate(reqContent);
        if (!isLocationValid(locationInfo)) {
            locationInfo = null;
        }
        return locationInfo;
    }
    
    /**
     * Rejects null, retype "5" or "6", and any longitude below 1.0; a GPS answer is further
     * checked against its accuracy below.
     */
    public boolean isLocationValid(LocationInfo locationInfo) {
        boolean bCorrect = true;
        if (locationInfo == null) {
            bCorrect = false;
        } else if (locationInfo.getRetype().equals("5")) {
            bCorrect = false;
        } else if (locationInfo.getRetype().equals("6")) {
            bCorrect = false;
        } else if (locationInfo.getLon() < 1.0D) {
            bCorrect = false;
        } else if (locationInfo.getProvider().equals(LocationManager.GPS_PROVIDER)
                && locationInfo.getAccuracy() > 500.0f && wifiManager.isWifiEnabled()
                && wifiScans.size() > 0) {
            // Accuracy above 500 m fails only while Wi-Fi is on with scan results: 600 m with
            // three scans is rejected, but passes with Wi-Fi off.
            LocationUtils.logObjects("gps accu is too low");
            bCorrect = false;
        }
        return bCorrect;
    }
    
    /**
     * A fix is expired when the location manager is missing, GPS is disabled, or the fix is more
     * than 20000 ms old: 25 s old is expired, 15 s old is not. With no fix (gpsFixTime 0) the
     * result is false.
     */
    private boolean isGpsExpired() {
        boolean bExpired = false;
        long elapsed = LocationUtils.currentTimeMillis() - gpsFixTime;
        if (gpsFixTime != 0) {
            if (locationManager == null) {
                bExpired = true;
            } else if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                bExpired = true;
            } else if (elapsed > 20000L) {
                bExpired = true;
            }
        }
        return bExpired;
    }
    
    /**
     * True once a location was returned and more than 300000 ms (five minutes) have passed since
     * lastRequestTime. The receiver sets lastRequestTime to 1024 when the best access point
     * vanishes, which makes this true on the next call as long as the clock reads above 301024.
     */
    private boolean isForceRefresh() {
        return ((lastLocTime != 0) && (LocationUtils.currentTimeMillis() - lastRequestTime > 300000L));
    }
    
    /**
     * Stores the new serving signal in signalDbm and in the first cell of the matching list; GSM
     * off LTE and every fallback convert the GSM ASU value.
     */
    private void updateSignal(SignalStrength sigStren) {
        if (telephonyManager != null) {
            if (sigStren.isGsm()) {
                // The LTE dBm is read from fixed positions of SignalStrength.toString(), so a
                // different string layout falls into the catch below.
                if (telephonyManager.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                    try {
                        String[] parts = sigStren.toString().split(" ");
                        int dbm = CldNumber.parseInt(parts[9]);
                        // A value outside -113 to -51 dBm is replaced by the preceding field read
                        // as ASU and converted, so -140 falls back to parts[8].
                        if (dbm > -51 || dbm < -113) {
                            dbm = LocationUtils.asuToDbm(CldNumber.parseInt(parts[8]));
                        }
                        signalDbm = dbm;
                    } catch (Exception e) {
                        signalDbm = LocationUtils.asuToDbm(sigStren.getGsmSignalStrength());
                    }
                } else {
                    signalDbm = LocationUtils.asuToDbm(sigStren.getGsmSignalStrength());
                }
                
                if (gsmCells.size() > 0) {
                    GsmCell gsm = gsmCells.get(0);
                    gsm.setSignal(signalDbm);
                }
                CldLog.d("gsm signal: " + signalDbm);
            } else {
                int cdmaDbm = sigStren.getCdmaDbm();
                int evdoDbm = sigStren.getEvdoDbm();
                // The weaker of the CDMA and EVDO readings is kept: -80 and -95 give -95.
                if (cdmaDbm >= evdoDbm) {
                    cdmaDbm = evdoDbm;
                }
                signalDbm = cdmaDbm;
                if (cdmaCells.size() > 0) {
                    CdmaCell cdma = cdmaCells.get(0);
                    cdma.setSignal(signalDbm);
                }
                CldLog.d("cdma signal: " + signalDbm);
            }
        }
    }
    
    /**
     * Reacts to scan results, Wi-Fi going down and the screen turning on; it ignores everything
     * until wifiManager is set.
     */
    private class MyBroadcastReceiver extends BroadcastReceiver {
        public void onReceive(Context ctx, Intent intent) {
            if (wifiManager == null || intent == null) {
                return;
            }
            String strAction = intent.getAction();
            if (!TextUtils.isEmpty(strAction)) {
                if (strAction.equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
                    synchronized (cdmaCells) {
                        try {
                            // The list returned by getScanResults becomes wifiScans itself and is
                            // sorted in place; a null result becomes an empty list.
                            wifiScans = wifiManager.getScanResults();
                        } catch (Exception e) {
                        }
                        if (wifiScans != null) {
                            CldLog.d("scan wifis end! size: " + wifiScans.size());
                        }
                        if (wifiScans == null) {
                            wifiScans = new ArrayList<ScanResult>();
                        }
                        sortWifiByLevel(wifiScans);
                    }
                    LocationUtils.logObjects("found ", wifiScans.size(), " wifis");
                    // Stamped when results arrive as well as when a scan starts, so the 20 s
                    // interval counts from whichever happened last.
                    lastWifiScanTime = LocationUtils.currentTimeMillis();
                    if (wifiScans.size() > 0) {
						try {
							// Tracks the strongest BSSID. When the previous best is missing from a
							// new scan, the new strongest replaces it and lastRequestTime is
							// lowered, so the next cache hit is refreshed from the server.
							// Example: best A and a new scan [B, C] set bestMac to B and force a
							// refresh.
							if (!TextUtils.isEmpty(bestMac)) {
								boolean bFind = false;
								for (int i = 0; i < wifiScans.size(); i++) {
									if (bestMac
											.equals(wifiScans.get(i).BSSID)) {
										bFind = true;
										break;
									}
								}
								if (!bFind) {
									lastRequestTime = 1024L;
									bestMac = wifiScans.get(0).BSSID;
								}
							} else {
								bestMac = wifiScans.get(0).BSSID;
							}
							CldLog.d("lastBestMac: " + bestMac);
						} catch (Exception e) {
						}
                    }
                } else if (strAction.equals(WifiManager.WIFI_STATE_CHANGED_ACTION)) {
                    int iState = wifiManager.getWifiState();
                    switch (iState) {
                    case WifiManager.WIFI_STATE_DISABLING:
                    case WifiManager.WIFI_STATE_DISABLED:
                    case WifiManager.WIFI_STATE_UNKNOWN:
                        clearWifis();
                        break;

                    default:
                        break;
                    }
                } else if (strAction.equals(Intent.ACTION_SCREEN_ON)) {
                    // Screen-on asks for a fresh cell location and a Wi-Fi scan and restarts the
                    // cell update timer.
                    try {
                        CellLocation.requestLocationUpdate();
                        lastCellUpdateTime = LocationUtils.currentTimeMillis();
                    } catch (Exception e) {
                    }
                    startWifiScan();
                    LocationUtils.logObjects("screen on");
                }
            }
        }
    }
    
    /**
     * Replaces any earlier GPS listener with one that gets updates at most every 900 ms, with no
     * distance threshold, on the main looper. Each fix is coordinate-shifted and stamped, and sets
     * cellChanged so the next request writes a log.
     */
    private void registerGpsListener() {
        try {
            if (!LocationUtils.hasGpsProvider(locationManager)) {
                LocationUtils.logObjects("no gps provider");
                return;
            }
            unregisterGpsListener();
            gpsListener = new LocationListener() {
                public void onLocationChanged(Location location) {
                    CldLog.d("gps loc changed");
                    cellChanged = true;
                    gpsLocation = offsetLocation(location);
                    gpsFixTime = LocationUtils.currentTimeMillis();
                }
                
                public void onProviderDisabled(String strProvider) {
                    LocationUtils.logObjects("gps provider disabled");
                    resetGpsLocation();
                }
                
                public void onProviderEnabled(String strProvider) {
                    LocationUtils.logObjects("gps provider enabled");
                }
                
                public void onStatusChanged(String strProvider, int iStatus, Bundle bundleExtras) {
                    switch (iStatus) {
                    case LocationProvider.AVAILABLE:
                        LocationUtils.logObjects("gps available");
                        break;

                    case LocationProvider.OUT_OF_SERVICE:
                        LocationUtils.logObjects("gps out of serv");
                        resetGpsLocation();
                        break;

                    case LocationProvider.TEMPORARILY_UNAVAILABLE:
                        LocationUtils.logObjects("gps tmp unavailable");
                        resetGpsLocation();
                        break;

                    default:
                        break;
                    }
                }
            };
            locationManager.sendExtraCommand(LocationManager.GPS_PROVIDER,
                    "force_xtra_injection", null);
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                    900L, 0.0f, gpsListener,
                    Looper.getMainLooper());
        } catch(Exception e) {
        }
    }
    
    /**
     * Clears the stored fix before removing the listener, and forgets the listener even when
     * removal fails.
     */
    private void unregisterGpsListener() {
    	resetGpsLocation();
        try {
            if (gpsListener != null) {
            	locationManager.removeUpdates(gpsListener);
            }
        } catch(Exception e) {
        	LocationUtils.logObjects(e);
        } finally {
        	gpsListener = null;
        }
    }
    
    /**
     * Replaces netLocation with an empty one and removes the network listener; the field is nulled
     * even if removal throws.
     */
    private void unregisterNetListener() {
    	netLocation = new Location(LocationManager.NETWORK_PROVIDER);
        try {
            if (netListener != null) {
            	locationManager.removeUpdates(netListener);
            }
        } catch(Exception e) {
        	LocationUtils.logObjects(e);
        } finally {
        	netListener = null;
        }
    }
    
    /**
     * Zeroes the SNR sum and removes the satellite status listener, dropping the reference
     * whatever the outcome.
     */
    private void resetGpsStatus() {
        gpsSnrSum = 0.0f;
        try {
            if (gpsStatusListener != null) {
            	locationManager.removeGpsStatusListener(gpsStatusListener);
            }
        } catch(Exception e) {
        	LocationUtils.logObjects(e);
        } finally {
        	gpsStatusListener = null;
        }
    }
    
    /**
     * Handles satellite events only while GPS is enabled: a stop clears the fix, and a status
     * update recomputes the SNR sum.
     */
    private void onGpsStatusEvent(int iEvent) {
        if ((locationManager != null) && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            switch (iEvent) {
            case GpsStatus.GPS_EVENT_STOPPED:
                LocationUtils.logObjects("gps event stopped");
                resetGpsLocation();
                break;

            case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                // Satellite updates closer than 3000 ms to the last handled one are ignored.
                if (isGpsEventBlocked()) {
                    LocationUtils.logObjects("gps event fren, block");
                    break;
                }
                lastGpsEventTime = LocationUtils.currentTimeMillis();
                LocationUtils.logObjects("gps event satellite status");
                gpsSnrSum = 0.0f;
                gpsStatus = locationManager.getGpsStatus(null);
                int iMaxSatellite = gpsStatus.getMaxSatellites();
                Iterator<GpsSatellite> iter = gpsStatus.getSatellites().iterator();
                int iCount = 0;
                // The count check runs before each increment, so the sum covers at most
                // getMaxSatellites() + 1 satellites.
                while (iter.hasNext() && iCount <= iMaxSatellite) {
                    iCount++;
                    gpsSnrSum += iter.next().getSnr();
                }
                LocationUtils.logObjects(iCount, "/", iMaxSatellite,
                        " satellites");
                LocationUtils.logObjects("gps signal ", gpsSnrSum);
                break;
            default:
            	break;
            }
        }
    }

    private boolean isGpsEventBlocked() {
        return ((lastGpsEventTime != 0) && (LocationUtils.currentTimeMillis() - lastGpsEventTime < 3000L));
    }
    
    /**
     * Builds the serving GSM cell from the operator's MCC and MNC and the latest signal reading.
     */
    private GsmCell buildGsmCell(CellLocation cellLoc) {
        GsmCellLocation gsmLoc = (GsmCellLocation) cellLoc;
        String[] saMccMnc = LocationUtils.getMccMnc(telephonyManager);
        GsmCell gsm = new GsmCell();
        gsm.setMcc(saMccMnc[0]);
        gsm.setMnc(saMccMnc[1]);
        gsm.setLac(gsmLoc.getLac());
        gsm.setCid(gsmLoc.getCid());
        gsm.setSignal(signalDbm);
        return gsm;
    }
    
    /**
     * Neighbours take the operator's MCC and MNC; their RSSI is treated as ASU and converted to
     * dBm.
     */
    private GsmCell buildNeighborCell(NeighboringCellInfo nbCellInfo) {
        String[] saMccMnc = LocationUtils.getMccMnc(telephonyManager);
        GsmCell gsm = new GsmCell();
        gsm.setMcc(saMccMnc[0]);
        gsm.setMnc(saMccMnc[1]);
        gsm.setLac(nbCellInfo.getLac());
        gsm.setCid(nbCellInfo.getCid());
        int iRssi = nbCellInfo.getRssi();
        gsm.setSignal(LocationUtils.asuToDbm(iRssi));
        return gsm;
    }
    
    /**
     * Accepts a GSM cell with lac in 0..65535 unless lac and cid are both 0, makes it the only
     * entry of gsmCells and stamps lastCellTime. Below API 17 it also appends neighbours from
     * getNeighboringCellInfo, skipping cids outside 0..65535 and stopping once the list holds 30
     * cells.
     */
    @SuppressWarnings("deprecation")
    private void handleGsmCell(CellLocation cellLoc) {
        int lac = ((GsmCellLocation)cellLoc).getLac();
        int cid = ((GsmCellLocation)cellLoc).getCid();
        if (lac >= 0 && lac <= 65535 && (lac != 0 || cid != 0)) {
            cellType = 1;
            gsmCells.clear();
            gsmCells.add(buildGsmCell(cellLoc));
            lastCellTime = LocationUtils.currentTimeMillis();
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                List<NeighboringCellInfo> lstNbCellInfo = null;
                try {
                    lstNbCellInfo = telephonyManager.getNeighboringCellInfo();
                } catch(Exception e) {
                	e.printStackTrace();
                }
                if (lstNbCellInfo != null) {
                    for (NeighboringCellInfo nbCellInfo : lstNbCellInfo) {
                        cid = nbCellInfo.getCid();
                        if (gsmCells.size() > 29) {
                            return;
                        }
                        if (cid < 0 || cid > 65535) {
                            continue;
                        }
                        gsmCells.add(buildNeighborCell(nbCellInfo));
                    }

                }
            }
        }
    }
    
    /**
     * Accepts a CDMA cell unless sid, nid and bid are all -1, and makes it the only CDMA entry,
     * taking MCC and MNC from the operator and the position from the base station fields.
     */
    private void handleCdmaCell(CellLocation cellLoc) {
        CdmaCellLocation cdmaLoc = (CdmaCellLocation)cellLoc;
        int sid = cdmaLoc.getSystemId();
        int nid = cdmaLoc.getNetworkId();
        int bid = cdmaLoc.getBaseStationId();
        if (-1 != sid || -1 != nid || -1 != bid) {
            cellType = 2;
            cdmaCells.clear();
            // the GSM and LTE neighbours are gathered again from getAllCellInfo for this cell
            gsmCells.clear();
            String[] saMccMnc = LocationUtils.getMccMnc(telephonyManager);
            CdmaCell cdma = new CdmaCell();
            cdma.setMcc(saMccMnc[0]);
            cdma.setMnc(saMccMnc[1]);
            cdma.setSid(sid);
            cdma.setNid(nid);
            cdma.setBid(bid);
            cdma.setSignal(signalDbm);
            cdma.setLat(cdmaLoc.getBaseStationLatitude());
            cdma.setLon(cdmaLoc.getBaseStationLongitude());
            cdmaCells.add(cdma);
            lastCellTime = LocationUtils.currentTimeMillis();
        }
    }
    
    /**
     * Empties the scan list and forgets the connection under the list lock.
     */
    private void clearWifis() {
        synchronized (cdmaCells) {
            wifiScans.clear();
            connectionInfo = null;
        }
    }
    
    /**
     * Clears the GPS fix; gpsFixTime 0 then reads as no fix.
     */
    private void resetGpsLocation() {
        gpsLocation.reset();
        gpsSnrSum = 0.0f;
        gpsFixTime = 0;
    }
    
    /**
     * Starts a scan only with Wi-Fi on and stamps lastWifiScanTime, which isWifiScanDue needs to
     * be non-zero.
     */
    private void startWifiScan() {
        if (wifiManager.isWifiEnabled()) {
            wifiManager.startScan();
            lastWifiScanTime = LocationUtils.currentTimeMillis();
            CldLog.d("scan wifis ..");
        }
    }

    // briefly listens to the system network provider, blocking for 2.5 s
    private void requestNetLocation() {
        // A fresh Location on each call means a provider that gives no fix during the wait leaves
        // 0.0 coordinates instead of an older fix.
        netLocation = new Location(LocationManager.NETWORK_PROVIDER);
        if (locationManager == null) {
            locationManager = (LocationManager) LocationUtils.getSystemService(context,Context.LOCATION_SERVICE);
        }
        if (!LocationUtils.hasNetworkProvider(locationManager)) {
            LocationUtils.logObjects("no net provider found");
            return;
        } else {
            if (!locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                LocationUtils.logObjects("net provider disabled");
            } else {
                if (!wifiManager.isWifiEnabled() || wifiScans.size() == 0) {
                    LocationUtils.logObjects("sys net loc only in wifis mode");
                }
                LocationUtils.logObjects("get sys net loc");
                
                // The listener object is created once and reused across calls; each call registers
                // it again and removes it after the wait.
                if (netListener == null) {
                    netListener = new LocationListener() {
                        public void onLocationChanged(Location location) {
                            LocationUtils.logObjects("net loc changed");
                            netLocation = offsetLocation(location);
                        }
                        
                        public void onProviderDisabled(String strProvider) {
                            LocationUtils.logObjects("net provider disabled");
                            netLocation.reset();
                        }
                        
                        public void onProviderEnabled(String strProvider) {
                            LocationUtils.logObjects("net provider enabled");
                        }
                        
                        public void onStatusChanged(String strProvider, int iStatus, Bundle bundleExtras) {
                            switch (iStatus) {
                            case LocationProvider.AVAILABLE:
                                LocationUtils.logObjects("net available");
                                break;

                            case LocationProvider.OUT_OF_SERVICE:
                                LocationUtils.logObjects("net out of serv");
                                netLocation.reset();
                                break;

                            case LocationProvider.TEMPORARILY_UNAVAILABLE:
                                LocationUtils.logObjects("net tmp unavailable");
                                netLocation.reset();
                                break;

                            default:
                                break;
                            }
                        }
                    };
                }
                try {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                            1000L, 10.0F, netListener, Looper.getMainLooper());
                } catch(Exception e) {
                }

                CldTask.sleep(2500L);
                if (locationManager != null) {
                    locationManager.removeUpdates(netListener);
                }
            }
        }
    }
    
    /**
     * Sets the reference time that isForceRefresh measures from.
     */
    public void setLastRequestTime(long lastLocRequestTime) {
        lastRequestTime = lastLocRequestTime;
    }
    
    /**
     * True when any of the shared cell or scan lists holds an entry.
     */
    public static boolean hasCellOrWifiData() {
        return ((gsmCells != null && gsmCells.size() > 0)
                || (cdmaCells != null && cdmaCells.size() > 0)
                || (wifiScans != null && wifiScans.size() > 0));
    }
    
    /**
     * Only positions inside isInChina change: CoordConverter.transform writes the converted
     * longitude and latitude into the array, and fixed offsets are then added. The passed Location
     * is modified in place and returned, and null passes through.
     */
    private Location offsetLocation(Location location) {
    	if (null != location && LocationUtils.isInChina(location)) {
			double[] offSetLoc = new double[2];
			CoordConverter.transform(location.getLongitude(),
					location.getLatitude(), offSetLoc);
			location.setLatitude(offSetLoc[1] + 0.065917);
			location.setLongitude(offSetLoc[0] + 0.092695);
		}
    	return location;
	}
}

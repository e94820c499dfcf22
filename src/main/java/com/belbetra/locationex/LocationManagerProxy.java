/*
 * Wraps the platform LocationManager in one shared instance and adds a provider named "lbs",
 * served by MapLocationManager when AppConfig supports the MCC read at creation. Each request,
 * removal and query checks the provider name. "lbs" goes to the map manager or to a
 * ProxyMapLocationListener helper, and any other name falls through to the platform call. For
 * "lbs", proximity alerts and PendingIntent updates are emulated by the two inner listeners, which
 * measure distance and send the stored intents themselves. Alerts read the provider field, so a
 * getLastKnownLocation or listener request naming "lbs" must come first for alerts to take the
 * emulated path.
 */
package com.belbetra.locationex;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.belbetra.locationex.util.AppConfig;
import com.belbetra.locationex.util.LocationUtil;
import com.belbetra.log.CldLog;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 定位服务Proxy类<br>
 * 单例模式实现，功能参考Android 系统定位服务<br>
 * Provider支持Android定位服务的GPS和Network。<br>
 * 扩展支持"lbs"定位服务，需当前MCC支持Lbs<br>
 */
public class LocationManagerProxy {
	/**
	 * Created lazily by getInstance and set back to null by destory, so the next getInstance after
	 * destory builds a fresh proxy.
	 */
	private static LocationManagerProxy sInstance = null;
	private LocationManager locationManager = null;
	private MapLocationManager mapLocationManager = null;
	private Context context;
	/**
	 * Intents that PendingChangeListener sends on every "lbs" fix. An ArrayList allows duplicates,
	 * so an intent added twice is sent twice per fix.
	 */
	private ArrayList<PendingIntent> updateIntents = new ArrayList<PendingIntent>();
	private ProxyMapLocationListener updateHelper;
	private PendingChangeListener pendingListener;
	/**
	 * Wrappers keyed by provider name, built on first lookup in getProvider and reused until
	 * destory clears them.
	 */
	private Hashtable<String, LocationProviderWrapper> providerCache = new Hashtable<String, LocationProviderWrapper>();
	private AppConfig appConfig;
	/**
	 * The alert fields below hold one center, radius and expiry shared by all alert intents; each
	 * addProximityAlert overwrites them with its own arguments.
	 */
	private boolean alertActive = false;
	/**
	 * Absolute time in the units of LocationUtil.getCurrentTime; 0 means the alert never expires.
	 */
	private long alertExpiration = 0;
	private double alertRadius = 0;
	private double alertLatitude;
	private double alertLongitude;
	private List<PendingIntent> alertIntents = new ArrayList<PendingIntent>();
	private AlertChangeListener alertListener;
	private ProxyMapLocationListener alertHelper;
	/**
	 * Set only when getLastKnownLocation or the listener form of requestLocationUpdates is called,
	 * and read by the two proximity alert methods to choose their path.
	 */
	private String provider;
	/**
	 * Read once at creation; every "lbs" branch checks it against AppConfig.
	 */
	private String mcc;

	private LocationManagerProxy(Activity activity) {
		// Keeps the application context rather than the Activity, since the shared instance can
		// outlive any one Activity.
		initialize(activity.getApplicationContext());
	}

	private LocationManagerProxy(Context context) {
		initialize(context);
	}

	private void initialize(Context context) {
		this.context = context;
		this.appConfig = AppConfig.getInstance(context);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Passing the platform manager lets the map manager drive GPS through the same system
		// service.
		mapLocationManager = MapLocationManager.getInstance(context.getApplicationContext(), locationManager);
		mcc = appConfig.getMcc(context);
	}

	/**
	 * The first caller's argument builds the instance; arguments from later calls are ignored
	 * until destory resets it.
	 */
	public static synchronized LocationManagerProxy getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy(activity);
		}
		return sInstance;
	}

	public static synchronized LocationManagerProxy getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new LocationManagerProxy(context);
		}
		return sInstance;
	}

	/**
	 * 增加一个临近警告
	 */
	public void addProximityAlert(double latitude, double longitude,
			float radius, long expiration, PendingIntent intent) {
		// The emulated path needs both the stored provider to be "lbs" and the MCC to be
		// supported; otherwise the platform handles the alert.
		if ("lbs".equals(provider) && appConfig.isLbsSupported(mcc)) {
			if (alertHelper == null) {
				alertHelper = new ProxyMapLocationListener(this);
			}

			if (alertListener == null) {
				alertListener = new AlertChangeListener();
			}

			// The helper is asked for fixes every 10 000 ms, with the alert radius passed as the
			// minimum distance between fixes.
			alertHelper.requestLbsUpdates(alertListener, 10 * 1000, radius, provider);
			alertActive = true;
			alertLatitude = latitude;
			alertLongitude = longitude;
			alertRadius = radius;

			// A value of -1 leaves alertExpiration unchanged, which is 0 (never expires) at start
			// or after a removal. Example: current time 5 000 with expiration 60 000 gives an
			// expiry of 65 000.
			if (expiration != -1) {
				long alertStartTime = LocationUtil.getCurrentTime();
				alertExpiration = alertStartTime + expiration;
			}

			alertIntents.add(intent);

		} else {
			if (locationManager != null) {
				locationManager.addProximityAlert(latitude, longitude, radius,
						expiration, intent);
			}
		}

	}

	/**
	 * 删除一个临近警告
	 */
	public void removeProximityAlert(PendingIntent intent) {
		// On the emulated path this stops the helper and resets the shared center, radius and
		// expiry. With alertActive false, no remaining intent is sent until addProximityAlert runs
		// again.
		if ("lbs".equals(provider) && appConfig.isLbsSupported(mcc)) {
			if (alertHelper != null) {
				alertHelper.removeUpdates();
			}
			alertIntents.remove(intent);
			alertHelper = null;
			alertActive = false;
			alertExpiration = 0l;
			alertRadius = 0;
			alertLatitude = 0;
			alertLongitude = 0;
		} else {
			if (locationManager != null) {
				locationManager.removeProximityAlert(intent);
			}
		}
	}

	/**
	 * 根据Provider获取LocationProvider 最后一次定位结果
	 * 
	 * @param provider
	 *            参考LocationProvider 参数<br>
	 *            此处增加"lbs"参数 获取lbs最后一次定位结果.
	 * @return 定位结果
	 */
	public MapLocation getLastKnownLocation(String provider) {
		// The "lbs" path also records the provider, so later proximity alerts are emulated. It
		// returns the map manager's cached or persisted fix.
		if ("lbs".equals(provider) && appConfig.isLbsSupported(mcc)) {
			this.provider = provider;
			if (mapLocationManager != null) {
				return mapLocationManager.getLastLocation();
			}
		} else {
			if (locationManager != null) {
				Location sysLastLoc = locationManager.getLastKnownLocation(provider);
				// A platform fix is copied into a MapLocation, whose address fields stay null;
				// with no fix the method returns null.
				if (sysLastLoc != null) {
					return new MapLocation(sysLastLoc);
				}
			}
		}
		return null;
	}

	/**
	 * 设置时候使用gps定位，默认为true
	 */
	public void setGpsEnable(boolean gpsEnable) {
		// The flag decides whether later "lbs" requests also start GPS and whether the network
		// source uses GPS.
		mapLocationManager.setGpsEnable(gpsEnable);
	}

	/**
	 * 对LocationManager.requestLocationUpdates扩展 <br>
	 * 对lbs provider 特殊处理
	 * 
	 * @param provider
	 *            参考LocationManager参数<br>
	 *            此处增加"lbs"参数 lbs 定位 <br>
	 * @param minTime
	 *            lbs定位最小间隔 单位毫秒
	 * @param gpsMinTime
	 *            gps定位最小间隔 单位毫秒
	 */
	public void requestLocationUpdates(String provider, long minTime,
			long gpsMinTime, float minDistance, MapLocationListener listener) {
		// A null or empty provider makes the call do nothing.
		if (!TextUtils.isEmpty(provider)) {

			// Where the MCC has no lbs support, "lbs" requests quietly become network provider
			// requests.
			if (!appConfig.isLbsSupported(mcc) && "lbs".equals(provider)) {
				provider = LocationManager.NETWORK_PROVIDER;
			}

			CldLog.d("request location! " + "provider: " + provider + ", " + "mcc: #" + mcc + "#");

			// Stored after the fallback above, so alerts see "network" rather than "lbs" when lbs
			// is unsupported.
			this.provider = provider;

			if ("lbs".equals(provider) && appConfig.isLbsSupported(mcc)) {
				mapLocationManager.requestLocationUpdates(minTime, gpsMinTime,
						minDistance, listener, "lbs");
			} else if(LocationManager.GPS_PROVIDER.equals(provider)) {
				mapLocationManager.requestLocationUpdates(minTime, gpsMinTime,
						minDistance, listener, LocationManager.GPS_PROVIDER);
			} else {
				try {
					// 检测系统API中是否有指定的provider
					if (locationManager.getProvider(provider) != null) {
						locationManager.requestLocationUpdates(provider,
								minTime, minDistance, listener);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 删除loctionListener
	 */
	public void removeUpdates(MapLocationListener listener) {
		// The listener is removed from both managers, since the provider it was registered with is
		// not tracked per listener.
		if (listener != null) {
			if (mapLocationManager != null) {
				mapLocationManager.removeUpdates(listener);
			}
			locationManager.removeUpdates(listener);
		}

	}

	/**
	 * 对LocationManager requestLocationUpdates扩展 <br>
	 * 对lbs provider 特殊处理
	 * 
	 * @param provider
	 *            参考LocationManager参数<br>
	 *            此处增加"lbs"参数 lbs 定位 <br>
	 */
	public void requestLocationUpdates(String provider, long minTime,
			float minDistance, PendingIntent pIntent) {
		// All "lbs" intents share one helper and one PendingChangeListener, which sends each fix
		// to every intent in updateIntents. requestAllUpdates runs again on each call with the
		// newest interval and distance.
		if (!TextUtils.isEmpty(provider)) {
			if ("lbs".equals(provider) && appConfig.isLbsSupported(mcc)) {
				if (updateHelper == null) {
					updateHelper = new ProxyMapLocationListener(this);
				}

				if (pendingListener == null) {
					pendingListener = new PendingChangeListener();
				}
				updateHelper.requestAllUpdates(pendingListener, minTime,
						minDistance);
				updateIntents.add(pIntent);
			} else {
				try {
					if (locationManager.getProvider(provider) != null) {
						locationManager.requestLocationUpdates(provider,
								minTime, minDistance, pIntent);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 删除PendingIntent监听
	 */
	public void removeUpdates(PendingIntent intent) {
		// Drops the shared helper once no intent remains, so the other intents keep getting
		// fixes. A new request builds a new helper.
		if (updateHelper != null) {
			updateIntents.remove(intent);
			if (updateIntents.isEmpty()) {
				updateHelper.removeUpdates();
				updateHelper = null;
			}
		}
		// Also called when the intent went through the "lbs" path, so a platform registration of
		// the same intent is dropped too.
		locationManager.removeUpdates(intent);
	}

	/**
	 * 所有的locationProvider
	 */
	public List<String> getAllProviders() {

		List<String> providers = locationManager.getAllProviders();
		if (providers != null) {
			// "lbs" is appended only when absent, so callers never see it twice.
			if (!providers.contains("lbs")) {
				providers.add("lbs");
			}
		} else {
			providers = new ArrayList<String>();
			providers.add("lbs");
			providers.addAll(locationManager.getAllProviders());
		}
		return providers;

	}

	/**
	 * 可用的locationProvider
	 */
	public List<String> getProviders(boolean enabledOnly) {
		List<String> providers = locationManager.getProviders(enabledOnly);
		// "lbs" is added whenever LocationUtil reports it enabled, whatever enabledOnly is.
		if (isProviderEnabled("lbs")) {
			if (providers == null || providers.size() == 0) {
				providers = new ArrayList<String>();
			}
			providers.add("lbs");
		}
		return providers;
	}

	/**
	 * 根据criteria获取provider列表
	 */
	public List<String> getProviders(Criteria criteria, boolean enabledOnly) {
		List<String> providers = locationManager.getProviders(criteria,
				enabledOnly);
		if (providers == null || providers.size() == 0) {
			providers = new ArrayList<String>();
		}
		// "lbs" is listed only when getBestProvider would choose it for the same criteria.
		if ("lbs".equals(this.getBestProvider(criteria, enabledOnly))) {
			providers.add("lbs");
		}
		return providers;
	}

	/**
	 * 获取最好的provider
	 */
	public String getBestProvider(Criteria criteria, boolean enabledOnly) {
		// A null criteria returns "lbs" without any check. Otherwise the platform's choice
		// replaces it if the lbs wrapper fails the criteria, or if enabledOnly is set and lbs is
		// disabled.
		String bestProvider = "lbs"; // 默认LBS
		LocationProviderWrapper lbsProvider = null;
		boolean lbsException = false;
		if (criteria != null) {
			lbsProvider = getProvider("lbs");
			if (!lbsProvider.supportsCriteria(criteria)) {
				lbsException = true;
			}
			if (enabledOnly
					&& !LocationUtil.isLbsEnabled(context)) {
				lbsException = true;
			}
			if (lbsException) {
				bestProvider = locationManager.getBestProvider(criteria,
						enabledOnly);
			}
		}
		return bestProvider;
	}

	/**
	 * 判断provider是否可用
	 */
	public boolean isProviderEnabled(String provider) {
		if ("lbs".equals(provider)) {
			return LocationUtil.isLbsEnabled(context);
		} else {
			return locationManager.isProviderEnabled(provider);
		}
	}

	/**
	 * 获取location provider
	 */
	public LocationProviderWrapper getProvider(String name) {
		// Checked before the Hashtable lookup, which cannot take null keys.
		if (name == null) {
			throw new IllegalArgumentException("name不能为空！");
		}
		LocationProviderWrapper provider = null;
		// A cached wrapper is returned as is, so it keeps the state it had when first created.
		if (providerCache.containsKey(name)) {
			provider = providerCache.get(name);
		} else {
			provider = LocationProviderWrapper.create(locationManager,name);
			providerCache.put(name, provider);
		}
		return provider;
	}

	/**
	 * 对locationManager getGpsStatus 的封装
	 */
	public GpsStatus getGpsStatus(GpsStatus status) {
		// These GPS status and test provider methods only forward to the platform manager when it
		// exists; the status getters return null or false otherwise.
		if (locationManager != null) {
			return locationManager.getGpsStatus(status);
		}
		return null;
	}

	/**
	 * 对locationManager removeGpsStatusListener 的封装
	 */
	public void removeGpsStatusListener(GpsStatus.Listener listener) {
		if (locationManager != null) {
			locationManager.removeGpsStatusListener(listener);
		}
	}

	/**
	 * 对locationManager addGpsStatusListener 的封装
	 */
	public boolean addGpsStatusListener(GpsStatus.Listener listener) {
		if (locationManager != null) {
			return locationManager.addGpsStatusListener(listener);
		}
		return false;
	}

	public void addTestProvider(String name, boolean requiresNetwork,
			boolean requiresSatellite, boolean requiresCell,
			boolean hasMonetaryCost, boolean supportsAltitude,
			boolean supportsSpeed, boolean supportsBearing, int powerRequirement,
			int accuracy) {
		if (locationManager != null) {
			locationManager.addTestProvider(name, requiresNetwork,
				requiresSatellite, requiresCell, hasMonetaryCost,
				supportsAltitude, supportsSpeed, supportsBearing,
				powerRequirement, accuracy);
		}
	}


	public void clearTestProviderEnabled(String provider) {
		if (locationManager != null) {
			locationManager.clearTestProviderEnabled(provider);
		}
	}


	public void clearTestProviderLocation(String provider) {
		if (locationManager != null) {
			locationManager.clearTestProviderLocation(provider);
		}
	}


	public void clearTestProviderStatus(String provider) {
		if (locationManager != null) {
			locationManager.clearTestProviderStatus(provider);
		}
	}

	/**
	 * 销毁资源
	 */
	public void destory() {
		// The helpers' listeners are taken off the location managers first.
		if (updateHelper != null) {
			// The helpers are stopped before the map manager is released, so their listeners are
			// gone before its sources shut down.
			updateHelper.removeUpdates();
		}
		if (alertHelper != null) {
			alertHelper.removeUpdates();
		}

		if (mapLocationManager != null) {
			mapLocationManager.release();
		}

		if (providerCache != null) {
			providerCache.clear();
		}

		if (updateIntents != null) {
			updateIntents.clear();
		}

		if (alertIntents != null) {
			alertIntents.clear();
		}

		// The collections and the map manager are nulled and the shared instance reset, so this
		// object must not be used after destory; callers get a new one from getInstance.
		providerCache = null;
		updateIntents = null;
		alertIntents = null;
		mapLocationManager = null;
		sInstance = null;
	}

	/**
	 * Both onLocationChanged overloads share one logic. They compute the fix's distance to the
	 * shared center once, then for each intent either expire it through removeProximityAlert or
	 * send the fix if inside the radius.
	 */
	class AlertChangeListener implements MapLocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (alertActive && alertIntents.size() > 0) {
				double currentLat = location.getLatitude();
				double currentLng = location.getLongitude();

				float[] distance = new float[1];
				// distanceBetween writes the distance in meters into distance[0].
				Location.distanceBetween(currentLat, currentLng, alertLatitude, alertLongitude, distance);

				// 遍历副本，removeProximityAlert 会修改列表
				for (PendingIntent pIntent : new ArrayList<PendingIntent>(alertIntents)) {
					long currentTime = LocationUtil.getCurrentTime();
					// Example: expiry 65 000 and current time 65 001 removes the alert instead of
					// sending it; an expiry of 0 skips this check.
					if (currentTime > alertExpiration
							&& alertExpiration != 0) {
						LocationManagerProxy.this.removeProximityAlert(pIntent);
						continue;
					}
					if (distance[0] <= alertRadius) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putParcelable("location", location);
						intent.putExtras(bundle);
						try {
							pIntent.send(context, 0, intent);
						} catch (PendingIntent.CanceledException e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onProviderDisabled(String provider) {
		}
		@Override
		public void onLocationChanged(MapLocation location) {
			// Same steps as the Location overload, applied to the map manager's MapLocation fixes.
			if (alertActive && alertIntents.size() > 0) {
				double currentLat = location.getLatitude();
				double currentLng = location.getLongitude();

				float[] distance = new float[1];
				Location.distanceBetween(currentLat, currentLng, alertLatitude, alertLongitude, distance);

				// 遍历副本，removeProximityAlert 会修改列表
				for (PendingIntent pIntent : new ArrayList<PendingIntent>(alertIntents)) {
					long currentTime = LocationUtil.getCurrentTime();
					if (currentTime > alertExpiration
							&& alertExpiration != 0) {
						LocationManagerProxy.this.removeProximityAlert(pIntent);
						continue;
					}
					if (distance[0] <= alertRadius) {
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putParcelable("location", location);
						intent.putExtras(bundle);
						try {
							pIntent.send(context, 0, intent);
						} catch (PendingIntent.CanceledException e) {
							e.printStackTrace();
						}
					}
				}
			}
			
		}
	}


	/**
	 * Forwards each fix, under the "location" extra, to every intent registered through the
	 * PendingIntent form of requestLocationUpdates.
	 */
	class PendingChangeListener implements MapLocationListener {
		@Override
		public void onLocationChanged(Location location) {
			// updateIntents is null after destory, so a late fix does nothing.
			if (updateIntents != null && updateIntents.size() > 0) {
				for (PendingIntent pIntent : updateIntents) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("location", location);
					intent.putExtras(bundle);
					try {
						pIntent.send(context, 0, intent);
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onLocationChanged(MapLocation location) {
			if (updateIntents != null && updateIntents.size() > 0) {
				for (PendingIntent pIntent : updateIntents) {
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putParcelable("location", location);
					intent.putExtras(bundle);
					try {
						pIntent.send(context, 0, intent);
					} catch (PendingIntent.CanceledException e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

}

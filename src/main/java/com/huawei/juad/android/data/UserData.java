/*
 * Gathers device, SIM, network, app and location details as plain values for a caller to send on.
 * getPhoneInfo and getBuildInfo return fresh string maps keyed by the constants below, and each
 * key is filled only when its permission is granted. getNetStatus and getLocalTude instead write
 * into the public static fields NETWORK, LONGITUDE, LATITUDE and ALTITUDE, so readers must call
 * them first. getCoordinates keeps a shared cached Location that a one-shot listener refills at
 * most once per update interval.
 */
package com.huawei.juad.android.data;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.huawei.juad.android.util.JuAdLog;
import com.huawei.juad.android.util.JuAdUtil;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

/**
 * To obtain correlational information in mobile phone, 
 * such as imei,mcc,mac etc.
 */
public class UserData {
	
	/**
	 * Log tag passed to JuAdLog for every message from this class.
	 */
	private final static String TAG = "TargetData";
	
	
	/**
	 * Altitude times one million, -1 until a fix is copied in by getLocalTude or mLocLis.
	 */
	public static int ALTITUDE = -1;
	/**
	 * Connection code written only by getNetStatus; it stays -1 when the permission is denied or
	 * no network is active.
	 */
	public static int NETWORK = -1;
	public static String IP = "-";



	/**
	 * 1000 * 60 * 15 = 900000 ms, so a cached fix counts as fresh for fifteen minutes.
	 */
	private static final long LOCATION_UPDATE_INTERVAL = 1000 * 60 * 15;

	/**
	 * Last fix from the one-shot listener, shared by every caller; null until the first fix
	 * arrives.
	 */
	private static Location coordinates;
	/**
	 * Set when a request is issued and again when its fix arrives, so a request that never answers
	 * still blocks new requests for one interval.
	 */
	private static long coordinatesTimestamp;
	private static LocationListener coordinatesListener;
	private static LocationManager locationManager;
	/**
	 * On its first non-null fix this listener copies the position into the static fields, scaled
	 * by one million, then unregisters itself through the static locationManager and clears it.
	 */
	private static LocationListener mLocLis = new LocationListener(){

		@Override
		public void onLocationChanged(Location location) {
			if(location != null){
				LONGITUDE = (int)(location.getLongitude() * 1e6);
		        LATITUDE = (int)(location.getLatitude() * 1e6);
		        ALTITUDE = (int)(location.getAltitude() * 1e6);
		        locationManager.removeUpdates(this);
		        locationManager = null;
			}
		}

		@Override
		public void onProviderDisabled(String provider) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			
		}

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) {
			
		}
		
	};

	/**
	 * Longitude and latitude in millionths of a degree, for example 12.345678 becomes 12345678; -1
	 * means no fix yet.
	 */
	public static int LONGITUDE = -1;
	public static int LATITUDE = -1;

	
	public static final String IMEI = "imei";
	public static final String MEID = "meid";
	public static final String TEL = "tel";
	public static final String SIM = "sim";
	public static final String IMSI = "imsi";
	public static final String MODEL = "model";
	public static final String BRAND = "brand";
	public static final String SDK = "sdk";
	public static final String RELEASE = "release";
	public static final String MNC = "mnc";
	public static final String MCC = "mcc";
	public static final String CID = "cid";
	public static final String LAC = "lac";
	public static final String LANG = "lang";
	public static final String MAC = "mac";
	
	/**
	 * Permission checks compare against PERMISSION_DENIED, so any other result lets the block run.
	 */
	public static Map<String, String> getPhoneInfo(Context context){
		Map<String, String> data = new HashMap<String, String>();
		if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_DENIED) {
			// One try covers every telephony read, so an exception at any step keeps that key and
			// all later keys out of the map.
			try{
				TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				int phoneType = tm.getPhoneType();
				// The device id counts as IMEI on GSM phones and as MEID on CDMA phones; the other
				// key gets "-" so both keys are always present once this branch runs.
				if(phoneType == TelephonyManager.PHONE_TYPE_GSM){
					String imei = tm.getDeviceId();
					imei = imei != null?imei:"-";
					data.put(IMEI, imei);
					data.put(MEID, "-");
				}else if(phoneType == TelephonyManager.PHONE_TYPE_CDMA){
					String meid = tm.getDeviceId();
					meid = meid != null ? meid : "-" ;
					data.put(MEID, meid);
					data.put(IMEI, "-");
				}else{
					data.put(MEID, "-");
					data.put(IMEI, "-");
				}

				String tel = tm.getLine1Number();
				// A missing line number is stored as "-1", unlike the "-" placeholder used for the
				// other fields.
				tel = tel != null?tel:"-1";
				data.put(TEL, tel);
				String sim = tm.getSimSerialNumber();
				sim = sim != null?sim:"-";
				data.put(SIM, sim);
				
				String imsi = tm.getSubscriberId();
				imsi = imsi != null? imsi: "-";
				data.put(IMSI, imsi);
				
				// The operator string holds the three-digit MCC followed by the MNC; "310260"
				// gives MCC "310" and MNC "260". A string shorter than three characters throws
				// here, which also skips CID and LAC.
				String so = tm.getSimOperator();
				String mcc =  so.substring(0,3);
				String mnc = so.substring(3);
				data.put(MCC, mcc);
				data.put(MNC, mnc);
				
				// If the cell location is not a GsmCellLocation, the cast throws and CID and LAC
				// are left out.
				GsmCellLocation location = (GsmCellLocation) tm.getCellLocation();
				String cid = Integer.toString(location.getCid());
				String lac = Integer.toString(location.getLac());
				data.put(CID, cid);
				data.put(LAC, lac);
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
		}
		
		if(context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)!= PackageManager.PERMISSION_DENIED){
			try{
				WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				WifiInfo info = wifi.getConnectionInfo();
				// This value may be null, and it is stored as is; "-" is stored only when an
				// exception occurs.
				String mac = info.getMacAddress();	
				JuAdLog.v(TAG, "mac:"+mac);
				data.put(MAC, mac);
			}catch(Exception e){
				e.printStackTrace();
				data.put(MAC, "-");
			}
			
			
		}
		
		// Language name shown in the current locale, such as "English"; this key is added whatever
		// the permissions.
		String lang = context.getResources().getConfiguration().locale.getDisplayLanguage();
		data.put(LANG, lang);
		
		return data;
	}
	
	
	/**
	 * Walks every address on every interface and keeps overwriting ip, so the result is the last
	 * non-loopback address found, IPv4 or IPv6. It is "-" if there is none or if the interfaces
	 * cannot be listed.
	 */
	public static String getLocalIpAddress(){
		String ip = "-";
	    try {
	        for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
	            NetworkInterface intf = en.nextElement();
	            for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
	                InetAddress inetAddress = enumIpAddr.nextElement();
	                if (!inetAddress.isLoopbackAddress()) {
	                    ip = inetAddress.getHostAddress();
	                }
	            }
	        }
	    } catch (SocketException ex) {
	        ex.printStackTrace();
	    }
	    return ip;
	}
	
	
	public static Map<String, String> getBuildInfo(){
		Map<String, String> data = new HashMap<String, String>();
		data.put(BRAND, Build.MANUFACTURER);
		data.put(MODEL, Build.MODEL);
		// Build.VERSION.SDK is the API level as a string.
		data.put(SDK, Build.VERSION.SDK);
		data.put(RELEASE, Build.VERSION.RELEASE);
		
		return data;
	}
	
	/**
	 * Returns the MD5, computed by JuAdUtil.md5, of the first signing certificate's character
	 * form, or "-" if this package cannot be looked up.
	 */
	public static String getAppSign(Context context){
		String sign = "-";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			sign = pi.signatures[0].toCharsString();
			sign = JuAdUtil.md5(sign);
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return sign;
	}
	/**
	 * Returns the app's versionName, or "-" if it is null or the package lookup fails.
	 */
	public static String getAppVersion(Context context){
		String version = "-";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			version = pi.versionName;
			version = version!=null?version:"-";
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}
	
	/**
	 * Non-blocking. The call returns the cached fix at once, and any fix it requests arrives later
	 * on the main looper, so the first call usually returns null. A null context only reads the
	 * cache.
	 */
	public static Location getCoordinates(Context context) {
		if(context == null){
			return coordinates;
		}
		
		// Double-checked so concurrent callers passing the same context issue one request; the
		// lock is that context object.
		if(coordinates == null || System.currentTimeMillis() > coordinatesTimestamp + LOCATION_UPDATE_INTERVAL){
			synchronized(context) {
				if(coordinates == null || System.currentTimeMillis() > coordinatesTimestamp + LOCATION_UPDATE_INTERVAL){
					// The timestamp is set before the request so calls made while it is pending do
					// not start another one.
					coordinatesTimestamp = System.currentTimeMillis();
					boolean permitted = false;
					String provider = null;
					LocationManager locationManager = null;
					// A coarse, no-cost, enabled provider is tried first; the fine-accuracy search
					// runs only when that yields no provider.
					if(context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED){
						permitted = true;
						locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
						if(locationManager != null){
							Criteria criteria = new Criteria();
							criteria.setAccuracy(Criteria.ACCURACY_MEDIUM);
							criteria.setCostAllowed(false);
							provider = locationManager.getBestProvider(criteria, true);
						}
					}
					
					// Both checks write the same local manager, so the one used below comes from
					// whichever check last obtained it.
					if(provider == null && context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED){
						permitted = true;
						locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
						if(locationManager != null){
							Criteria criteria = new Criteria();
							criteria.setAccuracy(Criteria.ACCURACY_FINE);
							criteria.setCostAllowed(false);
							provider = locationManager.getBestProvider(criteria, true);
						}
					}
					
					if(permitted && provider != null){
						// The listener takes one fix, updating coordinates and the timestamp, and is
						// then removed. A request still waiting for its fix is replaced.
						if(coordinatesListener != null)
							locationManager.removeUpdates(coordinatesListener);
						// Callbacks run on the context's main looper, so the thread calling this
						// method needs no looper of its own.
						locationManager.requestSingleUpdate(provider, coordinatesListener = new LocationListener(){
							@Override
							public void onLocationChanged(Location location) {
								coordinates = location;
								coordinatesTimestamp = System.currentTimeMillis();
							}
				
							@Override
							public void onProviderDisabled(String provider) {
								
							}
				
							@Override
							public void onProviderEnabled(String provider) {
								
							}
				
							@Override
							public void onStatusChanged(String provider, int status, Bundle extras) {
								
							}
						}, context.getMainLooper());
					}
				}
			}	
		}
		return coordinates;
	}

	/**
	 * Refreshes the cache if it is stale, then copies any cached fix into the static fields,
	 * scaled by one million. Casting to int caps the value at Integer.MAX_VALUE, which altitude
	 * reaches above about 2147 m.
	 */
	public static void getLocalTude(Context context){
		coordinates = getCoordinates(context);
		if(coordinates != null){
			LONGITUDE = (int) (coordinates.getLongitude() * 1e6);
			LATITUDE = (int) (coordinates.getLatitude() * 1e6);
			ALTITUDE = (int) (coordinates.getAltitude() * 1e6);
		}
	}
	
	/**
	 * Sets NETWORK to 1 for Wi-Fi. For other links it matches the lower-cased extra info against
	 * the names below: 2 to 9 for a match, 0 for any other name. NETWORK keeps its prior value
	 * when the extra info is null, no network is active or the permission is denied.
	 */
	public static void getNetStatus(Context context){
		String cmwap = "cmwap";
		String cmnet = "cmnet";
		String wap3g = "3gwap";
		String net3g = "3gnet";
		String uniwap = "uniwap";
		String uninet = "uninet";
		String ctnet = "ctnet";
		String ctwap = "ctwap";
		
		
		if (context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)!= PackageManager.PERMISSION_DENIED) {
			ConnectivityManager connectivitymanager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkinfo = connectivitymanager.getActiveNetworkInfo();
			if (networkinfo != null) {
				if (networkinfo.getType() == ConnectivityManager.TYPE_WIFI) {
					NETWORK = 1;
				} else {
					String netInfo = networkinfo.getExtraInfo();
					if(netInfo != null){
						netInfo = netInfo.toLowerCase();
						if(netInfo.equals(cmnet)){
							NETWORK = 6;
						}else if(netInfo.equals(cmwap)){
							NETWORK = 7;
						}else if(netInfo.equals(net3g)){
							NETWORK = 2;
						}else if(netInfo.equals(wap3g)){
							NETWORK = 3;
						}else if(netInfo.equals(uninet)){
							NETWORK = 4;
						}else if(netInfo.equals(uniwap)){
							NETWORK = 5;
						}else if(netInfo.equals(ctnet)){
							NETWORK = 8;
						}else if(netInfo.equals(ctwap)){
							NETWORK = 9;
						}else{
							NETWORK = 0;
						}
					}
				}
			}
		}
	}
	
	
	/**
	 * Only logs a warning for each missing permission and never throws, so callers continue with
	 * whatever access they have.
	 */
	public static void checkPermission(Context context){
		if(context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE)!= PackageManager.PERMISSION_GRANTED){
			JuAdLog.w(TAG, "missing permissin - android.Manifest.permission.ACCESS_NETWORK_STATE");
		}
		if(context.checkCallingOrSelfPermission(Manifest.permission.INTERNET)!= PackageManager.PERMISSION_GRANTED){
			JuAdLog.w(TAG, "missing permissin - android.Manifest.permission.INTERNET");
		}
		if(context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_WIFI_STATE)!= PackageManager.PERMISSION_GRANTED){
			JuAdLog.w(TAG, "missing permissin - android.Manifest.permission.ACCESS_WIFI_STATE");
		}
		if(context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)!= PackageManager.PERMISSION_GRANTED){
			JuAdLog.w(TAG, "missing permissin - android.Manifest.permission.READ_PHONE_STATE");
		}
		
		if(context.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
			JuAdLog.w(TAG, "missing permissin - android.Manifest.permission.WRITE_EXTERNAL_STORAGE");
		}
	}

}

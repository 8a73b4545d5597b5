/*
 * Tests the location, network, device-info and conversion-report helpers under Robolectric, with
 * StubServer started before each test. Position lookups go through JuAdManager or
 * GeoLocationManager. Their results are cached in the static JuAdUtil.cachedPositionInfo, which
 * setUp clears, and they surface as parameters in the static JuAdUtil.CACHE_URL. Device facts are
 * fed in through the telephony, location and connectivity shadows, and permissions are granted
 * step by step to show which facts each one unlocks.
 */
package com.huawei.juad.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.huawei.juad.android.GeoLocationManager;
import com.huawei.juad.android.JuAdManager;
import com.huawei.juad.android.data.PositionInfo;
import com.huawei.juad.android.data.UserData;

import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JuAdServicesTest {
	private Application app;
	private ShadowTelephonyManager phone;
	private LocationManager locations;

	@Before
	public void setUp() throws Exception {
		StubServer.start();
		JuAdUtil.cachedPositionInfo = null;
		app = RuntimeEnvironment.getApplication();
		phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
	}

	private void place(double lat, double lng) {
		// Sets only the GPS provider's last known location, which the lookups read without any
		// location update being delivered.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lng);
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	private void cell(String operator, int lac, int cid) {
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(lac, cid);
		phone.setNetworkOperator(operator);
		// Every cell set here reports GPRS; cellInfoKeepsAThreeDigitNetworkCodeOn3g overrides it
		// with UMTS afterwards.
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_GPRS);
		phone.setCellLocation(cell);
	}

	private static String names(PositionInfo p) {
		// Joins the four position fields with slashes so one assertEquals covers them all.
		return p.countryName + "/" + p.provinceName + "/" + p.cityName + "/" + p.info;
	}

	@Test
	public void positionIsLookedUpAndCarriedByTheAdRequest() {
		place(39.91, 116.40);
		// getLocationData fills the cache and builds CACHE_URL with URL-encoded geo parameters: a
		// space becomes +, an apostrophe %27 and a comma %2C.
		new JuAdManager(new WeakReference<Context>(app), "juad-ding").getLocationData();
		assertEquals("China/Beijing/Beijing/1 Chang'an Avenue, Dongcheng", names(JuAdUtil.cachedPositionInfo));
		assertTrue(JuAdUtil.CACHE_URL, JuAdUtil.CACHE_URL.contains("&geoCNY=China&geoPV=Beijing&TT=robolectric"
				+ "&geoCTY=Beijing&geoInfo=1+Chang%27an+Avenue%2C+Dongcheng&OS=android+"));
	}

	@Test
	public void failedLookupKeepsTheLastGoodPosition() {
		place(0, 0);
		cell("46000", 4153, 10351);
		GeoLocationManager geo = new GeoLocationManager(app);
		// The first lookup caches its result. The second, for cell lac 1 and cid 1, returns an
		// empty PositionInfo but leaves the cache holding the earlier one.
		assertEquals("China/Beijing/Beijing/ChinaBeijingBeijingChang'an Avenue1", names(geo.getPositionInfo()));
		PositionInfo found = JuAdUtil.cachedPositionInfo;

		cell("46000", 1, 1);
		assertTrue(geo.getPositionInfo().isEmpty());
		assertEquals(found, JuAdUtil.cachedPositionInfo);
	}

	@Test
	public void cellInfoKeepsAThreeDigitNetworkCodeOn3g() {
		cell("310260", 4153, 10351);
		phone.setNetworkType(TelephonyManager.NETWORK_TYPE_UMTS);
		// Operator "310260" on UMTS keeps a three-digit network code, so mnc is 260.
		assertEquals(260, CellIdInfoUtil.getCellIdInfoList(app).get(0).mnc);
	}

	@Test
	public void adRequestNamesTheNetworkAndIsNotMadeOffline() {
		ConnectivityManager net = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		JuAdManager manager = new JuAdManager(new WeakReference<Context>(app), "juad-ding");
		shadowOf(net).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// With an active Wi-Fi network the URL carries NT=wifi.
		manager.getCachedLocationData();
		assertTrue(JuAdUtil.CACHE_URL, JuAdUtil.CACHE_URL.contains("&NT=wifi&"));

		// The URL is reset first so the next check shows that nothing is written without an active
		// network; requestAdStrBody then returns null.
		JuAdUtil.CACHE_URL = "";
		shadowOf(net).setActiveNetworkInfo(null);
		manager.getCachedLocationData();
		assertEquals("", JuAdUtil.CACHE_URL);
		assertNull(manager.requestAdStrBody(JuAdUtil.CACHE_URL, app));
	}

	@Test
	public void userDataReturnsTheDeviceFactsItMayRead() {
		phone.setPhoneType(TelephonyManager.PHONE_TYPE_GSM);
		phone.setDeviceId("356938035643809");
		phone.setSimSerialNumber("89860012345678901234");
		phone.setSubscriberId("460001234567890");
		phone.setSimOperator("46000");
		cell("46000", 4153, 10351);
		// With no permissions granted, only the language is returned.
		assertEquals(Collections.singleton(UserData.LANG), UserData.getPhoneInfo(app).keySet());

		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		Map<String, String> facts = UserData.getPhoneInfo(app);
		// With phone-state and Wi-Fi permissions granted the facts appear. MEID is "-" and TEL is
		// "-1" for this GSM phone, and MCC and MNC come from splitting "46000" into 460 and 00.
		assertEquals("356938035643809/-/-1/89860012345678901234/460001234567890/460/00/10351/4153/English",
				facts.get(UserData.IMEI) + "/" + facts.get(UserData.MEID) + "/" + facts.get(UserData.TEL) + "/"
						+ facts.get(UserData.SIM) + "/" + facts.get(UserData.IMSI) + "/" + facts.get(UserData.MCC) + "/"
						+ facts.get(UserData.MNC) + "/" + facts.get(UserData.CID) + "/" + facts.get(UserData.LAC) + "/"
						+ facts.get(UserData.LANG));
		assertTrue(facts.containsKey(UserData.MAC));
		assertEquals("robolectric", UserData.getBuildInfo().get(UserData.MODEL));
		assertEquals("1.0", UserData.getAppVersion(app));

		NetworkInfo wap = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(wap).setExtraInfo("CMWAP");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wap);
		// getNetStatus stores its result in the static NETWORK field: -1 without
		// ACCESS_NETWORK_STATE, and 7 once granted for a mobile connection whose extra info is
		// "CMWAP".
		UserData.getNetStatus(app);
		assertEquals(-1, UserData.NETWORK);
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		UserData.getNetStatus(app);
		assertEquals(7, UserData.NETWORK);

		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
		// getCoordinates returns null before any fix. After one simulated fix, getLocalTude stores
		// degrees times 1,000,000 as ints, so 39.5 becomes 39500000, and no provider keeps a
		// location request afterwards.
		assertNull(UserData.getCoordinates(app));
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(39.5);
		fix.setLongitude(116.25);
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		UserData.getLocalTude(app);
		assertEquals(39500000, UserData.LATITUDE);
		assertEquals(116250000, UserData.LONGITUDE);
		for (String provider : locations.getAllProviders())
			assertTrue(provider, shadowOf(locations).getLocationRequests(provider).isEmpty());	// one fix, then off
	}

	@Test
	public void conversionReportReachesTheTrackerAndItsStatusIsLogged() throws Exception {
		// The first report logs its HTTP status code. The second, with an empty id and debug
		// logging on, logs the 400 failure; debug is static, so it is reset in finally.
		new HttpPostRequest().trackConversion("first-play", "user-1", true);
		assertEquals("200", ShadowLog.getLogsForTag("Conversion tracker reponse code: ").get(0).msg);

		JuAdLog.debug = true;
		try {
			new HttpPostRequest().trackConversion("", "user-1", false);
		} finally {
			JuAdLog.debug = false;
		}
		assertEquals("Conversion tracker unable to complete report: 400",
				ShadowLog.getLogsForTag("MillennialMediaAdSDK").get(0).msg);
	}
}

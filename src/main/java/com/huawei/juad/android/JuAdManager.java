/*
 * Builds an ad-request URL from device, screen, network and location details, and fetches ad
 * responses over HTTP. The constructor keeps a weak reference to the context and the ad key,
 * derives a hex MD5 hash, and creates a GeoLocationManager when the context is still reachable.
 * getLocationData or getCachedLocationData takes a PositionInfo and passes it to sendLocation.
 * sendLocation checks connectivity and picks the mobile or Wi-Fi branch, and both branches write
 * the finished URL into JuAdUtil.CACHE_URL. requestAdStrBody then performs a GET on a given URL
 * and returns the body text. Every step uses contextReference.get() directly, so the context must
 * still be alive when these methods run.
 */
package com.huawei.juad.android;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.huawei.juad.android.data.PositionInfo;
import com.huawei.juad.android.util.HttpGetRequest;
import com.huawei.juad.android.util.JuAdLog;
import com.huawei.juad.android.util.JuAdUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;

/**
 * 加载广告链接
 */
public class JuAdManager {

    /**
     * Weak so the manager does not keep the context alive; later methods call get() and use the
     * result without a null check.
     */
    private WeakReference<Context> contextReference;
    private String keyJuAd;
    public static String CACHE_URL = "";
    /**
     * Hex MD5 digest computed once in the constructor; within this class it is only written to the
     * log.
     */
    private String deviceIDHash;
    /**
     * Stays null when the context was already cleared at construction, and both location methods
     * then do nothing.
     */
    private GeoLocationManager geoLocationManager;
    /**
     * 初始化函数
     * @param contextReference 上下文的引用，可以避免内存溢出
     * @param keyJuAd 广告ID
     */
    public JuAdManager(WeakReference<Context> contextReference, String keyJuAd) {

        this.keyJuAd = keyJuAd;
        this.contextReference = contextReference;
        try {

            // Digests the bytes of the Settings.Secure.ANDROID_ID constant followed by "JuAD",
            // then hex-encodes the digest with JuAdUtil.convertToHex.
            MessageDigest md = MessageDigest.getInstance("MD5");
            StringBuffer deviceIDString = new StringBuffer(Settings.Secure.ANDROID_ID);
            deviceIDString.append("JuAD");
            deviceIDHash = JuAdUtil.convertToHex(md.digest(deviceIDString.toString().getBytes()));

        } catch (NoSuchAlgorithmException e) {

            // 缺少md5时使用全零的占位值
            deviceIDHash = "00000000000000000000000000000000";
        }

        try {
        	this.geoLocationManager = new GeoLocationManager(contextReference.get());
		} catch (NullPointerException e) {
			// 上下文已被回收时不使用地理位置
		}

        JuAdLog.v("JuAdManager", "Hashed device ID is: " + deviceIDHash);

    }

    /**
     * Asks the manager for a fresh position and hands it to sendLocation, which builds the ad URL;
     * does nothing without a manager.
     */
    public void getLocationData() {
    	    if(this.geoLocationManager != null)
    	    {
    	    	PositionInfo positionInfo= this.geoLocationManager.getPositionInfo();
    	    	sendLocation(positionInfo);
    	    }
    	
    }
    /**
     * Same flow as getLocationData, but uses the manager's cached position instead of requesting a
     * new one.
     */
    public void getCachedLocationData() {
    	    if(this.geoLocationManager != null)
    	    {
    	    	PositionInfo positionInfo = this.geoLocationManager.getCachedPositionInfo();
    	    	sendLocation(positionInfo);
    	    }
    }
    /**
     * Chooses how the request URL is built from the active network: mobile connections go to
     * updatewithLoc with a generation label, Wi-Fi goes to updatewithWifi, and any other network
     * type builds nothing.
     */
    private void sendLocation(PositionInfo positionInfo)
    {
    	JuAdLog.v("TEST","sendLocation positionInfo countryName=="+positionInfo.countryName+
    			",provinceName=="+positionInfo.provinceName+
    			",cityName=="+positionInfo.cityName+
    			",info=="+positionInfo.info);
    	ConnectivityManager manager=(ConnectivityManager)contextReference.get().getSystemService(Context.CONNECTIVITY_SERVICE); 
		NetworkInfo info=manager.getActiveNetworkInfo(); 
		 // Returns without touching JuAdUtil.CACHE_URL when there is no active network or it is
		 // not fully connected, so the previously stored URL stays in place.
		 if(info == null || !info.isAvailable()||info.getState()!=NetworkInfo.State.CONNECTED){
			 return;
		 }
		int netType = info.getType();
		if(netType == ConnectivityManager.TYPE_MOBILE){
			//获取移动网络类型
			TelephonyManager telephonyManager = (TelephonyManager)contextReference.get().
					getSystemService(Context.TELEPHONY_SERVICE);  
					int type = 0;
					// Stays empty for any type not listed below, or when the telephony service is
					// null, and the NT parameter is then sent empty.
					String strType = "";
					if (telephonyManager != null){
					type = telephonyManager.getNetworkType();
					JuAdLog.v("TEST","========sendLocation net type======="+type);
					// UMTS, CDMA, HSDPA, HSUPA, 1xRTT and HSPA map to "3G"; GPRS, EDGE and iDEN
					// map to "mobile". For example, NETWORK_TYPE_HSPA yields NT=3G, while LTE
					// matches no branch and yields an empty NT.
					if(type == TelephonyManager.NETWORK_TYPE_UMTS){
						strType = "3G";
					}else if(type == TelephonyManager.NETWORK_TYPE_GPRS){
						strType = "mobile";
					}else if(type == TelephonyManager.NETWORK_TYPE_EDGE){
						strType = "mobile";
					}else if(type == TelephonyManager.NETWORK_TYPE_CDMA){
						strType = "3G";
					}else if(type == TelephonyManager.NETWORK_TYPE_HSDPA){
						strType = "3G";
					}else if(type == TelephonyManager.NETWORK_TYPE_HSUPA){
						strType = "3G";
					}else if(type == TelephonyManager.NETWORK_TYPE_1xRTT){
						strType = "3G";
					}else if(type == TelephonyManager.NETWORK_TYPE_HSPA){
						strType = "3G";
					}else if(type == TelephonyManager.NETWORK_TYPE_IDEN){
						strType = "mobile";//nextel网络
					}
				}
			updatewithLoc(positionInfo,strType);
		}
		else if(netType == ConnectivityManager.TYPE_WIFI){
			updatewithWifi(positionInfo);
		}
    	
    }
    /**
     * Wi-Fi variant of updatewithLoc that sends the same parameters, except that NT is the fixed
     * value "wifi"; nothing is built when positionInfo is null.
     */
    private void updatewithWifi(PositionInfo positionInfo) {
    	
        String DeviceId = getMyUUID();
        
        // Screen size in pixels feeds the Res parameter in the order height*width.
        DisplayMetrics dm = new DisplayMetrics();
		WindowManager WM = (WindowManager)contextReference.get().getSystemService(Context.WINDOW_SERVICE);
		WM.getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		int nowHeight = dm.heightPixels;
		
        String url ="";
        if(positionInfo !=null ){
            double lat = positionInfo.lat;
            double lng = positionInfo.lng;
            
            String geoCNY = positionInfo.countryName;
            String geoPV = positionInfo.provinceName;
            String geoCTY = positionInfo.cityName;
			String geoInfo = positionInfo.info;
            String TT = android.os.Build.MODEL;
            String OS = "android "+android.os.Build.VERSION.RELEASE;
            int SzWid = JuAdUtil.getBannerWidth();
            int SzLen = JuAdUtil.getBannerHeight();

            JuAdLog.v("TEST","updatewithLoc lat----"+lat+"lng"+lng);
	        // The base part is built outside the try, and inserts the ad key and the UUID without
	        // URL encoding.
	        url = String.format(
	                "http://ads.example/result.ad?"
	                        + "ADID=%s" 
	                        + "&v=%s"
	                        + "&SzLen=%s"
	                        + "&SzWid=%s"
	                        + "&NT=%s"
	                        + "&DeviceID=%s"
	                ,
	                keyJuAd,
	                "1.5.0",
	                SzLen,
	                SzWid,
	                "wifi",
	                DeviceId
	                );
            // Location, model, OS and resolution are URL-encoded. URLEncoder turns spaces into '+'
            // and leaves '*' unchanged, so a 1080x1920 portrait screen gives Res=1920*1080.
            try{
            	url =
            		url+String.format(
                            "&geoCNY=%s"
                            + "&geoPV=%s"
                            + "&TT=%s"
                            + "&geoCTY=%s"
                            + "&geoInfo=%s"
                            + "&OS=%s"
                            + "&Res=%s"
            			,
                        URLEncoder.encode(geoCNY,"UTF-8"),
                        URLEncoder.encode(geoPV,"UTF-8"),
                        URLEncoder.encode(TT,"UTF-8"),
                        URLEncoder.encode(geoCTY,"UTF-8"),
                        URLEncoder.encode(geoInfo,"UTF-8"),
                        URLEncoder.encode(OS,"UTF-8"),
                        URLEncoder.encode(nowHeight+"*"+nowWidth)
                    );
            	// Only unencoded values such as the ADID can still contain literal spaces at this
            	// point.
            	url = url.replaceAll(" ", "%20");
            	JuAdLog.v("TEST","updatewithLoc URL==="+url);
            }
            catch(Exception e){
            	e.printStackTrace();
            }
            // Runs even when encoding threw, so CACHE_URL may receive only the base part built
            // above; a null positionInfo leaves CACHE_URL untouched.
            JuAdUtil.CACHE_URL = url;
        }
    }

    /**
     * Derives a per-device identifier from three strings: the telephony device ID, the SIM serial
     * and the secure Android ID setting. A null value becomes the text "null" through string
     * concatenation, so its hash is still defined.
     */
    private String getMyUUID()
    {
        final TelephonyManager tm = (TelephonyManager) contextReference.get()
        		.getSystemService(Context.TELEPHONY_SERVICE);

        final String tmDevice, tmSerial, androidId;
        tmDevice = "" + tm.getDeviceId();
        tmSerial = "" + tm.getSimSerialNumber();
        androidId = ""
                + android.provider.Settings.Secure.getString(contextReference.get().getContentResolver(),
                        android.provider.Settings.Secure.ANDROID_ID);

        // The Android ID hash, widened from int to long, forms the high 64 bits. The low 64 bits
        // OR the device-ID hash shifted left by 32 with the SIM-serial hash.
        UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)
                | tmSerial.hashCode());
        String uniqueId = deviceUuid.toString();
        JuAdLog.v("debug", "uuid=" + uniqueId);


        return uniqueId;
    }
    /**
     * Mobile variant: strType is URL-encoded into NT. The whole URL is built inside one try, so an
     * encoding failure leaves JuAdUtil.CACHE_URL at its previous value.
     */
    private void updatewithLoc(PositionInfo positionInfo, String strType) {
    	
        String DeviceId = this.getMyUUID();
        
        DisplayMetrics dm = new DisplayMetrics();
		WindowManager WM = (WindowManager)contextReference.get().getSystemService(Context.WINDOW_SERVICE);
		WM.getDefaultDisplay().getMetrics(dm);
		int nowWidth = dm.widthPixels;
		int nowHeight = dm.heightPixels;
		
        String url ="";
        if(positionInfo !=null ){
            double lat = positionInfo.lat;
            double lng = positionInfo.lng;
			
            String geoCNY = positionInfo.countryName;
            String geoPV = positionInfo.provinceName;
            String geoCTY = positionInfo.cityName;
			String geoInfo = positionInfo.info;
            String TT = android.os.Build.MODEL;
            String OS = "android "+android.os.Build.VERSION.RELEASE;
            int SzWid = JuAdUtil.getBannerWidth();
            int SzLen = JuAdUtil.getBannerHeight();
            

            JuAdLog.v("TEST","updatewithLoc lat----"+lat+"lng"+lng);
            try{
	            url = 
	                    String.format(
	    	                "http://ads.example/result.ad?"
	    	                        + "ADID=%s" 
	    	                        + "&v=%s"
	    	                        + "&SzLen=%s"
	    	                        + "&SzWid=%s"
	    	                        + "&NT=%s"
	    	                        + "&DeviceID=%s"
	    	                ,
	    	                keyJuAd,
	    	                "1.5.0",
	    	                SzLen,
	    	                SzWid,
	    	                URLEncoder.encode(strType,"UTF-8"),	
	    	                DeviceId
	    	    	 	);
	            url =
	                    url+String.format(
	                            "&geoCNY=%s"
	                            + "&geoPV=%s"
	                            + "&TT=%s"
	                            + "&geoCTY=%s"
	                            + "&geoInfo=%s"
	                            + "&OS=%s"
	                            + "&Res=%s"
	            			,
	                        URLEncoder.encode(geoCNY,"UTF-8"),
	                        URLEncoder.encode(geoPV,"UTF-8"),
	                        URLEncoder.encode(TT,"UTF-8"),
	                        URLEncoder.encode(geoCTY,"UTF-8"),
	                        URLEncoder.encode(geoInfo,"UTF-8"),
	                        URLEncoder.encode(OS,"UTF-8"),
	                        URLEncoder.encode(nowHeight+"*"+nowWidth)
	                    );
	            url = url.replaceAll(" ", "%20");
	            // Reached only after every encode has succeeded.
	            JuAdUtil.CACHE_URL = url;
	            JuAdLog.v("TEST","updatewithLoc URL==="+url);
            }
            catch(Exception e){
            	e.printStackTrace();
            }
        }
    }
	/**
	 * Issues a GET through an HttpGetRequest built from the weakly referenced context. It returns
	 * the body only for status 200 with an entity; any other status, a null response, an
	 * IllegalStateException or an IOException yields null.
	 */
	public String requestAdStrBody(String url,Context context) {
		String content=null;
		HttpGetRequest getReq = new HttpGetRequest(contextReference.get());
		HttpResponse resp = null;
		try {
				resp = getReq.get(url);
				if(resp!=null){
					JuAdLog
					.v("TEST ", "===================SEND AD RESP====================="+resp.getStatusLine().toString());
			// Non-200 responses are logged but their bodies are not read.
			if(resp.getStatusLine().getStatusCode() == 200){
	            HttpEntity entity = resp.getEntity();
                if(entity!=null){
                   	InputStream inputStream = entity.getContent();
                   	content = convertStreamToString(inputStream);
                   	JuAdLog.v("TEST",
                   			"==========RESPONSE CONTENT======" + content);
                	
                }
			}
			}
	    // 网络错误
		} catch (IllegalStateException e) {
			JuAdLog.e("JuAdWebView", e.toString());
		} catch (IOException e) {
			JuAdLog.e("JuAdWebView ", e.toString());
		}
	    
           return content;
	}
	/**
	 * Reads the stream as UTF-8 line by line and appends "\n" after each line, so "a\r\nb" becomes
	 * "a\nb\n". The finally block always attempts to close the stream, whichever way the read
	 * ends.
	 */
	private String convertStreamToString(InputStream is) {
        StringBuilder sb = new StringBuilder();
        String line = null;
        try {
        		 BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"),8192);
                 // readLine strips line terminators, which is why each one is re-added as "\n".
                 while ((line = reader.readLine()) != null) {
                     sb.append(line + "\n");
                 }
                 return sb.toString();
            } catch (UnsupportedCharsetException ue){
                    JuAdLog.e("JuAdWebView",  "Caught UnsupportedCharsetException in convertStreamToString()" + ue.toString());
            }catch (IOException ie) {
                    JuAdLog.e("JuAdWebView",  "Caught IOException in convertStreamToString()" + ie.toString());
                 return null;
             } finally {
                 try {
                     is.close();
                 } catch (IOException ie) {
                    JuAdLog.e("JuAdWebView",  "Caught IOException in convertStreamToString()" + ie.toString());
                    // 关闭失败时放弃已读取的内容
                    return null;
                 }
             }
             // Reached only after an UnsupportedCharsetException, which is logged and turned into
             // a null result.
             return null;
		
	}
}

/*
 * Turns the device's position into a PositionInfo by trying three sources in order: the platform
 * Geocoder on the last known location, a reverse-geocode GET to a Google Maps endpoint, and a POST
 * of cell-tower data to a Google location service. getPositionInfo returns the first non-empty
 * result and stores it in the shared static JuAdUtil.cachedPositionInfo. getCachedPositionInfo
 * returns that cached value without doing any lookup. The first two sources share
 * getCurrentLocation. The third needs no location fix, because it builds its request from
 * CellIdInfoUtil data. Each source turns its failures into null, so the next one gets its turn.
 */
package com.huawei.juad.android;

import android.content.Context;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.huawei.juad.android.data.CellIdInfo;
import com.huawei.juad.android.data.PositionInfo;
import com.huawei.juad.android.util.CellIdInfoUtil;
import com.huawei.juad.android.util.HttpGetRequest;
import com.huawei.juad.android.util.HttpPostRequest;
import com.huawei.juad.android.util.JuAdLog;
import com.huawei.juad.android.util.JuAdUtil;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

//获取地理位置信息的类：依次尝试系统API、GOOGLE MAP、GOOGLE基站定位服务
public class GeoLocationManager {
    private Context           mcontext;
    private LocationManager   mlocationManager;
    //通过GOOGLE MAP获取地理位置信息
    private static final String GOOGLEMAP_SERVER1_URL = "http://ditu.google.cn/maps/geo?output=json&key=abcdef&q=%s,%s";
    //通过GOOGLE服务获取地理位置信息
    private static final String GOOGLEMAP_SERVER2_URL = "https://www.google.com/loc/json";
    
    /**
     * Private, so every instance has to go through the constructor that checks the context.
     */
    private GeoLocationManager(){};
    
    /**
     * Fails at once when the context is null or there is no location service, so the later methods
     * can use mlocationManager without checking it.
     */
    public GeoLocationManager(Context context) throws NullPointerException {
        if (context == null){
            throw new NullPointerException("NULL context!");
        }
        this.mcontext = context;
        mlocationManager = (LocationManager) mcontext.getSystemService(Context.LOCATION_SERVICE);
        if (mlocationManager == null)
        {
            throw new NullPointerException("NULL LocationManager!");
        }
    }
    //获取PositionInfo
    public PositionInfo getPositionInfo(){
        // Each later source runs only when the one before gave null or an empty result; whichever
        // source succeeds also replaces the shared cache.
        PositionInfo tempInfo = getByAPI();
        if (tempInfo == null || tempInfo.isEmpty())
        {
            tempInfo = getByGoogleServer1();
            if (tempInfo == null || tempInfo.isEmpty())
            {
                //利用GOOGLE 服务来获取位置信息
                tempInfo = getByGoogleServer2();
                if (tempInfo != null && !tempInfo.isEmpty())
                {
                    JuAdUtil.cachedPositionInfo = tempInfo;
                    
                }
                else
                {
                    // When all three sources fail, the caller gets a fresh empty PositionInfo and
                    // the cache is left alone, so an earlier cached position survives.
                    tempInfo = new PositionInfo();
                }
            }
            else
            {
                JuAdUtil.cachedPositionInfo = tempInfo;
            }
        }
        else
        {
            JuAdUtil.cachedPositionInfo = tempInfo;
        }
        
        return tempInfo;
    }
    
    /**
     * Creates an empty PositionInfo the first time, so callers never get null; it never starts a
     * lookup.
     */
    public PositionInfo getCachedPositionInfo()  {
        JuAdLog.v("TEST", "==========getCachedPositionInfo====================");
        if (JuAdUtil.cachedPositionInfo == null)
        {
            JuAdUtil.cachedPositionInfo = new PositionInfo();
           
        }
        
        return JuAdUtil.cachedPositionInfo;
    }
    
    //通过GOOGLE MAP根据当前坐标获取地址信息
    private PositionInfo getByGoogleServer1() {
        PositionInfo positionInfo = null;

        // Without a last known location no request is sent and the method returns null.
        Location curLocation = getCurrentLocation();

        if (curLocation != null) {
            HttpGetRequest request = new HttpGetRequest(mcontext);
            // %s formats each double with its plain toString form, so a fix at 39.9, 116.4 fills
            // in "39.9" and "116.4".
            String reqUrl = String.format(
                    GeoLocationManager.GOOGLEMAP_SERVER1_URL,
                    curLocation.getLatitude(), curLocation.getLongitude());
            // A null response, or any status other than 200 below, leaves positionInfo null.
            HttpResponse response = request.get(reqUrl);
            if (response != null) { // 如果成功的话
                int statusCode = response.getStatusLine()
                        .getStatusCode();
                JuAdLog.v("TEST",
                        "==============getByGoogleServer1 RESPONSE statusCode==="
                                + statusCode);
                if (statusCode == 200) {
                    HttpEntity entity = response.getEntity();
                    try {
                        if (entity != null) {
                            InputStream instreams = entity.getContent();
                            InputStreamReader inputreader = new InputStreamReader(
                                    instreams, "UTF-8");
                            // Reads the body in chunks of up to 2048 characters, appending each
                            // chunk until read returns -1 at the end of the stream.
                            char[] buf = new char[2048];
                            int length = buf.length;
                            StringBuffer buf2 = new StringBuffer();
                            int leng = 0;
                            while ((leng = inputreader.read(buf, 0, length)) != -1) {
                                buf2.append(buf, 0, leng);
                            }
                            inputreader.close();
                            String json = buf2.toString();
                            JSONObject jObject = new JSONObject(json);
                            // 根据GOOGLE MAP服务判断是否成功
                            if (jObject.has("Placemark")) {
                                positionInfo = new PositionInfo();
                                // 坐标以参数的传入为准
                                positionInfo.lat = curLocation
                                        .getLatitude();
                                positionInfo.lng = curLocation
                                        .getLongitude();
                                JSONArray Placemark_jArray = jObject
                                        .getJSONArray("Placemark");
                                // An empty Placemark array resets the result to null, even though
                                // the key was present.
                                if (Placemark_jArray.length() > 0) {
                                    // 先直接获取数组中的第一个array元素
                                    JSONObject Placemark_jObject0 = Placemark_jArray
                                            .getJSONObject(0);
                                    // 先获取地址信息
                                    if (Placemark_jObject0.has("address")) {
                                        // Each nested level is checked with has() first, so a
                                        // missing level just leaves the matching fields at their
                                        // PositionInfo defaults instead of throwing.
                                        positionInfo.info = Placemark_jObject0
                                                .getString("address");
                                    }
                                    // 获取国家、省、市的数据
                                    if (Placemark_jObject0
                                            .has("AddressDetails")) {
                                        JSONObject AddressDetails_jObject = Placemark_jObject0
                                                .getJSONObject("AddressDetails");
                                        if (AddressDetails_jObject
                                                .has("Country")) {
                                            JSONObject Country_jObject = AddressDetails_jObject
                                                    .getJSONObject("Country");
                                            if (Country_jObject
                                                    .has("CountryName")) {
                                                positionInfo.countryName = Country_jObject
                                                        .getString("CountryName");
                                            }
                                            if (Country_jObject
                                                    .has("AdministrativeArea")) {
                                                JSONObject AdministrativeArea_jObject = Country_jObject
                                                        .getJSONObject("AdministrativeArea");
                                                if (AdministrativeArea_jObject
                                                        .has("AdministrativeAreaName")) {
                                                    positionInfo.provinceName = AdministrativeArea_jObject
                                                            .getString("AdministrativeAreaName");
                                                }
                                                if (AdministrativeArea_jObject
                                                        .has("Locality")) {
                                                    JSONObject Locality_jObject = AdministrativeArea_jObject
                                                            .getJSONObject("Locality");
                                                    if (Locality_jObject
                                                            .has("LocalityName")) {
                                                        positionInfo.cityName = Locality_jObject
                                                                .getString("LocalityName");
                                                    }
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // 没有地址结果
                                    positionInfo = null;
                                }
                            }
                        }
                    } catch (Exception ex) {
                        // Any read or JSON error discards whatever was partly filled in and
                        // returns null.
                        positionInfo = null;
                    }
                }
            }
        }

        return positionInfo;
    }
    //使用GOOGLE的SERVER2来获取地理位置信息
    private PositionInfo getByGoogleServer2() {
        PositionInfo positionInfo = null;
        
        try
        {
            HttpPostRequest httpReq = new HttpPostRequest(mcontext, GeoLocationManager.GOOGLEMAP_SERVER2_URL);
            
            // This may be an empty array when no cell data is available; it is still posted.
            byte[] bData = createRequestBody();
            
            
            String[] ret = httpReq.post(bData);
            
            JuAdLog.v("TEST", "==========getByGoogleServer2 RESPONSE CODE======" +ret[HttpPostRequest.RESPONSE_CODE]);
            
            // The body is read by its index in the returned array. Text that is not valid JSON
            // throws and ends up as null in the catch.
            JSONObject jObject = new JSONObject(ret[HttpPostRequest.RESPONSE_BODY]);
            
            // 先判断服务器返回的结果是否有location节点
            if (jObject.has("location")) {
                JuAdLog.v("TEST", "==========getByGoogleServer2====================");
                
                JSONObject location_jObject = jObject.getJSONObject("location");
                
                // 成功返回一个positioninfo类的实例
                positionInfo = new PositionInfo();
   
                if (location_jObject != null) {
                    String s_street = "";
                    if(location_jObject.has("latitude"))
                        positionInfo.lat =  location_jObject.getDouble("latitude");
                    if (location_jObject.has("longitude"))
                        positionInfo.lng = location_jObject.getDouble("longitude");
                    // 获取国家、省、市的数据
                    if (location_jObject.has("address")) {
                        JSONObject address_jObject = location_jObject
                                .getJSONObject("address");
                        if (address_jObject.has("country"))
                            positionInfo.countryName = address_jObject
                                    .getString("country");
                        if (address_jObject.has("region"))
                            positionInfo.provinceName = address_jObject
                                    .getString("region");
                        if (address_jObject.has("city")) 
                            positionInfo.cityName = address_jObject
                                    .getString("city");   
                        if (address_jObject.has("street")) {
                            String street  = address_jObject.getString("street");
                            if (address_jObject.has("street_number"))
                                s_street = address_jObject.getString("street_number");
                            // The number is joined straight after the street with no separator.
                            // For example, street "Main St" and number "12" give "Main St12", and
                            // with no number the result is just "Main St".
                            s_street = street + s_street;
                         // 拼接完整的地址信息
                            positionInfo.info = positionInfo.countryName
                                        + positionInfo.provinceName
                                        + positionInfo.cityName 
                                        + s_street;
                        }
                    }
                }
                       
            }
            
           
        } catch (Exception e) {
            // Any network or parse exception falls through to a null result.
            e.printStackTrace();
            positionInfo = null;
        }
        
        return positionInfo;       
    }
    
    //构造GOOGLE服务的POST的RequestBody
    private byte[]  createRequestBody() {
        
        //存放CellIdInfo队列
        ArrayList<CellIdInfo> cellInfoList =CellIdInfoUtil.getCellIdInfoList(mcontext);
        
        // Stays empty when there are no cells, so the caller posts an empty body.
        byte[] postDataBytes = new byte[0];
        if(cellInfoList != null && !cellInfoList.isEmpty())
        {
            // 存放http Porst的body数据
            JSONObject data_jsonObj = new JSONObject();

            // 初始化GOOGLE服务的需要的基本信息
            try {
                // API版本信息
                data_jsonObj.put("version", "1.1.0");
                // 这里是地图视图的来源
                data_jsonObj.put("host", "maps.google.com");
                // 移动国家码
                data_jsonObj.put("home_mobile_country_code",
                        cellInfoList.get(0).mcc);
                // 移动网络码
                data_jsonObj.put("home_mobile_network_code",
                        cellInfoList.get(0).mnc);

                // Radio-Type
                data_jsonObj.put("radio_type", cellInfoList.get(0).radioType);

                // 获取地址信息
                data_jsonObj.put("request_address", true);

                // 根据MCC去判断要返回结果的语言
                // 默认为美国的英语
                if (cellInfoList.get(0).mcc == 460) {
                    // The address language follows the first cell's MCC: 460 selects zh_CN and any
                    // other value selects en_US.
                    data_jsonObj.put("address_language", "zh_CN");
                } else {
                    data_jsonObj.put("address_language", "en_US");
                }

                // 存放cell ID数据
                JSONArray ja = new JSONArray();
                int cellNum = cellInfoList.size();

                // Every cell becomes one tower entry with age fixed at 0, in the same order as the
                // list.
                for (int i = 0; i < cellNum; i++) {
                    JSONObject j = new JSONObject();
                    // cell ID
                    j.put("cell_id", cellInfoList.get(i).cellId);
                    // location area code
                    j.put("location_area_code", cellInfoList.get(i).lac);
                    // 移动国家码
                    j.put("mobile_country_code", cellInfoList.get(i).mcc);
                    // 移动网络码
                    j.put("mobile_network_code", cellInfoList.get(i).mnc);
                    // Cell Id的年龄
                    j.put("age", 0);
                    ja.put(j);
                }

                // 添加cell集合
                data_jsonObj.put("cell_towers", ja);
            } catch (Exception e) {
                // A JSON error is only logged, and the object built so far is still serialized
                // below.
                e.printStackTrace();
            }

            // 取得调用地理位置服务时提交内容的byte数据
            postDataBytes = data_jsonObj.toString().getBytes();
        
        }
        
        return postDataBytes;
    }
    
    private PositionInfo getByAPI()  {
        PositionInfo positionInfo = null;
        Location location = getCurrentLocation();
        if (location != null) {
            // 使用系统的API获取地址信息
            Geocoder gc = new Geocoder(mcontext, Locale.getDefault());
            try
            {
                // Asks for at most one address, and only the first one is used.
                List<Address> addrs = gc.getFromLocation(
                        location.getLatitude(), location.getLongitude(),
                        1);
                
                JuAdLog.v("TEST", "==========getByAPI====================");
                
                if (addrs != null && addrs.size() > 0) {
                    Address addr = addrs.get(0);
                    positionInfo = new PositionInfo();
                    positionInfo.lat = location.getLatitude();
                    positionInfo.lng = location.getLongitude();
                    // A null from Address becomes an empty string, so the concatenation below
                    // never inserts the text "null".
                    positionInfo.provinceName = addr.getAdminArea() == null ? ""
                            : addr.getAdminArea();
                    positionInfo.countryName = addr.getCountryName() == null ? ""
                            : addr.getCountryName();
                    positionInfo.cityName = addr.getLocality() == null ? ""
                            : addr.getLocality();
                    String addressLine1 = addr.getThoroughfare() == null ? ""
                            : addr.getThoroughfare();
                    // Reads the address line at index 2, the third line, and adds it after the
                    // street.
                    String addressLine2 = addr.getAddressLine(2) == null ? ""
                            : addr.getAddressLine(2);
                    positionInfo.info = positionInfo.countryName
                            + positionInfo.provinceName
                            + positionInfo.cityName + addressLine1
                            + addressLine2;
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
                positionInfo = null;
            }
        }
        
        return positionInfo;
    }
    //获得当前的位置
    private Location getCurrentLocation() {
        // Uses only cached last-known fixes and never asks for a new one, so the result may be old
        // or null.
        Location location = null;
        
        String locationProviderName = getLocationProviderName();

        if (locationProviderName != null) {
            // Errors from the provider are swallowed here, so location simply stays null.
            try {
                location = mlocationManager
                        .getLastKnownLocation(locationProviderName);
            } catch (Exception e) {
            }

            // Falls back to the network provider only when the first provider gave no fix and
            // network is enabled.
            if (location == null
                    && mlocationManager.isProviderEnabled("network")) {
                locationProviderName = "network";

                try {
                    location = mlocationManager
                            .getLastKnownLocation(locationProviderName);
                } catch (Exception e) {
                }
            }
        }

        return location;
    }
    //获得定位服务提供者名称
    private String getLocationProviderName()
    {
        
        String locationProviderName = null;
        // The constructor already makes sure mlocationManager is set, so this check always passes
        // on a constructed instance.
        if (mlocationManager != null)
        {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setSpeedRequired(false);
            criteria.setPowerRequirement(Criteria.NO_REQUIREMENT);
            
            // Only enabled providers are considered. If none match, the name falls back to GPS
            // even when GPS is off, and the lookup then usually yields null.
            locationProviderName = mlocationManager.getBestProvider(criteria, true);
            if ((locationProviderName == null) || (locationProviderName.trim().length() == 0))
            {
                locationProviderName = LocationManager.GPS_PROVIDER;
            }
        }
        
        return locationProviderName;
    }
}

/*
 * Sends HTTP requests in two ways that use separate fields. The package-private constructor sets
 * up an Apache HttpClient and a reusable HttpGet for trackConversion. The public constructor opens
 * an HttpURLConnection at once, through the platform default proxy when the active non-Wi-Fi APN
 * equals MOBILE_WAP or UNICOM_WAP; post later configures, writes to and disconnects that
 * connection. get and convertInputStreamToString open a new connection on each call and send a
 * small JSON body. Because post ends with disconnect, each request through post needs a new
 * object.
 */
package com.huawei.juad.android.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class HttpPostRequest {

	/**
	 * client and getRequest are set only by the no-argument constructor. trackConversion needs
	 * them, and repeated calls reuse the same HttpGet.
	 */
	private HttpClient client;
	private HttpGet getRequest;
	/**
	 * Set only by the public constructor. It stays null when context is null or the URL is
	 * malformed, and post then returns null.
	 */
	private HttpURLConnection httpUrlConn;

	/**
	 * In post this is the read timeout in milliseconds, while SO_TIMEOUT is the connect timeout.
	 */
	private static final int REQUEST_TIMEOUT = 10000;
	private static final int SO_TIMEOUT = 20000;
	/**
	 * Compared case-sensitively with the NetworkInfo extra info returned by getConnectAPN.
	 */
	private static final String MOBILE_WAP = "cmwap";
	private static final String UNICOM_WAP = "3gwap";
	/**
	 * Indexes into the array from post: slot 0 holds the status code as text, and slot 1 holds the
	 * body.
	 */
	public static final int RESPONSE_CODE = 0;
	public static final int RESPONSE_BODY = 1;

	HttpPostRequest() {
		client = new DefaultHttpClient();
		getRequest = new HttpGet();
	}
	
	/**
	 * Because doOutput is set, HttpURLConnection sends this as a POST. The caller must close the
	 * stream it returns.
	 */
	public InputStream get(String url)
			throws Exception {

		URL connectURL = new URL(url);
		// This flag is static, so it turns off redirect following for every HttpURLConnection
		// created afterwards in the process.
		HttpURLConnection.setFollowRedirects(false);
		HttpURLConnection conn = (HttpURLConnection) connectURL.openConnection();
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestProperty("Connection", "Keep-Alive");
		conn.setRequestProperty("Charset", "UTF-8");
		byte[] body = createRequestBody();
		// The length is the byte count of the encoded body, not the character count.
		conn.setRequestProperty("Content-Length", String.valueOf(body.length));
		conn.setRequestProperty("Content-Type", "application/octet-stream");
		conn.connect();
		conn.getOutputStream().write(body);
		return conn.getInputStream();
	}

	/**
	 * goalId and auid are joined into the query without encoding, so a value containing a space
	 * makes new URI throw. IOExceptions are caught and logged, but other exceptions reach the
	 * caller. For example, isFirstLaunch true gives firstlaunch=1.
	 */
	public void trackConversion(String goalId, String auid,
			boolean isFirstLaunch) throws Exception {

		try {
			int firstLaunchValue = isFirstLaunch ? 1 : 0;
			String url = "http://cvt.mydas.mobi/handleConversion?goalId="
					+ goalId + "&auid=" + auid + "&firstlaunch="
					+ firstLaunchValue;
			JuAdLog.v("Sending conversion tracker report: ", url);
			getRequest.setURI(new URI(url));
			HttpResponse response = client.execute(getRequest);
			if (response.getStatusLine().getStatusCode() == 200) {
				// Log.i runs on every 200 response, whatever JuAdLog.debug is set to. Other status
				// codes are logged only in debug mode.
				Log.i("Conversion tracker reponse code: ",
						String.valueOf(response.getStatusLine().getStatusCode()));
			} else {
				JuAdLog.e("MillennialMediaAdSDK",
						"Conversion tracker unable to complete report: "
								+ response.getStatusLine().getStatusCode());
			}
		} catch (IOException e) {
			JuAdLog.e("HttpPostRequest trackConversion", e.toString());
		}
	}

	/**
	 * Each line is written with a trailing newline, so a body of "a\r\nb" becomes "a\nb\n". If
	 * reading fails, the text read so far is returned, and the stream is always closed.
	 */
	private String convertStreamToString(InputStream is) {

		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
		} catch (IOException e) {
			JuAdLog.e("HttpPostRequest convertStreamToString IOException", e.toString());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				JuAdLog.e("HttpPostRequest IOException", e.toString());
			}
		}
		return sb.toString();
	}

	/**
	 * Never throws. Any failure is logged and gives an empty string.
	 */
	public String convertInputStreamToString(String url) {
		String result = "";
		InputStream is = null;
		try {
			is = get(url);
			result = convertStreamToString(is);
		} catch (IllegalStateException e) {
			JuAdLog.e("HttpPostRequest convertInputStreamToString IllegalStateException", e.toString());
		} catch (IOException e) {
			JuAdLog.e("HttpPostRequest convertInputStreamToString IOException", e.toString());
		} catch (Exception e) {
			JuAdLog.e("HttpPostRequest convertInputStreamToString Exception", e.toString());
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
				JuAdLog.e("HttpPostRequest convertInputStreamToString IOException", e.toString());
			}
		}
		return result;
	}

	/**
	 * The body is a one-key JSON object. getBytes uses the platform default charset.
	 */
	private byte[] createRequestBody() 
	{
		JSONObject sessionJson = new JSONObject();
		try 
		{				
			sessionJson.put("v", "1.1.1");	
		} 
		catch (Exception e) 
		{
			Log.e("HttpPostRequest createRequestBody Exception", e.toString());
		}

		return sessionJson.toString().getBytes();

	}
	
    /**
     * With a null context no connection is opened, so post returns null.
     */
    public HttpPostRequest(Context context, String httpUrl) 
    {
        try
        {
        	URL url = new URL(httpUrl);
    		

    		if (context != null) 
    		{
    			// Null means Wi-Fi or no connected network, and the code then connects directly.
    			String apn = getConnectAPN(context);
    			if (apn != null && (apn.equals(UNICOM_WAP) || apn.equals(MOBILE_WAP))) {
    				// 非wifi连接并且是联通或者中国移动的wap接入点的情况下通过proxy连接
    				// 初始化HttpURLConnection连接
    				String host = android.net.Proxy.getDefaultHost();
    				int port = android.net.Proxy.getDefaultPort();
    				java.net.Proxy proxy =  new java.net.Proxy(java.net.Proxy.Type.HTTP, new InetSocketAddress(host, port));
    				httpUrlConn = (HttpURLConnection) url.openConnection(proxy);
    			} else {
    				// 非wap接入点的情况下直接连接
    				httpUrlConn =(HttpURLConnection) url.openConnection();
    			}
    		}
    		
        } catch (Exception e)
        {
			e.printStackTrace();
        }
	}
    
	public String[] post(byte[] content) 
	{

		DataOutputStream dos = null;
		InputStream is = null;
		String[] codeAndBody = null;

		try 
		{
			// Nothing is sent when no connection was opened in the constructor.
			if( httpUrlConn != null)
			{
				httpUrlConn.setConnectTimeout(SO_TIMEOUT); 
				httpUrlConn.setReadTimeout(REQUEST_TIMEOUT);
				httpUrlConn.setUseCaches(false);
				httpUrlConn.setRequestMethod("POST");
				httpUrlConn.setDoOutput(true);
				
			
				httpUrlConn.connect();
				// A null or empty content array sends a POST without writing a body.
				if(content != null && content.length> 0 )
				{
					dos = new DataOutputStream(httpUrlConn.getOutputStream());
					dos.write(content);
					dos.close();
					
				}
				int responseCode = httpUrlConn.getResponseCode();

				codeAndBody = new String[2];
				codeAndBody[RESPONSE_CODE] = String.valueOf(responseCode);
				
				// Any status other than 200 leaves slot 1 null, so callers must check the code
				// first.
				if(responseCode == 200)
				{
					is = httpUrlConn.getInputStream();
					// The body is decoded as UTF-8 in chunks of up to 2048 chars, and each chunk
					// appends only the count actually read.
					InputStreamReader isr = new InputStreamReader(is, "UTF-8"); 
					char[] cbuf = new char[2048];
				    int len = cbuf.length;
				    int bytes = 0;
				    StringBuffer responseData = new StringBuffer();
				    while((bytes = isr.read(cbuf, 0, len)) !=-1)
				    {
				    	responseData.append(cbuf, 0, bytes);
				    }
				    codeAndBody[RESPONSE_BODY] = responseData.toString();
				} 
			}

		}
		catch (Exception e) 
		{
			e.printStackTrace();
		} finally 
		{
			// This close matters only when writing failed before the in-try close ran.
			if (dos != null) 
			{
				try 
				{
					dos.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}

			}
			if (is != null) 
			{
				try 
				{
					is.close();
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
			if(httpUrlConn != null)
			{
				// The connection is always disconnected, so this object cannot send another
				// request.
				httpUrlConn.disconnect();
			}
		}
		// The result is null when no connection exists or the failure happened before the array
		// was created. After that point it holds at least the code.
		return codeAndBody;
	}
	
	/**
	 * Get active connect APN 
	 * @param context 
	 * @return Valid APN, Null for wifi
	 */
    private String getConnectAPN(Context context) {
        String connectAPN = null;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = connMgr.getActiveNetworkInfo();
        // Only a connected, available network that is not Wi-Fi reports an APN.
        if (netInfo != null && netInfo.isAvailable() && netInfo.getState() == NetworkInfo.State.CONNECTED &&
                netInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            connectAPN = netInfo.getExtraInfo();
        }
        return connectAPN;
    }



}

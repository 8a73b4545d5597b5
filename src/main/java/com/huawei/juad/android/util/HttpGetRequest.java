/*
 * Wraps one DefaultHttpClient that is set up once in the constructor and reused for every get;
 * failures come back as a logged null, not as exceptions.
 */
package com.huawei.juad.android.util;

import android.content.Context;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * GET requests through the HttpClient, with the timeouts of HttpPostRequest.
 */
public class HttpGetRequest {

    /**
     * 10 s to connect, then 20 s of socket silence before a read gives up.
     */
    private static final int REQUEST_TIMEOUT = 10000;
    private static final int SO_TIMEOUT = 20000;

    private HttpClient client;

    public HttpGetRequest(Context context) {
        HttpParams params = new BasicHttpParams();
        HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
        HttpConnectionParams.setSoTimeout(params, SO_TIMEOUT);
        client = new DefaultHttpClient(params);
    }

    /**
     * Returns null when the URL is not valid or the request fails.
     */
    public HttpResponse get(String url) {
        try {
            // Everything is caught below, including the IllegalArgumentException that HttpGet
            // throws for a malformed URL, so callers must check for null.
            return client.execute(new HttpGet(url));
        } catch (Exception e) {
            JuAdLog.e("HttpGetRequest get", e.toString());
            return null;
        }
    }
}

/*
 * Sends one HTTP GET to the given URL when run and logs only the response status code; the request
 * blocks whichever thread runs it.
 */
package com.calmelia.imocha;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 异步访问跟踪URL
 */
final class PingUrlTask implements Runnable {
  private String url;

  public PingUrlTask(String url) {
    this.url = url;
  }

  @Override
  public final void run() {
    // A new client is made for each run and shut down in the finally block.
    HttpClient client = new DefaultHttpClient();
    // HttpGet is built outside the try, so a malformed URL throws out of run.
    HttpGet get = new HttpGet(url);
    try {
      String message = "PingUrl:"
          + client.execute(get).getStatusLine().getStatusCode();
      com.common.DebugLog.info(message);
    } catch (ClientProtocolException e) {
      com.common.DebugLog.error(e);
    } catch (IOException e) {
      com.common.DebugLog.error(e);
    } finally {
      // Closes the client's connection, with the unread response on it.
      client.getConnectionManager().shutdown();
    }
  }
}

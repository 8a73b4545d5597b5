/*
 * Reads the body of an Apache HttpResponse as text and then notifies a Handler. The constructor
 * stores the response, context and handler. Each parse method reads the entity through
 * convertHttpResponseToString, then sends a Message whose what code marks the kind of result: 1
 * for ad, 3 for config, 5 for consumption. The handler receives only that code.
 */
package com.huawei.juad.android.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;

public class ParseJSONObject 
{
	
	HttpResponse response;
	Handler handler;
	Context context;
	
	public ParseJSONObject( HttpResponse response, Context c, Handler myHandler )
	{
		this.response = response;
		handler = myHandler;
		context = c;
	}
	
	/**
	 * Appends a newline after every line, including the last. After a read error it keeps the
	 * partial text, and it always closes the stream.
	 */
	private String convertStreamToString(InputStream is) 
	{	
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try 
		{
			while ((line = reader.readLine()) != null) 
			{
				
				sb.append(line + "\n");
			}
		} catch (IOException e) 
		{
			JuAdLog.e("HttpGetRequest convertStreamToString IOException", e.toString());
		} finally {
			try 
			{
				is.close(); 
			} 
			catch (IOException e) 
			{
				JuAdLog.e("HttpGetRequest IOException", e.toString());
			}
		}
		return sb.toString();
	}
	
	/**
	 * Never throws. Returns an empty string when the entity has no content or any exception
	 * occurs.
	 */
	public String convertHttpResponseToString( )
	{
		InputStream is = null;
		String result = "";
		try 
		{
			is = response.getEntity().getContent();
			// A null entity throws NullPointerException above, and the generic catch handles it.
			if(is!=null)
				result = convertStreamToString(is); 
		} 
		catch (IllegalStateException e) 
		{
			JuAdLog.e("HttpGetRequest convertHttpResponseToString IllegalStateException", e.toString());
		} 
		catch (IOException e) 
		{
			JuAdLog.e("HttpGetRequest convertHttpResponseToString IOException", e.toString());
		} 
		catch ( Exception e )
		{
			JuAdLog.e("HttpGetRequest convertHttpResponseToString Exception", e.toString());
		}
		finally 
		{
			try 
			{
				if (is != null)
					is.close(); 
			} 
			catch (IOException e) 
			{
				JuAdLog.e("HttpGetRequest convertHttpResponseToString IOException", e.toString());
			}
		}
		return result;

	}
	

	/**
	 * Read the config service response and send message 3 to the handler
	 */
	public void parseConfigResult(){
		convertHttpResponseToString();
		Message msg = new Message();
		msg.what = 3;
		// handler must be non-null. The message is handled on the handler's own thread.
		handler.sendMessage(msg);
	}
	

	
	/**
	 * Read the consumption service response and send message 5 to the handler
	 */
	public void parseConsumResult(){
		
		convertHttpResponseToString();
		
		Message msg = new Message();
		msg.what = 5;
		// Code 5 marks a consumption result.
		handler.sendMessage(msg);
	}
	
	
	/**
	 * Read the ad service response and send message 1 to the handler
	 */
	public void parseADResult(){
		
		convertHttpResponseToString();
		
		Message msg = new Message();
		msg.what = 1;
		// Code 1 marks an ad result.
		handler.sendMessage(msg);
		
	}
}

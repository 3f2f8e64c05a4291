/*
 * Implements the network contract with OkHttp through blocking GET and POST calls that return the
 * body text. Failures and unknown methods return the empty string. Successful GET bodies are kept
 * for one hour in a static cache shared by all instances.
 */
package com.syritec.net;

import android.support.v4.util.LruCache;
import android.text.TextUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;

public class OKHttpNetWorkImpl implements INetWork {

	private  OkHttpClient client = new OkHttpClient();
	/**
	 * Holds at most 80 URLs and evicts the least recently used entry first.
	 */
	private static LruCache<String , NetRequest> requestCache = new LruCache<String,NetRequest>(80);
	
	private static String UNKNOWN_MARK = "?";
	private static String EMPTY_STRING = "";
	private static String AND_MARK = "&";
	private static String EQUAL_MARK = "=";
	
	@Override
	public String http(String url, HashMap<String, String> params,String method,String userAgent) {
		String response = EMPTY_STRING;
		if (method.equals("GET")) {
			try {

				if (params != null) {
					if (!url.contains(UNKNOWN_MARK)) {
						url = url + UNKNOWN_MARK;
					}
					for (String key : params.keySet()) {
						url += key + EQUAL_MARK + URLEncoder.encode(params.get(key), "UTF-8") + AND_MARK;
					}
				}
				// An entry younger than 3600000 ms (one hour) is returned without a request. Older
				// entries are replaced only after a successful refetch.
				if (requestCache.get(url)!=null){
					//1小时缓存;
					if ((System.currentTimeMillis() - requestCache.get(url).mill) <=  3600000){
						return requestCache.get(url).response;
					}
				}
				
				Request request = new Request.Builder().url(url).build();
				Response resp = client.newCall(request).execute();
				String body = resp.body().string();
				if (resp.isSuccessful()) {
					response = body;
					requestCache.put(url, new NetRequest(System.currentTimeMillis(), response));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} else if (method.equals("POST")) {
			try {
				FormEncodingBuilder formEncodingBuilder = new FormEncodingBuilder();
				if (params != null) {
					for (String key : params.keySet()) {
						// Pairs with null or empty values are left out of the form.
						if (!TextUtils.isEmpty(params.get(key))) {
							formEncodingBuilder.add(key, params.get(key));
						}
					}
				}
				RequestBody formBody = formEncodingBuilder.build();

				Request postRequest = new Request.Builder().url(url)
						.post(formBody).build();
				Response postResponse = client.newCall(postRequest).execute();
				// A failed status closes the body and throws, and the catch below turns this into
				// an empty result.
				if (!postResponse.isSuccessful()) {
					postResponse.body().close();
					throw new IOException("Unexpected code " + postResponse);
				}
				response = postResponse.body().string();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}

		}
		return response;
	}

	@Override
	public boolean checkInternetConnection(String url) {
		boolean connect = false;
		// Uses its own new client and returns true only for a successful status. Any exception
		// gives false.
		OkHttpClient client = new OkHttpClient();
		try {

			Request get = new Request.Builder().url(url).build();
			Response getResponse = client.newCall(get).execute();
			if (getResponse.isSuccessful())
				connect = true;
			getResponse.body().close();
		} catch (Exception e) {

		}
		return connect;

	}
	
	/**
	 * Cache entry that pairs a fetch time in milliseconds with the body text.
	 */
	static public class NetRequest {
		public  NetRequest(long mill,String response){
			this.mill = mill;
			this.response = response;
		}
		public long mill ;
		
		public String response; 
		
	}
}

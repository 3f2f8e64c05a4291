/*
 * Contract for a URL reachability check and a request that returns the body text.
 */
package com.syritec.net;

import java.util.HashMap;

public interface INetWork {
	         public boolean checkInternetConnection(String url);
			 public String http(String url, HashMap<String, String> params, String method,String userAgent);
			 
			 
}

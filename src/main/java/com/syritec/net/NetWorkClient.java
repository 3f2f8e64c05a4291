package com.syritec.net;

/**
 * Hands out the process's one INetWork.
 */
public class NetWorkClient {
	private static INetWork instance;

	public static synchronized INetWork getInstace() {
		if (instance == null) {
			instance = new OKHttpNetWorkImpl();
		}
		return instance;
	}
}

package com.syritec.common;

public class FileUtils {

	/**
	 * The process's temp folder; on Android it is the application's cache directory.
	 */
	public static String getTempFilePath() {
		return System.getProperty("java.io.tmpdir");
	}
}

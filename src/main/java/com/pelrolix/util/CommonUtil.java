/*
 * Chooses where cached files go, preferring external storage when it is mounted.
 */
package com.pelrolix.util;

import android.os.Environment;

public class CommonUtil {

	public static boolean hasSDCard() {
		// MEDIA_MOUNTED means readable and writable; a read-only card reports
		// MEDIA_MOUNTED_READ_ONLY and so counts as absent.
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * The root of the image cache, ending with "/": external storage when mounted, otherwise the
	 * app's own cache directory (Android points java.io.tmpdir at it).
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
		}
		return System.getProperty("java.io.tmpdir") + "/";
	}
}

/*
 * Finds the file path of a photo handed back by a camera or picker intent. A file Uri gives its
 * path directly, and any other Uri is looked up in the content resolver's DATA column, with the
 * cursor closed in finally. With no Uri it falls back to the most recently modified regular file
 * in dir.
 */
package com.zalbetro.uikit;

import java.io.File;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

public class CameraUtil {

	/**
	 * The file of a photo handed back to onActivityResult: from the Uri when there is one,
	 * otherwise the newest file under dir; null when none is found.
	 */
	public static String getResultPhotoPath(Context context, Intent data, String dir) {
		if (data != null && data.getData() != null) {
			Uri uri = data.getData();
			if ("file".equals(uri.getScheme())) {
				return uri.getPath();
			}
			Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA },
					null, null, null);
			if (cursor == null) {
				return null;
			}
			try {
				return cursor.moveToFirst() ? cursor.getString(0) : null;
			} finally {
				cursor.close();
			}
		}
		// listFiles returns null when dir is missing or not a directory; latest then stays null
		// and null is returned.
		File[] files = new File(dir).listFiles();
		File latest = null;
		if (files != null) {
			for (File f : files) {
				if (f.isFile() && (latest == null || f.lastModified() > latest.lastModified())) {
					latest = f;
				}
			}
		}
		return latest == null ? null : latest.getAbsolutePath();
	}
}

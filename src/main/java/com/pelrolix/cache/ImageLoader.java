/*
 * Gives the app's screens one call for showing a remote picture. The call goes to the Universal
 * Image Loader singleton with options that keep decoded pictures in memory and downloaded files on
 * disk. The context passed to the constructor is not kept.
 */
package com.pelrolix.cache;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Loads a picture from a URL into an ImageView in the background. The work is handed to Universal
 * Image Loader, which MMDApplication sets up (memory and disk cache, recycled views, stale results).
 */
public class ImageLoader {
	/**
	 * Built once and shared by all instances, because the options never change.
	 */
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true).build();

	public ImageLoader(Context context) {
	}

	/**
	 * The view keeps its current picture until the new one arrives. The third argument is always
	 * false at the callers and is not used.
	 */
	public void DisplayImage(String url, ImageView imageView, boolean b) {
		// The library singleton must be initialised before the first call reaches here.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, OPTIONS);
	}
}

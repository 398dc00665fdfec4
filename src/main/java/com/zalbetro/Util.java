/*
 * Turns bitmaps into PNG bytes and builds thumbnails from image files. extractThumbNail first
 * decodes only the image bounds to pick a sample size, then decodes the subsampled pixels, scales
 * them to the target box and, when crop is set, cuts out the centre of that box.
 */
package com.zalbetro;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers for WeChat sharing.
 */
public class Util {

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling happens only after compress has written every byte into the stream, so the
			// returned array is complete.
			bmp.recycle();
		}
		return output.toByteArray();
	}

	/**
	 * The picture at path scaled to fit width x height (or to fill it and cut to it when crop);
	 * null when it cannot be read.
	 */
	public static Bitmap extractThumbNail(String path, int height, int width, boolean crop) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return null;
		}
		// The smaller of the two ratios is used, so the decoded image still covers the box on at
		// least one side: a 4000x3000 file for a 200x200 box gives min(20, 15) = 15.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / width, options.outHeight / height));
		options.inJustDecodeBounds = false;
		Bitmap bm = BitmapFactory.decodeFile(path, options);
		if (bm == null) {
			return null;
		}
		float sw = width / (float) bm.getWidth();
		float sh = height / (float) bm.getHeight();
		// max fills the box and leaves an overflow to cut off; min fits inside it, so nothing is
		// cut.
		float scale = crop ? Math.max(sw, sh) : Math.min(sw, sh);
		int w = Math.max(1, Math.round(bm.getWidth() * scale));
		int h = Math.max(1, Math.round(bm.getHeight() * scale));
		Bitmap scaled = Bitmap.createScaledBitmap(bm, w, h, true);
		if (crop && (w > width || h > height)) {
			// Keeps a centred window, e.g. a 300x200 scaled bitmap cut to 200x200 starts at x =
			// (300 - 200) / 2 = 50 and y = 0.
			scaled = Bitmap.createBitmap(scaled, (w - Math.min(w, width)) / 2, (h - Math.min(h, height)) / 2,
					Math.min(w, width), Math.min(h, height));
		}
		return scaled;
	}
}

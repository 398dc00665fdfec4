/*
 * Converts density-independent pixels to screen pixels, rounded to the nearest pixel: 10 dp at
 * density 1.5 gives 15.
 */
package com.Utils;

import android.content.Context;

public class Util {

	public static int dp2Px(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}

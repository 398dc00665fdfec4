// Stand-in for the Tencent XG push SDK's XGPushManager (com.tencent.android.tpush): push is not rebuilt.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	/**
	 * An empty body here; the SDK registers the device for push.
	 */
	public static void registerPush(Context context) {
	}
}

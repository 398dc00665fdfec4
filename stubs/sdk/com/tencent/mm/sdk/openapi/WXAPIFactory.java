// Stand-in for the old WeChat SDK's WXAPIFactory: the API it makes accepts every call and sends nothing.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		// Every call returns true; the SDK's calls can fail.
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				return true;
			}

			public boolean sendResp(BaseResp resp) {
				return true;
			}
		};
	}
}

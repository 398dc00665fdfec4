// Stand-in for the old WeChat SDK's GetMessageFromWX (com.tencent.mm.sdk.openapi).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public class GetMessageFromWX {
	public static class Req extends BaseReq {
		/**
		 * Ignores the bundle that the SDK reads fields from.
		 */
		public Req(Bundle bundle) {
		}
	}

	public static class Resp extends BaseResp {
		public WXMediaMessage message;
	}
}

// Stand-in for the old WeChat SDK's WXAppExtendObject (com.tencent.mm.sdk.openapi).
package com.tencent.mm.sdk.openapi;

public class WXAppExtendObject implements WXMediaMessage.IMediaObject {
	public String filePath;
	public String extInfo;
}

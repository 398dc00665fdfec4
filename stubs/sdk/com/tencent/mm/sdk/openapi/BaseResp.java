// Stand-in for the old WeChat SDK's BaseResp (com.tencent.mm.sdk.openapi).
package com.tencent.mm.sdk.openapi;

/**
 * Lacks the SDK's errCode and errStr fields.
 */
public abstract class BaseResp {
	public String transaction;
}

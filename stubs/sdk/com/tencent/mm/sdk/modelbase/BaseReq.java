// Stand-in for the WeChat SDK's request base: plain data; nothing is ever sent.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
	public String transaction;
}

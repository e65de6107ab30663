// Stand-in for the WeChat SDK's web page share object: plain data; nothing is ever shared.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
	public String webpageUrl;
}

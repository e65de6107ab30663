// Stand-in for the WeChat SDK's shared message: plain data; nothing is ever shared.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(IMediaObject object) {
	}

	public interface IMediaObject {
	}
}

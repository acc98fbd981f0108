// Stand-in for the WeChat SDK: only the members that the plugin calls.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage
{
	public Object mediaObject;
	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage() { }

	public WXMediaMessage(Object mediaObject) { this.mediaObject = mediaObject; }
}

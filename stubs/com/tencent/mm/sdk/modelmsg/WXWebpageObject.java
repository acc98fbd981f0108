// Stand-in for the WeChat SDK: only the members that the plugin calls.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject
{
	public String webpageUrl;
}

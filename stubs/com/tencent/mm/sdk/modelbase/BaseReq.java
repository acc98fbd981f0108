// Stand-in for the WeChat SDK: only the members that the plugin calls.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq
{
	public String transaction;

	public abstract int getType();
}

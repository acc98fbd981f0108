// Stand-in for the WeChat SDK: only the members that the plugin calls.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq
{
	public String appId, partnerId, prepayId, packageValue, nonceStr, timeStamp, sign;

	public int getType() { return 5; }
}

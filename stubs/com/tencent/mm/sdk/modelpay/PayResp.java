// Stand-in for the WeChat SDK: only the members that the plugin calls.
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp
{
	public int getType() { return 5; }
}

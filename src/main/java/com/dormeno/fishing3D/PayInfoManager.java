/*
 * Holds one eagerly created shared instance whose public fields carry the WeChat API handle, the
 * login state token and order details.
 */
package com.dormeno.fishing3D;

import com.tencent.mm.sdk.openapi.IWXAPI;

public class PayInfoManager
{
	
	private static final PayInfoManager instance = new PayInfoManager();
	public static PayInfoManager getInstance() {
        return instance;
    }
	
	private PayInfoManager() { 
		
	}

	public IWXAPI mWXApi = null;
	
	/**
	 * Empty until LoginForWechat stores a state, which WXEntryActivity matches against the auth
	 * response.
	 */
	public String WechatLoginState="";
	
	public String baseurl;
	public String productID;
	public String shareid;
	public String detail;
	public String title;
	public String price;
	public String userid;
	
}

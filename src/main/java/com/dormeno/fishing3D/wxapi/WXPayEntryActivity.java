/*
 * Receives WeChat payment results and relays them to Unity. onCreate shows the pay_result layout
 * and passes the launching intent to the shared API handle, which calls onResp. For payment
 * responses, success sends the stored product ID, cancel and other errors send their own messages,
 * and then both this activity and WeixinPayActivity are closed.
 */
package com.dormeno.fishing3D.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dormeno.fishing3D.PayInfoManager;
import com.dormeno.fishing3D.PaySDKMgr;
import com.dormeno.fishing3D.WeixinPayActivity;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{
	
	private static final String TAG = "WXPayEntryActivity";
	private IWXAPI api;

    /**
     * Looks up a resource ID by name at runtime, so the layout needs no generated R class;
     * getIdentifier returns 0 when no such resource exists.
     */
    private int GetR_ID(String R_Name,String R_Type)
    {
        Context context = getApplicationContext();
        return context.getResources().getIdentifier(R_Name, R_Type, context.getPackageName());
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
				
				
        int R_layout_pay_result = GetR_ID("pay_result", "layout");
        setContentView(R_layout_pay_result);
        
        // Kept in a field so onNewIntent reuses the handle Tools created before the payment
        // request.
        api = PayInfoManager.getInstance().mWXApi;
		api.handleIntent(getIntent(), this);
	}
	

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);

		if(resp.errStr != null)
			Log.d(TAG, "onPayFinish, errStr = " + resp.errStr);

		// 5: 微信支付
		if (resp.getType() == 5) 
		{           
			if(resp.errCode == BaseResp.ErrCode.ERR_OK)        //成功
				PaySDKMgr.UnitySendMessage("IOSSDK Object", "WeixinPaySuccess", PayInfoManager.getInstance().productID);
			else if(resp.errCode == -2)  //取消
				PaySDKMgr.UnitySendMessage("IOSSDK Object", "WeixinUserCancel", "");	
			else                        //其他
				PaySDKMgr.UnitySendMessage("IOSSDK Object", "PayMessageFailure", "微信支付错误码：" + String.valueOf(resp.errCode));
					   
			finish();
			// Also closes the WeixinPayActivity that StartPayByWX opened just before sending the
			// request.
			WeixinPayActivity.Instance.finish();
		} 	
		
	}
	
}

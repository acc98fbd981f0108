/*
 * Receives WeChat's callbacks for login and share requests and relays their outcome to Unity.
 * onCreate and onNewIntent hand the incoming intent to the shared API handle in PayInfoManager,
 * which calls back onResp. onResp sorts the response by error code and type, posts a message to
 * the Unity object on the UI thread, then finishes the activity. A successful login is accepted
 * only if its echoed state equals the one LoginForWechat stored, and the authorization code is
 * passed on through the static WXRespCode.
 */
package com.dormeno.fishing3D.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.dormeno.fishing3D.PayInfoManager;
import com.dormeno.fishing3D.PaySDKMgr;
import com.dormeno.fishing3D.Util;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	public static String WXRespCode = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Relies on mWXApi having been created and registered beforehand, as Tools does before
		// sending any request.
		PayInfoManager.getInstance().mWXApi.handleIntent(getIntent(), this);
	}

	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the response being handled when
		// the activity is reused.
		setIntent(intent);
        PayInfoManager.getInstance().mWXApi.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq req)
	{

	}
	
	@Override
	public void onResp(BaseResp resp)
	{
		// Case order does not affect matching: ERR_OK is found even though it follows default, and
		// any code other than ERR_AUTH_DENIED or ERR_OK falls to default.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
		{
			// Only login responses (type 1) report a failure; a failed share reaches here too but
			// sends nothing and just finishes.
			if(resp.getType() == 1)
				PaySDKMgr.unityActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						PaySDKMgr.UnitySendMessage("IOSSDK Object", "LoginMessageFailure", "登录失败，用户授权被拒绝。");
					}
				});
		}
			break;
		default:
		{
			if(resp.getType() == 1)
				PaySDKMgr.unityActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						PaySDKMgr.UnitySendMessage("IOSSDK Object", "LoginMessageFailure", "登录失败，请稍后再试。");
					}
				});
		}
			break;
		case BaseResp.ErrCode.ERR_OK:
		{
			// 1: 授权登录
			if(resp.getType() == 1)
			{
				SendAuth.Resp sendResp = (SendAuth.Resp)resp;

				// The echoed state must equal the token stored for the latest login request; a
				// mismatch is reported as a login failure instead of passing the code on.
				if(sendResp != null && (sendResp.state.compareTo(PayInfoManager.getInstance().WechatLoginState) == 0))
				{
					// Kept in a static field so the Runnable below can read the code when it runs
					// on the UI thread.
					WXRespCode = sendResp.code;
					PaySDKMgr.unityActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							PaySDKMgr.UnitySendMessage("IOSSDK Object", "WeiXinAuthSucc", WXRespCode);
						}
					});
				}
				else
				{
					PaySDKMgr.unityActivity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							PaySDKMgr.UnitySendMessage("IOSSDK Object", "LoginMessageFailure", "登录失败，请稍后再试。");
						}
					});
				}
			}
				
			// 2: 分享消息
			else if(resp.getType() == 2)
			{
				// Share success is the only share outcome reported, and it is posted through
				// Unity's current activity.
				UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						PaySDKMgr.UnitySendMessage("IOSSDK Object", "WX_SHARE_SUCC", "微信分享成功");
					}
				});
			}
				
		}
		}
		// Runs after every response, whatever its code or type, so the activity never stays open.
		finish();
	}
	
	private void getAccess_token(String code)
	{
		PaySDKMgr.UnitySendMessage("IOSSDK Object", "WeiXinAuthSucc", code);
	}
	
	private void getUserMesg(String access_token,String openid) {
        final String getUserInfo = "https://api.weixin.qq.com/sns/userinfo?access_token="
        		+ access_token + "&openid=" + openid;
        
        PaySDKMgr.UnitySendMessage("aa", "LogMessage", "getUserMesg"+getUserInfo);
		try {
			String result = Util.sendPost(getUserInfo, "", "utf-8");
			PaySDKMgr.UnitySendMessage("aa", "LogMessage", "result"+result);
			
			if(result == null)
			{
				PaySDKMgr.UnitySendMessage("IOSSDK Object", "LoginMessageFailure", "微信验证失败，无法获取用户信息。");
				
				return;
			}
			
			PaySDKMgr.UnitySendMessage("aa", "LogMessage", result);
			if(result != null && result.length() > 0)
			{
				JSONObject jsonObject = new JSONObject(result);
				
				String unionid = jsonObject.getString("unionid");
				String nickname = jsonObject.getString("nickname");
				int sex = Integer.parseInt(jsonObject.get("sex").toString());
				String headimgurl = jsonObject.getString("headimgurl");
					
				PaySDKMgr.UnitySendMessage("IOSSDK Object", "LoginMessageSuccess", openid+"{*}"+unionid+"{*}"+nickname+"{*}"+headimgurl+"{*}"+sex);
				return;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		PaySDKMgr.UnitySendMessage("IOSSDK Object", "LoginMessageFailure", "微信验证失败，无法获取用户信息。");
    }

}

// Stand-in for the WeChat SDK and app: sendReq plays WeChat, starting the app's wxapi activity
// with the answer in the intent, and handleIntent reads that answer back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayResp;

import java.util.UUID;

public class WXAPIFactory
{
	// errCode of the next answer, set by a test; when null, login and share answer OK and pay answers unpaid (-2)
	public static Integer nextErrCode;

	public static IWXAPI createWXAPI(final Context context, String appId)
	{
		return new IWXAPI() {
			public boolean registerApp(String appId) { return true; }

			public boolean isWXAppInstalled() { return wechat() != null; }

			public int getWXAppSupportAPI()
			{
				PackageInfo info = wechat();
				return info == null ? 0 : info.versionCode;
			}

			private PackageInfo wechat()
			{
				try {
					return context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
				} catch (PackageManager.NameNotFoundException e) {
					return null;
				}
			}

			// The real SDK checks the request's arguments and passes it to the WeChat app, which
			// answers later. This stub checks only that the package is installed, ignores the
			// request's contents apart from its type and, for login, its state, and starts the
			// answering activity at once.
			public boolean sendReq(BaseReq req)
			{
				if (!isWXAppInstalled())
					return false;
				int type = req.getType();
				String activity = type == 5 ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity";
				Intent answer = new Intent().setClassName(context, context.getPackageName() + activity);
				answer.putExtra("type", type).putExtra("errCode", nextErrCode != null ? nextErrCode : type == 5 ? -2 : 0);
				nextErrCode = null;
				if (req instanceof SendAuth.Req)
					answer.putExtra("state", ((SendAuth.Req) req).state).putExtra("code", UUID.randomUUID().toString());
				context.startActivity(answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
				return true;
			}

			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler)
			{
				BaseResp resp;
				switch (intent.getIntExtra("type", 0)) {
				case 1:
					SendAuth.Resp auth = new SendAuth.Resp();
					auth.state = intent.getStringExtra("state");
					auth.code = intent.getStringExtra("code");
					resp = auth;
					break;
				case 2:
					resp = new SendMessageToWX.Resp();
					break;
				case 5:
					resp = new PayResp();
					break;
				default:
					return false;
				}
				resp.errCode = intent.getIntExtra("errCode", 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}

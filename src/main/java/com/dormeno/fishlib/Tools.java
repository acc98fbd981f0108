/*
 * Bridges Unity calls to Android and WeChat services: battery, Wi-Fi signal and memory readings,
 * clipboard copy, WeChat login, payment and sharing, and APK installation. Init must run first,
 * since it stores the context used for installs and the WifiManager that GetWifiInfo reads, and
 * registers the battery receiver behind getBatteryState. The WeChat API handle lives in
 * PayInfoManager and is created and registered by whichever of GetWXAPI, StartPayByWX or
 * LoginForWechat runs first. Login stores a random state there for WXEntryActivity to match, and
 * payment opens WeixinPayActivity, which WXPayEntryActivity closes when the result arrives.
 */
package com.dormeno.fishlib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.dormeno.fishing3D.PayInfoManager;
import com.dormeno.fishing3D.PaySDKMgr;
import com.dormeno.fishing3D.Util;
import com.dormeno.fishing3D.WeixinPayActivity;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.security.SecureRandom;
import java.util.Random;

public class Tools
{
	private static final int REQUEST_CODE_ASK_PERMISSIONS = 123;
	/**
	 * Set by Init; the install methods use it to resolve the FileProvider URI and start the
	 * installer.
	 */
	public static Context mUnityContext;
	private static WifiManager mWifiManager;
	/**
	 * Battery percentage written by the receiver registered in Init; stays 0 until the first
	 * broadcast arrives.
	 */
	private static int batteryLevel;
	
	/**
	 * Creates and registers the handle on first use; later calls return the same stored instance.
	 */
	public static IWXAPI GetWXAPI() {
		if(PayInfoManager.getInstance().mWXApi == null)
		{
			PayInfoManager.getInstance().mWXApi = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, PaySDKMgr.APP_ID);
			// 将应用的appid注册到微信
            PayInfoManager.getInstance().mWXApi.registerApp(PaySDKMgr.APP_ID);
		}
		return PayInfoManager.getInstance().mWXApi;
	}
	
	public static void Init(Context mainContext)
	{
		mUnityContext = mainContext;
		
		mWifiManager = (WifiManager)mUnityContext.getSystemService(Context.WIFI_SERVICE);
		
		
		// Registers only while no nonzero level is stored, so calling Init again after a reading
		// adds no second receiver.
		if(batteryLevel == 0)
		{
			BroadcastReceiver mBatInfoReceiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					String action = intent.getAction();
			        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
			        	// A missing level extra is stored as 0.
			        	batteryLevel = intent.getIntExtra("level", 0);                   
			        }
				}
		 
			};
			
			mainContext.registerReceiver(mBatInfoReceiver,
			        new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		}
	}
	
	public static void CopyTextToClipboard(final Activity activity, final String text)
	{
		// Posted to the UI thread so the clipboard service is used there and not on Unity's
		// calling thread.
		activity.runOnUiThread (new Runnable(){
            @SuppressLint("NewApi")
			@Override
            public void run() {
		    	ClipboardManager cm = (ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE);
  		       // 将文本内容放到系统剪贴板里。
  		       cm.setPrimaryClip(ClipData.newPlainText("text", text));
            }
		});
	}
	
	public static double getBatteryState()
	{
		// Turns the percentage into a fraction, e.g. level 57 gives 0.57.
		return (double)batteryLevel / 100;
	}
	
	/**
	 * Returns "type@rssi" with type fixed at 0, e.g. an RSSI of -60 gives "0@-60"; needs Init to
	 * have set mWifiManager.
	 */
	public static String GetWifiInfo()
	{
		WifiInfo info = mWifiManager.getConnectionInfo();
		int type = 0;
		int rssi  = info.getRssi();
		return type+"@"+rssi;
	}

    public static void StartPayByWX(final String spkey,final String appid,final String mchid,final String noncestr,final String prepayid,final String sign,final String orderno)
    {
    	UnityPlayer.currentActivity.runOnUiThread (new Runnable(){
            @SuppressLint("NewApi")
			@Override
            public void run() {
        		if(PayInfoManager.getInstance().mWXApi == null)
        		{
        			PayInfoManager.getInstance().mWXApi = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, PaySDKMgr.APP_ID);
        			// 将应用的appid注册到微信
                    PayInfoManager.getInstance().mWXApi.registerApp(PaySDKMgr.APP_ID);
        		}
                
                PayReq req = new PayReq();
                req.appId = appid;
                req.partnerId = mchid;
                req.prepayId = prepayid;
                req.packageValue = "Sign=WXPay";
                req.nonceStr = noncestr;
                // The first parameter, spkey, supplies the timestamp field, not a key.
                req.timeStamp = spkey;
                req.sign = sign;	                
             			
				// The waiting activity is started before the request is sent; WXPayEntryActivity
				// finishes it once the result comes back.
				UnityPlayer.currentActivity.startActivity(new Intent(UnityPlayer.currentActivity, WeixinPayActivity.class));
				PayInfoManager.getInstance().mWXApi.sendReq(req);
					            
            }
		});
    }

    public static void LoginForWechat()
    {
    	Random random = new SecureRandom();
    	// nextInt() can be negative, so the state ranges from -9999 to 9999, e.g. -1234 becomes
    	// "-1234".
    	PayInfoManager.getInstance().WechatLoginState = String.valueOf(random.nextInt() % 10000);
    	
    	if(PayInfoManager.getInstance().mWXApi == null)
		{
			PayInfoManager.getInstance().mWXApi = WXAPIFactory.createWXAPI(UnityPlayer.currentActivity, PaySDKMgr.APP_ID);
			// 将应用的appid注册到微信
            PayInfoManager.getInstance().mWXApi.registerApp(PaySDKMgr.APP_ID);
		}
    	
    	// The auth request is sent only when WeChat is installed and its supported API level
    	// reaches the threshold; otherwise Unity receives a failure message at once.
    	if(PayInfoManager.getInstance().mWXApi.isWXAppInstalled() && (PayInfoManager.getInstance().mWXApi.getWXAppSupportAPI() >= 0x22000001))
        {
			final SendAuth.Req req = new SendAuth.Req();  
			req.scope = "snsapi_userinfo";  
			req.state = PayInfoManager.getInstance().WechatLoginState;
			
			PayInfoManager.getInstance().mWXApi.sendReq(req);  
        }
        else
        {
        	PaySDKMgr.UnitySendMessage("IOSSDK Object", "LoginMessageFailure", "未安装微信或微信版本过低，无法授权登陆。");
        }
    }
    
    /**
     * Tries PNG first; while the size in whole KB (integer division) exceeds maxkb it recompresses
     * as JPEG at quality 100, 90 and on down to 20, stopping when options reaches 10. The result
     * can therefore still exceed maxkb after those nine passes.
     */
    public static byte[] bitmapBytes(Bitmap bitmap, int maxkb) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();

        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        int options = 100;
        while ( output.toByteArray().length / 1024 > maxkb && options != 10) {      //循环判断压缩后的数据是否大于maxkb,大于继续压缩
              output.reset();//重置baos即清空output
              bitmap.compress(Bitmap.CompressFormat.JPEG, options, output);//这里压缩options%，把压缩后的数据存放到output中
              options -= 10;
        }
        return output.toByteArray();
      
    }
    
    /**
     * Decodes the app_icon drawable from the app's own package and caps its bytes at 200 KB for
     * use as a share thumbnail.
     */
    public static byte[] getBitmap(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		Resources res = context.getResources(); //获得可用的资源配置
		int resID = res.getIdentifier("app_icon", "drawable", info.packageName); //获得icon id
		Bitmap iconBmp = BitmapFactory.decodeResource(res, resID);
		return bitmapBytes(iconBmp,200);
	}

    public static void WXImageShare(String path, boolean isTimeline){
		Log.i("Unity", "分享图片:" + path);
		Bitmap bmp = BitmapFactory.decodeFile(path);
		WXImageObject imgObj = new WXImageObject(bmp);

		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;

		// The thumbnail is a fixed 90x90 scaled copy of the full image, passed to
		// Util.bmpToByteArray with true.
		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 90, 90, true);
		msg.thumbData = Util.bmpToByteArray(thumbBmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = msg;
		// true posts to the Moments timeline, false to a chat session.
		if(isTimeline)
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		else
			req.scene = SendMessageToWX.Req.WXSceneSession;

		GetWXAPI().sendReq(req);
	}
    
    public static void WXWebShare(String url, String title, String info, boolean is_timeline){
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = info;
		// Every web share uses the app icon as its thumbnail.
		msg.thumbData = getBitmap(UnityPlayer.currentActivity);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		if(is_timeline)
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		else
			req.scene = SendMessageToWX.Req.WXSceneSession;

        GetWXAPI().sendReq(req);
	}
    
    private static String buildTransaction(final String type) {
        // Appends the current millisecond time to the type, e.g. "img" and 1234 give "img1234"; an
        // empty type gives just the time.
        return TextUtils.isEmpty(type) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    
    /**
     * Reports this process's total private dirty memory in kilobytes, or -1 if the lookup throws.
     */
    public static int GetMemory()
    {
    	int memory = -1;
    	try {

    	    // 获得当前进程的pid
    	    int pid = android.os.Process.myPid();
    	    // 获得ActivityManager服务的对象
    	    ActivityManager mActivityManager = (ActivityManager) UnityPlayer.currentActivity.getSystemService(Context.ACTIVITY_SERVICE); 
    	    // 通过调用ActivityManager的getProcessMemoryInfo()方法获取当前进程的内存信息
    	    memory = mActivityManager.getProcessMemoryInfo(new int[]{pid})[0].getTotalPrivateDirty();

    	} catch (Exception e) {
    	}
    	
    	return memory;
    }

	/**
	 * On Android 7.0 and later the APK is shared through FileProvider, with pack_name as the
	 * authority and read access granted; older versions pass a plain file URI.
	 */
	private static void _install_apk(String pack_name, String apk_path) {
		File apkfile = new File(apk_path);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		//判断android版本是否大于等于7.0
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			//如果大于等于7.0使用FileProvider
			Uri apkUri = FileProvider.getUriForFile(mUnityContext, pack_name, apkfile);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
		} else {
			intent.setDataAndType(Uri.fromFile(apkfile), "application/vnd.android.package-archive");
		}

		mUnityContext.startActivity(intent);

		// The app's own process is killed right after the installer is launched.
		android.os.Process.killProcess(android.os.Process.myPid()); //结束进程
	}
	
	@SuppressLint("NewApi")
	public static boolean InstallApk(String packname, String apk_path)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (mUnityContext.getPackageManager().canRequestPackageInstalls()) {
				//安装应用
				_install_apk(packname, apk_path);
			} else {
				_install_apk(packname, apk_path);
			}
		}
		else
		{
			_install_apk(packname, apk_path);
		}

		// The result is true whenever _install_apk returns.
		return true;
	}

}

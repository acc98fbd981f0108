/*
 * Tests Tools on Robolectric, each against a freshly built activity set as Unity's current
 * activity, with WeChat installed at a version that login accepts. WeChat is the WXAPIFactory
 * stub. A request makes it start the app's wxapi activity with the answer in the intent, and
 * launch builds that activity so its handler runs. Messages sent to Unity are read back from the
 * log tag Unity. Tests pick WeChat's answer through WXAPIFactory.nextErrCode and inspect activity
 * starts through Robolectric's queue.
 */
package com.dormeno.fishlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.dormeno.fishing3D.PayInfoManager;
import com.dormeno.fishing3D.WeixinPayActivity;
import com.dormeno.fishing3D.wxapi.WXEntryActivity;
import com.dormeno.fishing3D.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest
{
	private Activity game;

	@Before
	public void setUp()
	{
		game = Robolectric.buildActivity(Activity.class).setup().get();
		UnityPlayer.currentActivity = game;
		// PayInfoManager is a singleton that outlives each test, so its WeChat API is reset before
		// Init.
		PayInfoManager.getInstance().mWXApi = null;
		Tools.Init(game);
		// The stub looks the package up on every call, so installing WeChat after Init still
		// counts.
		installWechat(0x22000001);
	}

	private void installWechat(int versionCode)
	{
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		wechat.versionCode = versionCode;
		// Installing again under the same package name replaces the entry, and wechatLoginFailures
		// uses this to lower the version.
		shadowOf(game.getPackageManager()).installPackage(wechat);
	}

	private static Intent nextStarted()
	{
		// Takes the most recent start not yet taken, or null when none is left.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	// Android starts the activity that the plugin or WeChat asked for
	private static <T extends Activity> T launch(Class<T> type)
	{
		return launch(nextStarted(), type);
	}

	private static <T extends Activity> T launch(Intent intent, Class<T> type)
	{
		assertEquals(type.getName(), intent.getComponent().getClassName());
		// create alone runs onCreate, and these tests show that this is enough for the wxapi
		// activities to message Unity.
		return Robolectric.buildActivity(type, intent).create().get();
	}

	private static String lastUnityMessage()
	{
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Unity");
		// If nothing was logged, this throws, so a missing Unity message also fails the test.
		return logs.get(logs.size() - 1).msg;
	}

	@Test
	public void batteryLevelComesFromTheBroadcast()
	{
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
		shadowOf(Looper.getMainLooper()).idle();
		// The broadcast carries only level 57, and Tools reports it as the fraction 0.57.
		assertEquals(0.57, Tools.getBatteryState(), 1e-9);
	}

	@Test
	public void wifiInfoGivesTheRssi()
	{
		shadowOf(game.getSystemService(WifiManager.class)).setConnectionInfo(new WifiInfo.Builder().setRssi(-55).build());
		// The expected text joins a first field, 0 for this bare WifiInfo, to the RSSI -55 with @.
		assertEquals("0@-55", Tools.GetWifiInfo());
	}

	// Robolectric's ActivityManager gives no process memory info; this one answers once a test gives it one
	@Implements(ActivityManager.class)
	public static class AnsweringActivityManager extends ShadowActivityManager
	{
		/**
		 * This stays null until a test sets it, so getProcessMemoryInfo gives null as the plain
		 * shadow does.
		 */
		Debug.MemoryInfo answer;

		@Implementation
		protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids)
		{
			// The answer is wrapped in a one-element array, whatever pids are asked for.
			return answer == null ? null : new Debug.MemoryInfo[] { answer };
		}
	}

	@Test
	@Config(shadows = AnsweringActivityManager.class)
	public void memoryIsTheTotalPrivateDirtyOrMinusOne()
	{
		// With no memory info, Tools reports -1.
		assertEquals(-1, Tools.GetMemory());
		AnsweringActivityManager activityManager = Shadow.extract(game.getSystemService(ActivityManager.class));
		activityManager.answer = new Debug.MemoryInfo();
		activityManager.answer.dalvikPrivateDirty = 100;
		activityManager.answer.nativePrivateDirty = 20;
		activityManager.answer.otherPrivateDirty = 3;
		// The three private dirty fields are summed: 100 + 20 + 3 = 123.
		assertEquals(123, Tools.GetMemory());
	}

	@Test
	public void textIsCopiedToTheClipboard()
	{
		Tools.CopyTextToClipboard(game, "fish 42");
		ClipboardManager clipboard = game.getSystemService(ClipboardManager.class);
		assertEquals("fish 42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void installApkViewsTheContentUriAndEndsTheProcess()
	{
		File apk = new File(game.getCacheDir(), "update.apk");
		assertTrue(Tools.InstallApk("com.dormeno.fishing3D.fileprovider", apk.getPath()));
		Intent intent = nextStarted();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		// The Uri from the FileProvider stub must equal the intent data exactly.
		assertEquals(FileProvider.getUriForFile(game, "com.dormeno.fishing3D.fileprovider", apk), intent.getData());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		// Robolectric records the kill instead of ending the JVM, so the test can still check it.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void wechatLoginAnswersWithTheCode()
	{
		Tools.LoginForWechat();
		launch(WXEntryActivity.class);
		assertNotNull(WXEntryActivity.WXRespCode);
		// The code is the random UUID that the stub put in its answer, and the same value must
		// appear in the Unity message.
		assertEquals("IOSSDK Object.WeiXinAuthSucc(" + WXEntryActivity.WXRespCode + ")", lastUnityMessage());
	}

	@Test
	public void wechatLoginFailures()
	{
		Tools.LoginForWechat();
		// Changing the saved state after the request makes it differ from the state the stub
		// echoes back, and that must be reported as a login failure.
		PayInfoManager.getInstance().WechatLoginState = "a newer request";
		launch(WXEntryActivity.class);
		assertTrue(lastUnityMessage().startsWith("IOSSDK Object.LoginMessageFailure("));

		for (int errCode : new int[] { BaseResp.ErrCode.ERR_AUTH_DENIED, -2 }) {
			ShadowLog.clear();
			// The next sendReq uses this value once, and the stub then resets it to null.
			WXAPIFactory.nextErrCode = errCode;
			Tools.LoginForWechat();
			launch(WXEntryActivity.class);
			assertTrue(lastUnityMessage().startsWith("IOSSDK Object.LoginMessageFailure("));
		}

		for (boolean installed : new boolean[] { true, false }) {
			ShadowLog.clear();
			// This is one below the version in setUp: WeChat is present, yet login must start
			// nothing and report a failure.
			if (installed)
				installWechat(0x22000000);
			else
				shadowOf(game.getPackageManager()).removePackage("com.tencent.mm");
			Tools.LoginForWechat();
			assertNull(nextStarted());
			assertTrue(lastUnityMessage().startsWith("IOSSDK Object.LoginMessageFailure("));
		}
	}

	@Test
	public void imageShareAnswersSuccess() throws Exception
	{
		File png = new File(game.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Tools.WXImageShare(png.getPath(), true);
		launch(WXEntryActivity.class);
		assertTrue(lastUnityMessage().startsWith("IOSSDK Object.WX_SHARE_SUCC("));
	}

	@Test
	public void webShareAnswersSuccess()
	{
		Tools.WXWebShare("https://example.com/fish", "Fishing", "Come and fish", false);
		launch(WXEntryActivity.class);
		assertTrue(lastUnityMessage().startsWith("IOSSDK Object.WX_SHARE_SUCC("));
	}

	@Test
	public void wechatPayReportsTheAnswerAndClosesBothScreens()
	{
		PayInfoManager.getInstance().productID = "gold_100";
		// The answers pair with messages by index, and null lets the stub give pay its default of
		// -2.
		Integer[] answers = { null, 0, -1 };
		String[] messages = { "WeixinUserCancel()", "WeixinPaySuccess(gold_100)", "PayMessageFailure(微信支付错误码：-1)" };
		for (int i = 0; i < answers.length; i++) {
			WXAPIFactory.nextErrCode = answers[i];
			Tools.StartPayByWX("1700000000", "wx0000000000000000", "mch", "nonce", "prepay", "sign", "order");
			Intent wechatAnswer = nextStarted(); // the latest start comes first
			// The pay screen is created before the answer is handled, so
			// WeixinPayActivity.Instance is set when WXPayEntryActivity closes it.
			WeixinPayActivity pay = launch(WeixinPayActivity.class);
			WXPayEntryActivity entry = launch(wechatAnswer, WXPayEntryActivity.class);
			assertEquals("IOSSDK Object." + messages[i], lastUnityMessage());
			assertTrue(pay.isFinishing() && entry.isFinishing());
		}
	}
}

/*
 * Runs each Tools entry point once on a Robolectric device and prints numbered results. WeChat is
 * first installed as a fake package, because the WXAPIFactory stub answers only when
 * com.tencent.mm is found. The battery broadcast is delivered before the level is read. After each
 * step, startActivities replays the activities that step asked for, so the stub's answers reach
 * the wxapi activities. It then prints and clears that step's Unity messages, so each block of
 * output belongs to one step.
 */
package com.dormeno.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Process;

import com.dormeno.fishing3D.PayInfoManager;
import com.dormeno.fishlib.Tools;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

// The example: plays the Unity game on a Robolectric device with WeChat installed and calls each job in turn.
// Run with: mvn -B test -Dtest=UnityExample
@RunWith(RobolectricTestRunner.class)
public class UnityExample
{
	@Test
	public void play() throws Exception
	{
		PackageInfo wechat = new PackageInfo();
		wechat.packageName = "com.tencent.mm";
		// The stub reports this versionCode as WeChat's supported API level, and ToolsTest shows
		// that one lower, 0x22000000, makes login fail.
		wechat.versionCode = 0x22000001;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wechat);

		Activity game = Robolectric.buildActivity(Activity.class).setup().get();
		// This is set before Tools.Init, so code reading UnityPlayer.currentActivity sees this
		// test activity.
		UnityPlayer.currentActivity = game;
		Tools.Init(game);
		// the device reports its battery
		game.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 80));
		// Running the main looper delivers the queued broadcast before the battery level is read.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println("1 battery: " + Tools.getBatteryState());
		System.out.println("2 Wi-Fi: " + Tools.GetWifiInfo());
		System.out.println("3 memory: " + Tools.GetMemory());
		Tools.CopyTextToClipboard(game, "fishing3D");
		System.out.println("4 clipboard: " + game.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText());
		// ToolsTest shows that InstallApk starts an install view and kills the process, and
		// Robolectric only records the kill, so the run continues to the next step.
		System.out.println("5 install: " + Tools.InstallApk("com.dormeno.fishing3D.fileprovider", game.getCacheDir() + "/update.apk"));
		startActivities();
		System.out.println("  process killed: " + ShadowProcess.wasKilled(Process.myPid()));

		System.out.println("6 WeChat login");
		Tools.LoginForWechat();
		startActivities();

		System.out.println("7 image share");
		File shot = new File(game.getCacheDir(), "shot.png");
		FileOutputStream out = new FileOutputStream(shot);
		Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Tools.WXImageShare(shot.getPath(), false);
		startActivities();

		System.out.println("8 web share");
		Tools.WXWebShare("https://example.com/fishing3D", "Fishing", "Come and fish", true);
		startActivities();

		System.out.println("9 pay");
		PayInfoManager.getInstance().productID = "gold_100";
		// productID is set first because a successful pay reports it back, for example
		// WeixinPaySuccess(gold_100). Here nextErrCode is left null, so the stub answers -2, which
		// ToolsTest maps to WeixinUserCancel.
		Tools.StartPayByWX("1700000000", "wx0000000000000000", "mch", "nonce", "prepay", "sign", "order");
		startActivities();
	}

	// Android's part: start, in order, the activities that the plugin or WeChat asked for, and show what reached Unity
	private static void startActivities() throws Exception
	{
		List<Intent> started = new ArrayList<>();
		// getNextStartedActivity gives the most recent start first, so inserting each at index 0
		// restores the order in which the starts happened.
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; )
			started.add(0, intent);
		for (Intent intent : started) {
			System.out.println("  started " + intent.toUri(0));
			// An intent with no component names no class to build, so it is only printed.
			if (intent.getComponent() != null)
				Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		}
		// The UnityPlayer stub writes each message to the log under the tag Unity.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			System.out.println("  Unity: " + item.msg);
		// Clearing the log keeps the next step from printing these messages again.
		ShadowLog.clear();
	}
}

/*
 * Holds the WeChat app id, the Unity activity read once when the class loads, and a relay of
 * string messages to Unity game objects.
 */
package com.dormeno.fishing3D;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class PaySDKMgr
{
	// 游戏的微信 AppID：发布前填入
	public static final String APP_ID = "wx0000000000000000";

	public static Activity unityActivity = UnityPlayer.currentActivity;

	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		UnityPlayer.UnitySendMessage(gameObject, method, message);
	}
}

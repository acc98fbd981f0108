/*
 * A plain activity that exposes its most recently created instance through the static Instance
 * field.
 */
package com.dormeno.fishing3D;

import android.app.Activity;
import android.os.Bundle;

// 微信支付期间保持打开的界面，由 WXPayEntryActivity 关闭
public class WeixinPayActivity extends Activity
{
	public static WeixinPayActivity Instance;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Instance = this;
	}
}

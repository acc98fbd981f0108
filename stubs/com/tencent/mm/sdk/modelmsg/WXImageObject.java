// Stand-in for the WeChat SDK: only the members that the plugin calls.
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject
{
	public Bitmap bitmap;

	public WXImageObject(Bitmap bitmap) { this.bitmap = bitmap; }
}

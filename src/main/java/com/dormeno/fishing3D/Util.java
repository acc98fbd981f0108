/*
 * Two helpers: a blocking HTTP POST that returns the reply body as text, and PNG encoding of a
 * bitmap into a byte array.
 */
package com.dormeno.fishing3D;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Util
{
	// POST 请求，返回按 charset 读出的应答内容，失败时返回 null
	public static String sendPost(String url, String param, String charset)
	{
		try {
			// This is a blocking network call, so it must run off the Android main thread, which
			// refuses network access.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			OutputStream out = conn.getOutputStream();
			out.write(param.getBytes(charset));
			out.close();

			// HttpURLConnection throws IOException here for error statuses such as 404 or 500, so
			// those replies also end in null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1; )
				body.write(buffer, 0, n);
			in.close();
			return body.toString(charset);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle)
	{
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 is ignored.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		// The bitmap is recycled only after compress has written its pixels to output, and the
		// caller must not draw it afterwards.
		if (needRecycle)
			bmp.recycle();
		return output.toByteArray();
	}
}

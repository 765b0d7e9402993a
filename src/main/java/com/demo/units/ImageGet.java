/*
 * Downloads an image through HttpGetContent.open and decodes it. It returns null on any failure,
 * or when the data does not decode as a bitmap.
 */
package com.demo.units;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class ImageGet {
	public static Bitmap getBitmapFromServer(String url) {
		try {
			InputStream in = HttpGetContent.open(url);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}
}

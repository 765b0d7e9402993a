/*
 * Resizes bitmaps to an exact width and height, ignoring aspect ratio. It saves a bitmap as a
 * quality-100 JPEG into a directory created if missing, replacing any file of the same name.
 */
package com.demo.units;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class ImageTools {
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	public static void savePictureToSDCard(Bitmap photo, String path, String photoName) {
		try {
			File dir = new File(path);
			dir.mkdirs();
			FileOutputStream out = new FileOutputStream(new File(dir, photoName));
			photo.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

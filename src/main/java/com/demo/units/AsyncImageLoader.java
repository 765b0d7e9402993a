/*
 * Adapts the shared com.lanvelin.image.AsyncImageLoader to a callback that also receives the view.
 * The call returns whatever drawable the shared loader has at once, and a later load calls back
 * with the original view and URL. When a drawable is ready immediately, or the URL is null or
 * empty, the callback is also posted to the main looper, so it runs only after loadDrawable has
 * returned.
 */
package com.demo.units;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

/** 头像异步加载：下载和缓存交给 com.lanvelin.image.AsyncImageLoader，回调总在 UI 线程 */
public class AsyncImageLoader {
	private Handler handler = new Handler(Looper.getMainLooper());

	public Drawable loadDrawable(final String imageUrl, final ImageView imageView, final ImageCallback imageCallback) {
		final Drawable drawable = com.lanvelin.image.AsyncImageLoader.getInstance(imageView.getContext().getApplicationContext())
				.getDrawable(imageUrl, new com.lanvelin.image.AsyncImageLoader.ImageCallback() {
					public void imageLoadOver(Drawable loaded, String url) {
						imageCallback.imageLoaded(loaded, imageView, imageUrl);
					}
				});
		if (drawable != null || imageUrl == null || imageUrl.equals("")) {
			handler.post(new Runnable() {
				public void run() {
					imageCallback.imageLoaded(drawable, imageView, imageUrl);
				}
			});
		}
		return drawable;
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable, ImageView imageView, String imageUrl);
	}
}

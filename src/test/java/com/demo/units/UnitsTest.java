/*
 * Checks helpers shared across the app: URL rewriting in HttpGetContent, the thread the avatar
 * loader calls back on, the retry of a download dropped from the full queue of the singleton image
 * loader, and finger dragging on ScaledImageView. Each test builds its objects directly on the
 * Robolectric application context instead of going through screens.
 */
package com.demo.units;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.demo.huodongb.AppHarness;
import com.lanvelin.app.widget.scaleimg.ScaledImageView;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class UnitsTest extends AppHarness {
	@Test
	public void requestsGoToTheSetServerWithWhatAUrlCantCarryEncoded() {
		// The activitylist.server property replaces the scheme, host and port of a server URL
		// while the path and query stay.
		System.setProperty("activitylist.server", "http://127.0.0.1:9");
		// The Chinese text and the literal space become UTF-8 percent escapes. The %20 already
		// present in the time is left as it is rather than encoded a second time.
		assertEquals("http://127.0.0.1:9/activitylist/action/a.jsp?name=%E5%8C%97%E5%A4%A7%20x&t=2024-01-01%2008:00",
				HttpGetContent.toServer("http://203.0.113.1/activitylist/action/a.jsp?name=北大 x&t=2024-01-01%2008:00"));
	}

	@Test
	public void avatarCallbackComesOnTheUiThreadEvenWithoutAnImage() {
		final List<Object> calls = new ArrayList<Object>();
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		// An empty URL gives no image, yet the callback is not run inline. It is posted to the
		// main looper and runs only once settle() drains it, receiving a null drawable and the
		// original view.
		new AsyncImageLoader().loadDrawable("", view, new AsyncImageLoader.ImageCallback() {
			public void imageLoaded(android.graphics.drawable.Drawable drawable, ImageView imageView, String url) {
				assertEquals(Looper.getMainLooper(), Looper.myLooper());
				calls.add(drawable);
				calls.add(imageView);
			}
		});
		assertTrue(calls.isEmpty());
		settle();
		assertNull(calls.get(0));
		assertEquals(view, calls.get(1));
	}

	@Test
	public void aDownloadDroppedFromTheFullQueueIsStartedAgainWhenAskedFor() throws Exception {
		// A listening socket whose connections are never accepted keeps every download hanging
		// until the socket is closed, so the queue really fills.
		ServerSocket slow = new ServerSocket(0, 100, InetAddress.getLoopbackAddress()); // answers nothing until closed
		String base = "http://127.0.0.1:" + slow.getLocalPort() + "/";
		final List<String> over = new ArrayList<String>();
		com.lanvelin.image.AsyncImageLoader loader = com.lanvelin.image.AsyncImageLoader.getInstance(RuntimeEnvironment.getApplication());
		com.lanvelin.image.AsyncImageLoader.ImageCallback callback = (drawable, url) -> over.add(url);
		for (int i = 0; i <= 42; i++) {
			loader.getDrawable(base + i, callback); // 2 downloading, 40 waiting: the 43rd drops the oldest waiting one, 1
		}
		// Asking again for the dropped URL must queue it anew. Once the socket is closed the
		// downloads end, and the loop polls for up to about five seconds for that URL's callback.
		loader.getDrawable(base + 1, callback);
		slow.close();
		for (int i = 0; i < 100 && !over.contains(base + 1); i++) {
			Thread.sleep(50);
			settle();
		}
		assertTrue(over.contains(base + 1));
	}

	@Test
	public void loadedPhotoZoomsAndMovesUnderTheFinger() {
		ScaledImageView image = new ScaledImageView(RuntimeEnvironment.getApplication());
		image.layout(0, 0, 100, 100);
		// Before a bitmap is set, a drag leaves the image matrix unchanged.
		Matrix before = new Matrix(image.getImageMatrix());
		drag(image, 10);
		assertEquals(before, image.getImageMatrix());
		image.setBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		drag(image, 10);
		// After a bitmap is set, a drag switches the view to matrix scaling, and a further
		// 10-pixel drag moves the x translation by 10.
		assertEquals(ImageView.ScaleType.MATRIX, image.getScaleType());
		float x = translateX(image);
		drag(image, 10);
		assertEquals(x + 10, translateX(image), 0.01);
	}

	private static float translateX(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values[Matrix.MTRANS_X];
	}

	/**
	 * Sends down, move and up events 10 ms apart. The move and the up are both offset by the same
	 * amount on both axes from the point 50,50.
	 */
	private static void drag(ImageView view, float by) {
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50 + by, 50 + by, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50 + by, 50 + by, 0));
	}
}

/*
 * Shows a full-screen camera preview and saves a JPEG on each shutter press. The surface callback
 * opens and configures the camera once the surface exists and releases it when the surface goes
 * away. takepicture acts only while the camera field is set. Each captured image is written to
 * external storage under a timestamp name, and then the preview resumes.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceHolder.Callback;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.demo.huodongb.R;

import java.io.File;
import java.io.FileOutputStream;

public class SurfacePhoto extends Activity {
	
	private SurfaceHolder surfaceHolder = null;
	private SurfaceView surfaceView = null;
	private Camera camera = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.setContentView(R.layout.surfacephoto);
		surfaceView = (SurfaceView) super.findViewById(R.id.surface);
		surfaceHolder = surfaceView.getHolder();
		// Camera preview needs the push-buffer surface type on older platform versions; newer
		// versions set it automatically.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceHolder.addCallback(new SurfaceCallback());
	}

	/**
	 * Receives the clicked view. It takes a picture only for the takepicture id, and does nothing
	 * before surfaceCreated has opened the camera or after surfaceDestroyed has released it.
	 */
	public void takepicture(View source) {
		if (camera != null) {
			switch (source.getId()) {
			case R.id.takepicture:
				// 使用PictureCallback对用户按下快门产生的事件进行处理，返回一个JPEG格式的照片
				camera.takePicture(null, null, new MyPictureCallback());
				break;
			}
		}
	}

	private final class MyPictureCallback implements PictureCallback {
		public void onPictureTaken(byte[] data, Camera camera) {
			try {
				// The current time in milliseconds names the file, so a shot taken at 1000 ms is
				// saved as 1000.jpg and later shots get their own names.
				File jpgFile = new File(Environment.getExternalStorageDirectory(),
						System.currentTimeMillis() + ".jpg");
				FileOutputStream outStream = new FileOutputStream(jpgFile);
				outStream.write(data);
				outStream.close();
				Toast.makeText(SurfacePhoto.this,
				"拍照成功，照片存放在" + jpgFile, Toast.LENGTH_SHORT).show();
				System.out.println("jpgFile--------->" + jpgFile);
				// The preview stops after takePicture, so it is restarted here to allow another
				// shot.
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private final class SurfaceCallback implements Callback {
		public void surfaceChanged(SurfaceHolder holder, int format, int width,
				int height) {

		}

		public void surfaceCreated(SurfaceHolder holder) {
			try {
				camera = Camera.open(0);// 0为后置摄像头
				camera.setPreviewDisplay(surfaceHolder);// 设置显示屏
				Camera.Parameters p = camera.getParameters();
				p.setPictureFormat(PixelFormat.JPEG);// 设置图片拍摄格式
				p.setPreviewFrameRate(5);// 设置预览帧率，预览分辨率为800*480
				p.setPictureSize(800, 480);// 设置图片分辨率，同预览分辨率一致
				p.setPreviewSize(800, 480);
				p.setFlashMode("on");// 开启闪光灯
				p.set("jpeg-quality", 80);
				try {
					camera.setParameters(p);
				} catch (Exception e) {// 设备不支持以上参数时按默认参数预览
					e.printStackTrace();
				}
				camera.setDisplayOrientation(90);// 旋转90°显示
				camera.startPreview();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void surfaceDestroyed(SurfaceHolder holder) {
			// Releasing the camera frees it for other apps, and setting the field to null makes
			// takepicture ignore later presses.
			if (camera != null) {
				camera.stopPreview();
				camera.release();
				camera = null;
			}
		}
	}

}

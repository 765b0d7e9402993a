/*
 * Lets the user take a photo with the camera or pick one from the gallery. It shows a scaled copy
 * and saves that copy under a timestamp name in the external storage root. Tapping the preview
 * uploads the saved image. fileName links the two steps: onActivityResult sets it and the upload
 * thread reads it. The upload runs on a background thread and posts results back through the
 * handler. The progress dialog opens before the thread starts. It closes on failure, or 500 ms
 * after success, when the screen finishes with RESULT_OK.
 */
package com.demo.huodongb.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.service.UserService;
import com.demo.units.FileUpLoad;
import com.demo.units.ImageTools;

import java.io.File;
import java.net.URLEncoder;

public class PhotoSeleImg extends Activity implements View.OnClickListener {

	private ImageButton fanhui = null;
	private TextView photo = null;
	private TextView serachfrom = null;
	private TextView cancel = null;
	private ImageView showimg = null;
	private LinearLayout layout;

	/**
	 * Empty until a picture has been saved. It holds only the file name, not a full path.
	 */
	String fileName = "";

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	public static final int TAKE_PICTURE = 1;
	public static final int CHOOSE_PICTURE = 2;
	String user_id = null;
	String activity_id = null;
	String activity_name = null;
	String activity_scale = null;
	String school_id = null;
	String school_name = null;
	String user_email = null;
	String truename = null;
	ProgressDialog proDialog;
	/**
	 * Created with the activity on the main thread, so runnables posted from the upload thread run
	 * on the UI thread.
	 */
	Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.imgmodify);

		fanhui = (ImageButton) super.findViewById(R.id.fanhui);
		photo = (TextView) super.findViewById(R.id.photo);
		serachfrom = (TextView) super.findViewById(R.id.serachfrom);
		cancel = (TextView) super.findViewById(R.id.cancel);
		showimg = (ImageView) super.findViewById(R.id.showimg);
		fanhui.setOnClickListener(new FanhuiOnClickListener());

		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			// This value is replaced below by the id from UserService, so the extra has no lasting
			// effect.
			user_id = bundle.getString("userId");
			activity_id = bundle.getString("activity_id");
			activity_name = bundle.getString("activity_name");
			activity_scale = bundle.getString("activity_scale");
			school_id = bundle.getString("school_id");
			school_name = bundle.getString("school_name");
		}
		// A missing or empty scale is sent as "0".
		if(TextUtils.isEmpty(activity_scale)) {
			activity_scale = "0";
		}		
		user_id = UserService.getInstance(this).getUserId();
		layout = (LinearLayout) findViewById(R.id.pop_layout);
		showimg.setOnClickListener(new ShowOnClickListener());
		photo.setOnClickListener(this);
		serachfrom.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo:
			try {
				Intent openCameraIntent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				// The camera writes its full-size image to this fixed file, which the TAKE_PICTURE
				// branch reads back by the same path.
				Uri imageUri = Uri.fromFile(new File(Environment
						.getExternalStorageDirectory(), "image.jpg"));
				openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				// Wrapped in try so that a device with no camera app, which makes
				// startActivityForResult throw, only logs the error.
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.cancel:
			this.finish();
			break;
		case R.id.serachfrom:
			try {
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setType("image/*");
				startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		default:
			break;
		}
	}

	// 回调选择相机和相册
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results are ignored, so fileName keeps its previous value.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case TAKE_PICTURE:
				Bitmap bitmap = BitmapFactory
						.decodeFile(Environment.getExternalStorageDirectory()
								+ "/image.jpg");
				// decodeFile returns null if the camera wrote nothing readable; nothing is shown
				// or saved then.
				if (bitmap == null) {
					break;
				}
				Bitmap newBitmap = ImageTools.zoomBitmap(bitmap, 600, 600);
				// 释放原始图片占用的内存，防止out of memory异常发生
				bitmap.recycle();
				if (newBitmap != null) {
					showimg.setVisibility(View.VISIBLE);
				}
				showimg.setImageBitmap(newBitmap);

				// A millisecond timestamp gives each capture a new file name.
				fileName = System.currentTimeMillis() + ".jpg";
				ImageTools.savePictureToSDCard(newBitmap, Environment
						.getExternalStorageDirectory().getAbsolutePath(),
						fileName);
				break;

			case CHOOSE_PICTURE:
				ContentResolver resolver = getContentResolver();
				// For a gallery pick the image comes from the returned content URI, not from a
				// file path.
				Uri originalUri = data.getData();
				try {
					// 使用ContentProvider通过URI获取原始图片
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					if (photo != null) {
						// 为防止原始图片过大导致内存溢出，这里先缩小原图显示，然后释放原始Bitmap占用的内存
						Bitmap smallBitmap = ImageTools.zoomBitmap(photo, 600,
								600);
						// 释放原始图片占用的内存，防止out of memory异常发生
						photo.recycle();
						if (smallBitmap != null) {
							showimg.setVisibility(View.VISIBLE);
						}
						showimg.setImageBitmap(smallBitmap);

						fileName = System.currentTimeMillis() + ".jpg";
						ImageTools.savePictureToSDCard(smallBitmap, Environment
								.getExternalStorageDirectory().getAbsolutePath(),
								fileName);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	
	/**
	 * The dialog is created once and reused. Making it non-cancelable keeps Back from hiding it
	 * while the upload runs.
	 */
	private void startProgressDialog() {
		if (proDialog == null) {
			proDialog = ProgressDialog.show(this, null, "正在上传");
			proDialog.setCancelable(false);
		}
		proDialog.show();
	}
	/**
	 * Does nothing if the dialog was never created or is already hidden.
	 */
	private void stopProgressDialog() {
		if (proDialog != null) {
			if(proDialog.isShowing()) {
				proDialog.dismiss();
			}
		}
	}
	private class FanhuiOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			PhotoSeleImg.this.finish();
		}
	}

	private class ShowOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Email and real name are read at tap time from the same preference files
			// PhotoImgActity uses.
			SharedPreferences share = PhotoSeleImg.this.getSharedPreferences(
					"person", Activity.MODE_PRIVATE);
			user_email = share.getString("use", "");
			SharedPreferences shares = PhotoSeleImg.this.getSharedPreferences(
					"usertype", Activity.MODE_PRIVATE);
			truename = shares.getString("truename", "");
			try {
				String activity_name1 = URLEncoder
						.encode(activity_name, "UTF-8");
				String truename1 = URLEncoder.encode(truename, "UTF-8");
				String school_name1 = URLEncoder.encode(school_name, "UTF-8");
				final String weburl = "http://203.0.113.10/activitylist/action/action_image_upload.jsp?user_id="
						+ user_id
						+ "&user_email="
						+ user_email
						+ "&activity_id="
						+ activity_id
						+ "&activity_name="
						+ activity_name1
						+ "&activity_scale="
						+ activity_scale
						+ "&truename="
						+ truename1
						+ "&school_id="
						+ school_id
						+ "&school_name=" + school_name1;
				Thread thread = new Thread(new Runnable() {
					@Override
					public void run() {
						FileUpLoad upload = new FileUpLoad();
						// Failure is detected by the same sentinel string that
						// PhotoImgActity.upLoadFile returns.
						if (PhotoImgActity.UPLOAD_FAIL.equals(upload.upLoadFile(weburl, fileName))) {
							// Dialog and toast changes must happen on the UI thread, so they are
							// posted through the handler.
							handler.post(new Runnable() {
								@Override
								public void run() {
									stopProgressDialog();
									Toast.makeText(PhotoSeleImg.this, "上传失败", Toast.LENGTH_SHORT).show();
								}
							});
							return;
						}
						handler.post(new Runnable() {
							@Override
							public void run() {
								// proDialog is non-null here because startProgressDialog runs
								// before the thread starts.
								proDialog.setMessage("上传成功");
							}
						});
						// The 500 ms delay keeps the success message visible before the dialog
						// closes and the screen finishes, reporting RESULT_OK to its caller.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								stopProgressDialog();
								setResult(RESULT_OK);
								PhotoSeleImg.this.finish();
							}
						}, 500);
					}
				});
				// Showing the dialog before start() ensures the posted stop calls find it already
				// created.
				startProgressDialog();
				thread.start();
			} catch(Exception e) {
				stopProgressDialog();
				Toast.makeText(PhotoSeleImg.this, "上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}
}

/*
 * Lets the user set a new profile picture. The photo button, enabled only for register_status "4",
 * launches the camera, and the serachfrom button opens an image picker. onActivityResult scales
 * the picture to 600 by 600 through ImageTools, shows it in showimg and saves it to external
 * storage under a new name kept in fileName. Tapping the preview uploads that file with the user's
 * id and email, waits for the upload thread and toasts the outcome. Touches that reach the
 * activity itself close it.
 */
package com.demo.huodongb.selfHomePage;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.PhotoImgActity;
import com.demo.units.FileUpLoad;
import com.demo.units.ImageTools;

import java.io.File;

public class ModifyImgInfo extends Activity implements View.OnClickListener {
	
	//修改头像
	
	private ImageButton fanhui = null;
	private ImageButton photo = null;
	private ImageButton serachfrom = null;
	private ImageButton cancel = null;
	private ImageView showimg = null;
	private LinearLayout layout;
	
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to tell a camera
	 * shot from a gallery pick.
	 */
	public static final int TAKE_PICTURE = 1;
	public static final int CHOOSE_PICTURE = 2;
	public static final int SCALE = 2;
	
	String user_id = null;
	String user_email = null;
	/**
	 * Name of the last saved picture; onActivityResult sets it and the upload reads it.
	 */
	String fileName = "";
	/**
	 * Reply from the upload, compared against PhotoImgActity.UPLOAD_FAIL.
	 */
	String content = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);  
        super.setContentView(R.layout.modifyimginfo);
        
        fanhui = (ImageButton) super.findViewById(R.id.fanhui);
	    photo = (ImageButton) super.findViewById(R.id.photo);
	    serachfrom = (ImageButton) super.findViewById(R.id.serachfrom);
	    cancel = (ImageButton) super.findViewById(R.id.cancel);
	    showimg= (ImageView) super.findViewById(R.id.showimg);
        
	    fanhui.setOnClickListener(new FanhuiOnClickListener());
	    // photo gets this listener here and again below for register_status "4"; otherwise
	    // setEnabled(false) stops it from firing.
	    photo.setOnClickListener(this);
		serachfrom.setOnClickListener(this);
		cancel.setOnClickListener(this);
		layout=(LinearLayout)findViewById(R.id.pop_layout);
		
		showimg.setOnClickListener(new ShowOnClickListener());
		// Clicks inside the popup layout are consumed here with a hint toast, so only touches
		// outside it reach onTouchEvent and close the screen.
		layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "提示：点击窗口外部关闭窗口!", Toast.LENGTH_SHORT).show();
			}
		});
		
	    //判断用户认证状态,是否显示拍照按钮
		SharedPreferences share = getSharedPreferences("usertype",Context.MODE_PRIVATE);
		String register_status = share.getString("register_status", "");
		if("4".equals(register_status)){
			photo.setOnClickListener(this);
		}else{
			photo.setEnabled(false);
		}		
		serachfrom.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	/**
	 * Runs for touches no view consumed, and closes the screen on the first one.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.photo:
				try{
					Intent openCameraIntent = new Intent(
							MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the shot to image.jpg at the external storage root; the
					// TAKE_PICTURE branch decodes that same path.
					Uri imageUri = Uri.fromFile(new File(Environment
							.getExternalStorageDirectory(), "image.jpg"));
					openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
							imageUri);
					startActivityForResult(openCameraIntent, TAKE_PICTURE);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				break;
			case R.id.serachfrom:
				try{
					Intent openAlbumIntent = new Intent(
							Intent.ACTION_GET_CONTENT);
					// Restricts the picker to image MIME types.
					openAlbumIntent.setType("image/*");
					startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
				}catch(Exception ex){
					ex.printStackTrace();
				}
				break;
			case R.id.cancel:
				finish();
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,Intent data) {
		// Cancelled or failed results are ignored, leaving the previous preview and fileName in
		// place.
		if (resultCode == RESULT_OK) {

			switch (requestCode) {
	            case TAKE_PICTURE:
	               {//相机拍照
	            	Bitmap bitmap = BitmapFactory.decodeFile(Environment
							.getExternalStorageDirectory() + "/image.jpg");
	            	if (bitmap != null) {
		            	// Only the scaled copy is used afterwards, so the full-size bitmap is
		            	// recycled right away.
		            	Bitmap imgphoto = ImageTools.zoomBitmap(bitmap,600,600);
						bitmap.recycle();
					
		            	 if (imgphoto != null)
		            		 showimg.setVisibility(View.VISIBLE);
			            	 showimg.setImageBitmap(imgphoto);
			            	 // The name is the current millisecond count plus .jpg, so each saved
			            	 // picture gets a new file.
			            	 fileName =String.valueOf(System.currentTimeMillis()) + ".jpg";
			            	 ImageTools.savePictureToSDCard(imgphoto,Environment.getExternalStorageDirectory().getAbsolutePath(),fileName);
	            	}
		            	 break; 
	               }
	            case CHOOSE_PICTURE:
	            	{//相册读取照片
	            		ContentResolver resolver = getContentResolver();
						// The picker returns the chosen image as a content URI, which is read
						// through the ContentResolver.
						Uri originalUri = data.getData();
						
						try {
							Bitmap photo = MediaStore.Images.Media.getBitmap(resolver, originalUri);
							
							if (photo != null) {
								Bitmap smallBitmap = ImageTools.zoomBitmap(photo, 600,
										600);
								
								photo.recycle();
								
								if (smallBitmap != null) {
				            		 showimg.setVisibility(View.VISIBLE);
				            	 }
								showimg.setImageBitmap(smallBitmap);
								fileName =String.valueOf(System.currentTimeMillis()) + ".jpg";
								ImageTools.savePictureToSDCard(smallBitmap,Environment.getExternalStorageDirectory().getAbsolutePath(),fileName);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
	            	}
	            // The CHOOSE_PICTURE block has no break and falls into this default, which only
	            // breaks.
	            default:
	                break; 
			}
		}
	}
	
	//返回
    private class FanhuiOnClickListener implements OnClickListener{
    	
		@Override
		public void onClick(View svw) {
			finish();
		}
    }
	  
	private class ShowOnClickListener implements OnClickListener{

	@Override
	public void onClick(View svw) {
					
       //获取Intent绑定参数
		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
		{
			user_id = bundle.getString("user_id"); 		
		}
		
        SharedPreferences share = getSharedPreferences("person",Context.MODE_PRIVATE);
        user_email = share.getString("use", "");
	    
		// The id and email go into the query string, and the file named by fileName is passed to
		// FileUpLoad together with this URL.
		String weburl="http://203.0.113.10/activitylist/action/action_user_image_upload.jsp?user_id="
				+user_id+"&user_email="+user_email;
		try {//创建子线程
			Thread thread = new Thread(new Runnable() {
				public void run() {
					FileUpLoad fileUpLoad = new FileUpLoad();
					content = fileUpLoad.upLoadFile(weburl, fileName);
					}
				});	
			
			thread.start();
			// join holds the UI thread until the upload returns, so content is set before the
			// check below.
			thread.join();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Any reply other than UPLOAD_FAIL is reported as a successful upload.
		if (!PhotoImgActity.UPLOAD_FAIL.equals(content)) {
			Toast.makeText(ModifyImgInfo.this, "图片上传成功",Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ModifyImgInfo.this, "图片上传失败",Toast.LENGTH_SHORT).show();
		}
		
		
		}
	}
}

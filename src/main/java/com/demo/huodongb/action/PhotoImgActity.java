/*
 * Shows a grid of the entries found in the root of external storage, one decoded bitmap per entry.
 * Tapping an entry uploads that file as a multipart POST to the image-upload endpoint. The query
 * string carries activity details from the intent extras plus the email and real name kept in
 * shared preferences. The upload runs on a worker thread that the tap handler joins. A toast then
 * reports failure only when the result equals UPLOAD_FAIL. upLoadFile is public and static, and
 * UPLOAD_FAIL is also compared against by PhotoSeleImg.
 */
package com.demo.huodongb.action;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.demo.huodongb.R;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class PhotoImgActity extends Activity {
	/** upLoadFile的失败结果 */
	public static final String UPLOAD_FAIL = "Upload fail";
	private GridView myGridView;
	/**
	 * Shared by the adapter and the tap handler, so a grid position indexes the same path in both.
	 */
	private List<String> imageList = null;
	private ImageAdapter gridAdapter = null;
	String user_id = null;
	String user_email = null;
	String activity_id = null;
	String activity_name = null;
	String activity_scale = null;
	String truename = null;
	String school_id = null;
	String school_name = null;
	/**
	 * Upload result written by the worker thread and read after join().
	 */
	String content = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.selectimgsd);

		myGridView = (GridView)super.findViewById(R.id.myGridView);
		
		imageList = getInSDPhoto();
		gridAdapter = new ImageAdapter(this,imageList);
		myGridView.setAdapter(gridAdapter);
		myGridView.setOnItemClickListener(new GridOnItemClickListener());
	}
	
	private class GridOnItemClickListener implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
			
			final String imagePath = imageList.get(position).toString();
			// Extras are read on each tap, not in onCreate. The user id key here is "user_id".
			Bundle bundle = PhotoImgActity.this.getIntent().getExtras();
			if(bundle!=null){
				user_id = bundle.getString("user_id");
				activity_id = bundle.getString("activity_id");
				activity_name = bundle.getString("activity_name");
				activity_scale = bundle.getString("activity_scale");
				school_id = bundle.getString("school_id");
				school_name = bundle.getString("school_name");
			}
			SharedPreferences share = PhotoImgActity.this.getSharedPreferences("person", Activity.MODE_PRIVATE); 
			// Email comes from key "use" of the "person" preferences and the real name from
			// "usertype". Both default to an empty string.
			user_email = share.getString("use", "");
			SharedPreferences shares = PhotoImgActity.this.getSharedPreferences("usertype", Activity.MODE_PRIVATE); 
			truename = shares.getString("truename", "");
			try{
				// Only the free-text values are URL-encoded as UTF-8. Ids, email and scale are
				// appended as they are.
				String activity_name1 = URLEncoder.encode(activity_name, "UTF-8");
				String truename1 = URLEncoder.encode(truename, "UTF-8");
				String school_name1 = URLEncoder.encode(school_name,"UTF-8");
				final String weburl = "http://203.0.113.10/activitylist/action/action_image_upload.jsp?user_id="+user_id+"&user_email="+user_email+"&activity_id="+activity_id+"&activity_name="+activity_name1+"&activity_scale="+activity_scale+"&truename="+truename1+"&school_id="+school_id+"&school_name="+school_name1;
				Thread thread = new Thread(new Runnable(){
					@Override
					public void run() {
						content = upLoadFile(weburl, imagePath);
					}
				});
				thread.start();
				// Waiting here means content holds this upload's result before the toast decision
				// below.
				thread.join();
			}catch(Exception e){
				e.printStackTrace();
			}
			// Any result other than the sentinel counts as success, including an empty response
			// body.
			if(!UPLOAD_FAIL.equals(content)){
				Toast.makeText(PhotoImgActity.this, "图片上传成功", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(PhotoImgActity.this, "图片上传失败", Toast.LENGTH_SHORT).show();
			}
		}}

	/**
	 * Posts one multipart/form-data part named "file1" and returns the trimmed response body. Any
	 * exception while connecting, reading the file or reading the response yields UPLOAD_FAIL
	 * instead.
	 */
	public static String upLoadFile(final String weburl,final String imagePath){
		String end = "\r\n";
		String twoHyphens = "--";
		String boundary = "*****";
		String uploadUrl = com.demo.units.HttpGetContent.toServer(weburl);
		String resultmsg = "";
		String endResult = "";
		int bytesRead, bufferSize;
		byte[] buffer;
		// The name keeps its leading slash. For example, "/mnt/sdcard/pics/a.jpg" gives "/a.jpg",
		// so the file read is "<external root>/a.jpg" whatever directory the path named.
		String filename = imagePath.substring(imagePath.lastIndexOf("/"),imagePath.length());
		String filePath = Environment.getExternalStorageDirectory().getPath() + filename;
		try{
			URL url = new URL(uploadUrl);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Connection", "keep-Alive");
			con.setRequestProperty("Charset", "UTF-8");
			con.setRequestProperty("Content-Type","multipart/form-data;boundary=" + boundary);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			// Body layout: "--*****" line, part header, blank line, file bytes, CRLF, then the
			// closing "--*****--" line. The boundary must match the Content-Type header above.
			ds.writeBytes(twoHyphens + boundary + end);
			ds.writeBytes("Content-Disposition: form-data; name=\"file1\";filename=\"" + filename + "\"" + end);
			ds.writeBytes(end);
			FileInputStream fStream = new FileInputStream(filePath);
			bufferSize = 1024;
			buffer = new byte[bufferSize];

			// read() may return fewer than 1024 bytes, so only bytesRead bytes of each chunk are
			// written.
			while ((bytesRead = fStream.read(buffer)) != -1) {
				ds.write(buffer, 0, bytesRead);
			}
			
			ds.writeBytes(end);
			ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
			fStream.close();
			ds.flush();

			// Reading the response completes the request. An HTTP error status makes
			// getInputStream throw, which leads to UPLOAD_FAIL.
			InputStream is = con.getInputStream();
			int ch;
			StringBuffer b = new StringBuffer();
			while ((ch = is.read()) != -1) {
				// Each byte becomes one char, so multi-byte UTF-8 text in the response is not
				// decoded into single characters.
				b.append((char) ch);
			}
			resultmsg = b.toString();
			endResult = resultmsg.trim();
			ds.close();
		}catch (Exception e) {
			e.printStackTrace();
			return UPLOAD_FAIL;
		}
		return endResult;
	}
	/**
	 * Returns the path of every entry in the external storage root, directories included. It
	 * returns an empty list when the root is absent or unreadable.
	 */
	private List<String> getInSDPhoto(){
		List<String> it = new ArrayList<String>();
		File f = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/");
		if(f == null || !f.exists()){
			return it;
		}
		File[] files = f.listFiles();
		// listFiles() returns null when the directory cannot be read
		if(files == null){
			return it;
		}
		for(int i = 0; i < files.length;++i){
			File file = files[i];
			it.add(file.getPath());
		}
		return it;
	}
	
	/**
	 * Adapts the path list to grid cells, decoding each path to a bitmap when its cell is drawn.
	 */
	private class ImageAdapter extends BaseAdapter{
		private Context mContext;
		private List<String> lis;
		LayoutInflater mInflater;
		public ImageAdapter(Context context,List<String> list){
			mInflater = LayoutInflater.from(context); 
			mContext = context;
			lis = list;
		}
		@Override
		public int getCount() {
			return lis.size();
		}

		@Override
		public Object getItem(int position) {
			return lis.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, since paths have no separate key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i = new ImageView(mContext);
    		// A recycled cell is reused and only a new one is inflated. Either way the ImageView
    		// created above is replaced by the layout's "img" view.
    		if(convertView==null){
    			convertView = mInflater.inflate(R.layout.gridimage,null);
    			i = (ImageView)convertView.findViewById(R.id.img);
    		}else{
    			i = (ImageView)convertView.findViewById(R.id.img);
    		}
    		// Decoding happens on every bind. decodeFile returns null for directories and
    		// non-images, which leaves the cell blank.
    		Bitmap bm = BitmapFactory.decodeFile(lis.get(position).toString());
			i.setImageBitmap(bm);
			return convertView;
		}}
}

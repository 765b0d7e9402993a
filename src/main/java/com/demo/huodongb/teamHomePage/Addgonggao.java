/*
 * Lets the user write a new announcement: a title and a body. It sends them as query parameters of
 * a GET request made on a worker thread, then waits for that thread to finish. When the reply's
 * return_code is "1", it opens the notice list for the same society id, sets RESULT_OK and
 * finishes; otherwise it shows a failure toast.
 */
package com.demo.huodongb.teamHomePage;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import org.json.JSONObject;

public class Addgonggao extends Activity{
	private Button cancel=null;
	private Button sendto=null;
	private EditText title=null;
	private EditText content=null;
	String societies_id=null;
	String announcement_title=null;
	String announcement_content=null;
	private String contents;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.addgonggao);
		
		content=(EditText) super.findViewById(R.id.content);
		title=(EditText) super.findViewById(R.id.title);
		cancel=(Button) super.findViewById(R.id.cancel);
		sendto=(Button) super.findViewById(R.id.sendto);
	 	
		cancel.setOnClickListener(new CancelOnClickListener());
	 	sendto.setOnClickListener(new SendtoOnClickListener());
	}
	private class CancelOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}
	private class SendtoOnClickListener implements OnClickListener{

		@Override
		public void onClick(View v) {
			// Extras are read again on every click; without them societies_id keeps its earlier
			// value, which is null on the first send.
			Bundle bundle=getIntent().getExtras();  //接受附带值
		 	 if (bundle!=null) {
			 	 societies_id = bundle.getString("societies_id");//取值	
			 }
		 	 
		 	 announcement_title=title.getText().toString();
			 announcement_content=content.getText().toString().trim();
			 // matches("") is true only for an empty string. The title is not trimmed, so a title
			 // of spaces passes, while a body of spaces is trimmed to empty and rejected.
			 if(announcement_title.matches("")){
				 Toast.makeText(Addgonggao.this, "请添加标题", Toast.LENGTH_SHORT).show();
			 }else if(announcement_content.matches("")){
				 Toast.makeText(Addgonggao.this, "请添加内容", Toast.LENGTH_SHORT).show();
			 }else{
				 // Only the two user texts go through HttpGetContent.encode; societies_id is
				 // appended as it is.
				 final String url="http://203.0.113.10/activitylist/action/action_announcement.jsp?" +
				 		"societies_id="+societies_id+"&announcement_title="+HttpGetContent.encode(announcement_title)+"&announcement_content="+HttpGetContent.encode(announcement_content);	
				
				 try{
					 Thread thread = new Thread(new Runnable() {
						 
						 public void run() {
							 try {
								 contents = HttpGetContent.getContent(url);
							 	} catch (Exception e) {
							 		e.printStackTrace();
							 	}
						 	}		
						});
					thread.start();
					// join makes the click handler wait for the request, so contents is read after
					// it returns; if getContent threw, contents keeps its earlier value.
					thread.join();
					
					JSONObject jsonObject = new JSONObject(contents);
					String return_code=jsonObject.getString("return_code");
					// Any other code shows the failure toast; a missing return_code key makes
					// getString throw, which the catch below only logs.
					if("1".equals(return_code)){
						
						// The society id is passed as "user_id" because MyfaqiNotice.getInfo reads
						// that extra as the society to list. RESULT_OK lets the list that launched
						// this screen with request code 0 close itself.
						Intent it=new Intent();
					 	it.setClass(Addgonggao.this, MyfaqiNotice.class);
						it.putExtra("user_id",societies_id);
						startActivityForResult(it, 1);
					 	setResult(RESULT_OK);
						finish();
					}else{
						Toast.makeText(Addgonggao.this, "公告发布失败",Toast.LENGTH_SHORT).show();
					}
				 }catch (Exception e) {
					e.printStackTrace();
				}
			 	}
		 	}	
	}
}

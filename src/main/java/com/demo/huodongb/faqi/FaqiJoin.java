/*
 * Screen for the step of creating an activity where the organizer sets the participant limit and
 * whether joins need approval. It reads user profile extras from the launching intent and the user
 * type from shared preferences. On "next", it builds a query from the spinner, the custom-count
 * field and the radio button, then sends it on a background thread. It waits for the reply and
 * parses it as JSON. On success it forwards the profile to FaqiShow with request code 200 and
 * finishes itself once that screen returns RESULT_OK.
 */
package com.demo.huodongb.faqi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.HttpGetContent;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Profile fields are kept so the bottom navigation buttons and the next screen can pass the same
 * user data along.
 */
public class FaqiJoin extends Activity{
	
	private EditText customnum=null;

    private ImageButton fanhui=null;
    private ImageButton nextbut=null;
    private RadioButton agree=null;  
    
    private ImageButton show=null;
    private ImageButton action=null;
    private ImageButton my=null;
    
    private Spinner choiceSpin=null;
    private ArrayAdapter<String> spinAdapter=null;
    
    private String content;
    String activity_id=null;
    String activity_scale=null;
    String activity_maximum_number=null;
    /**
     * The three defaults are overwritten on each "next" press before being used.
     */
    String choicenumber="0";
    String customnumber="0";
    String need_confirm="0";
    String user_type =null;
    /**
     * Accepts only digit strings with at least one non-zero digit, so "12" and "007" pass while
     * "0", "", "-3" and "2.5" fail.
     */
    Pattern pattern=Pattern.compile("^[0-9]*[1-9][0-9]*$");
    
    String activity_time=null;
    String activity_location=null;
    String activity_name=null;
    String user_id=null;
    String truename=null;
    String school_id=null;
    String newMessageNumber=null;
	String school_name=null;
	String department_name=null;
	String class_name=null;
	String user_image=null;
	int temp=0;
	
    /**
     * Entry "0" means no preset was chosen, which makes the custom-count field the source of the
     * limit.
     */
    private static final String[] arrNum = { "0", "1","2","3","4","5","6","7","8","9","10","11","12","13",
    	"14","15","16","17","18","19","20"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.faqi2);
        
        //找到控件
        customnum=(EditText)super.findViewById(R.id.customnum);
        
        fanhui=(ImageButton)super.findViewById(R.id.fanhui);
        nextbut=(ImageButton)super.findViewById(R.id.nextbut);
        
        show=(ImageButton)super.findViewById(R.id.show);
        action=(ImageButton)super.findViewById(R.id.action);
        my=(ImageButton)super.findViewById(R.id.my);
        agree=(RadioButton)super.findViewById(R.id.agree);
        
        //返回，下一步监听
        fanhui.setOnClickListener(new FanhuiOnClickListener());
        nextbut.setOnClickListener(new NextOnClickListener());
        
        //show，action，my监听
        show.setOnClickListener(new ShowOnClickListener());
        action.setOnClickListener(new ActionOnClickListener());
        my.setOnClickListener(new MyOnClickListener());
        
        //数量选择Spin
        choiceSpin=(Spinner)super.findViewById(R.id.choicenum);
        this.spinAdapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, arrNum);
        this.spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.choiceSpin.setAdapter(this.spinAdapter);
        
		
		// An empty string results when no type was ever stored.
		SharedPreferences sharedPreferences=getSharedPreferences("usertype", Context.MODE_PRIVATE);
		user_type=sharedPreferences.getString("user_type","");
        
        //获得用户信息
        Bundle bundle=FaqiJoin.this.getIntent().getExtras();
		// Without extras every profile field stays null and is forwarded as null.
		if(bundle!=null){
			activity_time=bundle.getString("activity_time");
			activity_location=bundle.getString("activity_location");
			activity_name=bundle.getString("activity_name");
			truename=bundle.getString("truename");
			school_name=bundle.getString("school_name");
			department_name=bundle.getString("department_name");
			class_name=bundle.getString("class_name");
			school_id=bundle.getString("school_id");
			user_id=bundle.getString("user_id");
			newMessageNumber=bundle.getString("newMessageNumber");
			user_image=bundle.getString("user_image");
		}
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
    	// Code 200 is the request started by the next button; a RESULT_OK from FaqiShow closes
    	// this screen too and passes the result back to its own caller.
    	if(requestCode == 200)
    	{
    		if(resultCode == RESULT_OK)
    		{
    			setResult(RESULT_OK);
    			finish();
    		}
    	}
    }
    private class FanhuiOnClickListener implements View.OnClickListener{
        public void onClick(View v){
        	//返回上一页
        	FaqiJoin.this.finish();
        }
    }
    private class NextOnClickListener implements View.OnClickListener{
        public void onClick(View v){
        	//从启动的Intent取得值
			Bundle bundle=FaqiJoin.this.getIntent().getExtras();
			if(bundle!=null){
				// The activity id is read only here, from the same launching intent as the profile
				// fields.
				user_id=bundle.getString("user_id");
				activity_id=bundle.getString("activity_id");
			}

			// The scale sent to the server is the stored user type string; it is "" when no type
			// was stored.
			activity_scale=user_type;
			if("0".equals(user_type)){
				activity_scale="0";
			}else if("1".equals(user_type)){
				activity_scale="1";
			}
			
			choicenumber=choiceSpin.getSelectedItem().toString();
			customnumber=customnum.getText().toString().trim();
			
			
			// A non-zero preset takes precedence over the custom field; for example, spinner "5"
			// with custom "12" gives a limit of 5.
			if(!"0".equals(choicenumber)){
				// Once disabled, the custom field stays disabled for later presses.
				customnum.setEnabled(false);
				activity_maximum_number=choicenumber;
			}else{
				// The spinner is at "0" here, so an empty custom field stops the request with a
				// prompt.
				if(null==customnumber||"".equals(customnumber)){
					Toast.makeText(FaqiJoin.this, "请填写所需的人数", Toast.LENGTH_SHORT).show();
					return;
				}
				// Custom "15" becomes the limit, while "0" is rejected with the message.
				Matcher m=pattern.matcher(customnumber);
				if(!m.matches()){
					Toast.makeText(FaqiJoin.this, "只能输入大于0的整数", Toast.LENGTH_SHORT).show();
					return;
				}
				activity_maximum_number=customnumber;	
			}
			
			// A checked radio button sends "1", meaning joins need confirmation; otherwise "0" is
			// sent.
			if(agree.isChecked()){
				need_confirm="1";
			}else if(!agree.isChecked()){
				need_confirm="0";
			}
			// Values are concatenated without URL encoding, and activity_id may be null if the
			// intent lacked it.
			final String url = "http://203.0.113.1/activitylist/action/action_add_activityS2.jsp?activity_id="+activity_id+"&activity_maximum_number="+activity_maximum_number+"&need_confirm="+need_confirm+"&activity_scale="+activity_scale;
			try{
				// The network call runs off the UI thread, and join() makes this click wait until
				// the reply has been stored in content.
				Thread thread = new Thread(new Runnable() {
					public void run() {
					try {
						content = HttpGetContent.getContent(url);
					} catch (Exception e) {
						e.printStackTrace();
					}
					}
				});	
				// content is cleared before the thread starts, so a reply left from an earlier
				// press is never parsed; a failed fetch leaves it null.
				content = null;
				thread.start();
				thread.join();
					
				// If content is null or not JSON, parsing throws, and the outer catch prints the
				// stack trace without showing a message.
				JSONObject jo=new JSONObject(content);
				String return_code=jo.getString("return_code");
				// A return_code of "1" means the server accepted the settings; any other value
				// shows the error toast.
				if("1".equals(return_code)){
					Intent it=new Intent();
					it.putExtra("activity_id", activity_id);
					it.putExtra("user_type", user_type);
					it.putExtra("activity_time", activity_time);
					it.putExtra("activity_location", activity_location);
					it.putExtra("activity_name", activity_name);
					it.putExtra("activity_maximum_number", activity_maximum_number);
					it.putExtra("user_id", user_id);
					it.putExtra("truename", truename);
					it.putExtra("school_id", school_id);
					it.putExtra("newMessageNumber",newMessageNumber);
					it.putExtra("school_name", school_name);
					it.putExtra("department_name", department_name);
					it.putExtra("class_name",class_name);
					it.putExtra("user_image",user_image);
					it.setClass(FaqiJoin.this, FaqiShow.class);
					// The 200 request code is the one onActivityResult checks.
					startActivityForResult(it,200);
				}else{
		        	Toast.makeText(FaqiJoin.this, "选择信息有误", Toast.LENGTH_SHORT).show();
				}
					
			}catch ( Exception e) {
				e.printStackTrace();
			}
			
        	
        }
    }
    
	//监听show
	private class ShowOnClickListener implements View.OnClickListener{
		/**
		 * Opens the activity square with the profile extras and closes this screen, discarding the
		 * unfinished settings.
		 */
		public void onClick(View v){
			//跳转到活动广场
	    	Intent it=new Intent();
	    	it.setClass(FaqiJoin.this, ShowAllImage.class);
	    	//保存个人信息
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber",newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name",class_name);
			it.putExtra("user_image",user_image);
	        startActivity(it);
	        FaqiJoin.this.finish();
		}
	}

	//监听action
	private class ActionOnClickListener implements View.OnClickListener{
		/**
		 * Opens the activity home with the profile extras and closes this screen.
		 */
		public void onClick(View v){
			//跳转到活动主页
	    	Intent it=new Intent();
			it.setClass(FaqiJoin.this, ActionHome.class);
			
			//保存个人信息
			it.putExtra("user_id", user_id);
			it.putExtra("truename", truename);
			it.putExtra("school_id", school_id);
			it.putExtra("newMessageNumber",newMessageNumber);
			it.putExtra("school_name", school_name);
			it.putExtra("department_name", department_name);
			it.putExtra("class_name",class_name);
			it.putExtra("user_image",user_image);
			// The user id is sent under a second key name as well.
			it.putExtra("userId", user_id);
			
	    	startActivity(it);
	    	FaqiJoin.this.finish();
		}
	}
	//监听my
	private class MyOnClickListener implements View.OnClickListener{
		/**
		 * Chooses the personal or team home page from the stored user type and closes this screen.
		 */
		public void onClick(View v){
			//跳转到个人主页
	    	Intent it=new Intent();
	    	
		// The type is reread from preferences into a local that hides the field.
		SharedPreferences sharedPreferences=getSharedPreferences("usertype", Context.MODE_PRIVATE);
		String user_type=sharedPreferences.getString("user_type", "");
		// When the stored type is neither "0" nor "1", no target class is set on the intent.
		if("0".equals(user_type)){
			it.setClass(FaqiJoin.this, MyHomePage.class);
		}else if("1".equals(user_type)){
			it.setClass(FaqiJoin.this, TeamHomePage.class);
		}
		//保存个人信息
		it.putExtra("user_id", user_id);
		it.putExtra("truename", truename);
		it.putExtra("school_id", school_id);
		it.putExtra("newMessageNumber",newMessageNumber);
		it.putExtra("school_name", school_name);
		it.putExtra("department_name", department_name);
		it.putExtra("class_name",class_name);
		it.putExtra("user_image",user_image);
	    	
		startActivity(it);
		FaqiJoin.this.finish();
		}
	}	
}

/*
 * Collects a team name, email and password and registers the team with the server, using the
 * university and region ids received from CreTeamFirst. Leaving the email field with text in it
 * triggers a server check that clears the field if the address is taken. SureOnClickListener
 * validates the inputs in a fixed order and shows a toast for the first failure. It then sends the
 * registration request on a worker thread, waits for it with join and moves to CreTeamFinish only
 * when the reply's return_code is 1. Both requests share the content field for the reply.
 */
package com.demo.huodongb.teamRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 *  申请创建团体
 * */
public class CreTeamnext extends Activity{
	private ImageButton fanhui = null;//返回按钮，返回到上一界面
	private EditText teamname = null;//团体名称
	private EditText mail = null;//邮箱
	private EditText password = null;//密码
	private EditText repassword = null;//再次输入密码
	private ImageButton sureBut = null;//确定注册按钮,注册团体
	
	
	private String content;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.setContentView(R.layout.creaccountteam);
		
		teamname = (EditText) super.findViewById(R.id.teamname);//团体名称
		mail = (EditText) super.findViewById(R.id.mail);//邮箱地址
		mail.setOnFocusChangeListener(new MailOnFocusChangeListener());//判断邮箱可用性
		
		password = (EditText) super.findViewById(R.id.password);//密码
		repassword = (EditText) super.findViewById(R.id.repassword);//再次输入密码
		
		fanhui = (ImageButton) super.findViewById(R.id.fanhui);//返回按钮
		sureBut = (ImageButton) super.findViewById(R.id.sureBut);//确定注册按钮
		
		fanhui.setOnClickListener(new FanhuiOnClickListener());//返回按钮点击事件
		sureBut.setOnClickListener(new SureOnClickListener());//确定注册按钮点击事件
	}
	
	//对用户输入做URL编码，避免特殊字符破坏请求参数
	private static String encode(String value) {
		// For example "a b&c" becomes "a+b%26c"; if UTF-8 were rejected, the value would be
		// returned unencoded.
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	private class FanhuiOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			finish();
		}
	}
	
	private class MailOnFocusChangeListener  implements  android.view.View.OnFocusChangeListener{
		@Override
		public void onFocusChange(View v, boolean hasFocus) {
				// Focus changes fire both when the field gains focus and when it loses it, so the
				// check runs on each change while the field has text; an empty field skips the
				// request.
				if (v.getId() == mail.getId() && mail.getText().length() > 0) {
					try {
						String user_email = mail.getText().toString().trim();		
						String url = "http://203.0.113.10/activitylist/action/action_check_email_not_exist.jsp?";
						String body = "user_email=" + encode(user_email);
						final String address = url + body;
			
						try {
							 Thread tid = new Thread(new Runnable() {
							                public void run() {
							                    try {
							                        content = HttpGetContent.getContent(address);
							                    } catch (Exception e) {
							                        e.printStackTrace();
							                    }	 
							                }		  
							    });
							 tid.start();
							 tid.join();
								JSONObject retrunInfo = new JSONObject(content);
								String return_code = retrunInfo.getString("return_code");
								// A return_code of 0 means the address is taken; any other code
								// leaves the field as typed.
								if("0".equals(return_code)) {
									Toast.makeText(CreTeamnext.this, "此邮箱已使用", Toast.LENGTH_SHORT).show();
									mail.setText("");//如果该邮箱已使用，那么清除邮箱输入框
								}	
						} catch (Exception e) {
								e.printStackTrace();
						} 
					} catch(Exception e) {
							e.printStackTrace();
					}
				}
		}		
	}
	
	private class SureOnClickListener implements OnClickListener{
		@Override
		public void onClick(View v) {
			
			String province_id = null;//地区id
			String school_id = null;//大学id,用来查询，创建团体的大学
			String school_name = null;//大学名称
			
		
			// The extras are read on each click; if the activity was started without them, the ids
			// stay null and reach the query as the text null.
			Bundle bundle = getIntent().getExtras();
			if(bundle != null) {
				province_id = bundle.getString("province_id");
				school_id = bundle.getString("school_id");
				school_name = bundle.getString("school_name");
			}
			String truename = teamname.getText().toString().trim();//获得团体名称
			String user_email = mail.getText().toString().trim();//获得用户邮箱
			// Both passwords are trimmed, so leading or trailing spaces are dropped before the
			// equality check and before sending.
			String pass = password.getText().toString().trim();//获得密码
			String repass = repassword.getText().toString().trim();//再次输入密码
			
			String url = "http://203.0.113.10/activitylist/action/action_register_societiesS3.jsp?";		
			// province_id and school_id are appended as received, without encode.
			String body = "truename=" + encode(truename) + "&user_email=" + encode(user_email) + "&pass=" + encode(pass) 
					+ "&province_id=" + province_id + "&school_id=" + school_id;
			final String Reg_Address = url + body;//注册url
			
			if(truename.matches("")) {//团体名称不能为空
				Toast.makeText(CreTeamnext.this, "请输入团体名称",
					Toast.LENGTH_SHORT).show();
			} else if(user_email.matches("")){//邮箱地址不能为空
				Toast.makeText(CreTeamnext.this, "请输入邮箱",
					Toast.LENGTH_SHORT).show();
			} else if(!user_email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
				//邮箱格式不正确
				Toast.makeText(CreTeamnext.this, "邮箱格式不正确",
				Toast.LENGTH_SHORT).show();
			} else if(pass.matches("")) {//密码不能为空
				Toast.makeText(CreTeamnext.this,"请输入密码",
				Toast.LENGTH_SHORT).show();
			} else if(repass.matches("")){//第二次输入密码不能为空
				Toast.makeText(CreTeamnext.this,"请再次输入密码",
				Toast.LENGTH_SHORT).show();
			}else if(!pass.equals(repass)) {//重复密码输错
				Toast.makeText(CreTeamnext.this,"密码输入不一致，请重新输入",
				Toast.LENGTH_SHORT).show();
			} else {	
				try {
					Thread tid = new Thread(new Runnable() {
						public void run() {
							try {
								content = HttpGetContent.getContent(Reg_Address);
							} catch (Exception e) {
								e.printStackTrace();
							}	 
						}		  
					});
					// Clearing content first means a reply left over from the email check can't be
					// parsed as this one; if the request throws, content stays null, parsing fails
					// and the catch shows the network-error toast.
					content = null;
					tid.start();
					tid.join();
					JSONObject retrunInfo = new JSONObject(content);
					// Only return_code 1 counts as success; any other code shows the failure toast
					// and keeps the user on this form.
					if(!"1".equals(retrunInfo.getString("return_code"))) {
						Toast.makeText(CreTeamnext.this, "注册失败", Toast.LENGTH_SHORT).show();
						return;
					}
				
					// The ids are passed on to CreTeamFinish under the same keys that CreTeamFirst
					// used.
					Intent it = new Intent();
					it.setClass(CreTeamnext.this, CreTeamFinish.class);//跳转页面（新建社团，填写社团信息成功，提示界面）
					
					it.putExtra("school_id", school_id);
					it.putExtra("school_name", school_name);
					it.putExtra("province_id", province_id);//传递大学id，传递省份id，传递大学名称
					startActivity(it);
			
				} catch(Exception e) {
					e.printStackTrace();
					Toast.makeText(CreTeamnext.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
			}
			
		}
	}
}

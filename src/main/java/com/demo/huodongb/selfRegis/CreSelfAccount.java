/*
 * Collects a personal account's name, email, phone and password, checks them locally and against
 * the server, then registers the account. Province, school, department and class ids come from the
 * launching extras and are only passed on in the registration query. When the email field changes
 * focus while it holds text, the server is asked whether the address is already in use; the
 * register button runs the checks in order and, on success, opens JoinClassesFs with the new user
 * id and class id, reports RESULT_OK and closes. Each server call runs on a worker thread that the
 * UI thread joins, and the response comes back through the shared content field.
 */
package com.demo.huodongb.selfRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

//创建个人账号
public class CreSelfAccount extends Activity
{
    private ImageButton fanhui = null;
    private ImageButton regacc = null;
    private EditText realname = null;
    private EditText mail = null;
    private EditText phone = null;
    private EditText password = null;
    private EditText repassword = null;
    private String content;
    String truename = null;//真实姓名
    String telphone = null;//电话
    String pass = null;//输入的第一次密码
    String repass = null;//输入的第二次密码
    String email = null;//电子邮箱
    /**
     * Starts as "0" and is replaced by the user_id from the registration response.
     */
    String user_id = "0";//用户id
    String truename2 = null;//URL编码后的真实姓名
    String class_id = null;
    String schoolid = null;
    String province_Id = null;
    String department_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.creaccount);

        Intent intent = getIntent();
        Bundle mBundle = intent.getExtras();
        if (null != mBundle)
        {
            class_id = mBundle.getString("class_id");
            schoolid = mBundle.getString("schoolid");
            province_Id = mBundle.getString("province_Id");
            department_id = mBundle.getString("department_id");
        }

        realname = (EditText) super.findViewById(R.id.realname);
        mail = (EditText) super.findViewById(R.id.mail);
        phone = (EditText) super.findViewById(R.id.phone);
        password = (EditText) super.findViewById(R.id.password);
        repassword = (EditText) super.findViewById(R.id.repassword);
        fanhui = (ImageButton) super.findViewById(R.id.fanhui);
        regacc = (ImageButton) super.findViewById(R.id.regacc);
        fanhui.setOnClickListener(new FanhuiOnClickListener());
        regacc.setOnClickListener(new RegaccOnClickListener());

        //注册信息时输入邮箱动作监听事件
        mail.setOnFocusChangeListener(new MailOnFocusChangeListener());

    }

    //URL参数转码为utf-8，失败时保留原值
    private static String encodeParam(String value)
    {
        try
        {
            return URLEncoder.encode(value, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
            return value;
        }
    }

    //返回按钮监听事件
    private class FanhuiOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            CreSelfAccount.this.finish();
        }

    }

    //邮箱是否已注册
    private class MailOnFocusChangeListener implements View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(View v, boolean hasFocus)
        {
            // hasFocus is not checked, so the lookup runs both when the field gains focus and when
            // it loses focus, as long as it holds text.
            if (v.getId() == mail.getId() && mail.getText().length() > 0)
            {
                try
                {

                    // This local copy of the trimmed input shadows the email field.
                    String email = mail.getText().toString().trim();
                    final String url = "http://203.0.113.10/activitylist/action"
                            + "/action_check_email_not_exist.jsp?user_email=" + encodeParam(email);
                    Thread thread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                content = HttpGetContent.getContent(url);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    thread.start();
                    // Joining makes the worker's write to content visible before it is parsed.
                    thread.join();

                    JSONObject jsonObj = new JSONObject(content);
                    String return_code = jsonObj.getString("return_code");

                    // Only return_code "0" means the address is taken; a response that is not a
                    // JSON object with return_code is logged in the catch below and shows no
                    // message.
                    if ("0".equals(return_code))
                    {

                        Toast.makeText(CreSelfAccount.this, "此邮箱已使用", Toast.LENGTH_SHORT).show();
                        mail.setText("");// 清空信息内容
                    }

                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

            }

        }

    }

    //注册账号按钮的监听事件
    private class RegaccOnClickListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            //获得输入框中的内容

            truename = realname.getText().toString();
            //注册时用户真实姓名 转码格式为utf-8
            try
            {
                // The encoded copy is what goes into the query, while the raw name is used for the
                // empty check.
                truename2 = URLEncoder.encode(truename, "UTF-8");
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

            email = mail.getText().toString().trim();
            telphone = phone.getText().toString().trim();
            pass = password.getText().toString().trim();
            repass = repassword.getText().toString().trim();

            // Checks run in this order and only the first failure shows a message; nothing is sent
            // until all of them pass, and matches("") is true only for an empty string.
            if (truename.matches(""))
            {
                Toast.makeText(CreSelfAccount.this, "请输入用户名", Toast.LENGTH_SHORT).show();
            }
            else if (email.matches(""))
            {
                Toast.makeText(CreSelfAccount.this, "请输入邮箱", Toast.LENGTH_SHORT).show();
            }
            else if (!email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$"))
            {
                Toast.makeText(CreSelfAccount.this, "邮箱格式不正确", Toast.LENGTH_SHORT).show();
            }
            else if (telphone.matches(""))
            {
                Toast.makeText(CreSelfAccount.this, "请输入电话号码", Toast.LENGTH_SHORT).show();
            }
            else if (!telphone.matches("^[0-9]*$"))
            {
                Toast.makeText(CreSelfAccount.this, "有异常符号出现", Toast.LENGTH_SHORT).show();
            }
            else if (pass.matches(""))
            {
                Toast.makeText(CreSelfAccount.this, "请输入密码", Toast.LENGTH_SHORT).show();
            }
            else if (repass.matches(""))

            {
                Toast.makeText(CreSelfAccount.this, "请再次输入密码", Toast.LENGTH_SHORT).show();
            }

            else if (!pass.equals(repass))

            {
                Toast.makeText(CreSelfAccount.this, "密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();

            }
            else
            // 输入正确，提交注册
            {

                // Email and password are URL-encoded and the name uses truename2; the phone
                // already passed the digits-only check, and the ids from the extras are appended
                // as given, so a missing one appears as the text "null".
                final String url = "http://203.0.113.10/activitylist/action"
                        + "/action_register_personal_S3.jsp?user_email=" + encodeParam(email) + "&phone=" + telphone
                        + "&pass=" + encodeParam(pass) + "&truename=" + truename2 + "&province_id=" + province_Id
                        + "&school_id=" + schoolid + "&department_id=" + department_id + "&class_id=" + class_id;

                try
                {
                    Thread cusregthread = new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            try
                            {
                                content = HttpGetContent.getContent(url);
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                        }
                    });
                    cusregthread.start();
                    // The UI thread waits here for the registration request before reading
                    // content.
                    cusregthread.join();

                    JSONObject regjsonobj = new JSONObject(content);
                    // user_id is read before return_code is checked, so a response without user_id
                    // goes to the catch below and shows the network error message.
                    user_id = regjsonobj.getString("user_id");

                    String return_code = regjsonobj.getString("return_code");
                    // Only return code "1" counts as a successful registration.
                    if (!"1".equals(return_code))
                    {

                        Toast.makeText(CreSelfAccount.this, "邮箱注册失败", Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Intent it = new Intent();
                        it.setClass(CreSelfAccount.this, JoinClassesFs.class);
                        it.putExtra("user_id", user_id);

                        it.putExtra("class_id", class_id);

                        // The next screen is started before this one finishes, and RESULT_OK tells
                        // the caller that registration succeeded.
                        CreSelfAccount.this.startActivity(it);
                        setResult(RESULT_OK);
                        finish();
                    }
                }
                catch (Exception e)

                {
                    // Reached when parsing fails or a field is missing from the response, as well
                    // as after a failed request that left content unusable.
                    e.printStackTrace();

                    Toast.makeText(CreSelfAccount.this, "网络异常", Toast.LENGTH_SHORT).show();

                }
            }
        }

    }
}

/*
 * Collects the first step of a new activity: its time, location, name and description. The time
 * field opens a date and time dialog instead of the keyboard. Next checks that every field is
 * filled, URL-encodes the text, and sends a GET request on a worker thread that the click handler
 * joins. It then reads activity_id from the JSON reply. A non-zero id starts FaqiJoin for result
 * with request code 200, passing the raw values and the profile extras. When that screen returns
 * RESULT_OK, this one closes too. user_id and school_id come from UserService; the other profile
 * values come from the launching intent.
 */
package com.demo.huodongb.faqi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TimePicker;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.service.UserService;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.HttpGetContent;

import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONObject;

/**
 * @功能说明 创建活动第一步
 */

public class FaqiHome extends Activity implements View.OnTouchListener {

    /**
     * Holds the chosen time; onTouch fills it through the dialog.
     */
    private EditText showTime = null; // 选择时间的EditText
    private EditText where = null;
    private EditText what = null;
    private EditText introduce = null;

    private ImageButton fanhui = null;
    private ImageButton nextbut = null;
    private ImageButton show = null;
    private ImageButton action = null;
    private ImageButton my = null;

    private static final int ACTITY_INFO = 1;
    /**
     * Starts as "0" and is replaced by the server reply, where "0" means the insert failed.
     */
    String activity_id = "0";
    String activity_time = null;
    String activity_location = null;
    String activity_name = null;
    String activity_content = null; // 活动时间地址主题说明
    /**
     * URL-encoded copies used only to build the request; the unencoded originals are passed on to
     * FaqiJoin.
     */
    String activity_location2 = null;
    String activity_name2 = null;
    String activity_content2 = null; // 编码后的活动时间地址主题说明
    String activity_time2 = null;

    String user_id = null;
    String truename = null;// 原名
    String school_id = null;// 学校id
    String newMessageNumber = null;// 新消息数
    String school_name = null;// 学校
    String department_name = null;// 院系
    String class_name = null;// 班级
    String user_image = null;// 头像

    int temp = 0;

    /**
     * Reply body written by the request thread and read after join.
     */
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.faqihome);

        // 获取从活动主页面传递过来的数据
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            truename = bundle.getString("truename");
            school_name = bundle.getString("school_name");
            department_name = bundle.getString("department_name");
            class_name = bundle.getString("class_name");

            // The user id comes from UserService, not from the extras.
            user_id = UserService.getInstance(this).getUserId();
            newMessageNumber = bundle.getString("newMessageNumber");
            user_image = bundle.getString("user_image");

        }
        // school_id is set even when the intent has no extras.
        school_id = UserService.getInstance(this).getSchoolId();

        // 实例化editText
        where = (EditText) super.findViewById(R.id.where);
        what = (EditText) super.findViewById(R.id.what);
        introduce = (EditText) super.findViewById(R.id.introduce);

        // 实例化ImageButton
        fanhui = (ImageButton) super.findViewById(R.id.fanhui);
        nextbut = (ImageButton) super.findViewById(R.id.nextbut);
        show = (ImageButton) super.findViewById(R.id.show);
        action = (ImageButton) super.findViewById(R.id.action);
        my = (ImageButton) super.findViewById(R.id.my);

        // 绑定监听事件
        fanhui.setOnClickListener(new FanhuiOnClickListener());
        nextbut.setOnClickListener(new NextOnClickListener());
        show.setOnClickListener(new ShowOnClickListener());
        action.setOnClickListener(new ActionOnClickListener());
        my.setOnClickListener(new MyOnClickListener());

        // 获取时间EditText并绑定触摸事件
        showTime = (EditText) super.findViewById(R.id.whattime);
        // A touch listener is used so the dialog opens on the first press, even before the field
        // has focus.
        showTime.setOnTouchListener(this);

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN opens a dialog, so one tap shows it once; move and up events are still
        // consumed.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = View.inflate(this, R.layout.date_time_dialog, null);
            final DatePicker datePicker = (DatePicker) view
                    .findViewById(R.id.date_picker);
            final TimePicker timePicker = (TimePicker) view
                    .findViewById(R.id.time_picker);
            builder.setView(view);

            // Both pickers start at the current date and time.
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(System.currentTimeMillis());
            datePicker.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
                    cal.get(Calendar.DAY_OF_MONTH), null);
            timePicker.setIs24HourView(true);
            timePicker.setCurrentHour(cal.get(Calendar.HOUR_OF_DAY));
            timePicker.setCurrentMinute(cal.get(Calendar.MINUTE));

            switch (v.getId()) {
                case R.id.whattime:
                    // With the input type set to TYPE_NULL while the EditText handles the touch,
                    // the field gets focus and a cursor without opening the soft keyboard. The
                    // original type is then restored.
                    int inType = showTime.getInputType();
                    showTime.setInputType(InputType.TYPE_NULL);
                    showTime.onTouchEvent(event);
                    showTime.setInputType(inType);
                    // Puts the cursor after any existing text.
                    showTime.setSelection(showTime.getText().length());

                    builder.setTitle("选择时间");
                    builder.setPositiveButton("确 定",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    datePicker.clearFocus();
                                    timePicker.clearFocus();
                                    StringBuffer sbf = new StringBuffer();
                                    // DatePicker months start at 0, hence the +1; the month and
                                    // day are padded to two digits.
                                    sbf.append(String.format("%d-%02d-%02d",
                                            datePicker.getYear(),
                                            datePicker.getMonth() + 1,
                                            datePicker.getDayOfMonth()));
                                    sbf.append(" ");
                                    // The hour is not padded but the minute is, so 9:05 shows as
                                    // "9:05".
                                    sbf.append(timePicker.getCurrentHour())
                                            .append(":")
                                            .append(minuteString(timePicker
                                                    .getCurrentMinute()));
                                    showTime.setText(sbf);
                                    // Closes the dialog after the text is written into the field.
                                    dialog.cancel();
                                }
                            });
                    break;
                default:
                    break;
            }
            Dialog dialog = builder.create();
            dialog.show();
        }
        // Returning true consumes every touch, so the EditText's own handling runs only through
        // the onTouchEvent call above.
        return true;
    }

    /**
     * Pads to two digits: 5 gives "05" and 42 stays "42".
     */
    private String minuteString(int minute) {
        return minute < 10 ? "0" + minute : minute + "";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 200 is the request code used for FaqiJoin. When that step succeeds this screen closes
        // too; any other result leaves it open.
        if (requestCode == 200 && resultCode == RESULT_OK) {
            finish();
            return;
        }
    }

    private class FanhuiOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Closes the screen without sending anything.
            finish();

        }
    }

    private class NextOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Reads the user id again at click time, so the value sent is the current one.
            user_id = UserService.getInstance(FaqiHome.this).getUserId();
            activity_time = showTime.getText().toString();
            activity_location = where.getText().toString();
            activity_name = what.getText().toString();
            activity_content = introduce.getText().toString();


            // 判断时间是否填写
            if (activity_time.matches("")) {
                Toast.makeText(FaqiHome.this, "请选择活动时间", Toast.LENGTH_SHORT)
                        .show();
            } else if ((activity_location.matches(""))) {
                Toast.makeText(FaqiHome.this, "请填写活动位置", Toast.LENGTH_SHORT)
                        .show();
            } else if ((activity_name.matches(""))) {
                Toast.makeText(FaqiHome.this, "请填写活动名称", Toast.LENGTH_SHORT)
                        .show();
            } else if ((activity_content.matches(""))) {
                // 判断文本框是否填写
                Toast.makeText(FaqiHome.this, "请填写活动说明", Toast.LENGTH_SHORT)
                        .show();
            } else {
                try {

                    // 直接在传path前进行编码处理
                    activity_location2 = URLEncoder.encode(activity_location,
                            "UTF-8");
                    activity_name2 = URLEncoder.encode(activity_name, "UTF-8");
                    activity_content2 = URLEncoder.encode(activity_content,
                            "UTF-8");

                    // The picker's time text uses only digits, '-', ':' and one space, so
                    // replacing the space is enough.
                    activity_time2 = activity_time.replace(" ", "%20");
                    final String url = "http://203.0.113.10/activitylist/action/action_add_activityS1.jsp?"
                            + // 请求路径
                            "user_id="
                            + user_id
                            + "&activity_location="
                            + activity_location2
                            + "&activity_name="
                            + activity_name2
                            + "&activity_content="
                            + activity_content2 + "&activity_time=" + activity_time2;

                    Thread thread = new Thread(new Runnable() {

                        public void run() {
                            try {
                                content = HttpGetContent.getContent(url);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    // Clearing content first means a failed request cannot reuse an earlier reply.
                    // JSONObject then fails on null and the outer catch only prints the error,
                    // with no toast.
                    content = null;
                    thread.start();
                    thread.join();

                    // The reply is expected to be a JSON object with an activity_id field; if it
                    // is missing, getString throws into the catch.
                    JSONObject object2 = new JSONObject(content);
                    activity_id = object2.getString("activity_id");
                    if ("0".equals(activity_id)) {
                        Toast.makeText(FaqiHome.this, "活动信息添加失败",
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Intent it2 = new Intent();
                        // The forwarded values are the raw strings; the description itself is not
                        // passed on.
                        it2.putExtra("activity_id", activity_id);
                        it2.putExtra("user_id", user_id);
                        it2.putExtra("activity_time", activity_time);
                        it2.putExtra("activity_location", activity_location);
                        it2.putExtra("activity_name", activity_name);

                        it2.putExtra("truename", truename);
                        it2.putExtra("school_id", school_id);
                        it2.putExtra("newMessageNumber", newMessageNumber);
                        it2.putExtra("school_name", school_name);
                        it2.putExtra("department_name", department_name);
                        it2.putExtra("class_name", class_name);
                        it2.putExtra("user_image", user_image);

                        it2.setClass(FaqiHome.this, FaqiJoin.class);
                        // Request code 200 connects this call to onActivityResult.
                        startActivityForResult(it2, 200);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Opens the image page with the profile extras and closes this screen.
     */
    private class ShowOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Intent it = new Intent();
            it.setClass(FaqiHome.this, ShowAllImage.class);
            it.putExtra("user_id", user_id);
            it.putExtra("truename", truename);
            it.putExtra("school_id", school_id);
            it.putExtra("newMessageNumber", newMessageNumber);
            it.putExtra("school_name", school_name);
            it.putExtra("department_name", department_name);
            it.putExtra("class_name", class_name);
            it.putExtra("user_image", user_image);
            startActivity(it);
            finish();

        }
    }

    private class ActionOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Intent it = new Intent();
            it.setClass(FaqiHome.this, ActionHome.class);
            it.putExtra("user_id", user_id);
            it.putExtra("truename", truename);
            it.putExtra("school_id", school_id);
            it.putExtra("newMessageNumber", newMessageNumber);
            it.putExtra("school_name", school_name);
            it.putExtra("department_name", department_name);
            it.putExtra("class_name", class_name);
            it.putExtra("user_image", user_image);
            // ActionHome also gets the id a second time, under the key "userId".
            it.putExtra("userId", user_id);
            startActivity(it);
            finish();
        }
    }

    private class MyOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // "0" opens the personal home page and "1" opens the team home page; for any other
            // value no target class is set.
            String user_type = FaqiHome.this.getSharedPreferences("usertype", MODE_PRIVATE)
                    .getString("user_type", "");
            Intent it = new Intent();
            if ("0".equals(user_type)) {
                it.setClass(FaqiHome.this, MyHomePage.class);
            } else if ("1".equals(user_type)) {
                it.setClass(FaqiHome.this, TeamHomePage.class);
            }
            it.putExtra("user_id", user_id);
            it.putExtra("truename", truename);
            it.putExtra("school_id", school_id);
            it.putExtra("newMessageNumber", newMessageNumber);
            it.putExtra("school_name", school_name);
            it.putExtra("department_name", department_name);
            it.putExtra("class_name", class_name);
            it.putExtra("user_image", user_image);
            startActivity(it);
            finish();
        }
    }

}

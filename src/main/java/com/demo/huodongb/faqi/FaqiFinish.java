/*
 * Shows the last step of creating an activity and submits it. onCreate reads the values gathered
 * by the earlier steps and the user's profile from the launching intent, then fills three summary
 * lines: time, place and name; the invite count; and who can see the activity. The Finish button
 * sends the activity id, sponsor id and user type to the server on a worker thread and waits for
 * it. It shows a success or failure toast, then returns RESULT_OK and closes the screen. The three
 * bottom buttons open other screens, pass the profile extras along and close this one.
 */
package com.demo.huodongb.faqi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.action.ActionHome;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * @功能说明 创建活动第三步
 */

public class FaqiFinish extends Activity {

    /**
     * Response body that the request thread in FinishOnClickListener writes and that the click
     * handler parses after join.
     */
    private String content;

    private ImageButton finish = null;
    private ImageButton show = null;
    private ImageButton action = null;
    private ImageButton my = null;

    private TextView whatdoing = null;// 已选的活动时间地点主题
    private TextView neednum = null;// 需要的参与人数
    private TextView whosee = null;// 该活动的可见范围

    /**
     * These three are read from the launch extras only when Finish is clicked, and then go
     * straight into the submit URL.
     */
    String activity_id = null;
    String activity_sponsor_id = null;
    String user_type = null;
    String editInfo = null;

    // 用来获取创建活动第一步和第二步的返回信息
    String activity_time = null;
    String activity_location = null;
    String activity_name = null;
    String activity_maximum_number = null;
    // 用来获取圈子范围
    String circle_id_multiple = null;
    /**
     * Semicolon-separated range codes; onCreate turns "1", "2" and "3" into the class, department
     * and school labels.
     */
    String activity_range_multiple = null;
    /**
     * Circle names shown after the range labels; onCreate trims this value, so the extra must be
     * present.
     */
    String circle_name_checked = null;
    List<Map<String, Object>> circleList = new ArrayList<Map<String, Object>>();

    int temp = 0;

    /**
     * Profile values that the three navigation listeners pass on unchanged.
     */
    String user_id = null;
    String truename = null;// 原名
    String school_id = null;// 学校id
    String newMessageNumber = null;// 新消息数
    String school_name = null;// 学校
    String department_name = null;// 院系
    String class_name = null;// 班级
    String user_image = null;// 头像

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.faqi4);

        // 实例化textview
        whatdoing = (TextView) super.findViewById(R.id.whatdoing);
        neednum = (TextView) super.findViewById(R.id.neednum);
        whosee = (TextView) super.findViewById(R.id.whosee);

        // 实例化ImageButton
        finish = (ImageButton) super.findViewById(R.id.finish);
        show = (ImageButton) super.findViewById(R.id.show);
        action = (ImageButton) super.findViewById(R.id.action);
        my = (ImageButton) super.findViewById(R.id.my);

        // 绑定监听事件
        finish.setOnClickListener(new FinishOnClickListener());
        show.setOnClickListener(new ShowOnClickListener());
        action.setOnClickListener(new ActionOnClickListener());
        my.setOnClickListener(new MyOnClickListener());

        // 获取第一步和第二步的数据
        Bundle bundle = getIntent().getExtras();
        // Each value comes from the previous steps' intent; the summary code below expects the
        // range and circle-name extras to exist.
        if (bundle != null) {
            activity_time = bundle.getString("activity_time");
            activity_location = bundle.getString("activity_location");
            activity_name = bundle.getString("activity_name");
            activity_maximum_number = bundle
                    .getString("activity_maximum_number");
            circle_id_multiple = bundle.getString("circle_id_multiple");
            activity_range_multiple = bundle.getString("activity_range_multiple");
            circle_name_checked = bundle.getString("circle_name_checked");

            truename = bundle.getString("truename");
            school_name = bundle.getString("school_name");
            department_name = bundle.getString("department_name");
            class_name = bundle.getString("class_name");

            school_id = bundle.getString("school_id");
            user_id = bundle.getString("user_id");
            newMessageNumber = bundle.getString("newMessageNumber");
            user_image = bundle.getString("user_image");


        }
        // The three parts are joined with no separator between them.
        whatdoing.setText(activity_time + activity_location + activity_name);

        neednum.setText("邀请" + activity_maximum_number + "人");



        StringBuilder sbf = new StringBuilder();
        String info = null;
        // For example, "1;3" splits into "1" and "3", so "全班  " and then "全校  " are appended. An
        // empty string splits into one empty item, which leaves info as "" rather than null. Codes
        // other than 1 to 3 add nothing.
        String[] ranges = activity_range_multiple.split("\\;");
        for (int i = 0; i < ranges.length; i++) {// 循环范围，根据范围添加“全班”等
            String values_item = ranges[i];
            if ("1".equals(values_item))
                sbf.append("全班  ");
            if ("2".equals(values_item))
                sbf.append("全院系  ");
            if ("3".equals(values_item))
                sbf.append("全校  ");
            // info is rebuilt on every pass, so after the loop it holds the full text for all
            // items.
            info = sbf.toString();
        }
        String circleInfoChecked = circle_name_checked.trim();
        // The range labels come first, then the circle names, then the visibility suffix.
        whosee.setText(info + circleInfoChecked + "可见");
    }

    /**
     * Submits the final step and closes the screen. The sponsor id is the user_id extra, not a
     * separate key.
     */
    private class FinishOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                activity_id = bundle.getString("activity_id");
                activity_sponsor_id = bundle.getString("user_id");
                user_type = bundle.getString("user_type");
            }

            final String url = "http://203.0.113.10/activitylist/action/action_add_activityS4.jsp?"
                    + // 最后一步提交
                    "activity_id="
                    + activity_id
                    + "&activity_sponsor_id="
                    + activity_sponsor_id + "&user_type=" + user_type;
            try {
                // The request must leave the UI thread; an exception inside it is only printed,
                // and content keeps whatever value it held before.
                Thread thread = new Thread(new Runnable() {

                    public void run() {
                        try {
                            content = HttpGetContent.getContent(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                thread.start();
                // join makes the click handler wait for the request thread to end, so content is
                // set before it is parsed.
                thread.join();

                // 判断控制提示
                String return_code = new JSONObject(content)
                        .getString("return_code");
                // Only the exact string "1" counts as success; if return_code is missing,
                // getString throws and the outer catch prints it.
                if (!"1".equals(return_code)) {
                    Toast.makeText(FaqiFinish.this, "发起活动失败",
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(FaqiFinish.this, "发起活动成功,请返回到活动列表",
                            Toast.LENGTH_SHORT).show();
                }


                // This runs after both toasts, so the caller gets RESULT_OK even when the submit
                // failed. The 500 ms delay lets the toast appear before the screen closes. Inside
                // the Runnable, finish() is the Activity method, not the button field. If parsing
                // throws, this step is skipped and the screen stays open.
                finish.postDelayed(new Runnable() {
                    public void run() {
                        setResult(RESULT_OK);
                        finish();
                    }
                }, 500L);

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Opens the image page with the profile extras and closes this screen so it does not stay on
     * the back stack.
     */
    private class ShowOnClickListener implements View.OnClickListener {
        public void onClick(View v) {
            Intent it = new Intent();
            it.setClass(FaqiFinish.this, ShowAllImage.class);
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
            it.setClass(FaqiFinish.this, ActionHome.class);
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
            // The user type comes from shared preferences; "0" opens the personal home page and
            // "1" opens the team home page.
            String user_type = FaqiFinish.this.getSharedPreferences("usertype",
                    MODE_PRIVATE).getString("user_type", "");
            Intent it = new Intent();
            if ("0".equals(user_type)) {
                it.setClass(FaqiFinish.this, MyHomePage.class);
            } else if ("1".equals(user_type)) {
                it.setClass(FaqiFinish.this, TeamHomePage.class);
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

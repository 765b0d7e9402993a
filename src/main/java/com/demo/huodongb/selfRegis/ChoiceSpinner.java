/*
 * Lets the user pick a province from a spinner and then a school from a list, and returns that
 * choice to the caller. Provinces arrive as numbered extras; selecting one clears the search box
 * and posts run, which fetches that province's schools as JSON over HTTP and copies them into
 * listData, the list behind the school adapter. curProvSchoolList keeps the full fetched list, so
 * typing in the search box filters it locally without another request, and emptying the box
 * reloads from the server. Tapping a school sets a result that carries the user, school and
 * province ids and names, then finishes.
 */
package com.demo.huodongb.selfRegis;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;

import com.demo.huodongb.R;
import com.demo.units.HttpGetContent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

//选择省级spinner和学校列表
public class ChoiceSpinner extends Activity
{
    private Spinner SpinProvince = null;
    private ListView gridschool = null;
    private SimpleAdapter proAdapter = null;
    private SimpleAdapter schAdapter = null;
    private ImageButton fanhui = null;
    /**
     * Backing list of schAdapter; after onCreate it is only cleared and refilled in place, because
     * assigning a new list would leave the adapter showing the old one.
     */
    List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
    /**
     * Full school list of the selected province, set by run; updateSchoolSpinner filters from it.
     */
    List<Map<String, Object>> curProvSchoolList;
    private String content;
    private EditText searchEdit;
    String province_Id = null;
    String province_Name = null;
    String schoolname = null;
    String schoolid = null;
    String user_id = null;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.setContentView(R.layout.choiceedu);

        fanhui = (ImageButton) super.findViewById(R.id.fanhui);
        fanhui.setOnClickListener(new FanhuiOnClick());

        SpinProvince = (Spinner) super.findViewById(R.id.province);
        searchEdit = (EditText) findViewById(R.id.searchKey);
        searchEdit.addTextChangedListener(new SearchTextWatcher());

        List<Map<String, String>> listPro = new ArrayList<Map<String, String>>();

        Intent intent = getIntent();
        Bundle mBundle = intent.getExtras();
        if (null != mBundle)
        {
            user_id = mBundle.getString("user_id");

            // Provinces come as a count "num" plus indexed pairs, e.g. num 2 reads province_id_0,
            // province_name_0, province_id_1 and province_name_1; a missing num reads as 0 and
            // gives an empty spinner.
            int num = mBundle.getInt("num");
            for (int i = 0; i < num; i++)
            {
                String province_id = mBundle.getString("province_id_" + i);
                String province_name = mBundle.getString("province_name_" + i);
                Map<String, String> map = new HashMap<String, String>();
                // The keys drop the index so ProSelectSpin can read every row back with the same
                // two keys.
                map.put("province_id_", province_id);
                map.put("province_name_", province_name);

                listPro.add(map);
            }
            proAdapter = new SimpleAdapter(this, listPro, R.layout.spinner_item, new String[] { "province_name_" },
                    new int[] { R.id.cardname });

        }
        // proAdapter stays null when the activity got no extras, leaving the spinner without
        // entries.
        SpinProvince.setAdapter(proAdapter);
        SpinProvince.setOnItemSelectedListener(new ProSelectSpin());

        gridschool = (ListView) super.findViewById(R.id.school);
        // province_Id has not been set yet at this point; the spinner's selection callback then
        // refills this same list in place.
        listData = getSchoolInfo();
        schAdapter = new SimpleAdapter(this, listData, R.layout.gridview_item, new String[] { "school_name" },
                new int[] { R.id.gridname });
        gridschool.setAdapter(schAdapter);
        gridschool.setOnItemClickListener(new SchoolSelectGrid());
    }

    // 返回按钮监听类
    private class FanhuiOnClick implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            ChoiceSpinner.this.finish();
        }

    }

    // 选择省级下拉组件选择事件的监听内部类
    private class ProSelectSpin implements AdapterView.OnItemSelectedListener
    {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
        {
            // Setting the search text to empty also fires SearchTextWatcher.afterTextChanged,
            // which with empty text posts run as well.
            searchEdit.setText("");
            // Rows are the maps built in onCreate, read back by the same keys.
            Map proparam = (Map) parent.getItemAtPosition(position);

            if (proparam != null)
            {
                province_Id = proparam.get("province_id_").toString();// 省id
                province_Name = proparam.get("province_name_") + "";
            }

            // A Handler created on the main thread defers the fetch and list refresh until after
            // this callback returns.
            Handler proidhandler = new Handler();

            proidhandler.post(run);

        }

        @Override
        public void onNothingSelected(AdapterView<?> parent)
        {

        }
    }

    // 学校列表的点击事件
    private class SchoolSelectGrid implements AdapterView.OnItemClickListener
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            Intent it = new Intent();

            // Rows are the school maps built by getSchoolInfo; when none is returned, the fields
            // keep whatever the previous tap stored.
            Map schparam = (Map) parent.getItemAtPosition(position);

            if (schparam != null)
            {
                schoolname = schparam.get("school_name").toString();// 学校名
                schoolid = schparam.get("school_id").toString();// 学校id

            }
            it.putExtra("user_id", user_id);
            it.putExtra("schoolid", schoolid);
            it.putExtra("schoolname", schoolname);
            it.putExtra("province_Id", province_Id);
            it.putExtra("province_name", province_Name);

            // The caller reads the choice from these extras under the keys used above.
            setResult(RESULT_OK, it);
            finish();

        }
    }

    /**
     * Rebuilds listData in place from the full province list by a case-sensitive substring match
     * on the school name, skipping schools with empty names; e.g. searching "Tech" keeps "North
     * Tech Institute" but not "north tech".
     */
    private void updateSchoolSpinner(String name)
    {
        listData.clear();
        for (int i = 0; i < curProvSchoolList.size(); i++)
        {
            Map<String, Object> schoolInfo = curProvSchoolList.get(i);
            String schoolName = (String) schoolInfo.get("school_name");
            if (!TextUtils.isEmpty(schoolName) && schoolName.contains(name))
            {
                listData.add(schoolInfo);
            }
        }
        schAdapter.notifyDataSetChanged();
        // Scrolls back to the top so the first match is visible after each filter.
        gridschool.setSelection(0);
    }

    /**
     * Fetches the schools for province_Id on a worker thread and blocks on join until it ends,
     * then turns each JSON array element into a map with school_id and school_name; any exception
     * is logged and the schools parsed up to that point are returned, possibly none.
     */
    private List<Map<String, Object>> getSchoolInfo()
    {

        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
        final String url = "http://203.0.113.10/activitylist/action"
                + "/action_register_complete_college.jsp?province_id=" + province_Id;
        try
        {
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
            thread.join();
            // content is written by the worker thread; join makes that write visible here before
            // parsing.
            JSONArray jsonarray = new JSONArray(content);
            for (int i = 0; i < jsonarray.length(); i++)
            {
                JSONObject jsonObject = jsonarray.getJSONObject(i);
                Map<String, Object> map = new HashMap<String, Object>();

                String school_id = jsonObject.getString("school_id");
                String school_name = jsonObject.getString("school_name");
                map.put("school_id", school_id);
                map.put("school_name", school_name);

                list.add(map);
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Reloads the current province's schools, keeps them as the full list for filtering, and
     * copies them into listData so the adapter shows every school.
     */
    private Runnable run = new Runnable()
    {
        public void run()
        {
            // listData is cleared in place rather than replaced so the adapter keeps pointing at
            // it.
            listData.clear();
            curProvSchoolList = getSchoolInfo();
            for (int i = 0; i < curProvSchoolList.size(); i++)
            {
                listData.add(curProvSchoolList.get(i));
            }
            schAdapter.notifyDataSetChanged();
            gridschool.setSelection(0);
        }
    };

    private class SearchTextWatcher implements TextWatcher
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Text that is not blank after trimming filters locally; blank text reloads the whole
            // province list from the server, so clearing the box restores every school.
            String content = s.toString().trim();
            if (!TextUtils.isEmpty(content))
            {
                updateSchoolSpinner(content);
            }
            else
            {
                Handler proidhandler = new Handler();

                proidhandler.post(run);
            }
        }
    }

}

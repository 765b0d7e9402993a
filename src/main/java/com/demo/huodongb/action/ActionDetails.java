/*
 * Shows the details of one activity and lets the current user join, leave, approve applicants,
 * delete comments or send the "notify all" message. onCreate fills the header from the launching
 * Intent's extras, then loads content, members, applicants and comments from JSP endpoints on the
 * same host. Every HTTP request here runs on a new Thread that the caller joins at once, so its
 * reply is in the shared field conten or contents before it is parsed. Which join, exit and notify
 * controls stay visible depends on the sponsor id, each member's isok code, the expired flag and
 * the user type. The adapters read applyData and pinglunData live, so each list must be set before
 * its adapter is attached.
 */
package com.demo.huodongb.action;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.demo.huodongb.R;
import com.demo.huodongb.selfHomePage.MyHomePage;
import com.demo.huodongb.service.UserService;
import com.demo.huodongb.show.ShowAllImage;
import com.demo.huodongb.teamHomePage.TeamHomePage;
import com.demo.units.AsyncImageLoader;
import com.demo.units.HttpGetContent;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for a single activity's detail page. Most state lives in package-private fields that
 * the loaders overwrite row by row and the click listeners later copy into Intent extras.
 */
public class ActionDetails extends Activity {

    /**
     * Header and action controls, bound by id in onCreate; their visibility is changed in onCreate
     * and in the join, exit and notify handlers.
     */
    private ImageButton fanhui=null;
    private ImageButton photo=null;
    private  TextView actiondetails=null;
    private  TextView photoShow=null;
    private ImageView man=null;
    private TextView name=null;
    private ImageButton tiaozhuan=null;
    private TextView title=null;
    private TextView time=null;
    private TextView content=null;
    private TextView datetime=null;
    private TextView address=null;
    private TextView num=null;
    private ImageButton myjoin=null;
    private TextView text1=null;
    private TextView exit1=null;
    private TextView text2=null;
    private TextView text3=null;
    private TextView exit2=null;
    private TextView texttz=null;
    private ImageButton tongzhiall=null;
    private TextView info=null;
    private ImageButton pinglun=null;



    private GridView joinnumGrid=null;
    private  SimpleAdapter gridAdapter=null;
    /**
     * Participant rows with "user_id" and "truename", shown in joinnumGrid through gridAdapter.
     */
    List<Map<String,Object>> joinnumData=null;
    private ListView detailsapplyList=null;
    ApplyAdapter applyAdapter=null;
    /**
     * Applicant rows from getJoinNum; ApplyAdapter reads this list directly.
     */
    List<Map<String, Object>> applyData=null;
    private ListView detailpinglunList=null;
    CommentAdapter pinglunAdapter=null;
    /**
     * Comment rows from getCommentInfo; CommentAdapter reads this list directly, and deleting a
     * comment removes its row here.
     */
    List<Map<String, Object>> pinglunData=null;

    AsyncImageLoader asyncImageLoader=new AsyncImageLoader();



    //底部
   private ImageButton show=null;
    private ImageButton action=null;
    private ImageButton my=null;



    /**
     * Intent shared by parterInfo, PhotoOnClickListener and PhotoShowOnClickListener. Because the
     * same object is reused, extras put by an earlier launch stay on it.
     */
    Intent it=new Intent();
    /**
     * Reply buffer written by the worker threads of the info request, getpartNum, getJoinNum,
     * getIsOk and getPassOrRefuse, and read only after join returns.
     */
    private String conten;
    /**
     * Reply buffer for parterInfo, existinfo, getCommentInfo, deleteComment and the notify
     * request.
     */
    private String contents;
    String activity_id=null;
    String activity_content=null;
    String need_confirm=null;
    /**
     * isok of the last row parsed by getIsOk, not necessarily the current user's; it is passed on
     * as the "isOK" extra.
     */
    int isOK=0;
    /**
     * Overwritten by every row of getpartNum, getJoinNum and getIsOk, so it ends up holding the
     * last parsed row's user_id.
     */
    String user_id=null;
    /**
     * Replaced in onCreate by the id from UserService; the "userId" extra is read first but is
     * then overwritten.
     */
    String userId="";
    String truename=null;
    /**
     * Holds the id of the last comment row parsed by getCommentInfo, including a "0" placeholder
     * row.
     */
    String comment_id=null;
    String comment_content=null;
    String activity_sponsor_id=null;
    /**
     * Last "truename" parsed by any list loader.
     */
    String showName=null;
    /**
     * Last applicant's activity_member_id from getJoinNum; forwarded as an extra by parterInfo and
     * PinglunOnClickListener.
     */
    String activity_member_id=null;
    String activity_sponsor_image=null;
    String activity_sponsor_name=null;
    String activity_publish=null;
    String activity_name=null;
    String activity_time=null;
    String activity_location=null;
    String activity_current_number=null;
    /**
     * Read from the info reply; nonzero means the sponsor view shows the "already notified" text
     * instead of the notify button.
     */
    int send_notification=0;
    String activity_scale=null;
    String school_id=null;
    String school_name=null;
    /**
     * Reflects only the last row getJoinNum parsed: false if that row's activity_member_id was
     * "0", true otherwise, and still true if the array was empty.
     */
    private boolean flag=true;  //用于判断是否有申请者
    /**
     * Written by ApplyAdapter.getView for each row it binds; each click listener captures its own
     * copy in memberId.
     */
    String activity_memberId=null;
    /**
     * Set by getCommentInfo from its last row, in the same way flag is set for applicants.
     */
    private boolean isExistData=true; //用于判断是否有评论
    String newMessageNumber=null;
    String department_name=null;
    String class_name=null;
	String user_image=null;
    /**
     * Read from the "expired" extra and handed to ActionDetailActivity.instance.
     */
    boolean expired=false; //活动是否过期；
    /**
     * Leaves the Bundle untouched and skips the superclass call, so this screen writes no instance
     * state of its own.
     */
    @Override
	protected void onSaveInstanceState(Bundle saveInstancestate){
		
	
	}

	/**
	 * Builds the whole page in one pass: it binds views, reads the extras, fetches the info and
	 * the three lists one after another, then decides which controls stay visible.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        //无标题
        super.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The title feature must be requested before setContentView, because the window's features
        // are fixed once content is added.
        super.setContentView(R.layout.actiondetails);

        //底部button
        show=(ImageButton)super.findViewById(R.id.show);
        // Bottom navigation buttons; each of their listeners starts another screen with the common
        // user and school extras.
        action=(ImageButton)super.findViewById(R.id.action);
        my=(ImageButton)super.findViewById(R.id.my);
        show.setOnClickListener(new ShowOnClickListener());
        action.setOnClickListener(new ActionOnClickListener());
        my.setOnClickListener(new MyOnClickListener());

        //按id找控件
        name=(TextView) super.findViewById(R.id.name);
        title=(TextView)super.findViewById(R.id.title);
        time=(TextView)super.findViewById(R.id.time);
        content=(TextView)super.findViewById(R.id.content);
        datetime=(TextView)super.findViewById(R.id.datetime);
        address=(TextView)super.findViewById(R.id.address);
        num=(TextView)super.findViewById(R.id.num);
        fanhui=(ImageButton)super.findViewById(R.id.fanhui);
        photo=(ImageButton)super.findViewById(R.id.photo);
        tiaozhuan=(ImageButton)super.findViewById(R.id.tiaozhuan);
        man=(ImageView)super.findViewById(R.id.man);
        actiondetails=(TextView)super.findViewById(R.id.actiondetails);
        photoShow=(TextView)super.findViewById(R.id.photoShow);
        myjoin=(ImageButton)super.findViewById(R.id.myjoin);
        exit1=(TextView)super.findViewById(R.id.exit1);
        exit2=(TextView)super.findViewById(R.id.exit2);
        text1=(TextView)super.findViewById(R.id.text1);
        text2=(TextView)super.findViewById(R.id.text2);
        text3=(TextView)super.findViewById(R.id.text3);
        texttz=(TextView)super.findViewById(R.id.texttz);
        tongzhiall=(ImageButton)super.findViewById(R.id.tongzhiall);
        info=(TextView)super.findViewById(R.id.info);
        pinglun=(ImageButton)super.findViewById(R.id.pinglun);


        // The photo button gets no listener here; the detail and tiaozhuan listeners have empty
        // onClick bodies.
        actiondetails.setOnClickListener(new DetailOnClickListener());
        photoShow.setOnClickListener(new PhotoShowOnClickListener());
        fanhui.setOnClickListener(new FanhuiOnClickListener());
        tiaozhuan.setOnClickListener(new TiaozhuanOnClickListener());
        myjoin.setOnClickListener(new MyjoinOnClickListener());
        exit1.setOnClickListener(new Exit1OnClickListener());
        exit2.setOnClickListener(new Exit2OnClickListener());
        tongzhiall.setOnClickListener(new TongzhOnClikListener());

        //按id列表
        joinnumGrid = (GridView) super.findViewById(R.id.joinnum);
        detailsapplyList=(ListView)super.findViewById(R.id.detailsapplyList);
        detailpinglunList=(ListView)super.findViewById(R.id.detailpinglunList);


        //判断注册用户
        SharedPreferences shares = getSharedPreferences("usertype", MODE_PRIVATE);
        shares.getString("register_status", "");

        // Stays hidden until the membership and expiry checks below decide whether the current
        // user may comment.
        pinglun.setVisibility(View.GONE);
        pinglun.setOnClickListener(new PinglunOnClickListener());


        //接收传来的数据并填充数据
        Bundle bundle = this.getIntent().getExtras();
          // Without extras this whole block is skipped, including the info request, so
          // need_confirm and activity_content stay null and send_notification stays 0.
          if (bundle!= null) {
              userId= bundle.getString("userId");
              activity_id= bundle.getString("activity_id");
              activity_sponsor_id= bundle.getString("activity_sponsor_id");
              activity_sponsor_image= bundle.getString("activity_sponsor_image");
              activity_scale= bundle.getString("activity_scale");
              school_id= bundle.getString("school_id");
              school_name= bundle.getString("school_name");
              newMessageNumber= bundle.getString("newMessageNumber");
              department_name= bundle.getString("department_name");
              class_name = bundle.getString("class_name");
              user_image = bundle.getString("user_image");
              expired = bundle.getBoolean("expired", false);
              // The user id from UserService wins over the one passed in the Intent.
              userId = UserService.getInstance(this).getUserId();
              // Pushes the expired flag into ActionDetailActivity; the later visibility checks
              // read ActionDetailActivity.expired rather than this field.
              ActionDetailActivity.instance.setExpired(expired);


            //图片加载
              com.lanvelin.image.AsyncImageLoader.getInstance(this).loadImage(man,activity_sponsor_image);

              // Header text comes straight from the extras; a missing extra shows as "null" where
              // it is concatenated, for example "null人参加".
              activity_sponsor_name= bundle.getString("activity_sponsor_name");
              name.setText(activity_sponsor_name);
              activity_publish= bundle.getString("activity_publish");
              time.setText("发布时间："+activity_publish);
              activity_name= bundle.getString("activity_name");
              title.setText(activity_name);
              activity_time= bundle.getString("activity_time");
              datetime.setText(activity_time);
              activity_location= bundle.getString("activity_location");
              address.setText(activity_location);
              activity_current_number= bundle.getString("activity_current_number");
              num.setText(activity_current_number+"人参加");



              //活动内容&是否验证&第一次发布信息
              String urlContent = "http://203.0.113.10/activitylist/action/action_activity_Info.jsp?activity_id="+activity_id;

              // Fetches need_confirm, activity_content and send_notification. If the request or
              // parsing throws, the catch leaves them at their earlier values (null, null and 0).
              try {
                  Thread thread = new Thread(new Runnable() {
                      @Override
                      public void run() {
                          try {
                              conten = HttpGetContent.getContent(urlContent);

                          } catch (Exception e) {
                              e.printStackTrace();
                          }
                      }
                  });

                  thread.start();
                  // join makes onCreate wait for the worker thread, so conten holds the reply
                  // before it is parsed on the next line.
                  thread.join();

                  JSONObject object = new JSONObject(conten);
                  need_confirm=object.getString("need_confirm");
                  activity_content=object.getString("activity_content");
                  send_notification=object.getInt("send_notification");
                  content.setText(activity_content);



              } catch (Exception e) {
                  e.printStackTrace();
              }

          }



            //参加人员
            joinnumData=getpartNum();
            gridAdapter=new SimpleAdapter(ActionDetails.this,joinnumData,R.layout.grid_item,new String[]{"truename"},new int[]{R.id.name});
            joinnumGrid.setAdapter(gridAdapter);

            //按钮显示
            boolean activityMember=false;
              // Fetched for every viewer but only scanned for non-sponsors.
              List<Map<String,Object>> joinNumInfo=getIsOk();
            if(!userId.equals(activity_sponsor_id)){
                  // Example: if the row for the current user has isok 0, myjoin, text2, text3 and
                  // exit2 are hidden and text1 and exit1 remain. With isok 1, myjoin, text1 and
                  // exit1 are hidden and text2, text3 and exit2 remain. Any other isok counts as
                  // membership but hides nothing here.
                  for(int i=0;i<joinNumInfo.size();i++){
                       String user_item_id= (String)joinNumInfo.get(i).get("user_id");
                       // getIsOk stores "isok" as a boxed Integer, so this cast matches what it
                       // put in the map.
                       int isok_item=(Integer)joinNumInfo.get(i).get("isok");
                      if(userId.equals(user_item_id)){

                          activityMember=true;
                          if(isok_item==0){
                              myjoin.setVisibility(View.GONE);
                              text2.setVisibility(View.GONE);
                              text3.setVisibility(View.GONE);
                              exit2.setVisibility(View.GONE);

                          }else if(isok_item==1){
                              myjoin.setVisibility(View.GONE);
                              text1.setVisibility(View.GONE);
                              exit1.setVisibility(View.GONE);

                      }
                      }

                }
                // Tells ActionDetailActivity whether this viewer has joined; hasJoin is read below
                // to decide on the pinglun button.
                ActionDetailActivity.instance.setJoinState(activityMember);
                // A non-member keeps only myjoin from the join and exit group.
                if(!activityMember){
                  //没参加按钮
                  text1.setVisibility(View.GONE);
                  exit1.setVisibility(View.GONE);
                  text2.setVisibility(View.GONE);
                  text3.setVisibility(View.GONE);
                  exit2.setVisibility(View.GONE);
              }

                  //通知按钮
               tongzhiall.setVisibility(View.GONE);
                // Together with the line above, hides the notify-all controls for everyone except
                // the sponsor.
                texttz.setVisibility(View.GONE);
            }else{
                // The sponsor counts as joined and never sees the join or exit controls.
                // tongzhiall and texttz stay visible only while send_notification is 0.
                ActionDetailActivity.instance.setJoinState(true);
                if(send_notification!=0){
                    info.setText("已经通知所有人出发");
                    tongzhiall.setVisibility(View.GONE);
                    texttz.setVisibility(View.GONE);
                    text1.setVisibility(View.GONE);
                    exit1.setVisibility(View.GONE);
                    text2.setVisibility(View.GONE);
                    text3.setVisibility(View.GONE);
                    exit2.setVisibility(View.GONE);
                    myjoin.setVisibility(View.GONE);

                }else{
                    text1.setVisibility(View.GONE);
                    exit1.setVisibility(View.GONE);
                    text2.setVisibility(View.GONE);
                    text3.setVisibility(View.GONE);
                    exit2.setVisibility(View.GONE);
                    myjoin.setVisibility(View.GONE);

                }
            }



            // Commenting is offered only when ActionDetailActivity reports the user as joined.
            if (ActionDetailActivity.hasJoin) {
                pinglun.setVisibility(View.VISIBLE);
            } else {
                pinglun.setVisibility(View.GONE);
            }

            // Runs after the role checks, so an expired activity hides every action control,
            // whatever was decided above.
            if (ActionDetailActivity.expired) {
                tongzhiall.setVisibility(View.GONE);
                texttz.setVisibility(View.GONE);
                text1.setVisibility(View.GONE);
                exit1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                exit2.setVisibility(View.GONE);
                myjoin.setVisibility(View.GONE);
                pinglun.setVisibility(View.GONE);
            }

            // User type "1" loses the join and exit controls. The notify controls and pinglun are
            // left as set above.
            if ("1".equals(UserService.getInstance(ActionDetails.this).getUserType())) {
                myjoin.setVisibility(View.GONE);
                text1.setVisibility(View.GONE);
                exit1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                exit2.setVisibility(View.GONE);
            }


        //申请人员
        applyData=getJoinNum();
        // flag comes from the last applicant row only. Example: member ids "12" then "0" give flag
        // false, so applyData is set to null and no adapter is attached, even though "12" was
        // kept. Ids "0" then "12" give flag true and a one-row list.
        if(flag==true){
            applyAdapter=new ApplyAdapter(ActionDetails.this);
            detailsapplyList.setAdapter(applyAdapter);
        }else{
            applyData=null;
        }
         //评论人员
         if(   isExistData==true){
             // isExistData still holds its initial true here, because getCommentInfo is what
             // updates it, so comments are always fetched on first creation.
             pinglunData=getCommentInfo();
             pinglunAdapter=new CommentAdapter(ActionDetails.this);
             detailpinglunList.setAdapter(pinglunAdapter);
         }else{
             pinglunData=null;
         }


	}
    /***
     * 链接网络获取参加数据
     */
    private void parterInfo(String isok){
        //链接网络
        String str = "http://203.0.113.10/activitylist/action/action_activity_participate.jsp?activity_id=" + activity_id + "&user_id=" + userId +
                "&isok=" + isok + "&need_confirm=" + need_confirm;
        // Sends the join request with the given isok code and need_confirm. When return_code is
        // "1", the exit controls for the confirm mode are shown and the matching join screen is
        // opened for result.
        try {
            final String url = str;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        contents = HttpGetContent.getContent(url);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Cleared before the request so a reply left by an earlier call is never parsed. If
            // this request fails, parsing null throws and the empty catch below shows no message.
            contents = null;
            thread.start();
            thread.join();
            JSONObject obj = new JSONObject(contents);
            String return_code = obj.getString("return_code");
            // Any return_code other than "1", including a missing one, counts as failure.
            if(!"1".equals(return_code)){
                Toast.makeText(ActionDetails.this,"参加活动失败",Toast.LENGTH_SHORT).show();
            }else{
                // need_confirm "0" leads to JoinActivity and the text2/text3/exit2 group; "1"
                // leads to JoinActivity2 and the text1/exit1 pair. Any other value, such as null
                // after a failed info load, changes nothing on screen even after a successful
                // reply.
                if("0".equals(need_confirm)){
                    myjoin.setVisibility(View.GONE);
                    //退出
                    exit2.setVisibility(View.VISIBLE);
                    text2.setVisibility(View.VISIBLE);
                    text3.setVisibility(View.VISIBLE);
                    // Reuses the shared Intent, so extras from earlier launches stay on it next to
                    // these.
                    it.setClass(ActionDetails.this,JoinActivity.class);
                    it.putExtra("activity_id",activity_id);
                    it.putExtra("userId",userId);
                    it.putExtra("activity_content",activity_content);
                    it.putExtra("need_confirm",need_confirm);
                    it.putExtra("isOK",isOK);
                    it.putExtra("comment_id",comment_id);
                    it.putExtra("activity_sponsor_id",activity_sponsor_id);  //sponsor_id
                    it.putExtra("activity_member_id",activity_member_id);
                    it.putExtra("activity_sponsor_image",activity_sponsor_image);
                    it.putExtra("activity_sponsor_name",activity_sponsor_name);
                    it.putExtra("activity_publish",activity_publish);
                    it.putExtra("activity_name",activity_name);
                    it.putExtra("activity_time",activity_time);
                    it.putExtra("activity_location",activity_location);
                    it.putExtra("activity_current_number",activity_current_number);
                    // Request code 0 is also used by PinglunOnClickListener.
                    startActivityForResult(it,0);
                    ActionDetailActivity.instance.setJoinState(true);
                }else if ("1".equals(need_confirm)){
                    myjoin.setVisibility(View.GONE);
                    exit1.setVisibility(View.VISIBLE);
                    text1.setVisibility(View.VISIBLE);
                    it.setClass(ActionDetails.this,JoinActivity2.class);
                    it.putExtra("activity_id",activity_id);
                    it.putExtra("userId",userId);
                    it.putExtra("activity_content",activity_content);
                    it.putExtra("need_confirm",need_confirm);
                    it.putExtra("isOK",isOK);
                    it.putExtra("comment_id",comment_id);
                    it.putExtra("activity_sponsor_id",activity_sponsor_id);  //sponsor_id
                    it.putExtra("activity_member_id",activity_member_id);
                    it.putExtra("activity_sponsor_image",activity_sponsor_image);
                    it.putExtra("activity_sponsor_name",activity_sponsor_name);
                    it.putExtra("activity_publish",activity_publish);
                    it.putExtra("activity_name",activity_name);
                    it.putExtra("activity_time",activity_time);
                    it.putExtra("activity_location",activity_location);
                    it.putExtra("activity_current_number",activity_current_number);
                    startActivityForResult(it,0);
                    ActionDetailActivity.instance.setJoinState(true);
                }
            }

        } catch (Exception e) {

        }

    }



    /**
     * 链接网络退出活动
     */

    private void existinfo(String isok){
        String url = "http://203.0.113.10/activitylist/action/action_activity_participate.jsp?activity_id="+activity_id+"&user_id="+userId +
                "&isok="+isok+ "&need_confirm="+need_confirm;
        // Sends the leave request with isok "3" (from both exit listeners). On return_code "1" the
        // screen goes back to the non-member layout, with only myjoin visible.
        try {
            final String str = url;

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        contents = HttpGetContent.getContent(str);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Cleared before the request so a failed call parses null and ends in the catch, not
            // on an older reply.
            contents = null;
            thread.start();
            thread.join();
            JSONObject obj = new JSONObject(contents);
            String return_code = obj.getString("return_code");
            if(!"1".equals(return_code)){
                Toast.makeText(ActionDetails.this,"退出活动失败",Toast.LENGTH_SHORT).show();
            }else{
                // Restores the same layout a non-member gets in onCreate.
                Toast.makeText(ActionDetails.this,"退出成功",Toast.LENGTH_SHORT).show();
                myjoin.setVisibility(View.VISIBLE);
                text1.setVisibility(View.GONE);
                exit1.setVisibility(View.GONE);
                text2.setVisibility(View.GONE);
                text3.setVisibility(View.GONE);
                exit2.setVisibility(View.GONE);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /***
     * 获得参与人数信息
     */

    private List<Map<String, Object>> getpartNum(){
        // Loads the members who have taken part, as rows with "user_id" and "truename". A failed
        // request gives an empty list; a parse error partway through returns the rows added so
        // far.
        List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
        String urlNum="http://203.0.113.10/activitylist/action/action_activity_member_participated.jsp?activity_id="+activity_id;
        try{
            Thread thread=new Thread(new Runnable(){
                @Override
                public void run(){
                    try{
                        conten= HttpGetContent.getContent(urlNum);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
            thread.join();
            JSONArray array = new JSONArray(conten);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Also overwrites the shared user_id and showName fields on every row.
                user_id=object.getString("user_id");
                showName=object.getString("truename");
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("user_id", user_id);
                map.put("truename", showName);
                list.add(map);
            }
            return list;
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }



/***
 * 获得申请人员信息
 */

private List<Map<String, Object>> getJoinNum(){
    // Loads the applicants as rows with "user_id", "truename" and "activity_member_id". Rows whose
    // member id is "0" are skipped, and flag records whether the last row was kept.
    List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
    String urlNum="http://203.0.113.10/activitylist/action/action_activity_member_approval.jsp?activity_id="+activity_id;
    try{
        Thread thread=new Thread(new Runnable(){
            @Override
            public void run(){
                try{
                    conten=HttpGetContent.getContent(urlNum);
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
        });

        thread.start();
        thread.join();
        JSONArray array = new JSONArray(conten);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            user_id=object.getString("user_id");
            showName=object.getString("truename");
            activity_member_id=object.getString("activity_member_id");

            // A member id of "0" is skipped and clears flag; a later real row sets flag back to
            // true.
            if("0".equals(activity_member_id)){
                flag=false;
                continue;
            }
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("user_id", user_id);
            map.put("truename", showName);
            map.put("activity_member_id", activity_member_id);
            list.add(map);
            flag=true;
        }
        // Rows parsed before any exception are still returned by the fallback return below.
        return list;
    }catch (Exception e){
        e.printStackTrace();
    }
    return list;
}

    /***
     * 获得参与状态信息
     */

    private List<Map<String, Object>> getIsOk(){
        // Loads every member's "user_id", "truename" and integer "isok"; onCreate scans these rows
        // to find the current user's status.
        List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
        String urlNum="http://203.0.113.10/activitylist/action/action_activity_member.jsp?activity_id="+activity_id;
        try{
            Thread thread=new Thread(new Runnable(){
                @Override
                public void run(){
                    try{
                        conten=HttpGetContent.getContent(urlNum);
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
            });

            thread.start();
            thread.join();
            JSONArray array = new JSONArray(conten);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                user_id=object.getString("user_id");
                showName=object.getString("truename");
                // getInt throws if "isok" is missing or not numeric, which ends the loop and
                // returns the rows read so far.
                isOK=object.getInt("isok");

               Map<String, Object> map = new HashMap<String, Object>();
               map.put("user_id", user_id);
               map.put("truename", showName);
               // Autoboxed to Integer, which onCreate casts back when it compares status codes.
               map.put("isok",isOK);
               list.add(map);

            }
            return list;
        }catch (Exception e){
            e.printStackTrace();
        }
        return list;
    }



    /**
     * 申请人员列表
     */

    public class ApplyAdapter extends BaseAdapter{

        /**
         * Applicant list rows. The inflater comes from the given context, and all data is read
         * from the outer applyData field.
         */
        private LayoutInflater inflater;


        public ApplyAdapter(Context context) {
            this.inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads applyData on every call, so the list must stay non-null while this adapter is
            // attached.
            return applyData.size();
        }

        @Override
        public Object getItem(int position) {
            return applyData.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Position doubles as the id; rows have no stable ids.
            return position;
        }




        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ApplyViewHolder holder;

            // Inflates and caches the row views on first use. Recycled views get their holder back
            // from the tag.
            if(convertView==null){
                convertView=inflater.inflate(R.layout.detailsapplylist,null);
                holder=new ApplyViewHolder();
                holder.name=(TextView)convertView.findViewById(R.id.name);
                holder.pass=(ImageButton)convertView.findViewById(R.id.pass);
                holder.refuse=(ImageButton)convertView.findViewById(R.id.refuse);
                holder.show=(TextView)convertView.findViewById(R.id.show);
                convertView.setTag(holder);
            }else{
                holder=(ApplyViewHolder)convertView.getTag();
            }

            // memberId captures this row's id, so each click handler acts on its own row even
            // though activity_memberId is overwritten by later rows.
            activity_memberId= (String)applyData.get(position).get("activity_member_id");
            final String memberId = activity_memberId;
            holder.name.setText((String)applyData.get(position).get("truename"));

            //判断同意和拒绝
            if(userId.equals(activity_sponsor_id) && !ActionDetailActivity.expired){
                holder.pass.setVisibility(View.VISIBLE);
                holder.refuse.setVisibility(View.VISIBLE);
                //通过
                holder.pass.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String is_ok="1";
                        getPassOrRefuse(is_ok,memberId);
                        holder.pass.setVisibility(View.GONE);
                        holder.refuse.setVisibility(View.GONE);
                        holder.show.setText("通过");

                    }
                });
                //拒绝
                holder.refuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String is_ok="2";
                        getPassOrRefuse(is_ok,memberId);
                        holder.pass.setVisibility(View.GONE);
                        holder.refuse.setVisibility(View.GONE);
                        holder.show.setText("拒绝");

                    }
                });

            }else {
               // Other viewers get no approve or reject buttons on any row, recycled ones
               // included.
               holder.pass.setVisibility(View.GONE);
                holder.refuse.setVisibility(View.GONE);
            }

            return convertView;
        }



        /**
         * Caches the row's views so getView does not search for them again on recycled rows.
         */
        final class  ApplyViewHolder{

            public TextView name;
            public ImageButton pass;
            public ImageButton refuse;
            public TextView show;

        }

    }

    /***
     * 参加人员的评论信息
     */

    public class CommentAdapter extends BaseAdapter{
        /**
         * Comment list rows, read from the outer pinglunData field; the delete button is shown
         * only to the sponsor while the activity has not expired.
         */
        private LayoutInflater mInflater;


        public CommentAdapter(Context context){
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            // Reads pinglunData live, so removing a row and calling notifyDataSetChanged shrinks
            // the list at once.
            return pinglunData.size();
        }

        @Override
        public Object getItem(int position) {
            return pinglunData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView( final int position, View convertView, ViewGroup parent) {
            // Same recycling pattern as ApplyAdapter, using the outer ViewHolder class.
            ViewHolder holder ;

            if(convertView==null){
                convertView=mInflater.inflate(R.layout.detailpinglunlist, null);
                holder=new ViewHolder();
                holder.image=(ImageView)convertView.findViewById(R.id.image);
                holder.name=(TextView)convertView.findViewById(R.id.name);
                holder.datetime=(TextView)convertView.findViewById(R.id.datetime);
                holder.title=(TextView)convertView.findViewById(R.id.title);
                holder.delete=(ImageButton)convertView.findViewById(R.id.delete);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder)convertView.getTag();
            }

            // The avatar URL from the comment row is loaded into the row's image view.
            String img = (String)pinglunData.get(position).get("user_image");
            com.lanvelin.image.AsyncImageLoader.getInstance(ActionDetails.this).loadImage(holder.image, img);
            holder.name.setText((String)pinglunData.get(position).get("truename"));
            holder.datetime.setText((String)pinglunData.get(position).get("in_time"));
            holder.title.setText((String)pinglunData.get(position).get("comment_content"));
            // Same sponsor and not-expired rule as the approve and reject buttons.
            if(userId.equals(activity_sponsor_id) && !ActionDetailActivity.expired){
                holder.delete.setVisibility(View.VISIBLE);
                holder.delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Dialog dialog=new AlertDialog.Builder(ActionDetails.this)
                                .setMessage("您确定删除该条信息吗？")
                                .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        // 删除该条信息
                                        String comment_id = null;
                                        // Reads the row at the captured position when "删除" is
                                        // confirmed; a null map leaves comment_id null for the
                                        // request.
                                        Map<String, Object> item = pinglunData.get(position);
                                        if(item != null){
                                            comment_id = (String) item.get("comment_id");
                                        }
                                        // The row is removed locally whatever deleteComment's
                                        // reply was; a non-"1" reply only adds a toast.
                                        deleteComment(comment_id);
                                        pinglunData.remove(position);
                                        pinglunAdapter.notifyDataSetChanged();
                                    }


                                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {

                                    }
                                }).create();
                        dialog.show();
                    }
                });
            }

            return convertView;
        }

    }

    /**
     * Holds the views of one comment row for CommentAdapter.
     */
    public final class ViewHolder{

        public ImageView image;
        public TextView name;
        public TextView datetime;
        public TextView title;
        public  ImageButton delete;
    }


    /**
     * 链接网络获取评论数据
     */

    private List<Map<String, Object>> getCommentInfo(){
        // Loads the comments as rows with id, author, avatar, text and time. A placeholder row
        // with comment_id "0" is skipped, and isExistData records whether the last row was a real
        // one.
        List<Map<String,Object>> list=new ArrayList<Map<String,Object>>();
        String str = "http://203.0.113.10/activitylist/action/action_find_comment.jsp?activity_id="+activity_id;

        try {

            final String url = str;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        contents = HttpGetContent.getContent(url);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            thread.join();
            // Unlike the join and notify calls, contents is not set to null before this request
            // starts.
            JSONArray array = new JSONArray(contents);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                // Also updates the shared comment_id and truename fields, which the listeners
                // later pass on as extras.
                comment_id = object.getString("comment_id");
                truename = object.getString("truename");
                String comment_content = object.getString("comment_content");
                String in_time = object.getString("in_time");
                String user_image=object.getString("user_image");

                Map<String, Object> map = new HashMap<String, Object>();

                // Example: a reply with only a placeholder row (comment_id "0") yields an empty
                // list with isExistData false.
                if("0".equals(comment_id)){
                    isExistData=false;
                    continue;
                }

                    map.put("comment_id",comment_id);
                    map.put("user_image",user_image);
                    map.put("truename", truename);
                    map.put("comment_content",comment_content);
                    map.put("in_time",in_time);
                  list.add(map);
                    isExistData=true;


            }
        return list;
    } catch (Exception e) {
        e.printStackTrace();
    }
       return list;
    }


    /***
     * 通过和拒绝
     */

    private void getPassOrRefuse(String is_ok,String activity_memberId){
        // Sends the approve ("1") or reject ("2") decision for one member id and waits for it. The
        // reply stored in conten is not inspected.
        String url="http://203.0.113.10/activitylist/action/action_approval_member.jsp?isok="+is_ok+"&activity_member_id="+activity_memberId;
         try{
             final String str=url;
             Thread thread=new Thread(new Runnable(){
             @Override
             public void run(){
             try{
                 conten = HttpGetContent.getContent(str);

            }catch (Exception e){
                e.printStackTrace();
            }
        }
    });
             thread.start();
             thread.join();
}catch (Exception e){
        e.printStackTrace();
        }
    }


    /***
     * 删除评论信息
     */

    private void deleteComment(String comment_id){
        // Deletes one comment by id and shows a toast when return_code is not "1"; a null id is
        // sent as the text "null".
        String url = "http://203.0.113.10/activitylist/action/action_del_comment.jsp?id="+comment_id;
        try {
            final String con = url;
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        contents = HttpGetContent.getContent(con);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
            thread.join();
            JSONObject obj = new JSONObject(contents);
            String return_code = obj.getString("return_code");
            if (!"1".equals(return_code)) {
                Toast.makeText(ActionDetails.this, "请删除此条评论信息", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }






    //活动详情
   private class DetailOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {



        }
    }

    /***
     * 返回键
     */


    private class FanhuiOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Closes this screen and returns to whatever started it.
            finish();

        }
    }

    /***
     * 进入相册选择
     */

    private class PhotoOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
             // Opens PhotoSeleImg with the activity and school ids, then closes this screen.
             it.setClass(ActionDetails.this,PhotoSeleImg.class);
            it.putExtra("userId",userId);
            it.putExtra("activity_id",activity_id);
            it.putExtra("activity_name",activity_name);
            it.putExtra("activity_scale",activity_scale);
            // showName holds the last name parsed by the list loaders, not necessarily the current
            // user's.
            it.putExtra("truename",showName);
            it.putExtra("school_id",school_id);
            it.putExtra("school_name",school_name);
            startActivity(it);
            finish();
        }
    }

    /***
     * 活动相册展示
     */

    private class PhotoShowOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // Forwards nearly all of this screen's state to ActionPhotoShow, then finishes, so
            // coming back rebuilds this page from new extras.
            it.setClass(ActionDetails.this,ActionPhotoShow.class);
            it.putExtra("activity_id",activity_id);
            it.putExtra("activity_content",activity_content);
            it.putExtra("need_confirm",need_confirm);
            it.putExtra("isOK",isOK);
            it.putExtra("user_id",user_id);
            it.putExtra("userId",userId);
            it.putExtra("comment_id",comment_id);
            it.putExtra("comment_content",comment_content);
            it.putExtra("activity_sponsor_id",activity_sponsor_id);  //sponsor_id
            it.putExtra("showName",showName);
            it.putExtra("activity_name",activity_name);
            it.putExtra("activity_publish",activity_publish);
            it.putExtra("activity_time",activity_time);
            it.putExtra("activity_location",activity_location);
            it.putExtra("activity_current_number",activity_current_number);
            it.putExtra("activity_sponsor_image",activity_sponsor_image);
            it.putExtra("activity_sponsor_name",activity_sponsor_name);
            it.putExtra("activity_scale",activity_scale);
            it.putExtra("truename",showName);
            it.putExtra("school_id",school_id);
            it.putExtra("newMessageNumber",newMessageNumber);
            it.putExtra("school_name",school_name);
            it.putExtra("department_name", department_name);
            it.putExtra("class_name",class_name);
			it.putExtra("user_image", user_image);
            startActivity(it);
            finish();
        }
    }

    /**
     * 调转页面
     */

    private class TiaozhuanOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

        }
    }
/***
 * 点击退出按钮
 */

    private class Exit1OnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Both exit labels send the same leave code "3" to existinfo.
            String isok="3";
            existinfo(isok);
        }
    }

    private class Exit2OnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Same leave request as Exit1OnClickListener.
            String isok="3";
            existinfo(isok);
        }
    }
    /***
     * 活动列表点击事件
     *
     */
    private class ActionOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // A fresh Intent, so none of the extras on the shared field carry over.
            Intent it=new Intent();
            it.setClass(ActionDetails.this,ActionHome.class);
            it.putExtra("userId",userId);
            it.putExtra("school_id",school_id);
            it.putExtra("user_id",user_id);
            it.putExtra("truename",truename);
            it.putExtra("newMessageNumber",newMessageNumber);
            it.putExtra("school_name",school_name);
            it.putExtra("department_name",department_name);
            it.putExtra("class_name",class_name);
            it.putExtra("user_image",user_image);
            startActivity(it);
        }

    }

    /***
     * 活动展示点击事件
     *
     */

    private class ShowOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Also a fresh Intent, carrying the same user and school extras as the activity list
            // button.
            Intent it = new Intent();
            it.setClass(ActionDetails.this, ShowAllImage.class);
            it.putExtra("userId",userId);
            it.putExtra("school_id",school_id);
            it.putExtra("user_id",user_id);
            it.putExtra("truename",truename);
            it.putExtra("newMessageNumber",newMessageNumber);
            it.putExtra("school_name",school_name);
            it.putExtra("department_name",department_name);
            it.putExtra("class_name",class_name);
			it.putExtra("user_image", user_image);
            startActivity(it);
        }

    }
    /***
     * 个人主页点击事件
     *
     */

    private class MyOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            //判断注册用户
            SharedPreferences shares = getSharedPreferences("usertype", MODE_PRIVATE);
            // "0" opens MyHomePage and "1" opens TeamHomePage; any other value leaves the Intent
            // with no target class.
            String user_type = shares.getString("user_type", "");
            Intent it = new Intent();
            if("0".equals(user_type)){
                it.setClass(ActionDetails.this, MyHomePage.class);
            }else if("1".equals(user_type)){
                it.setClass(ActionDetails.this, TeamHomePage.class);
            }
            // Passes this screen's userId under the key "user_id".
            it.putExtra("user_id",userId);
            it.putExtra("truename",truename);
            it.putExtra("school_id", school_id);
            it.putExtra("newMessageNumber",newMessageNumber);
            it.putExtra("school_name",school_name);
            it.putExtra("department_name",department_name);
            it.putExtra("class_name",class_name);
			it.putExtra("user_image", user_image);
            startActivity(it);
            finish();

        }
    }

    /***
     * 评论
     *
     */

    private class PinglunOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            // Opens AddContent for result with request code 0, carrying the same activity extras
            // as the join flow.
            Intent it=new Intent();
            it.setClass(ActionDetails.this,AddContent.class);
            it.putExtra("activity_id",activity_id);
            it.putExtra("userId",userId);
            it.putExtra("activity_content",activity_content);
            it.putExtra("need_confirm",need_confirm);
            it.putExtra("isOK",isOK);
            it.putExtra("comment_id",comment_id);
            it.putExtra("activity_sponsor_id",activity_sponsor_id);  //sponsor_id
            it.putExtra("activity_member_id",activity_member_id);
            it.putExtra("activity_sponsor_image",activity_sponsor_image);
            it.putExtra("activity_sponsor_name",activity_sponsor_name);
            it.putExtra("activity_publish",activity_publish);
            it.putExtra("activity_name",activity_name);
            it.putExtra("activity_time",activity_time);
            it.putExtra("activity_location",activity_location);
            it.putExtra("activity_current_number",activity_current_number);
            startActivityForResult(it,0);
        }
    }

    /***
     * 参加活动
     *
     */

    private class MyjoinOnClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {

            // Code "0" marks a new participation request in parterInfo.
            String isok = "0";
            parterInfo(isok);
        }
    }
/***
 * 一键通知出发按钮事件
 *
 */



    private class  TongzhOnClikListener implements  View.OnClickListener{

        @Override
        public void onClick(View v) {

           // Name and location are form-encoded in UTF-8, so spaces become "+". In the time only
           // spaces are replaced, so "10:00 am" becomes "10:00%20am".
           try {
               String encode_activity_name = URLEncoder.encode(activity_name, "UTF-8");
               String encode_activity_location = URLEncoder.encode(activity_location, "UTF-8");
               String encode_activity_time = activity_time.replace(" ", "%20");

               //活动id、活动名称、活动时间、活动地点
               String url = "http://203.0.113.10/activitylist/action/action_change_notification.jsp?activity_id=" + activity_id +
                       "&activity_name=" + encode_activity_name + "&activity_time=" + encode_activity_time + "&activity_location=" + encode_activity_location;

               final String str = url;
               Thread thread = new Thread(new Runnable() {
                   @Override
                   public void run() {
                       try {
                           contents = HttpGetContent.getContent(str);
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               });
               // Cleared so a failed request parses null and reaches the catch instead of an
               // earlier reply.
               contents = null;
               thread.start();
               thread.join();
               JSONObject obj = new JSONObject(contents);
               String return_code = obj.getString("return_code");

               // Only a "1" reply hides the notify controls and shows the "already notified" text.
               // Any other reply leaves the screen unchanged, with no message.
               if ("1".equals(return_code)) {
                   texttz.setVisibility(View.GONE);
                   tongzhiall.setVisibility(View.GONE);
                   info.setText("已经通知所有人出发");
               }
           }catch (Exception e){
               e.printStackTrace();
           }
        }
    }

   }

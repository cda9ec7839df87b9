/*
 * Manages one family circle. On start it sends a familyCircleManage request for the circle id from
 * the Intent, then fills three lists from the JSON reply: members, pending invitations and join
 * applications. Row actions come back through the MemberItemListener callbacks from the adapters.
 * For invitation and application rows, the tapped button's text chooses between
 * setFamilyCircleStatus and familyCircleInviteMemberAgain; a manager toggle sends
 * setFamilyCircleManager. Every request goes to the same endpoint, carries the user id from
 * AppContext, and reports success through a boolean type field, with an info text on failure.
 * fsId, addId and memberStatus are read in initViews and must be set before any request or adapter
 * uses them.
 */
package net.tortavia.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.FamilyMemberAdapter;
import net.tortavia.app.adapter.InvitationAdapter;
import net.tortavia.app.listener.MemberItemListener;
import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.tortavia.app.ui.util.ContactDataUtil;
import net.tortavia.custom.dialog.PromptDialog;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFamilySettingActivity extends BaseActivity implements View.OnClickListener,MemberItemListener {

	
	private TextView  backView;//返回键
	private TextView  nameView;//家庭圈名字
	private TextView  invitedTitleView;//已邀请成员标题
	private TextView  joinTitleView;//申请成员标题
	private ListView familyListView;//家庭成员
	private ListView invitedListView;//已邀请家人
	private ListView joinListView;//成员申请
	private FamilyMemberAdapter memberAdapter;//成员适配器
	/**
	 * Used for both the invitation list and the application list. After binding, it refers to the
	 * applications adapter whenever any applications exist.
	 */
	private InvitationAdapter invitedAdapter;//邀请适配器
	/**
	 * Filled only by bindFamilyData. onManagerChecked and onMemberDelete index into it by row
	 * position, so the member adapter's positions must follow this list's order.
	 */
	private ArrayList<MyFamilyInfo> memberList;//成员集合
	/**
	 * Stays null when the reply's invitationArray is empty; the same holds for joinList when
	 * applyArr is empty.
	 */
	private ArrayList<MyFamilyInfo> invitedList;//邀请集合
	private ArrayList<MyFamilyInfo> joinList;//加入集合
	private Button dismissButton;//解散家庭圈
	Intent intent ;
	AppContext appContext;
	/**
	 * Circle id from the fs_id extra, 0 if the extra is absent. It is sent as text in the load,
	 * status and manager requests.
	 */
	int fsId;
	private String addId;
	/**
	 * From the mem_statu extra, default 0. It is passed to FamilyMemberAdapter and also decides
	 * whether the dismiss button is visible.
	 */
	private int memberStatus;//成员身份
	/**
	 * Codes sent as the status parameter of setFamilyCircleStatus: cancel is 4, agree is 1, refuse
	 * is 2.
	 */
	private int STATUS_CANCEL = 4;
	private int STATUS_AGREE = 1;
	private int STATUS_REFUSE = 2;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfamilysetfing);
		initViews();
	}

	/** 
	 * UI绑定
	 */
	private void initViews(){
		  appContext = (AppContext)getApplicationContext();
		  intent = getIntent();
		  familyListView=(ListView)findViewById(R.id.familymember_listview);
		  invitedListView=(ListView)findViewById(R.id.ivitedmember_listview);
		  joinListView=(ListView)findViewById(R.id.joinmember_listview);
		  backView=(TextView)findViewById(R.id.familysetting_back);
		  nameView=(TextView)findViewById(R.id.familysetting_name);
		  invitedTitleView=(TextView)findViewById(R.id.setting_invitedmember);
		  joinTitleView=(TextView)findViewById(R.id.setting_joinmember);
		  dismissButton=(Button)findViewById(R.id.familysetting_dismiss);
		  fsId=intent.getIntExtra("fs_id",0);
		  addId=intent.getStringExtra("fs_addid");
		  memberStatus = intent.getIntExtra("mem_statu", 0);
		  // Only a value of exactly 2 hides the button. The default 0 for a missing extra leaves
		  // it visible.
		  if(memberStatus == 2)
			  dismissButton.setVisibility(View.GONE);
          // Without a network the lists stay empty, and nothing on this screen retries the load
          // later.
          if(!appContext.isNetworkAvailable()) {
        	  ToastUtils.showToast(this, "请连接网络!");
          } else {
        	  loadFamilyMembers();
          }
          
		  // The circle name is shown whether or not the load was started.
		  nameView.setText(intent.getStringExtra("fs_name"));
		  backView.setOnClickListener(this);
		  dismissButton.setOnClickListener(this);
	}
	
	

    
	/**
	 * Posts action familyCircleManage. Numbers become parameter strings by concatenating them onto
	 * an empty string. A reply goes to bindFamilyData; a failure shows a toast.
	 */
	final void loadFamilyMembers() {
		HashMap<String ,Object> params = new HashMap<String,Object>();
		params.put("action", "familyCircleManage");
		params.put("userid", ""+appContext.getUserId());
		params.put("fs_id", ""+fsId);

		appContext.requestJsonWithErrorListener("http://api.family.example:8866/act/json_201411/family.jsp", params, 
				new Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject result) {
						bindFamilyData(result);
					}
				},
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
	
						// Falls back to the fixed text when the error or its message is null.
						String tip = "加载失败";
						if (volleyError != null) {
							if (volleyError.getMessage() != null)
								tip = volleyError.getMessage();
						}
						ToastUtils.showToast(MyFamilySettingActivity.this, tip);
					}//end onErrorResponse
				});
	}
	
	/**
	 * Parses only when type is true; otherwise nothing is shown and no message appears. All three
	 * arrays are fetched with getJSONArray before any list is built. If one is missing, for
	 * example a reply without applyArr, the exception skips the rest and even the members are not
	 * shown.
	 */
	private void bindFamilyData (JSONObject jsonOb) {
		try{
			if(jsonOb != null)
			{boolean result = jsonOb.optBoolean("type", false);
			if(result){
				
				JSONArray arrayZT = jsonOb.getJSONArray("memberArr");
				JSONArray arrayINV = jsonOb.getJSONArray("invitationArray");
				JSONArray arrayJoin = jsonOb.getJSONArray("applyArr");
				memberList = new ArrayList<MyFamilyInfo>();
				// optString and optInt give "" and 0 for missing fields, so a member object
				// without nickname still produces a row.
				for(int i=0;i<arrayZT.length();i++){
					JSONObject object = arrayZT.getJSONObject(i);
					MyFamilyInfo info = new MyFamilyInfo();
					info.setFs_headpic(object.optString("headpic"));
					info.setFs_nickName(object.optString("nickname"));
					info.setFs_memberId(object.optString("member_id"));
					info.setMana_statu(object.optInt("manage_status"));
					memberList.add(info);
				}
				// The reply's fs_id, not fsId, is the id handed to both InvitationAdapters.
				String famId = jsonOb.optString("fs_id");//家庭id
				memberAdapter = new FamilyMemberAdapter(this, memberList, this,addId,memberStatus);
				familyListView.setAdapter(memberAdapter);
				// Runs after setAdapter so the new height is based on the rows just bound.
				ContactDataUtil.setListViewHeight(familyListView);
				// The invitation title and list are filled only when at least one invitation
				// exists; otherwise the title keeps its layout visibility.
				if(arrayINV.length()>0){
					invitedList = new ArrayList<MyFamilyInfo>();
				for(int i=0;i<arrayINV.length();i++){
					JSONObject object = arrayINV.getJSONObject(i);
					MyFamilyInfo info = new MyFamilyInfo();
					// This record id becomes joinId in the adapter callbacks and is sent as the
					// mid parameter.
					info.setJoinId(object.optInt("id"));//记录id
					info.setFs_nickName(object.optString("name"));//姓名
					info.setFs_headpic(object.optString("headpic"));//头像
					info.setFs_memberId(object.optString("member_id"));
					invitedList.add(info);
				}
				invitedTitleView.setVisibility(View.VISIBLE);
				invitedAdapter = new InvitationAdapter(this, invitedList,1,this,famId);//1邀请2加入
				invitedListView.setAdapter(invitedAdapter);
				ContactDataUtil.setListViewHeight(invitedListView);
				}
				
				if(arrayJoin.length()>0){//加入的
					joinList = new ArrayList<MyFamilyInfo>();
					for(int i=0;i<arrayJoin.length();i++){
						JSONObject object = arrayJoin.getJSONObject(i);
						MyFamilyInfo info = new MyFamilyInfo();
						info.setJoinId(object.optInt("id"));//记录id
						info.setFs_nickName(object.optString("name"));//姓名
						info.setFs_headpic(object.optString("headpic"));//头像
						info.setFs_memberId(object.optString("member_id"));
						joinList.add(info);
					}
					joinTitleView.setVisibility(View.VISIBLE);
					invitedAdapter = new InvitationAdapter(this, joinList,2,this,famId);//1邀请2加入
					joinListView.setAdapter(invitedAdapter);
					ContactDataUtil.setListViewHeight(joinListView);
				}
			  }
		      }
		    }catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	

	@Override
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.familysetting_back://返回
			this.finish();
			break;
		case R.id.familysetting_dismiss://解散
			showDismissDialog();	
			break;
		}
	}
	


	@Override
	public void onItemImageClick(View view, int position, TextView firstView, TextView secondView,
			TextView thirdView, ImageView imageView, int type) {
		
	}

	@Override
	public void onItemClick(View view, int position, TextView firstView, TextView secondView,
			TextView thirdView, int type) {
		
	}

	@Override
	public void onPositiveClick(View view, String familyId, TextView buttonView, int joinId) {
		// The action is chosen by comparing the button's current text, so these literals must
		// exactly match the labels InvitationAdapter sets. A label that matches neither string
		// does nothing.
		String itemTitle = buttonView.getText().toString();
		if(itemTitle.equals("重发"))
        {
			reinviteMember(joinId);
		   
		}
		if(itemTitle.equals("同意"))
		{
	 // Agreeing to an application sends STATUS_AGREE with the record id.
	 setMemberStatus(joinId,STATUS_AGREE);
		}
	}

	@Override
	public void onNegativeClick(View view, String familyId, TextView buttonView, int joinId) {
		// Cancelling an invitation sends STATUS_CANCEL, and refusing an application sends
		// STATUS_REFUSE, both with the record id.
		String itemTitle = buttonView.getText().toString();
		if(itemTitle.equals("取消"))
		{
		setMemberStatus(joinId,STATUS_CANCEL);
		}
		if(itemTitle.equals("拒绝"))
		{
		setMemberStatus(joinId,STATUS_REFUSE);
		}
	}
	/**
	 * 把成员设为管理员
	 */
	@Override
	public void onManagerChecked(View v, int position, boolean isChecked) {
		// Looks up the row in memberList by position and sends that member's id as foruserid.
		setManager(memberList.get(position).getFs_memberId());

	}
	/**
	 * 成员删除的提示
	 */
	@Override
	public void onMemberDelete(View v, int position) {
		  showConfirmDialog(memberList.get(position).getFs_memberId());
		 
	}
	
	  /**
	   * Shows a PromptDialog titled 温馨提示 with the R.string.reminder message and 确定 and 取消 buttons.
	   */
	  public void showConfirmDialog(String memberId) {    
	        //定义一个PromptDialog.Builder对象   
	        PromptDialog.Builder builder = new PromptDialog.Builder(this);  
	        //定义一个布局   
	        LinearLayout layout = new LinearLayout(this);  
	        //定义一个TextView，并加入到上述定义的layout布局中   
	        TextView tv = new TextView(this);  
	        layout.addView(tv);  
	        //设置对话框标题   
	        builder.setTitle("温馨提示");  
	        //设置对话框显示的内容   
	        builder.setMessage(R.string.reminder);  
	        //添加确定按钮   
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	  
	            public void onClick(DialogInterface dialog, int which) {  
	            }  
	        });  
	        //添加取消按钮   
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	  
	            public void onClick(DialogInterface dialog, int which) {  
	            }  
	        });  
	        //使用builder创建出对话框对象   
	        PromptDialog dialog = builder.create();  
	        //显示对话框   
	        dialog.show();  
	    }  
	  
	    /**
	     * Same dialog as showConfirmDialog but with the R.string.reminderone message; it is opened
	     * from the dismiss button.
	     */
	    public void showDismissDialog() {    
	        //定义一个PromptDialog.Builder对象   
	        PromptDialog.Builder builder = new PromptDialog.Builder(this);  
	        //定义一个布局   
	        LinearLayout layout = new LinearLayout(this);  
	        //定义一个TextView，并加入到上述定义的layout布局中   
	        TextView tv = new TextView(this);  
	        layout.addView(tv);  
	        //设置对话框标题   
	        builder.setTitle("温馨提示");  
	        //设置对话框显示的内容   
	        builder.setMessage(R.string.reminderone);  
	        //添加确定按钮   
	        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {  
	  
	            public void onClick(DialogInterface dialog, int which) {  
	            }  
	        });  
	        //添加取消按钮   
	        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {  
	  
	            public void onClick(DialogInterface dialog, int which) {  
	            }  
	        });  
	        //使用builder创建出对话框对象   
	        PromptDialog dialog = builder.create();  
	        //显示对话框   
	        dialog.show();  
	    }  
	    
	/**
	 * Sends setFamilyCircleManager for the given member id. On success it only shows a toast; the
	 * member list is not reloaded.
	 */
	private void setManager(String memberId){
		HashMap<String ,Object> params = new HashMap<String,Object>();
		params.put("action", "setFamilyCircleManager");
		params.put("userid", ""+appContext.getUserId());
		params.put("fs_id", ""+fsId);
		params.put("foruserid", memberId);//member_id 用户id

		appContext.requestJsonWithErrorListener("http://api.family.example:8866/act/json_201411/family.jsp", params, 
				new Listener<JSONObject>() {
					@Override
					public void onResponse(final JSONObject response) {
						try {
							// getBoolean and getString throw when type or info is missing. The
							// catch only prints, so no toast appears in that case.
							boolean result = response.getBoolean("type");
							if(result)	
							{
							ToastUtils.showToast(MyFamilySettingActivity.this, "管理员转移成功!");
							}else {
			        		   String errorinfo=response.getString("info");
			        		   ToastUtils.showToast(MyFamilySettingActivity.this, errorinfo);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				},
				new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
	
						String tip = "请求失败";
						if (volleyError != null) {
							if (volleyError.getMessage() != null)
								tip = volleyError.getMessage();
						}
						ToastUtils.showToast(MyFamilySettingActivity.this, tip);
					}//end onErrorResponse
				});
		
		
	}
	   /* 
     * statu_num用来判断是取消，拒绝，同意
     */
	    public void setMemberStatus(int id,int statu_num){
	    	HashMap<String ,Object> params = new HashMap<String,Object>();
	    	params.put("action", "setFamilyCircleStatus");
	    	params.put("userid", ""+appContext.getUserId());
	    	params.put("fs_id", ""+fsId);
			params.put("mid", ""+id);                             //邀请id
			params.put("status", ""+statu_num); 
	    	appContext.requestJsonWithErrorListener("http://api.family.example:8866/act/json_201411/family.jsp", params, 
					new Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							try {
								boolean result = response.getBoolean("type");
								if(result)
								{
									// Uses the application context, so the toast is not tied to
									// the activity that finish() is about to close.
									ToastUtils.showToast(appContext,"操作成功");
								    finish();
								}else {
				        		   String errorinfo=response.getString("info");
				        		   ToastUtils.showToast(appContext,errorinfo);
				        		 }
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
		
							String tip = "请求失败";
							if (volleyError != null) {
								if (volleyError.getMessage() != null)
									tip = volleyError.getMessage();
							}
							ToastUtils.showToast(MyFamilySettingActivity.this, tip);
						}//end onErrorResponse
					});	
	    }
	    /**
	     * 重发邀请的处理
	     */
	    public void reinviteMember(int id){
	    	HashMap<String ,Object> params = new HashMap<String,Object>();
	    	params.put("action", "familyCircleInviteMemberAgain");
	    	params.put("userid", ""+appContext.getUserId());
	    	params.put("mid", ""+id);                             //邀请id
	    	appContext.requestJsonWithErrorListener("http://api.family.example:8866/act/json_201411/family.jsp", params, 
					new Listener<JSONObject>() {
						@Override
						public void onResponse(final JSONObject response) {
							try {
								boolean result = response.getBoolean("type");
								if(result)	
								{
									ToastUtils.showToast(appContext,"邀请成功");
								}else{
                                     String errorinfo =response.getString("info");
                                     ToastUtils.showToast(appContext,errorinfo);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					},
					new ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError volleyError) {
		
							String tip = "请求失败";
							if (volleyError != null) {
								if (volleyError.getMessage() != null)
									tip = volleyError.getMessage();
							}
							ToastUtils.showToast(MyFamilySettingActivity.this, tip);
						}//end onErrorResponse
					});	
	    }

}

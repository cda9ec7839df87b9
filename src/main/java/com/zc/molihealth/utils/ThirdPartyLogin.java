/*
 * Runs third-party sign-in through UMShareAPI and posts the result to the backend. authorizeLogin
 * fetches the profile directly when the platform is already authorized, or else runs OAuth first,
 * whose completion fetches it. loginAuthListener turns the profile into a platform bean, and
 * submitThirdPartyLogin sends it through UserPresenter with this object as the callback. onSuccess
 * then saves the user, revokes the platform authorization and opens the main screen. The context
 * must be an Activity, and source, lastShareMedia and progressDialog carry state from the request
 * to its reply.
 */
package com.zc.molihealth.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.utils.Log;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.ui.MoliHealthMain;
import com.zc.molihealth.ui.bean.MoliAuthorizeLoginBean;
import com.zc.molihealth.ui.bean.MoliQQUserBean;
import com.zc.molihealth.ui.bean.MoliSinaUserBean;
import com.zc.molihealth.ui.bean.MoliWeiXinUserBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.UserPresenter;
import com.zc.molihealth.ui.httpbean.UserHttp;
import com.zc.molihealth.ui.view.IndexedCallback;

import java.util.Map;

/**   
 * <p>Title: ThirdPartyLogin</p>    
 * <p>Description: 第三方授权登录 </p>   
 */
public class ThirdPartyLogin implements IndexedCallback{
	private Context context=null;
	private static final  String  TAG = "TestData";
	private UMShareAPI shareApi = null;
	private ProgressDialog progressDialog;
	
	private SHARE_MEDIA lastShareMedia;
	private int  source;
	public ThirdPartyLogin(Context c){
		context = c;
		shareApi = UMShareAPI.get(c);
		HttpConfig config = new HttpConfig();
		config.cacheTime = 0;
		// The JPush device id is stored once and sent with every login request; the final field is
		// declared further down.
		deviceImei = cn.jpush.android.api.JPushInterface.getUdid(c);
	}
	
	/*授权*/
	public void  authorizeLogin(SHARE_MEDIA typePlat){
		Log.i(TAG, "====================AuthorizeLogin --授权:");
		// Casting the context throws if it is not an Activity.
		if(shareApi.isAuthorize((Activity)context, typePlat)){
			Log.i(TAG, "====================AuthorizeLogin --授权1:");
			shareApi.getPlatformInfo((Activity)context, typePlat, loginAuthListener);
		}else{
			Log.i(TAG, "====================AuthorizeLogin --授权2:");
			shareApi.doOauthVerify((Activity)context, typePlat, authListener);
		}
	}
	/**授权   登陆操作*/
	private UMAuthListener authListener = new UMAuthListener() {
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
		}

		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// After OAuth succeeds, the profile fetch follows the same path as for an
			// already-authorized platform.
			shareApi.getPlatformInfo((Activity)context, platform, loginAuthListener);
		}

		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			ViewInject.toast(context, "授权取消");
		}
	};
	/*获取个人资料*/
	private UMAuthListener loginAuthListener = new UMAuthListener() {
		
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			Log.d(TAG,"umLoginAuthListener 采集第三方数据失败"+action);
			ViewInject.toast(context, "umLoginAuthListener 采集第三方数据失败");
		}
		
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// A null conversion result is only logged, so no dialog or toast appears.
			JSONObject loginData =  JsonUtils.toJsonObject(data);
			if(loginData !=null ){
				/*weixin第三方登陆成功*/
				if(platform.name().equalsIgnoreCase("weixin")){
					MoliWeiXinUserBean  wxUser =  new MoliWeiXinUserBean();
					wxUser.weixinResolveData(loginData);
					lastShareMedia = platform;
					submitThirdPartyLogin(wxUser,2,platform);
				}/*qq第三方登录成功*/
				else if(platform.name().equalsIgnoreCase("qq")){
					MoliQQUserBean qqUser = new MoliQQUserBean();
					qqUser.qqResolveData(loginData);
					lastShareMedia = platform;
					submitThirdPartyLogin(qqUser,3,platform);
				}else if(platform.name().equalsIgnoreCase("sina")){
					MoliSinaUserBean sinaUser = new MoliSinaUserBean();
					sinaUser.sinaResolveData(loginData);
					lastShareMedia=platform;
					submitThirdPartyLogin(sinaUser,4,platform);
				}
			}else{
				Log.d(TAG,"采集第三方数据错误："+action);
			}
		}
		
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			Log.d(TAG,"umLoginAuthListener 取消采集第三方数据"+action);
			ViewInject.toast(context, "取消采集第三方数据");
		}
	};
	
	/**取消授权*/
	public void revokeAuthorize(SHARE_MEDIA typePlat){
		// Only an authorized platform is revoked, and the outcome callbacks ignore every result.
		if(shareApi.isAuthorize((Activity)context, typePlat)){
			shareApi.deleteOauth((Activity) context ,typePlat, new UMAuthListener() {
				@Override
				public void onError(SHARE_MEDIA platform, int action, Throwable t) {}

				@Override
				public void onComplete(SHARE_MEDIA platform, int action,Map<String, String> data) {}

				@Override
				public void onCancel(SHARE_MEDIA platform, int action) {}
			});
		}
	}
	
	/*第三方登陆成功后提交后台*/
	private void submitThirdPartyLogin(Object object,int  sourceNu, SHARE_MEDIA plat){
		// The dialog is indeterminate. The back key can cancel it, but touches outside cannot. It
		// is dismissed once the server replies.
		progressDialog = ProgressDialog.show(context, null, "登录中",true,true);
		progressDialog.setCanceledOnTouchOutside(false);
		UserHttp userHttp =  new UserHttp();
		// The source code is kept in a field because the reply handler writes it into the saved
		// user.
		source = sourceNu;
		userHttp.setSource(""+sourceNu);
		userHttp.setMobile_type(1);
		userHttp.setMobile_imei(deviceImei);
		/**设备唯一标识*/
		/*微信第三方数据*/
		if(object instanceof MoliWeiXinUserBean ){
			MoliWeiXinUserBean wXUserBean = (MoliWeiXinUserBean)object;
			userHttp.setThird_id(wXUserBean.getOpenid());
			userHttp.setMem_name(wXUserBean.getNickname());
			userHttp.setMem_sex(wXUserBean.getSex());
			userHttp.setMem_headpic(wXUserBean.getHeadimgurl());
		}/*qq第三方数据*/
		else if(object instanceof MoliQQUserBean){
			MoliQQUserBean qQUserBean = (MoliQQUserBean)object;
			userHttp.setThird_id(qQUserBean.getOpenid());
			userHttp.setMem_name(qQUserBean.getScreen_name());
			userHttp.setMem_sex(qQUserBean.getGender());
			userHttp.setMem_headpic(qQUserBean.getProfile_image_url());
		}/*新浪第三方接口*/
		else if(object instanceof MoliSinaUserBean){
			MoliSinaUserBean  sinaData = (MoliSinaUserBean)object;
			userHttp.setThird_id(sinaData.getUid());
			userHttp.setMem_name(sinaData.getScreen_name());
			userHttp.setMem_sex(sinaData.getGender());
			userHttp.setMem_headpic(sinaData.getProfile_image_url());
		}
		// 提交后台登陆信息
		UserPresenter userPresenter = new UserPresenter(context, this);
		// UserPresenter receives this object as its IndexedCallback, whose onSuccess and
		// showErrorInfo handle the reply.
		userPresenter.postUserRequest(userHttp, 5);
	}
	private void saveUserAndEnter(MoliAuthorizeLoginBean responseBean){
		// Nothing is saved or opened unless the reply has a member whose userid is non-empty as
		// text.
		if(responseBean.getMember()!=null && (responseBean.getMember().getUserid()+"").length()>0){
			
			String userSign = MoliUtils.makeSign(responseBean.getMember().getUserid(), "");
			// The stored user is fetched, updated from the reply's member and the saved source,
			// then written back.
			User Appuser= UserUtils.getUser(context);
			Appuser.setSign(userSign);
			Appuser.setMem_name(responseBean.getMember().getMem_name());
			Appuser.setUserid(responseBean.getMember().getUserid());
			Appuser.setMem_headpic(responseBean.getMember().getMem_headpic());
			Appuser.setMem_mobile(responseBean.getMember().getMem_mobile());
			Appuser.setMem_sex(responseBean.getMember().getMem_sex());
			Appuser.setSource(""+source);
			UserUtils.saveUser(context, Appuser);
			
			if(progressDialog!=null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
			// Revoking the platform authorization after login means a later authorizeLogin for it
			// takes the doOauthVerify branch.
			revokeAuthorize(lastShareMedia);
			UserUtils.sendAction(context, "ACTION_INDEX_SUCCESS");
			Intent intent = new Intent(context, MoliHealthMain.class);
			context.startActivity(intent);
		}
	}
	private final String deviceImei;
	@Override
	public void showProcess(boolean loading) {
	}
	@Override
	public void showErrorInfo(int requestCode, String errorCode, String message) {
		// Any request error closes the dialog and shows the same toast; the error codes and
		// message are not displayed.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		ViewInject.toast(context, "请求网络数据失败");
	}
	@Override
	public void onSuccess(Object sourceResult) {
		// The dialog closes before the type check, so it also closes when the reply has an
		// unexpected type.
		if(progressDialog!=null && progressDialog.isShowing()){
			progressDialog.dismiss();
		}
		if(sourceResult instanceof MoliAuthorizeLoginBean){
			saveUserAndEnter((MoliAuthorizeLoginBean)sourceResult);
		}else{
			ViewInject.toast(context, "对象转化错误");
		}
	}
	@Override
	public void onItemResult(Object sourceResult, int position) {
	}
}

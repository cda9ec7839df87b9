/*
 * Wraps each call to the remote account and social servlet as one blocking HTTP POST. Every public
 * method builds a list of form fields whose "action" value selects the server operation,
 * URL-encodes it as UTF-8, and sends it to ServletpathServlet through a fresh client from
 * getHttpClient. On status 200 the response body is returned as a string. Regist, loginServer,
 * userDetailServer, commitServer, ForgetPasswordServer and commitDeviceInforServer return "Server
 * is not reachable!" on any other status, while the ranking, friend, fans and activity methods
 * return an empty string. All of them return an empty string when an exception is thrown.
 */
package com.veltedor.lib.network;

import android.content.Context;

import com.veltedor.btlinker.UserInfor;
import com.veltedor.lib.util.XrzUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * Holds no per-instance state; callers use only the static methods, each of which runs the request
 * on the calling thread and returns once the reply is read or a timeout fires.
 */
public class XrzServer {
	static String responseMsg = "";

	// iSee服务器地址
	public static String ServletpathServlet = "http://iseeserver.example:8585/IseeServer/ManagerServlet";
	public static String Servletpath = "http://iseeserver.example:8585/IseeServer";

	/**
	 * Both limits are in milliseconds, so 15 * 1000 = 15000 ms. The connect limit caps how long
	 * opening the socket may take, while the socket limit caps the wait between successive reads,
	 * so a slow but steady reply can run longer than 15 seconds in total.
	 */
	private static final int REQUEST_TIMEOUT = 15 * 1000;// 设置请求超时15秒钟
	private static final int SO_TIMEOUT = 15 * 1000; // 设置等待数据超时时间15秒钟

	/**
	 * 获取登录IseeServer的HttpClient
	 * 
	 * @return
	 */
	public static HttpClient getHttpClient() {
		// Each call builds new parameters and a new DefaultHttpClient, so no connections or
		// cookies are carried from one request to the next and the timeouts above apply to every
		// request.
		BasicHttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, REQUEST_TIMEOUT); // 请求超时
		HttpConnectionParams.setSoTimeout(httpParams, SO_TIMEOUT); // 读取超时
		return new DefaultHttpClient(httpParams);
	}

	/**
	 * 注册用户
	 * 
	 * @param con
	 * @param loginUsername
	 * @param loginPassword
	 * @return
	 */
	public static String Regist(Context con, String loginUsername, String loginPassword) {
		// This local shadows the static field of the same name and keeps its empty value if the
		// request throws. A caller therefore sees "" for a network error and the fixed message for
		// a non-200 reply.
		String responseMsg = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The servlet picks the operation from the "action" value. Registration names its
		// credentials "user" and "password", unlike the "loginusername" and "loginpassword" keys
		// used by the other actions.
		params.add(new BasicNameValuePair("action", "regist"));
		params.add(new BasicNameValuePair("user", loginUsername));
		params.add(new BasicNameValuePair("password", loginPassword));

		String appversion = XrzUtils.getAppVersion(con);
		// Concatenation turns whatever getAndroidSDKVersion yields into text; for example, 19
		// becomes "Android19".
		String osversion = ("Android" + XrzUtils.getAndroidSDKVersion());
		XrzUtils.getIPAddress(con);

		params.add(new BasicNameValuePair("appversion", appversion));
		params.add(new BasicNameValuePair("osversion", osversion));

		try {
			// UTF-8 form encoding percent-encodes each name and value, so non-ASCII text such as a
			// Chinese nickname travels as escaped UTF-8 bytes and a space becomes "+".
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			// Only an exact 200 counts as success; 201, 204 or a redirect that was not followed
			// all fall into the else branch.
			if (response.getStatusLine().getStatusCode() == 200) {
				// The body is read fully into memory and decoded with the charset named in the
				// response's Content-Type header.
				responseMsg = EntityUtils.toString(response.getEntity());
			} else {
				responseMsg = "Server is not reachable!";
			}
		} catch (Exception e) {
			// Any failure, whether encoding, connection, timeout or reading the body, lands here
			// and only prints a trace, so the method still returns normally.
			e.printStackTrace();
		}

		return responseMsg;
	}

	/**
	 * 登录IseeServer
	 * 
	 * @param loginUsername
	 *            登录用户的用户名
	 * @param loginPassword
	 *            登录用户的密码
	 * @param nickName
	 *            用户昵称
	 * @param gender
	 *            性别
	 * @param region
	 *            地区
	 * @param signature
	 *            个人签名
	 * @param email
	 *            电子信箱
	 * @param telnum
	 *            手机号
	 * @param signType
	 *            登录方式
	 * @param address
	 *            地址
	 * @return
	 */
	public static String loginServer(String loginUsername, String loginPassword, String nickName, String gender, String region,
			String signature, String email, String telnum, String signType, String address) {
		String responseMsg = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The login request sends four fields: the action, both credentials and the address.
		params.add(new BasicNameValuePair("action", "login"));
		params.add(new BasicNameValuePair("loginusername", loginUsername));
		params.add(new BasicNameValuePair("loginpassword", loginPassword));
		params.add(new BasicNameValuePair("address", address));

		try {
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			if (response.getStatusLine().getStatusCode() == 200) {
				responseMsg = EntityUtils.toString(response.getEntity());

			} else {
				responseMsg = "Server is not reachable!";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseMsg;
	}

	/**
	 * 获取用户详情
	 * 
	 * @param user
	 *            登录用户的用户名
	 * @return
	 */
	public static String userDetailServer(String user) {
		String responseMsg = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The detail lookup keys the user by "user" rather than "loginusername", matching the
		// registration request.
		params.add(new BasicNameValuePair("action", "user-detail"));
		params.add(new BasicNameValuePair("user", user));

		try {
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			if (response.getStatusLine().getStatusCode() == 200) {
				responseMsg = EntityUtils.toString(response.getEntity());

			} else {
				responseMsg = "Server is not reachable!";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseMsg;
	}

	/**
	 * 提交用户资料
	 * 
	 * @param loginusername
	 *            登录用户的用户名
	 * @param loginpassword
	 *            登录用户的密码
	 * @param nickname
	 *            用户昵称
	 * @param birthday
	 *            出生日期
	 * @param sex
	 *            性别
	 * @param height
	 *            身高
	 * @param weight
	 *            体重
	 * @param email
	 *            电子邮箱
	 * @param telephone
	 *            电话
	 * @param address
	 *            地址
	 * @param kilometer
	 *            总公里数
	 * @param steplength
	 *            步长
	 * @param targetcaloris
	 *            总卡路里数
	 * @param userimage
	 *            头像地址
	 * @return
	 */
	public static String commitServer(String loginusername, String loginpassword, String nickname, String birthday, String sex,
			String height, String weight, String email, String telephone, String address, String kilometer, String steplength,
			String targetcaloris, String userimage) {
		String responseMsg = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Each profile value is sent as the caller's string without checks, in the order the
		// arguments are listed, so numeric fields such as height or steplength must already be
		// formatted as the server expects.
		params.add(new BasicNameValuePair("action", "commit"));
		params.add(new BasicNameValuePair("loginusername", loginusername));
		params.add(new BasicNameValuePair("loginpassword", loginpassword));
		params.add(new BasicNameValuePair("nickname", nickname));
		params.add(new BasicNameValuePair("birthday", birthday));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("height", height));
		params.add(new BasicNameValuePair("weight", weight));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("telephone", telephone));
		params.add(new BasicNameValuePair("address", address));
		params.add(new BasicNameValuePair("kilometer", kilometer));
		params.add(new BasicNameValuePair("steplength", steplength));
		params.add(new BasicNameValuePair("targetcaloris", targetcaloris));
		// The avatar argument goes out under a different key name than the parameter, so renaming
		// it here would change what the server receives.
		params.add(new BasicNameValuePair("baiduuserimage", userimage));

		try {
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			if (response.getStatusLine().getStatusCode() == 200) {
				responseMsg = EntityUtils.toString(response.getEntity());

			} else {
				responseMsg = "Server is not reachable!";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseMsg;
	}

	/**
	 * 找回密码
	 * 
	 * @param loginUsername
	 *            登录用户的用户名
	 * @param email
	 *            用户邮箱
	 * @return
	 */
	public static String ForgetPasswordServer(String loginUsername, String email) {
		String responseMsg = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The recovery request pairs the username with an email address for the server to match.
		params.add(new BasicNameValuePair("action", "forgetpassword"));
		params.add(new BasicNameValuePair("loginusername", loginUsername));
		params.add(new BasicNameValuePair("email", email));

		try {
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			if (response.getStatusLine().getStatusCode() == 200) {
				responseMsg = EntityUtils.toString(response.getEntity());

			} else {
				responseMsg = "Server is not reachable!";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseMsg;
	}

	/**
	 * 按指定action获取排行数据
	 * 
	 * @param action
	 *            请求的action
	 * @param loginUsername
	 *            登录用户的用户名
	 * @return 请求失败时返回空字符串
	 */
	public static String RankingServer(String action, String loginUsername) {
		// Here "output" starts empty and is only replaced on status 200, so a non-200 reply and an
		// exception both yield "" rather than a message.
		String output = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The caller supplies the action string, so this one method can send any action that needs
		// only the username; the value is passed through unchecked.
		params.add(new BasicNameValuePair("action", action));
		params.add(new BasicNameValuePair("loginusername", loginUsername));
		try {
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			// The status code is printed to standard output for every reply, including failures,
			// before the success check.
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				output = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * 获取好友列表
	 * 
	 * @param loginUsername
	 *            登录用户的用户名
	 * @return 请求失败时返回空字符串
	 */
	public static String FriendServer(String loginUsername) {
		String output = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The friend list request sends the username alone under the "friend" action.
		params.add(new BasicNameValuePair("action", "friend"));
		params.add(new BasicNameValuePair("loginusername", loginUsername));
		try {
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				output = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * 添加好友
	 * 
	 * @param loginusername
	 *            登录用户的用户名
	 * @param friendname
	 *            好友用户名
	 * @return 请求失败时返回空字符串
	 */
	public static String FriendAddServer(String loginusername, String friendname) {
		String output = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Adding a friend sends both the current username and the target's name; the reply body is
		// returned as is for the caller to interpret.
		params.add(new BasicNameValuePair("action", "friend-add"));
		params.add(new BasicNameValuePair("loginusername", loginusername));
		params.add(new BasicNameValuePair("friendname", friendname));
		try {
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				output = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * 提交好友操作(friend-commit)
	 * 
	 * @param loginusername
	 *            登录用户的用户名
	 * @param friendname
	 *            好友用户名
	 * @return 请求失败时返回空字符串
	 */
	public static String FriendCommitServer(String loginusername, String friendname) {
		String output = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// Same two fields as the add request, but with the "friend-commit" action.
		params.add(new BasicNameValuePair("action", "friend-commit"));
		params.add(new BasicNameValuePair("loginusername", loginusername));
		params.add(new BasicNameValuePair("friendname", friendname));
		try {
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				output = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * 获取粉丝列表
	 * 
	 * @param loginUsername
	 *            登录用户的用户名
	 * @return 请求失败时返回空字符串
	 */
	public static String FansServer(String loginUsername) {
		String output = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The fans request mirrors the friend list request with only the action value changed.
		params.add(new BasicNameValuePair("action", "fans"));
		params.add(new BasicNameValuePair("loginusername", loginUsername));
		try {
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				output = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * 获取活动信息
	 * 
	 * @param language
	 *            语言
	 * @return 请求失败时返回空字符串
	 */
	public static String ActivityServer(String language) {
		String output = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The activity request is keyed by language, not by user, so it can be made before anyone
		// logs in.
		params.add(new BasicNameValuePair("action", "activity"));
		params.add(new BasicNameValuePair("language", language));
		try {
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd?======" + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == 200) {
				output = EntityUtils.toString(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return output;
	}

	/**
	 * 上传设备信息
	 * 
	 * @param fwversion
	 *            固件版本
	 * @param battery
	 *            电池电量
	 * @return
	 */
	public static String commitDeviceInforServer(String fwversion, String battery) {
		String responseMsg = "";

		HttpPost peoplepost = new HttpPost(ServletpathServlet);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("action", "commitdeviceinfor"));
		// The login name and MAC address are read from static UserInfor fields when the call runs,
		// so whatever values they hold at that moment are sent and must be set before this method
		// is used.
		params.add(new BasicNameValuePair("loginusername", UserInfor.sLoginName));
		params.add(new BasicNameValuePair("fwversion", fwversion));
		params.add(new BasicNameValuePair("batterylevel", battery));
		params.add(new BasicNameValuePair("macaddress", UserInfor.sMacAddress));

		try {
			peoplepost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = getHttpClient().execute(peoplepost);
			if (response.getStatusLine().getStatusCode() == 200) {
				responseMsg = EntityUtils.toString(response.getEntity());
			} else {
				// Like the other profile requests, a non-200 reply yields the fixed message, while
				// an exception leaves the empty string.
				responseMsg = "Server is not reachable!";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return responseMsg;
	}

}

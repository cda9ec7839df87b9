/*
 * Sends HTTP requests to the app's servers and turns replies into streams, JSON or beans. GETs put
 * the parameters in the query string. POSTs send a URL-encoded form, or a multipart body when
 * files are given. One static cookie is saved from each successful reply and sent with every later
 * request until clearSession is called. Transport failures become AppException.network or
 * AppException.io, non-200 status codes become AppException.http, and bad JSON becomes
 * AppException.xml. The higher-level calls build the action parameters and map reply fields into
 * User, Result, Friendster, InboxMessage and WeatherData.
 */
package net.velsaro.app.api;

import android.content.Context;
import android.os.Message;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppException;
import net.velsaro.app.bean.Friendster;
import net.velsaro.app.bean.JSONString;
import net.velsaro.app.bean.InboxMessage;
import net.velsaro.app.bean.Result;
import net.velsaro.app.bean.User;
import net.velsaro.app.bean.WeatherData;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 访问服务器接口的客户端 (HTTP GET/POST/上传). 请求参数类 LoveTipsListParams, MessageListParams, NoticeListParams, MessageStatusParams 即本类的参数表,
 * 故本类不写匿名类.
 */
public class ApiClient {

	public static final String URL_WEATHER = "http://api.app.example:8866/act/json/sysapp.jsp?action=weather";
	public static final String URL_LOGIN = "http://api.example:8866/act/json_201411/login.jsp";
	public static final String URL_MY = "http://health.example:8866/act/json_201411/my.jsp";
	public static final String URL_USER = "http://server.example:8866/act/newjson/user.jsp";
	public static final String URL_JIGOU = "http://health.example:8866/act/json_201411/jigou.jsp";
	public static final String URL_PUSH = "http://health.example:8866/act/json_201411/apppush.jsp";
	public static final String URL_FRIENDSTER = "http://server.example:8866/act/json/friendster.jsp";
	public static final String URL_USERDATA = "http://server.example:8866/act/json_201411/userdata.jsp";
	public static final String URL_QUANZI = "http://api.health.example:8866/act/json_201411/guanai_quanzi.jsp";

	/**
	 * Milliseconds, used for both the connect and the read timeout.
	 */
	private static final int TIMEOUT = 10000;
	private static final String BOUNDARY = "----moliFormBoundary";
	/**
	 * Shared by all calls in the process; it holds the latest Set-Cookie value.
	 */
	private static String cookie;

	public static void clearSession() {
		cookie = null;
	}

	private static String encode(String s) {
		try {
			// Null becomes an empty string. The catch returns the raw text, but it is not reached
			// for UTF-8.
			return URLEncoder.encode(s == null ? "" : s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}

	/**
	 * A null map gives an empty list and null values become "". Keys and values are turned into
	 * text with String.valueOf.
	 */
	private static List<NameValuePair> pairs(Map<?, ?> params) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		if (params != null) {
			for (Map.Entry<?, ?> e : params.entrySet()) {
				list.add(new NameValuePair(String.valueOf(e.getKey()),
						e.getValue() == null ? "" : String.valueOf(e.getValue())));
			}
		}
		return list;
	}

	/**
	 * Names and values are URL-encoded with URLEncoder, so a space becomes "+": username "a b"
	 * gives "username=a+b". The pair order follows the list, which for a HashMap source is not
	 * fixed.
	 */
	private static String query(List<NameValuePair> params) {
		StringBuilder sb = new StringBuilder();
		for (NameValuePair p : params) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(encode(p.getName())).append('=').append(encode(p.getValue()));
		}
		return sb.toString();
	}

	/**
	 * The whole body, file bytes included, is built in memory before sending. Text fields come
	 * first as form-data parts, then one part per file with an octet-stream type, then the closing
	 * boundary. Field values are written unencoded.
	 */
	private static byte[] multipart(List<NameValuePair> params, Map<String, File> files) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair p : params) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
					+ "\"\r\n\r\n" + p.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (Map.Entry<String, File> f : files.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
					+ "\"; filename=\"" + f.getValue().getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			FileInputStream in = new FileInputStream(f.getValue());
			try {
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
			} finally {
				in.close();
			}
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		return out.toByteArray();
	}

	/** 发出请求; body 为 null 时为 GET */
	private static InputStream http(String url, byte[] body, String contentType) throws AppException {
		try {
			ToastUtils.log("ApiClient", url);
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			// The stored cookie is sent before the body is written, because request headers cannot
			// change once the output stream is open.
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestMethod("POST");
				conn.setRequestProperty("Content-Type", contentType);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			int code = conn.getResponseCode();
			// Any status other than 200 is thrown before the cookie is read, so failed replies
			// never replace the session.
			if (code != HttpURLConnection.HTTP_OK) {
				throw AppException.http(code);
			}
			if (conn.getHeaderField("Set-Cookie") != null) {
				cookie = conn.getHeaderField("Set-Cookie");
			}
			// The caller owns the returned stream and must read and close it; the connection is
			// not disconnected here.
			return conn.getInputStream();
		} catch (IOException e) {
			throw AppException.network(e);
		}
	}

	private static InputStream postForm(String url, List<NameValuePair> params, Map<String, File> files)
			throws AppException {
		try {
			// A null or empty file map falls back to a URL-encoded form with a UTF-8 charset.
			if (files != null && !files.isEmpty()) {
				return http(url, multipart(params, files), "multipart/form-data; boundary=" + BOUNDARY);
			}
			return http(url, query(params).getBytes("UTF-8"), "application/x-www-form-urlencoded; charset=UTF-8");
		} catch (IOException e) {
			// This catch gets encoding and file-read errors from building the body; errors from
			// sending were already turned into network errors by http.
			throw AppException.io(e);
		}
	}

	private static JSONObject postJSON(String url, Map<?, ?> params) throws AppException {
		try {
			return new JSONObject(StringUtils.readString(postForm(url, pairs(params), null)));
		} catch (IOException e) {
			throw AppException.io(e);
		} catch (JSONException e) {
			throw AppException.xml(e);
		}
	}

	public static InputStream get(AppContext appContext, String url, Map<?, ?> params) throws AppException {
		// The query is joined with "&" when the URL already has a "?" (as URL_WEATHER does) and
		// with "?" otherwise. Empty params leave a bare trailing separator.
		return http(url + (url.contains("?") ? "&" : "?") + query(pairs(params)), null, null);
	}

	public static InputStream getByList(AppContext appContext, String url, List<NameValuePair> params,
			Map<String, File> files) throws AppException {
		return postForm(url, params, files);
	}

	public static InputStream upload(AppContext appContext, String url, Map<?, ?> params,
			Map<String, File> files) throws AppException {
		return postForm(url, pairs(params), files);
	}

	public static InputStream uploadWithList(AppContext appContext, String url, List<NameValuePair> params,
			Map<String, File> files) throws AppException {
		return postForm(url, params, files);
	}

	public static JSONString post(AppContext appContext, String url, Map<?, ?> params) throws AppException {
		try {
			// Reading and parsing are left to JSONString.parse; only its IOException is mapped
			// here.
			return JSONString.parse(postForm(url, pairs(params), null));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** 表单带文件上传 (文件为 null 或空时为普通表单), 回应为 JSON 对象 */
	public static JSONObject postWithFiles(AppContext appContext, String url, Map<?, ?> params, String cacheKey,
			Map<String, File> files) throws AppException {
		return postForJSON(appContext, url, params, files);
	}

	public static JSONString getJSONString(AppContext appContext, String url, Map<?, ?> params,
			Map<String, File> files) throws AppException {
		try {
			return JSONString.parse(postForm(url, pairs(params), files));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	public static Result getResult(AppContext appContext, String url, List<NameValuePair> params,
			Map<String, File> files, String headkey) throws AppException {
		try {
			String res = StringUtils.readString(postForm(url, params, files));
			// With no headkey the whole reply is parsed by Result.fromJSON. Otherwise
			// Result.fromJSONExObject is used with that key.
			return headkey == null ? Result.fromJSON(res) : Result.fromJSONExObject(res, headkey);
		} catch (IOException e) {
			throw AppException.io(e);
		} catch (JSONException e) {
			throw AppException.xml(e);
		}
	}

	/** 关爱贴士 (私人定制) 列表: 用户 uid 的第 pages 页 */
	public static String fetchPrivateCustomList(AppContext appContext, int uid, int pages)
			throws AppException {
		try {
			// Sent as a GET to URL_JIGOU, with LoveTipsListParams supplying the query fields.
			return StringUtils.readString(get(appContext, URL_JIGOU, new LoveTipsListParams(uid, pages)));
		} catch (IOException e) {
			throw AppException.io(e);
		}
	}

	/** 用户登录; 返回的用户带着登录结果 (getValidate) */
	public static User login(AppContext appContext, String username, String password, String deviceId,
			String registrationId) throws AppException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "login");
		params.put("username", username);
		params.put("password", password);
		params.put("mobile_type", "1");
		// The push registration id is sent only when known.
		if (registrationId != null) {
			params.put("jpush_registrationid", registrationId);
		}
		JSONObject json = postJSON(URL_LOGIN, params);
		User user = User.fromLoginJSON(json);
		// When the reply has no user, an empty User carries the reply's Result instead, so callers
		// always get an object and read the outcome through getValidate.
		if (user == null) {
			user = new User();
			user.setValidate(Result.fromJSON(json));
		}
		return user;
	}

	/** 绑定手机号 */
	public static Result bindMobile(AppContext appContext, User user, int uid, String mobile, String verify)
			throws AppException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "bindMobile");
		params.put("userid", "" + uid);
		params.put("usermobile", mobile);
		params.put("verify", verify);
		// The sign comes from the data_token preference in the "config" store.
		params.put("sign", ToastUtils.getPreference(appContext, "config", "data_token"));
		return Result.fromJSON(postJSON(URL_MY, params));
	}

	/** 保存用户资料 (基本信息与就医信息) */
	public static Result updateProfile(AppContext appContext, User user, String familyName) throws AppException {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("action", "memberinfoedits");
		// id and foruserid are the edited user's uid, and userid is the logged-in user from
		// appContext, so one account can edit another's profile.
		params.put("id", "" + user.getUid());
		params.put("userid", "" + appContext.getUserId());
		params.put("foruserid", "" + user.getUid());
		params.put("mem_name", user.getName());
		params.put("mem_birth", user.getBirth());
		params.put("mem_sex", "" + user.getGender());
		params.put("men_shengao", "" + user.getHeight());
		params.put("men_tizhong", "" + user.getWeight());
		params.put("mem_province", "" + user.getProvinceCode());
		params.put("mem_city", "" + user.getCityCode());
		params.put("mem_area", "" + user.getAreaCode());
		params.put("blood_type", user.getBlood_Type());
		params.put("critical_illness", user.getIllness());
		params.put("drug_allergy", user.getAllergy());
		// A null family name is sent as "" so the field is always present.
		params.put("fs_name", familyName == null ? "" : familyName);
		params.put("sign", ToastUtils.getPreference(appContext, "config", "data_token"));
		return Result.fromJSON(postJSON(URL_USER, params));
	}

	/** 把消息标为已读 */
	public static Result setMessageRead(AppContext appContext, int uid, int msgid) throws AppException {
		// MessageStatusParams gets status 1; readSystemMessage and updateMessage both come here
		// with the same arguments.
		return Result.fromJSON(postJSON(URL_PUSH, new MessageStatusParams(uid, msgid, 1, appContext)));
	}

	public static Result readSystemMessage(AppContext appContext, int uid, int msgid) throws AppException {
		return setMessageRead(appContext, uid, msgid);
	}

	public static Result updateMessage(AppContext appContext, int uid, int msgid) throws AppException {
		return setMessageRead(appContext, uid, msgid);
	}

	public static int toInt(String s, int defValue) {
		return StringUtils.toInt(s, defValue);
	}

	/** 把异常包成消息 (what 为 -1) 交给界面的 Handler */
	public static Message handleException(Context context, Exception e) {
		// The Message is only returned; the caller must send it to its Handler, which tells errors
		// apart by what == -1.
		Message msg = new Message();
		msg.what = -1;
		msg.obj = e;
		return msg;
	}

	/** 以表单发送参数 (可带文件), 回应为 JSON 对象 */
	public static JSONObject postForJSON(AppContext appContext, String url, Map<?, ?> params,
			Map<String, File> files) throws AppException {
		try {
			return new JSONObject(StringUtils.readString(postForm(url, pairs(params), files)));
		} catch (IOException e) {
			throw AppException.io(e);
		} catch (JSONException e) {
			throw AppException.xml(e);
		}
	}

	/** 一个地方 (城市名或 "纬度,经度", 已编码) 的天气预报 */
	public static WeatherData fetchWeatherData(AppContext appContext, String location) throws AppException {
		try {
			// location is appended without encoding, so it must already be URL-encoded.
			return WeatherData.parse(new JSONObject(StringUtils.readString(
					http(URL_WEATHER + "&location=" + location, null, null))));
		} catch (IOException e) {
			throw AppException.io(e);
		} catch (JSONException e) {
			throw AppException.xml(e);
		}
	}

	/** 用户加入的圈子 */
	public static List<Friendster> getFriendsterList(AppContext appContext, Integer uid) throws AppException {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "getmysterlist");
		params.put("userid", uid);
		// A reply without a "list" array gives an empty list.
		JSONArray list = postJSON(URL_FRIENDSTER, params).optJSONArray("list");
		List<Friendster> friendsters = new ArrayList<Friendster>();
		for (int i = 0; list != null && i < list.length(); i++) {
			friendsters.add(Friendster.fromJSON(list.optJSONObject(i)));
		}
		return friendsters;
	}

	/** 我的消息的一页 (评论、点赞、邀请...) */
	public static List<InboxMessage> getMessageList(AppContext appContext, int uid, int pageIndex) throws AppException {
		return messages(postJSON(URL_USERDATA, new MessageListParams(uid, pageIndex, appContext)));
	}

	/** 系统通知 */
	public static List<InboxMessage> getNoticeList(AppContext appContext, int uid) throws AppException {
		return messages(postJSON(URL_USERDATA, new NoticeListParams(uid)));
	}

	/**
	 * A missing "msglist" gives an empty list. is_look becomes the read flag, where 0 means unread
	 * in MessageListAdapter. Url and productID are kept in the extension fields.
	 */
	private static List<InboxMessage> messages(JSONObject json) {
		JSONArray list = json.optJSONArray("msglist");
		List<InboxMessage> messages = new ArrayList<InboxMessage>();
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject item = list.optJSONObject(i);
			InboxMessage message = new InboxMessage();
			message.setId(item.optInt("ID"));
			message.setType(item.optInt("Type"));
			message.setTitle(item.optString("Title"));
			message.setContent(item.optString("Content"));
			message.setDate(item.optString("CreateTime"));
			message.setRead(item.optInt("is_look"));
			message.setExtension1(item.optString("Url"));
			message.setExtension2(item.optString("productID"));
			messages.add(message);
		}
		return messages;
	}
}

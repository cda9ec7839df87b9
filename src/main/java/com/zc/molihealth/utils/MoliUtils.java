/*
 * Holds app-wide helpers: request signing and session parameters built from the user that
 * UserUtils stores, window alpha and dialogs, phone and text checks, and a sleep-length tip built
 * on DateUtils. It also builds WeChat Pay parameters, signatures and order XML and parses the XML
 * replies. Hashing goes through Md5Util. Many public methods are one-line aliases of another
 * method here, so changing the target changes every alias.
 */
package com.zc.molihealth.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.WindowManager;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.moli.lib.kjframe.ui.KJActivityStack;
import com.zc.molihealth.ui.bean.MoliProductBean;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.PhoneDeviceInfo;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.dialog.TimedToast;
import com.zc.molihealth.ui.presenter.CircleView;

import org.xmlpull.v1.XmlPullParser;

import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 应用的通用工具：签名、窗口、对话框、号码、支付参数等
 */
public class MoliUtils {

	/**
	 * 请求签名：md5(userid + 密码)，未用密码时密码为空串
	 */
	public static String buildSignature(int userid, String password) {
		// The id and password are joined as text before hashing. For example, userid 12 with a
		// null password hashes the text "12".
		return Md5Util.md5(userid + (password == null ? "" : password));
	}

	public static String makeSign(int userid, String password) {
		return buildSignature(userid, password);
	}

	public static String createSign(int userid, String password) {
		return buildSignature(userid, password);
	}

	public static String buildSign(int userid, String password) {
		return buildSignature(userid, password);
	}

	public static String buildUserSign(int userid, String password) {
		return buildSignature(userid, password);
	}

	/**
	 * 保存的用户没有签名时结束应用：未经启动或登录取得会话的界面不能使用
	 */
	public static void killIfSignMissing(Context context) {
		// TextUtils.isEmpty treats null as empty, so a missing or empty sign both end the app
		// through KJActivityStack.
		if (TextUtils.isEmpty(UserUtils.getUser(context).getSign())) {
			KJActivityStack.create().appExit(context);
		}
	}

	/**
	 * alpha runs from 0 (transparent) to 1 (opaque). The changed attributes must be written back
	 * with setAttributes to take effect.
	 */
	public static void setWindowAlpha(Activity activity, float alpha) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = alpha;
		activity.getWindow().setAttributes(lp);
	}

	public static void setBackgroundAlpha(Activity activity, float alpha) {
		setWindowAlpha(activity, alpha);
	}

	/** 只留下数字，如 "2016年" 得 "2016" */
	public static String extractDigits(String text) {
		// Every non-digit character is removed, for example "a1b2" gives "12"; null gives an empty
		// string.
		return text == null ? "" : text.replaceAll("[^0-9]", "");
	}

	/** 手机号：1 开头，第二位 3-9，共 11 位 */
	public static boolean isMobileNumber(String phone) {
		// matches needs the whole string to fit, so extra characters, a leading 2 or 12 digits all
		// fail.
		return phone != null && phone.matches("1[3-9]\\d{9}");
	}

	/**
	 * Any 11 digits pass, with no check of the leading digits.
	 */
	public static boolean isElevenDigits(String text) {
		return text != null && text.matches("\\d{11}");
	}

	/**
	 * Compares with equals and returns the first match; -1 when nothing matches.
	 */
	public static int indexOfString(String[] array, String value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Order is ignored, and duplicates are only checked for presence: [a, a, b] and [a, b, b]
	 * count as the same.
	 */
	public static boolean isSameElements(List<String> a, List<String> b) {
		return a != null && b != null && a.size() == b.size() && a.containsAll(b);
	}

	/**
	 * Always two decimals; for example 3.14159 gives "3.14" and 2 gives "2.00".
	 */
	public static String formatDecimal(double value) {
		return new DecimalFormat("0.00").format(value);
	}

	public static boolean isSdkAtLeast(int sdk) {
		return Build.VERSION.SDK_INT >= sdk;
	}

	public static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** 步数换流量：每 1000 步 1M */
	public static int convertStepsToFlow(int steps) {
		// Integer division drops the remainder, so 1999 steps give 1.
		return steps / 1000;
	}

	/** 完成任务的提示 */
	public static TimedToast showTaskToast(Activity activity, MoliTaskBean task) {
		// The message is the task name, " +", the gold amount and the coin word. The toast is
		// returned so callers can attach a dismiss listener.
		TimedToast toast = new TimedToast.ToastBuilder(activity)
				.setMessage(task.getTask_name() + " +" + task.getGold() + "金币").create();
		toast.show();
		return toast;
	}

	public static void showTaskToastWithListener(Activity activity, MoliTaskBean task, TimedToast.DismissListener listener) {
		showTaskToast(activity, task).setDismissListener(listener);
	}

	public static void handleTask(Activity activity, MoliTaskBean task) {
		showTaskToast(activity, task);
	}

	public static ProgressDialog showProgressDialogWithMessage(Context context, String message) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		return dialog;
	}

	/**
	 * Uses the default loading text; the dialog cannot be cancelled by touching outside it.
	 */
	public static ProgressDialog showProgressDialog(Context context) {
		return showProgressDialogWithMessage(context, "加载中...");
	}

	public static ProgressDialog showProgressDialogWithKeyListener(Context context, String message, DialogInterface.OnKeyListener listener) {
		ProgressDialog dialog = showProgressDialogWithMessage(context, message);
		dialog.setOnKeyListener(listener);
		return dialog;
	}

	/** 确认后删除该条动态 */
	public static void showChoiceDialog(final CircleView listener, final String id, final int position, Context context) {
		// Only the positive button calls deleteArticle with the given id and position; both
		// buttons dismiss the dialog first.
		new CustomDialog.DialogBuilder(context).setTitle("提示").setMessage("确定删除该条动态?")
				.setPositiveButton("删除", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.deleteArticle(id, position);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	/** 帐号在别处登录的提示 */
	public static void showAccountChangeDialog(String message, Context context) {
		new CustomDialog.DialogBuilder(context).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	public static void dialPhone(Activity activity, String phone) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone)));
	}

	public static void callPhone(Activity activity, String phone) {
		dialPhone(activity, phone);
	}

	/** 测量时间选择（DatePickerDialog 的时间版）：[时 "HH时", 分 "mm分", 现在的 年, 月, 日, 时 "HH", 分 "mm"] */
	public static ArrayList<ArrayList<String>> getDatePickerData() {
		// Hours hold 24 entries and minutes 60, each zero-padded with its unit suffix.
		ArrayList<String> hours = new ArrayList<>();
		ArrayList<String> minutes = new ArrayList<>();
		ArrayList<String> now = new ArrayList<>();
		for (int i = 0; i < 24; i++) {
			hours.add(String.format("%02d时", i));
		}
		for (int i = 0; i < 60; i++) {
			minutes.add(String.format("%02d分", i));
		}
		Calendar c = Calendar.getInstance();
		now.add(String.valueOf(c.get(Calendar.YEAR)));
		// Calendar months are zero-based, hence the + 1. Year, month and day are not padded, while
		// hour and minute are.
		now.add(String.valueOf(c.get(Calendar.MONTH) + 1));
		now.add(String.valueOf(c.get(Calendar.DAY_OF_MONTH)));
		now.add(String.format("%02d", c.get(Calendar.HOUR_OF_DAY)));
		now.add(String.format("%02d", c.get(Calendar.MINUTE)));
		ArrayList<ArrayList<String>> list = new ArrayList<>();
		list.add(hours);
		list.add(minutes);
		list.add(now);
		return list;
	}

	/** 按入睡、起床时间 (yyyy-MM-dd HH:mm:ss) 的睡眠时长给出提示：成人 7-9 小时，未满 18 岁 8-10 小时 */
	public static String getSleepTip(User user, String sleepTime, String getupTime) {
		// The duration is a fraction of hours; for example 7.5 hours stays 7.5.
		double hours = DateUtils.getDurationMillis(getupTime, sleepTime) / 3600000.0;
		// Ages 1 to 17 need 8 hours. An age of 0 or less is treated like an adult, with 7 hours.
		int min = user.getAge() > 0 && user.getAge() < 18 ? 8 : 7;
		if (hours < min) {
			return "睡眠不足";
		}
		// More than two hours above the minimum counts as too much. Exactly the minimum, or
		// exactly the minimum + 2, counts as enough. For example, an adult at 9.5 hours gets the
		// "too much" tip.
		return hours > min + 2 ? "睡眠过多" : "睡眠充足";
	}

	public static String getHealthAdvice(User user, String sleepTime, String getupTime) {
		return getSleepTip(user, sleepTime, getupTime);
	}

	public static PhoneDeviceInfo getDeviceInfo(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		PhoneDeviceInfo info = new PhoneDeviceInfo();
		info.setWith(dm.widthPixels);
		info.setHeight(dm.heightPixels);
		info.setDensity(dm.density);
		return info;
	}

	/** 渠道号，取自 manifest 的 UMENG_CHANNEL */
	public static String buildBaseParams(Context context) {
		// A manifest without application meta-data, or a package that cannot be found, gives null.
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData == null ? null : ai.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 带会话的请求参数 */
	public static HttpParams createParams(Context context) {
		User user = UserUtils.getUser(context);
		HttpParams params = new HttpParams();
		// String concatenation turns a null sign into the text "null".
		params.put("userid", "" + user.getUserid());
		params.put("sign", "" + user.getSign());
		return params;
	}

	/**
	 * Each entry goes on its own line as key and value; a null bundle gives an empty string.
	 */
	public static String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));
			}
		}
		return sb.toString();
	}

	/** 微信支付调起参数 */
	public static Map<String, String> buildPayParams(PayReq req) {
		// A TreeMap keeps the keys in alphabetical order, the order genPaySign needs.
		Map<String, String> params = new TreeMap<>();
		params.put("appid", req.appId);
		params.put("noncestr", req.nonceStr);
		params.put("package", req.packageValue);
		params.put("partnerid", req.partnerId);
		params.put("prepayid", req.prepayId);
		params.put("timestamp", req.timeStamp);
		return params;
	}

	/** 微信签名：参数按名排序拼成 k=v&...&key=密钥，md5 后大写 */
	public static String genPaySign(Map<String, String> params, String key) {
		// The entries are copied into a TreeMap, so any input map is signed in key order. For
		// example, {b=2, a=1} with key K hashes "a=1&b=2&key=K".
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
		}
		sb.append("key=").append(key);
		return Md5Util.md5(sb.toString()).toUpperCase();
	}

	public static String signParams(Map<String, String> params, String key) {
		return genPaySign(params, key);
	}

	/** 微信统一下单的 xml */
	public static String buildWeixinOrder(MoliProductBean order) {
		Map<String, String> params = new TreeMap<>();
		params.put("appid", "WX_APP_ID_PLACEHOLDER");
		params.put("mch_id", "WX_PARTNER_ID_PLACEHOLDER");
		// The order number is used as both the nonce and the merchant trade number.
		params.put("nonce_str", order.getOrderNo());
		params.put("body", order.getPackage_name());
		params.put("out_trade_no", order.getOrderNo());
		// The price is converted to the smallest currency unit and rounded. For example, "12.5"
		// gives 1250. A price that is not a number throws NumberFormatException.
		params.put("total_fee", String.valueOf(Math.round(Float.parseFloat(order.getUnit_price()) * 100)));
		params.put("spbill_create_ip", "127.0.0.1");
		params.put("notify_url", order.getWeixin());
		params.put("trade_type", "APP");
		// The sign is computed over every other field before it is added, then written in key
		// order with the rest.
		params.put("sign", genPaySign(params, order.getWeixin_key()));
		StringBuilder sb = new StringBuilder("<xml>");
		for (Map.Entry<String, String> e : params.entrySet()) {
			sb.append('<').append(e.getKey()).append('>').append(e.getValue()).append("</").append(e.getKey()).append('>');
		}
		return sb.append("</xml>").toString();
	}

	/** 解析微信返回的 xml 为键值 */
	public static Map<String, String> parseXml(String content) {
		// Every start tag except the root is stored with its text, and a repeated tag keeps its
		// last value.
		Map<String, String> map = new HashMap<>();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(content));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && !"xml".equals(parser.getName())) {
					map.put(parser.getName(), parser.nextText());
				}
			}
		} catch (Exception e) {
			// Any parse failure gives null instead of a partial map, so callers must check for
			// null.
			return null;
		}
		return map;
	}
}

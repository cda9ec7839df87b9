/*
 * Static helpers for screens: dp and sp to pixel conversion, a non-cancelable progress dialog
 * behind several entry points, and payment strings. WeChat Pay parameters are signed from a
 * TreeMap so their keys go in name order. The Alipay order is a quoted key="value" string that
 * sign RSA-signs. Service beans open PhoneCareService, and reportServiceUse sends an addTrack
 * request whose result is only logged.
 */
package net.tortavia.app.ui.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.zc.molihealth.ui.bean.MoliProductBean;
import com.zc.molihealth.utils.MoliUtils;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.ui.PhoneCareService;
import net.tortavia.app.ui.bean.MoliMyServiceBean;
import net.tortavia.app.ui.bean.MoliServiceBean;
import net.velsaro.app.util.ToastUtils;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 界面尺寸换算, 等待框与窗口透明度, 微信与支付宝的支付参数 (商户的密钥未配置: 签名为空, 支付方答未支付)
 */
public class ActivityUtil {

	private static final String WEIXIN_API_KEY = "";
	private static final String ALIPAY_PRIVATE_KEY = "";
	private static final String NOTIFY_URL = "http://api.service.example:8866/act/json_201411/jhff.jsp";

	public static float spToPx(Context context, float sp) {
		// Keeps the fraction, for example 14sp at a scaled density of 3 gives 42.0 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, context.getResources().getDisplayMetrics());
	}

	public static int dipToPx(Context context, float dip) {
		// The cast truncates toward zero: 10dip at density 1.5 gives 15, and 0.5dip at density 1.5
		// gives 0.75, which becomes 0.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	/** 一个不可取消的 "加载中" 对话框, 尚未显示 */
	public static ProgressDialog createProgressDialog(Context context) {
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setMessage("加载中...");
		// Not cancelable, so Back does not close it and the caller must dismiss it.
		dialog.setCancelable(false);
		return dialog;
	}

	public static ProgressDialog showProgressDialog(Context context, String message) {
		ProgressDialog dialog = createProgressDialog(context);
		dialog.setMessage(message);
		dialog.show();
		return dialog;
	}

	public static ProgressDialog showProgressDialog(Context context) {
		return showProgressDialog(context, "加载中...");
	}

	public static ProgressDialog showLoadingDialog(Context context) {
		return showProgressDialog(context);
	}

	/** 弹窗打开时使界面变暗 (1 为恢复) */
	public static void setBackgroundAlpha(Activity activity, float alpha) {
		MoliUtils.setBackgroundAlpha(activity, alpha);
	}

	public static long genTimeStamp() {
		return MoliUtils.currentTimeSeconds();
	}

	/** 微信调起支付的参数 (按名排序) */
	public static List<NameValuePair> buildSignParams(PayReq req) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// Copies the map from MoliUtils into name/value pairs in that map's iteration order; this
		// loop adds no ordering of its own.
		for (Map.Entry<String, String> e : MoliUtils.buildPayParams(req).entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		return list;
	}

	public static String genAppSign(List<NameValuePair> params) {
		// A TreeMap sorts keys in natural String order, so the signature does not depend on the
		// order of params; a repeated name keeps only its last value.
		Map<String, String> map = new TreeMap<String, String>();
		for (NameValuePair p : params) {
			map.put(p.getName(), p.getValue());
		}
		return MoliUtils.genPaySign(map, WEIXIN_API_KEY);
	}

	/** 微信统一下单的 xml */
	public static String genProductArgs(String orderNo, String name, String price) {
		// The order bean carries the notify address and the API key, so MoliUtils builds the XML
		// from one object.
		MoliProductBean order = new MoliProductBean();
		order.setOrderNo(orderNo);
		order.setPackage_name(name);
		order.setUnit_price(price);
		order.setWeixin(NOTIFY_URL);
		order.setWeixin_key(WEIXIN_API_KEY);
		return MoliUtils.buildWeixinOrder(order);
	}

	public static Map<String, String> decodeXml(String content) {
		return MoliUtils.parseXml(content);
	}

	/** 支付宝订单信息 */
	public static String buildOrderInfo(String subject, String orderNo, String body, String price) {
		// Joins key="value" pairs with & in a fixed order: out_trade_no, subject, body, total_fee,
		// notify_url, service, payment_type, _input_charset. The price goes in exactly as given,
		// for example 0.01.
		return "out_trade_no=\"" + orderNo + "\"&subject=\"" + subject + "\"&body=\"" + body + "\"&total_fee=\""
				+ price + "\"&notify_url=\"" + NOTIFY_URL + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\"";
	}

	public static String getOrderInfo(String subject, String body, String price, String orderNo) {
		// Gives the same string as buildOrderInfo, but takes the parameters in a different order:
		// orderNo comes last here and second there.
		return buildOrderInfo(subject, orderNo, body, price);
	}

	/** 订单信息的 RSA 签名 (商户私钥无效时为空) */
	public static String sign(String content) {
		try {
			// SHA1WithRSA over the UTF-8 bytes of content, using a Base64-encoded PKCS#8 private
			// key.
			Signature signer = Signature.getInstance("SHA1WithRSA");
			signer.initSign(KeyFactory.getInstance("RSA").generatePrivate(
					new PKCS8EncodedKeySpec(Base64.decode(ALIPAY_PRIVATE_KEY, Base64.DEFAULT))));
			signer.update(content.getBytes("UTF-8"));
			// NO_WRAP keeps the Base64 signature on one line without line breaks.
			return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
		} catch (Exception e) {
			// Any failure, from key parsing to signing, gives an empty string instead of an
			// exception, so callers must check for it.
			return "";
		}
	}

	public static String getSignType() {
		return "sign_type=\"RSA\"";
	}

	/** 打开一项服务的页面 (并记下访问) */
	public static void openService(Activity activity, MoliMyServiceBean service) {
		openService(activity, service.getId(), service.getService_name(), service.getService_url());
	}

	public static void openService(Activity activity, MoliServiceBean service) {
		openService(activity, service.getId(), service.getService_name(), service.getService_url());
	}

	private static void openService(Activity activity, int id, String name, String url) {
		// The extra keys serviceID, title and http are the contract with PhoneCareService, which
		// is started as an activity.
		Intent intent = new Intent(activity, PhoneCareService.class);
		intent.putExtra("serviceID", id);
		intent.putExtra("title", name);
		intent.putExtra("http", url);
		activity.startActivity(intent);
	}

	/** 日志用: Bundle 的各项 "key:value" */
	public static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		if (bundle != null) {
			for (String key : bundle.keySet()) {
				// Each entry starts with a newline, so a non-empty result always begins with one;
				// a null bundle gives an empty string.
				sb.append("\nkey:").append(key).append(", value:").append(bundle.get(key));
			}
		}
		return sb.toString();
	}

	/** 记下用户用了一项服务 (index.jsp addTrack), 不等回应 */
	public static void reportServiceUse(AppContext appContext, int serviceId) {
		java.util.HashMap<String, String> params = new java.util.HashMap<String, String>();
		params.put("action", "addTrack");
		params.put("userid", "" + appContext.getUserId());
		params.put("serviceid", "" + serviceId);
		// Both the response and the error are only logged; nothing is retried or shown to the
		// user.
		appContext.requestJsonWithErrorListener("http://service.example:8866/act/json_201411/index.jsp", params,
				response -> ToastUtils.log("addTrack", String.valueOf(response)), error -> ToastUtils.log("addTrack", String.valueOf(error)));
	}
}

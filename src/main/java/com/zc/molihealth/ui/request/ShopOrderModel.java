/*
 * Runs shop, address, order, feedback and phone-consultation requests through one method, choosing
 * the endpoint and reply bean by a 1-based index. postShopRequest attaches the session to the
 * ShopHttp, posts it as JSON to urls[index - 1] and decodes the reply bytes. On code 0 it switches
 * on the same index to build the object passed to ShopPresenter.onSuccess. Code 3 logs the session
 * out, and other codes report the server message.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import com.alibaba.fastjson.JSONObject;
import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliAddressBean;
import com.zc.molihealth.ui.bean.MoliPersonOrderStoreBean;
import com.zc.molihealth.ui.bean.MoliPlayKeyBean;
import com.zc.molihealth.ui.bean.MoliProductOrderDetailBean;
import com.zc.molihealth.ui.bean.MoliShoppingStoreBean;
import com.zc.molihealth.ui.bean.MoliStoreProductDetailBean;
import com.zc.molihealth.ui.bean.MoliVerifyOrderBean;
import com.zc.molihealth.ui.bean.MoliWoHealthPackageDetailBean;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShopOrderModel implements ShopOrderApi {
	/**
	 * The 17 URLs and the 17 bean classes below are parallel: index n uses urls[n - 1] and
	 * beanClasses[n - 1], so valid indexes run from 1 to 17. For example, index 5 posts to
	 * address/add and parses an HttpRequestMessage.
	 */
	private String[] urls = new String[] {
			"https://api.vendor.example:8822/vendor-app/shop/detail",
			"https://api.vendor.example:8822/vendor-app/shop/purchase",
			"https://api.vendor.example:8822/vendor-app/shop/submit/order",
			"https://api.vendor.example:8822/vendor-app/shop/list",
			"https://api.vendor.example:8822/vendor-app/address/add",
			"https://api.vendor.example:8822/vendor-app/address/set/default",
			"https://api.vendor.example:8822/vendor-app/address/delete",
			"https://api.vendor.example:8822/vendor-app/address/update",
			"https://api.vendor.example:8822/vendor-app/circle/delmessage",
			"https://api.vendor.example:8822/vendor-app/order/list",
			"https://api.vendor.example:8822/vendor-app/order/detail",
			"https://api.vendor.example:8822/vendor-app/personal/feedback",
			"https://api.vendor.example:8822/vendor-app/order/receipt",
			"https://api.vendor.example:8822/vendor-app/order/topay",
			"https://api.vendor.example:8822/vendor-app/shop/ordered/goods",
			"https://api.vendor.example:8822/vendor-app/shop/tel/counseling/dial",
			"https://api.vendor.example:8822/vendor-app/shop/tel/doctor/submit" };
	/**
	 * A new endpoint must go into both arrays at the same position, and it needs its own switch
	 * case if its reply is not read as a single HttpRequestMessage.
	 */
	Class<?>[] beanClasses = { MoliStoreProductDetailBean.class,
			MoliVerifyOrderBean.class, MoliPlayKeyBean.class,
			MoliShoppingStoreBean.class, HttpRequestMessage.class,
			HttpRequestMessage.class, HttpRequestFlagMessage.class,
			HttpRequestMessage.class, HttpRequestMessage.class,
			MoliPersonOrderStoreBean.class, MoliProductOrderDetailBean.class,
			HttpRequestMessage.class, HttpRequestMessage.class,
			MoliVerifyOrderBean.class, MoliWoHealthPackageDetailBean.class,
			HttpRequestFlagMessage.class, HttpRequestMessage.class };
	private int flagIndex = 6;
	private int flagMessageIndex = 7;
	private int addressIndex = 8;
	private int orderIndex = 9;
	private int receiptIndex = 10;
	private int toPayIndex = 11;
	private int goodsIndex = 12;
	private int counselingIndex = 13;
	private int verifyOrderIndex = 14;
	private int doctorIndex = 15;
	private int flagMessageIndex2 = 16;
	private int submitIndex = 17;
	private Context context;
	private final KJHttp http;
	private ShopPresenter view;

	public ShopOrderModel(Context context, ShopPresenter view) {
		this.view = view;
		this.context = context;
		final HttpConfig config = new HttpConfig();
		// cacheTime is 0 for every shop request, whatever the hour.
		config.cacheTime = 0;
		http = new KJHttp(config);
	}

	@Override
	public void postShopRequest(ShopHttp shopHttp, final int index) {
		String jsonString = JsonUtils.toJsonString(SessionUtils
				.attachSession(context, shopHttp));
		HttpParams params = new HttpParams();
		params.putJsonParams(jsonString);
		http.jsonPost(this.urls[index - 1], params,
				false, new HttpCallBack() {

					@Override
					public void onSuccess(Map<String, String> headers, byte[] t) {
						String cookie = headers.get("Set-Cookie");
						if (t != null) {
							String valueString = new String(t);
							JSONObject jsonObject = JsonUtils
									.parseJsonObject(valueString);
							int code = Integer.parseInt(jsonObject
									.getString("code"));
							if (code == 0) {
								switch (index) {
								// Index 2 (purchase) and index 14 (order/topay) reply with
								// separate "order" and "address" objects. Each is re-serialized
								// and parsed on its own, and the view gets a two-element list with
								// the order first and the address second.
								case 2:
								case 14:
									// order and address come back together
									List<Object> objects = new ArrayList<Object>();
									MoliVerifyOrderBean orderBean = (MoliVerifyOrderBean) JsonUtils.parseObject(
											JsonUtils.toJsonString(jsonObject
													.getJSONObject("order")),
											beanClasses[index - 1]);
									objects.add(orderBean);
									MoliAddressBean addressBean = JsonUtils.parseObject(JsonUtils.toJsonString(jsonObject.getJSONObject("address")), MoliAddressBean.class);
									objects.add(addressBean);
									view.onSuccess(objects);
									break;
								// Index 7 (address/delete) and index 16 (tel/counseling/dial) are
								// parsed as HttpRequestFlagMessage, which matches their
								// beanClasses entries.
								case 7:
									HttpRequestFlagMessage requestFlagMessage = (HttpRequestFlagMessage) JsonUtils
											.parseObject(
													valueString,
													beanClasses[index - 1]);
									view.onSuccess(requestFlagMessage);
									break;
								case 16:
									HttpRequestFlagMessage requestFlagMessage2 = (HttpRequestFlagMessage) JsonUtils
											.parseObject(
													valueString,
													beanClasses[index - 1]);
									view.onSuccess(requestFlagMessage2);
									break;
								// This cast requires every other beanClasses entry to be
								// HttpRequestMessage or a subtype; for example, index 1 parses
								// MoliStoreProductDetailBean through this branch.
								default:
									HttpRequestMessage message = ((HttpRequestMessage) JsonUtils
											.parseObject(valueString,
													beanClasses[index - 1]));
									view.onSuccess(message);
									break;
								}
							} else if (code == 3) {
								// Code 3 clears the login flag and shows the fixed is_defeated
								// string instead of the server's text.
								SessionUtils.setLogin(context, false);
								view.onError(-1,
										context.getString(R.string.is_defeated));
							} else {
								view.onError(-1, jsonObject.getString("message"));
							}

						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						// A network failure passes only the error number, with an empty message.
						view.onError(errorNo, "");
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				});
	}
}

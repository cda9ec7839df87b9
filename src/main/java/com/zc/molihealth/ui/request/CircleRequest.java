/*
 * Sends the social circle's network calls (post lists, hot posts, comments, likes, comment
 * posting, deletion, following and search) as JSON POSTs and passes the parsed results to a view
 * listener. Every public method first calls fillRequestParams, which refreshes the signed-in user
 * and writes their id and sign into one shared DynamicHttp object. The method then sets its own
 * fields on that object, serializes it to JSON and posts it through a KJHttp client whose cache
 * time depends on the hour the instance was built. Each response is read as a code plus payload: 0
 * means success, 2 or 3 marks the session as logged out, and any other code shows the server's
 * message.
 */
package com.zc.molihealth.ui.request;

import android.content.Context;

import com.zc.moli.lib.kjframe.KJHttp;
import com.zc.moli.lib.kjframe.http.HttpCallBack;
import com.zc.moli.lib.kjframe.http.HttpConfig;
import com.zc.moli.lib.kjframe.http.HttpParams;
import com.zc.moli.lib.kjframe.utils.StringUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.CircleCommentBean;
import com.zc.molihealth.ui.bean.CircleDynamicBean;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliTaskBean;
import com.zc.molihealth.ui.bean.MoliWeather;
import com.zc.molihealth.ui.bean.PersonalInfoBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.bean.UserBasicInfo;
import com.zc.molihealth.ui.httpbean.DynamicHttp;
import com.zc.molihealth.ui.presenter.CircleView;
import com.zc.molihealth.ui.presenter.CirclePresenter;
import com.zc.molihealth.utils.DateUtils;
import com.zc.molihealth.utils.JsonUtils;
import com.zc.molihealth.utils.SessionUtils;
import com.zc.molihealth.utils.UserUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one HTTP client, one reusable request body and the latest user, so calls made close
 * together share and overwrite the same state.
 */
public class CircleRequest implements CircleRequestApi {
	/**
	 * Mode values double as indexes into API_URLS for loadCircleList and as tags passed back
	 * through listener.onTaskResult and onErrorWithCode.
	 */
	public static final int MODE_REFRESH = 0;
	public static final int MODE_LOAD_MORE = 1;
	public static final int MODE_FOLLOW = 2;
	public static final int MODE_SEARCH = 3;

	/**
	 * Indexed by the type argument of loadCircleList: 0 gives getcircle, 1 gives getcirclefocus, 2
	 * gives mainpage. Only indexes 0 to 2 have an entry.
	 */
	private static String[] API_URLS = { "https://api.health-app.example:8822/health-app/circle/getcircle",
			"https://api.health-app.example:8822/health-app/circle/getcirclefocus",
			"https://api.health-app.example:8822/health-app/circle/mainpage" };

	private KJHttp http = null;
	private Context context;
	private CircleView listener;
	private User user;
	/**
	 * Single body object reused by every request. Fields that fillRequestParams does not reset,
	 * such as pages, article_id, content, reply_id, search_flag, focus_userid and is_fans, keep
	 * whatever the last call set.
	 */
	private DynamicHttp request;
	/**
	 * User id given at construction. Only loadCircleList in MODE_FOLLOW reads it, where it
	 * replaces the fans_id that fillRequestParams fills in.
	 */
	private String fansId;

	/**
	 * The listener is passed as a CirclePresenter but stored as a CircleView, so CirclePresenter
	 * must be assignable to CircleView for this to compile.
	 */
	public CircleRequest(Context context, CirclePresenter listener, String userid) {
		this.context = context;
		HttpConfig config = new HttpConfig();
		// Reads the current hour as a number. If it cannot be parsed, toInt falls back to 0, which
		// takes the 300 branch below.
		int currentTime = StringUtils.toInt(StringUtils.getDataTime("HH"), 0);
		// The bounds are strict, so only hours 13 to 21 get the short cache. For example, hour 15
		// gives 10, while hours 12 and 22 give 300. The value is fixed when the client is built
		// and does not change as the clock moves.
		if (currentTime > 12 && currentTime < 22) {
			config.cacheTime = 10;
		} else {
			config.cacheTime = 300;
		}
		config.useDelayCache = true;
		http = new KJHttp(config);

		this.listener = listener;
		fansId = userid;
		request = new DynamicHttp();
		// Fills the request once up front. Each public method calls fillRequestParams again
		// anyway, so the user data is current when the request is sent.
		fillRequestParams();
	}

	/**
	 * Loads one page of circle posts from the endpoint picked by type and reports them through
	 * onObjectIntResult with the server's page size. In MODE_FOLLOW the result is a two-element
	 * list holding the posts and then the profile, instead of the bare post list.
	 */
	@Override
	public void loadCircleList(final int flag, int pages, final int type) {
		// Must run before the fans_id override below, because fillRequestParams always resets
		// fans_id to the signed-in user's id.
		fillRequestParams();
		if (type == MODE_FOLLOW) {
			request.setFans_id(fansId);
		}
		request.setPages(pages);
		// The type is used directly as the array index, so a value outside 0 to 2 throws
		// ArrayIndexOutOfBoundsException before any request is sent.
		String url = API_URLS[type];
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				// A null body ends the callback without notifying the listener, so the caller gets
				// neither data nor an error.
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					// The code is parsed as an int on each comparison. A missing or non-numeric
					// code throws inside the callback instead of reaching any listener branch.
					if (Integer.parseInt(message.getCode()) == 0) {
						String jsonData = JsonUtils.parseJsonObject(result).getString("datalist");
						List<CircleDynamicBean> mList = JsonUtils.parseArray(jsonData, CircleDynamicBean.class);
						if (type == MODE_FOLLOW) {
							// list of posts followed by the user's profile
							List<Object> mixedList = new ArrayList<Object>();
							// Follow mode reads a second top-level key, userinfo, from the same
							// response. It is parsed into a profile to go with the datalist posts.
							String jsonUser = JsonUtils.parseJsonObject(result).getString("userinfo");
							PersonalInfoBean info = JsonUtils.parseObject(jsonUser, PersonalInfoBean.class);
							// Overwrites the profile's city with element 1 of the array
							// getAddressEx returns for the province, city and area codes.
							info.setCity(
									new MoliWeather().getAddressEx(context, info.getMem_province(), info.getMem_city(),
											info.getMem_area())[1]);
							// Order matters to the receiver: index 0 holds the
							// List<CircleDynamicBean> and index 1 holds the PersonalInfoBean.
							mixedList.add(mList);
							mixedList.add(info);
							listener.onObjectIntResult(flag, message.getPagesize(), mixedList);
						} else {
							listener.onObjectIntResult(flag, message.getPagesize(), mList);
						}
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						// Codes 2 and 3 clear the stored login state before showing the
						// session-failure string. The -1 flag tells the listener this is not a
						// data result.
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				// A network failure passes through the library's error number, but the text is
				// this fixed message and not the library's strMsg.
				listener.onTextResult(errorNo, "网络走丢啦~");
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Loads one page of hot posts. The type argument is not read here, so only pages and the user
	 * fields shape the request. Success delivers a CircleDynamicBean list through
	 * onObjectIntResult.
	 */
	@Override
	public void loadHotPosts(final int flag, int pages, final int type) {
		fillRequestParams();
		request.setPages(pages);
		String url = "https://api.health-app.example:8822/health-app/index/hot/posts";
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					if (Integer.parseInt(message.getCode()) == 0) {
						String jsonData = JsonUtils.parseJsonObject(result).getString("datalist");
						List<CircleDynamicBean> mList = JsonUtils.parseArray(jsonData, CircleDynamicBean.class);
						listener.onObjectIntResult(flag, message.getPagesize(), mList);
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onTextResult(errorNo, "网络请求失败，请重试！");
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Loads one page of comments for an article and delivers a CircleCommentBean list with the
	 * server's page size. Failures pass the library's own message through unchanged.
	 */
	@Override
	public void loadComments(final int flag, int pages, String articleId) {
		fillRequestParams();
		request.setPages(pages);
		// article_id stays set on the shared request after this call and is serialized with later
		// requests until another method replaces it.
		request.setArticle_id(articleId);
		String url = "https://api.health-app.example:8822/health-app/circle/getcommentdetail";
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					if (Integer.parseInt(message.getCode()) == 0) {
						String jsonData = JsonUtils.parseJsonObject(result).getString("datalist");
						List<CircleCommentBean> mList = JsonUtils.parseArray(jsonData, CircleCommentBean.class);
						listener.onObjectIntResult(flag, message.getPagesize(), mList);
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onTextResult(errorNo, strMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Sends a like for an article. On success it reports the signed-in user's basic info and the
	 * task data from the response, tagged with MODE_REFRESH.
	 */
	@Override
	public void likeArticle(final int flag, String articleId) {
		fillRequestParams();
		request.setArticle_id(articleId);
		String url = "https://api.health-app.example:8822/health-app/circle/addlove";
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					if (Integer.parseInt(message.getCode()) == 0) {
						// Built from the user field, which is the one loaded by the most recent
						// fillRequestParams. A call made before this response arrives can replace
						// that field.
						UserBasicInfo info = new UserBasicInfo();
						info.setMem_userid(String.valueOf(user.getUserid()));
						info.setMem_name(user.getMem_name());
						info.setMem_headpic(user.getMem_headpic());
						// Reads the task object returned with a successful like. If the key is
						// absent, what parseObject returns decides what the listener gets.
						String jsonData = JsonUtils.parseJsonObject(result).getString("task");
						MoliTaskBean mResult = JsonUtils.parseObject(jsonData, MoliTaskBean.class);
						listener.onTaskResult(flag, info, mResult, MODE_REFRESH);
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onTextResult(errorNo, strMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Posts to the same addlove endpoint as likeArticle, with only article_id set. commentId is
	 * not sent; it is kept only to hand back to the listener.
	 */
	@Override
	public void likeComment(final int flag, String articleId, final String commentId) {
		fillRequestParams();
		request.setArticle_id(articleId);
		String url = "https://api.health-app.example:8822/health-app/circle/addlove";
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					if (Integer.parseInt(message.getCode()) == 0) {
						// Success is reported through onErrorWithCode with the commentId and the
						// MODE_REFRESH tag, so the receiver can find the entry it liked.
						listener.onErrorWithCode(flag, commentId, MODE_REFRESH);
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onTextResult(errorNo, strMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Posts a comment or reply. On success it builds a local comment for immediate display instead
	 * of reloading the comment list.
	 */
	@Override
	public void addComment(final int flag, String articleId, final String content, String replyId) {
		fillRequestParams();
		request.setArticle_id(articleId);
		request.setContent(content);
		// reply_id is sent as passed. A null here replaces any reply id left by an earlier call.
		request.setReply_id(replyId);
		String url = "https://api.health-app.example:8822/health-app/circle/addcomment";
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					if (Integer.parseInt(message.getCode()) == 0) {
						// The local comment is made from the cached user and the text captured
						// when the call was made, not from server data. Only the task object comes
						// from the response.
						CircleCommentBean info = new CircleCommentBean();
						info.setMem_userid(user.getUserid());
						info.setMem_name(user.getMem_name());
						info.setMem_headpic(user.getMem_headpic());
						info.setContent(content);
						// The display time is taken when the response arrives, not when the
						// request was sent.
						info.setTime(DateUtils.getCurrentTime());
						String jsonData = JsonUtils.parseJsonObject(result).getString("task");
						MoliTaskBean mResult = JsonUtils.parseObject(jsonData, MoliTaskBean.class);
						// MODE_LOAD_MORE is the tag that separates this result from likeArticle's
						// MODE_REFRESH when both reach onTaskResult.
						listener.onTaskResult(flag, info, mResult, MODE_LOAD_MORE);
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onTextResult(errorNo, strMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Uses the same addlove endpoint and request body as the like calls. The only difference the
	 * listener sees is the MODE_LOAD_MORE tag on onErrorWithCode.
	 */
	@Override
	public void unlikeArticle(final int flag, String articleId, final String commentId) {
		fillRequestParams();
		request.setArticle_id(articleId);
		String url = "https://api.health-app.example:8822/health-app/circle/addlove";
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					if (Integer.parseInt(message.getCode()) == 0) {
						listener.onErrorWithCode(flag, commentId, MODE_LOAD_MORE);
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onTextResult(errorNo, strMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Deletes an article. The captured position is returned unchanged with the id, so the caller
	 * can drop that row without searching for it.
	 */
	@Override
	public void deleteArticle(final String articleId, final int position) {
		fillRequestParams();
		request.setArticle_id(articleId);
		String url = "https://api.health-app.example:8822/health-app/circle/delarticle";
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					if (Integer.parseInt(message.getCode()) == 0) {
						listener.onNamedResult(articleId, position);
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onTextResult(errorNo, strMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Follows or unfollows through focusanddefriend. Here the signed-in user is the fan and
	 * focusId is the target, and followType is sent as is_fans.
	 */
	@Override
	public void followUser(final String focusId, final int followType) {
		fillRequestParams();
		// Sets again what fillRequestParams already set, so the fan side is clearly the current
		// user before focus_userid is added.
		request.setFans_id(String.valueOf(user.getUserid()));
		request.setFocus_userid(focusId);
		request.setIs_fans(followType);
		String url = "https://api.health-app.example:8822/health-app/circle/focusanddefriend";
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					if (Integer.parseInt(message.getCode()) == 0) {
						// A fixed flag of 0 and tag 3 (equal in value to MODE_SEARCH) mark a
						// follow result. The server message is passed where other calls pass a
						// bean, and no task object is sent.
						listener.onTaskResult(0, message.getMessage(), null, 3);
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onTextResult(errorNo, strMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Uses the same endpoint as followUser but with the roles reversed: fanId is the fan and the
	 * signed-in user is the one being followed.
	 */
	@Override
	public void removeFan(final String fanId, final int followType) {
		fillRequestParams();
		// Has to come after fillRequestParams, because that call would otherwise reset fans_id to
		// the current user's id.
		request.setFans_id(fanId);
		request.setFocus_userid(String.valueOf(user.getUserid()));
		request.setIs_fans(followType);
		String url = "https://api.health-app.example:8822/health-app/circle/focusanddefriend";
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					if (Integer.parseInt(message.getCode()) == 0) {
						listener.onTaskResult(0, message.getMessage(), null, 3);
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onTextResult(errorNo, strMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Searches articles. The keyword goes into the content field and type into search_flag, and
	 * results come back as a paged CircleDynamicBean list.
	 */
	@Override
	public void searchArticles(final int flag, int pages, String key, int type) {
		fillRequestParams();
		// content is shared with addComment, so the search text stays on the request until another
		// call overwrites it.
		request.setContent(key);
		request.setPages(pages);
		request.setSearch_flag(type);
		String url = "https://api.health-app.example:8822/health-app/circle/searcharticle";
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					if (Integer.parseInt(message.getCode()) == 0) {
						String jsonData = JsonUtils.parseJsonObject(result).getString("datalist");
						List<CircleDynamicBean> mList = JsonUtils.parseArray(jsonData, CircleDynamicBean.class);
						listener.onObjectIntResult(flag, message.getPagesize(), mList);
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onTextResult(errorNo, strMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Loads the suggested search keywords. The body is only the user fields plus any left over on
	 * the shared request, and success calls listener.onSuccess with a List<String>.
	 */
	@Override
	public void loadSearchKeys() {
		fillRequestParams();
		String url = "https://api.health-app.example:8822/health-app/circle/searchkey";
		String json = JsonUtils.toJsonString(request);
		HttpParams params = new HttpParams();
		params.putJsonParams(json);
		http.jsonPost(url, params, false, new HttpCallBack() {

			@Override
			public void onSuccess(Map<String, String> headers, byte[] t) {
				String json = headers.get("Set-Cookie");
				if (t != null) {
					String result = new String(t);
					HttpRequestMessage message = JsonUtils.parseObject(result, HttpRequestMessage.class);
					if (Integer.parseInt(message.getCode()) == 0) {
						// The keywords are under keydata, not the datalist key the list endpoints
						// use.
						String jsonData = JsonUtils.parseJsonObject(result).getString("keydata");
						List<String> mList = JsonUtils.parseArray(jsonData, String.class);
						listener.onSuccess(mList);
					} else if (Integer.parseInt(message.getCode()) == 3
							|| Integer.parseInt(message.getCode()) == 2) {
						SessionUtils.setLoginState(context, false);
						listener.onTextResult(-1, context.getString(R.string.is_defeated));
					} else {
						listener.onTextResult(-1, message.getMessage());
					}
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				listener.onTextResult(errorNo, strMsg);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		});
	}

	/**
	 * Runs at the start of every request. It reloads the user from storage and resets only userid,
	 * sign and fans_id. Other fields on the shared request are left as they were.
	 */
	private void fillRequestParams() {
		// The user is reloaded on each call, so a login or logout in between is picked up. A null
		// return would throw on the next line.
		user = UserUtils.getUser(context);
		request.setUserid(user.getUserid());
		request.setSign(user.getSign());
		// Sets fans_id to the current user by default. Follow mode and removeFan change it after
		// this call, so it must stay the first step of each request.
		request.setFans_id(String.valueOf(user.getUserid()));
	}
}

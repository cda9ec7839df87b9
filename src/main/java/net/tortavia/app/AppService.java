/*
 * A started service that publishes a moment in the background. It reads a serialized Tweet from
 * the intent, then on a worker thread posts its fields, the forwarded image names and the new
 * image files. Back on the main thread it shows the result, broadcasts an update and stops with
 * its own startId, so an earlier publish finishing does not stop a later one still running.
 */
package net.tortavia.app;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.util.HashMap;

import net.velsaro.app.api.ApiClient;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

/**
 * 在后台发表动态 (intent 的 "tweet"): 发到它的圈子, 带上新图片文件与转发的原图; 完成后提示并广播
 * com.zc.molihealth.MOMENT
 */
public class AppService extends Service {

	/**
	 * Bound to the main looper, so the toast and broadcast run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		final Tweet tweet = intent == null ? null : (Tweet) intent.getSerializableExtra("tweet");
		if (tweet == null) {
			// A null intent or missing tweet stops at once; START_NOT_STICKY keeps the system from
			// restarting the service with a null intent.
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String message = publish(tweet);
				handler.post(new Runnable() {
					@Override
					public void run() {
						ToastUtils.showToast(AppService.this, message);
						sendBroadcast(new Intent("com.zc.molihealth.MOMENT"));
						stopSelf(startId);
					}
				});
			}
		}).start();
		return START_NOT_STICKY;
	}

	private String publish(Tweet tweet) {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put("action", "addarticle");
		params.put("userid", tweet.getAuthorId());
		params.put("fs_id", tweet.getFsid());
		params.put("content", tweet.getBody());
		params.put("is_share", tweet.getIsShare());
		params.put("share_art_id", tweet.getShareArtID());
		params.put("is_plaza", tweet.getIsPlaza());
		StringBuilder pics = new StringBuilder();
		for (Doc doc : tweet.getImages()) {
			// Joins each image's "bigpic" value with commas; three images give "a,b,c" with no
			// leading comma.
			pics.append(pics.length() == 0 ? "" : ",").append(doc.get("bigpic"));
		}
		params.put("share_pics", pics.toString());
		HashMap<String, File> files = new HashMap<String, File>();
		for (int i = 0; i < tweet.getFiles().size(); i++) {
			// Files are keyed pic0, pic1 and so on, in list order.
			files.put("pic" + i, tweet.getFiles().get(i));
		}
		try {
			JSONObject json = ApiClient.postForJSON((AppContext) getApplication(), ApiClient.URL_FRIENDSTER, params, files);
			// Success is the server's "type" flag; otherwise its "msg" is shown, or generic
			// failure text when "msg" is missing.
			return json.optBoolean("type") ? "发布成功" : json.optString("msg", "发布失败");
		} catch (AppException e) {
			// Any AppException from the request yields the check-your-network message.
			return "发布失败，请检查网络";
		}
	}
}

/*
 * Reads system messages a page at a time from a JSON array string saved under the key messages in
 * the private sysmsg preferences. init must run before load, and release drops the preferences
 * reference. A load call before init or after release therefore fails with a NullPointerException,
 * which the JSONException catch does not cover.
 */
package net.velsaro.app.bean;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本机保存的系统消息 (推送收到的, 按时间倒序): init 打开, load 按页读出, release 关闭
 */
public class MessageManager {

	private final Context context;
	private SharedPreferences preferences;

	public MessageManager(Context context) {
		this.context = context;
	}

	public void init() {
		preferences = context.getSharedPreferences("sysmsg", Context.MODE_PRIVATE);
	}

	/** 第 page 页 (从 1 起), 每页 size 条 */
	public List<InboxMessage> load(int page, int size) {
		List<InboxMessage> list = new ArrayList<InboxMessage>();
		try {
			JSONArray saved = new JSONArray(preferences.getString("messages", "[]"));
			// Page 2 with size 10 reads indices 10 to 19 and stops early at the array end, so a
			// page past the end returns an empty list.
			for (int i = (page - 1) * size; i < saved.length() && i < page * size; i++) {
				JSONObject json = saved.getJSONObject(i);
				InboxMessage message = new InboxMessage();
				message.setId(json.optInt("id"));
				message.setTitle(json.optString("title"));
				message.setContent(json.optString("content"));
				// The time string goes through InboxMessage.setDatetime, so a time not in
				// yyyy-MM-dd HH:mm:ss leaves this new message's time fields at 0.
				message.setDate(json.optString("time"));
				list.add(message);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void release() {
		preferences = null;
	}
}

/*
 * Base for lists whose rows are JSON objects. It parses the input once, keeps the objects in one
 * growing list, and draws every row with the old_circle_list_item layout through ViewHolder.
 * getView loads the row image from the field named by imageKey and then calls bind. Subclasses
 * override bind to fill the texts, and may override imageKey.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.image.ImageLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 以 JSON 对象为项的列表 (圈子、用户、文章...): 每项一个 old_circle_list_item 行, 由子类填写
 */
public abstract class JSONListAdapter extends BaseAdapter {

	protected final Context context;
	protected final List<JSONObject> items = new ArrayList<JSONObject>();
	private final ImageLoader imageLoader;

	protected JSONListAdapter(Context context, JSONArray array) {
		this.context = context;
		// Each adapter builds its own ImageLoader from the decoded R.drawable.user bitmap.
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(context.getResources(), R.drawable.user));
		add(array);
	}

	protected JSONListAdapter(Context context, String json) {
		this(context, parse(json));
	}

	/**
	 * Bad JSON yields an empty array, so the list starts empty instead of throwing.
	 */
	private static JSONArray parse(String json) {
		try {
			return new JSONArray(json);
		} catch (JSONException e) {
			return new JSONArray();
		}
	}

	/** 加上下一页 */
	public void add(JSONArray array) {
		// A null array adds nothing but still triggers a refresh; the loop appends entries after
		// the ones already held.
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public JSONObject getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids shift whenever items are inserted before a row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, R.layout.old_circle_list_item, position);
		JSONObject item = getItem(position);
		imageLoader.displayImage(item.optString(imageKey()), (ImageView) holder.getView(R.id.item_iv_icon));
		bind(holder, item, position);
		return holder.getConvertView();
	}

	/** 行的图片所用的字段 */
	protected String imageKey() {
		return "mem_headpic";
	}

	/** 填写行的标题 (item_tv_title)、说明 (item_tv_info) 与右侧文字 (item_tv_action) */
	protected abstract void bind(ViewHolder holder, JSONObject item, int position);
}

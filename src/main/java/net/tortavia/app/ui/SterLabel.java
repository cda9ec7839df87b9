/*
 * Lets an admin edit a circle's tags, starting from the fs_tag array of the JSON passed in the
 * "ster" extra. New tags are added from the text box, tapping a tag removes it, and submit hands
 * the work to SubmitTagRunnable on a background thread. SterLabelHandler then restores the submit
 * button and, on success, returns the tag list to the caller as the "labels" extra.
 */
package net.tortavia.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.ArrayList;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 管理员给圈子设置标签
 */

public class SterLabel extends BaseActivity {
	private EditText labelInput;
	private GridView tagGrid;
	ProgressBar progressBar;
	TextView submitView; // 提交按钮
	AppContext appContext;
	JSONObject sterInfo;
	TagAdapter tagAdapter;

	/**
	 * Created on the main thread, so it handles the worker's result where the views may be
	 * touched.
	 */
	Handler handler = new SterLabelHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();
		try {
			sterInfo = new JSONObject(getIntent().getStringExtra("ster"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.ster_label);
		submitView = (TextView) findViewById(R.id.ster_tv_submit);
		labelInput = (EditText) findViewById(R.id.ster_et_label);
		progressBar = (ProgressBar) findViewById(R.id.ster_progress);
		tagGrid = (GridView) findViewById(R.id.ster_gridview);

		// When fs_tag is missing, optJSONArray gives null and TagAdapter starts with an empty
		// list.
		tagAdapter = new TagAdapter(this, sterInfo.optJSONArray("fs_tag"));
		tagGrid.setAdapter(tagAdapter);
		tagGrid.setOnItemClickListener(new TagItemClickListener(this));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ster_ib_back:
			finish();
			break;
		case R.id.ster_tv_submit:// 设置标签
			// Submit is hidden and the progress bar shown until SterLabelHandler swaps them back,
			// so submit cannot be tapped again while a request runs.
			new Thread(new SubmitTagRunnable(this)).start();
			submitView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			break;
		case R.id.ster_btn_add:
			String label = labelInput.getText().toString().trim();
			// Blank input is ignored; addTag also ignores a duplicate, so the grid stays as it
			// was.
			if (!StringUtils.isEmpty(label)) {
				tagAdapter.addTag(label);
				tagAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 圈子标签适配器
	 */
	public class TagAdapter extends BaseAdapter {
		/**
		 * Tag names in display order; SterLabelHandler hands this same list back as the result.
		 */
		ArrayList<String> tags;
		Context context;

		public TagAdapter(Context ctx, JSONArray tagJSONArray) {
			context = ctx;
			tags = new ArrayList<String>();
			// Each element is read as an object whose tag_name becomes one grid cell.
			for (int i = 0; tagJSONArray != null && i < tagJSONArray.length(); i++)
				tags.add(tagJSONArray.optJSONObject(i).optString("tag_name"));
		}

		/**
		 * Joins the tags that StringUtils.isEmpty does not reject with commas and drops the
		 * trailing one, e.g. [a, "", b] gives "a,b"; with nothing appended it returns "".
		 */
		public String joinTags() {
			String s = "";
			for (String tag : tags) {
				if (!StringUtils.isEmpty(tag)) {
					s += tag + ",";
				}
			}
			if (StringUtils.isEmpty(s))
				s = "";
			else
				s = s.substring(0, s.length() - 1);
			return s;
		}

		public ArrayList<String> getTags() {
			return tags;
		}

		public String removeTag(int position) {
			return tags.remove(position);
		}

		/**
		 * Returns false and leaves the list unchanged when the exact string is already present.
		 */
		public boolean addTag(String tag) {
			if (!tags.contains(tag))
				return tags.add(tag);
			return false;
		}

		@Override
		public int getCount() {
			return tags.size();
		}

		@Override
		public Object getItem(int position) {
			return getTag(position);
		}

		public String getTag(int position) {
			return tags.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row reports id 0; the click listener works by position instead.
			return 0;
		}

		@Override
		public View getView(int index, View view, ViewGroup arg2) {
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			TextView textview = new TextView(context);
			textview.setGravity(Gravity.CENTER);
			textview.setPadding(0, 12, 0, 12);
			textview.setTextColor(getResources().getColor(R.color.base_black3));
			textview.setLayoutParams(layoutParams);
			textview.setBackgroundResource(R.drawable.corner_gray_stroke_white_purple_bg_selector);
			textview.setText(getTag(index));
			return textview;
		}
	}

	/** 保存标签的结果: 成功时把标签交回设置界面 */
	static class SterLabelHandler extends Handler {
		final SterLabel activity;

		SterLabelHandler(SterLabel activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// Both views are restored first, so submit is usable again whatever the outcome.
			activity.progressBar.setVisibility(View.GONE);
			activity.submitView.setVisibility(View.VISIBLE);
			// Any obj that is not a JSONObject is shown as a load failure.
			if (!(msg.obj instanceof JSONObject)) {
				ToastUtils.showToast(activity, R.string.failed_load);
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			ToastUtils.showToast(activity, json.optString("msg"));
			// type true means the server accepted the tags; SterSettings reads the returned
			// "labels" list under request code 4.
			if (json.optBoolean("type")) {
				activity.setResult(RESULT_OK, new Intent().putStringArrayListExtra("labels", activity.tagAdapter.getTags()));
				activity.finish();
			}
		}
	}

	/** 点一个标签: 去掉它 */
	static class TagItemClickListener implements AdapterView.OnItemClickListener {
		final SterLabel activity;

		TagItemClickListener(SterLabel activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Removal is local and immediate; nothing is sent until submit.
			activity.tagAdapter.removeTag(position);
			activity.tagAdapter.notifyDataSetChanged();
		}
	}
}

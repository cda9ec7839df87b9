/*
 * Edits a circle's note: the current fs_note from the "ster" JSON prefills the box, and submit
 * URL-encodes the trimmed text into encodedNote before SubmitNoteRunnable sends it on a background
 * thread. SterNoteHandler restores the submit button and toasts the server message. On success it
 * returns the plain, unencoded note as the "note" extra, which SterSettings stores under request
 * code 3.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import net.tortavia.app.AppContext;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 给圈子设置备注
 */

public class SterNote extends BaseActivity {
	private EditText noteInput;
	ProgressBar progressBar;
	TextView submitView; // 提交按钮
	AppContext appContext;
	JSONObject sterInfo;
	/**
	 * Set on the UI thread before the worker starts; SetNoteParams reads it from this field.
	 */
	String encodedNote;

	Handler handler = new SterNoteHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();
		try {
			sterInfo = new JSONObject(getIntent().getStringExtra("ster"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.ster_note);
		submitView = (TextView) findViewById(R.id.ster_tv_submit);
		noteInput = (EditText) findViewById(R.id.ster_et_note);
		progressBar = (ProgressBar) findViewById(R.id.ster_progress);
		noteInput.setText(sterInfo.optString("fs_note"));
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ster_ib_back:
			finish();
			break;
		case R.id.ster_tv_submit:// 设置备注
			encodedNote = noteInput.getText().toString().trim();
			try {
				// If encoding throws, the trimmed text is sent unencoded.
				encodedNote = URLEncoder.encode(encodedNote, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			new Thread(new SubmitNoteRunnable(this)).start();
			// Submit stays hidden until the handler answers, so it cannot be tapped again
			// mid-request.
			submitView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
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

	/** 保存备注的结果: 成功时把备注交回设置界面 */
	static class SterNoteHandler extends Handler {
		final SterNote activity;

		SterNoteHandler(SterNote activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			activity.progressBar.setVisibility(View.GONE);
			activity.submitView.setVisibility(View.VISIBLE);
			if (!(msg.obj instanceof JSONObject)) {
				ToastUtils.showToast(activity, R.string.failed_load);
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			ToastUtils.showToast(activity, json.optString("msg"));
			if (json.optBoolean("type")) {
				// Reads the box again rather than encodedNote, so the caller gets the text as
				// typed, trimmed.
				activity.setResult(RESULT_OK, new Intent().putExtra("note", activity.noteInput.getText().toString().trim()));
				activity.finish();
			}
		}
	}
}

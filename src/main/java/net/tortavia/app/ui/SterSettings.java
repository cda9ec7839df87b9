/*
 * Shows a circle's settings from the JSON in the "ster" extra and allows edits depending on
 * is_guanliyuan. Note and tag edits go to SterNote and SterLabel with request codes 3 and 4. Their
 * results are written back both to the views and to sterInfo, so a later edit starts from the new
 * values. A logo change runs the gallery or camera (codes 0, 1), then the system crop (code 2),
 * then scales, saves and uploads the image. The logo upload and leaving the circle run as
 * SterRequest subclasses on worker threads and report to SterSettingsHandler with what 1 or 2.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.util.ImageUtils;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 圈子信息设置
 */

public class SterSettings extends BaseActivity {
	private ImageView logoView; // 圈子标志
	private ImageView iconView; // 成员自己的头像
	/**
	 * Read from is_guanliyuan, -1 when absent; as onClick treats it, 1 can edit but not exit, 2
	 * can edit and exit, 0 can only exit, and -1 can do neither.
	 */
	private int adminLevel; // 成员身份，是否为管理员等
	private TextView nameView; // 圈子名称
	private TextView nickView; // 成员别名或自己名称
	private TextView memberCountView; // 成员数目
	private TextView typeView; // 圈子类型
	private TextView labelView; // 圈子标签
	private TextView noteView; // 圈子备注
	Button exitButton; // 退出圈子
	AppContext appContext;
	JSONObject sterInfo;
	private ImageLoader imageLoader;
	/**
	 * Where the cropped logo is written; LogoUploadRunnable uploads this file.
	 */
	File logoFile;

	/**
	 * Created on the main thread, so worker results can update views and finish the screen.
	 */
	Handler handler = new SterSettingsHandler(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		appContext = (AppContext) getApplication();
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(
				getResources(), R.drawable.pic1));
		try {
			sterInfo = new JSONObject(getIntent().getStringExtra("ster"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		setContentView(R.layout.ster_setting);

		logoView = (ImageView) findViewById(R.id.setting_iv_logo);
		iconView = (ImageView) findViewById(R.id.setting_iv_icon);
		nameView = (TextView) findViewById(R.id.setting_tv_name);
		nickView = (TextView) findViewById(R.id.setting_tv_nick);
		memberCountView = (TextView) findViewById(R.id.setting_tv_member);
		typeView = (TextView) findViewById(R.id.setting_tv_type);
		labelView = (TextView) findViewById(R.id.setting_tv_label);
		noteView = (TextView) findViewById(R.id.setting_tv_note);
		exitButton = (Button) findViewById(R.id.setting_btn_exit);

		String url = sterInfo.optString("fs_headpic");
		if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
			imageLoader.loadImage(url, logoView);
		}

		url = sterInfo.optString("mem_headpic");
		if (!StringUtils.isEmpty(url) && url.startsWith("http://")) {
			imageLoader.loadImage(url, iconView);
		}

		// Fallback texts are shown when the keys are missing.
		nameView.setText(sterInfo.optString("fs_name", "妙圈"));
		nickView.setText(sterInfo.optString("mem_name", "游客"));
		memberCountView.setText(sterInfo.optString("fs_num", "0") + "人");

		typeView.setText(sterInfo.optString("fs_leibie"));
		noteView.setText(sterInfo.optString("fs_note"));

		JSONArray tagJSONArray = sterInfo.optJSONArray("fs_tag");
		String tag = "";
		// Joins non-empty tag_name values with 、 and cuts the last separator, e.g. [a, b] shows
		// "a、b"; with none, the label keeps its layout text.
		for (int i = 0; tagJSONArray != null && i < tagJSONArray.length(); i++) {
			String s = tagJSONArray.optJSONObject(i).optString("tag_name");
			if (!StringUtils.isEmpty(s)) {
				tag += s + "、";
			}
		}
		if (!StringUtils.isEmpty(tag)) {
			tag = tag.substring(0, tag.length() - 1);
			labelView.setText(tag);
		}

		adminLevel = sterInfo.optInt("is_guanliyuan", -1);
		// Arrows are hidden for 0 and -1, the levels onClick blocks from changing the logo, tags
		// and note.
		if (adminLevel == 0 || adminLevel == -1) {
			findViewById(R.id.setting_iv_logo_arrow).setVisibility(View.INVISIBLE);
			findViewById(R.id.setting_iv_label_arrow).setVisibility(View.INVISIBLE);
			findViewById(R.id.setting_iv_note_arrow).setVisibility(View.INVISIBLE);
		}
		if (adminLevel == -1 || adminLevel == 1) { // 未加入者和圈主都没有退出按钮
			exitButton.setVisibility(View.GONE);
		}
	}

	/**
	 * 点击事件处理
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_ib_back:
			finish();
			break;
		case R.id.setting_ll_logo: // 更改圈子logo
			// Members without admin rights (0) and non-members (-1) cannot change the logo.
			if(adminLevel==0 || adminLevel==-1){
				break;
			}
			String[] items = new String[] { getString(R.string.media_library),
					getString(R.string.camera) };
			// Item 0 is the gallery and item 1 the camera; LogoPickerListener maps the index to
			// request codes 0 and 1.
			new AlertDialog.Builder(this).setItems(items,
					new LogoPickerListener(this)).show();
			break;
		case R.id.setting_ll_member: // 查看圈子成员
			Intent intent = new Intent(this, SterMember.class);
			// SterMember reads this under "fsID".
			intent.putExtra("fsID", sterInfo.optInt("fs_id"));
			startActivity(intent);
			break;
		case R.id.setting_ll_admin: // 查看圈子管理员
			intent = new Intent(this, PersonalHomepage.class);
			intent.putExtra("userID", sterInfo.optInt("mem_userid"));
			startActivity(intent);
			break;
		case R.id.setting_ll_label: // 更改圈子标签
			// Only levels 1 and 2 may edit tags; the same check guards the note.
			if(adminLevel!=1 && adminLevel!=2)
				break;
			intent = new Intent(this, SterLabel.class);
			intent.putExtra("ster", sterInfo.toString());
			// onActivityResult handles code 4 by rebuilding fs_tag from the returned list.
			startActivityForResult(intent, 4);
			break;
		case R.id.setting_ll_note: // 更改圈子备注
			if(adminLevel!=1 && adminLevel!=2)
				break;
			intent = new Intent(this, SterNote.class);
			intent.putExtra("ster", sterInfo.toString());
			startActivityForResult(intent, 3);
			break;
		case R.id.setting_btn_exit:
			if (adminLevel == 1 || adminLevel == -1) { // 圈主和非圈子成员不能退出
				break;
			}
			// Confirming starts ExitConfirmListener on a worker thread; cancel only closes the
			// dialog.
			new AlertDialog.Builder(this).setTitle("退出圈子？")
					.setMessage("退出圈子将收不到相关信息。")
					.setPositiveButton(R.string.confirm,
							new ExitConfirmListener(this))
					.setNegativeButton(R.string.cancel, null).show();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than cancel is handled, keyed by the request code used when that screen
		// was started.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			case 0:// 从图库选择
				if (data != null) {
					Uri originalUri = data.getData();
					// Three lookups are tried in turn, and the path is then turned back into a Uri
					// for the crop screen; failure at either step shows a toast and stops.
					String path = ImageUtils.getPathFromUri(originalUri);
					if (StringUtils.isEmpty(path))
						path = ImageUtils.queryPath(SterSettings.this, originalUri);

					if (path == null) {
						path = ImageUtils.resolvePath(SterSettings.this, originalUri);
					}

					if (path == null) {
						ToastUtils.showToast(SterSettings.this, "获取数据失败!");
						return;
					}

					originalUri = ImageUtils.pathToUri(SterSettings.this, path);
					if (originalUri == null) {
						ToastUtils.showToast(SterSettings.this, "获取数据失败!");
						return;
					}
					startCrop(originalUri);
				}
				break;
			case 1:// 拍照
				// The camera was told to write miaoimagelogo.jpg on external storage, so that path
				// is read back here for cropping.
				if (ToastUtils.isSdCardAvailable()) {
					String logoPath = Environment.getExternalStorageDirectory()
							+ "/miaoimagelogo.jpg";
					File file = new File(logoPath);
					startCrop(Uri.fromFile(file));
				} else {
					ToastUtils.showToast(this, R.string.no_storage);
				}
				break;
			case 2:// 剪裁完成
				if (data != null) {
					// The crop screen returns the bitmap in the extras because return-data was
					// set.
					saveCroppedLogo(data);
				}
				break;
			case 3:// 圈子备注有变化
				if (data != null) {
					try {
						noteView.setText(data.getStringExtra("note"));
						// Keeping sterInfo in step means SterNote opens with the new note next
						// time.
						sterInfo.put("fs_note", data.getStringExtra("note"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			case 4:// 圈子标签有变化
				if (data != null) {
					ArrayList<String> tags = data
							.getStringArrayListExtra("labels");
					String s_tags = "";
					JSONArray arr = new JSONArray();
					// Rebuilt in the same [{tag_name: ...}] shape that SterLabel and onCreate
					// read, skipping empty names.
					for (String s_tag : tags) {
						if (!StringUtils.isEmpty(s_tag)) {
							s_tags += s_tag + "、";
							try {
								arr.put(new JSONObject().put("tag_name", s_tag));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					try {
						sterInfo.put("fs_tag", arr);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}

					// An empty list clears the label, unlike onCreate, which leaves it untouched.
					if (StringUtils.isEmpty(s_tags)) {
						labelView.setText("");
					} else {
						s_tags = s_tags.substring(0, s_tags.length() - 1);
						labelView.setText(s_tags);
					}
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void startCrop(Uri uri) {
		// Asks the system crop activity for a 1:1 crop at 320×320, returned inline; the result
		// arrives with request code 2.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);// 输出图片大小
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * 保存剪裁好的圈子logo
	 */
	private void saveCroppedLogo(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			// Scales whatever size came back to 128×128, e.g. 320×320 gives a factor of 0.4 on
			// both axes; unequal sides get different factors.
			int width = photo.getWidth();
			int height = photo.getHeight();
			Matrix matrix = new Matrix();
			float scaleW = 128f / width;
			float scaleH = 128f / height;// 新建图片大小
			matrix.postScale(scaleW, scaleH);// 缩放图片大小

			Bitmap logoBitmap = Bitmap.createBitmap(photo, 0, 0, width, height,
					matrix, true);
			logoView.setImageBitmap(logoBitmap);

			// Overwrites the same file the camera wrote to.
			String logoPath = Environment.getExternalStorageDirectory()
					+ "/miaoimagelogo.jpg";
			logoFile = new File(logoPath);
			try {
				FileOutputStream out = new FileOutputStream(logoFile);
				try {
				// Compressed as JPEG at quality 80 into memory, then written to the file in one
				// call.
				ByteArrayOutputStream outstr = new ByteArrayOutputStream();// 先压缩到内存
				logoBitmap.compress(Bitmap.CompressFormat.JPEG, 80, outstr);
				out.write(outstr.toByteArray());// 把数据写入文件
				} finally {
					out.close();
				}

			} catch (FileNotFoundException e2) {
				e2.printStackTrace();
				// A failed write returns before the upload thread is started.
				return;
			} catch (IOException e1) {
				e1.printStackTrace();
				return;
			}

			// The upload starts only after the logo has been written and the stream is
			// closed.
			new Thread(new LogoUploadRunnable(this)).start();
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

	/** 后台请求的结果: 1 新标志已上传, 2 已退出圈子 */
	static class SterSettingsHandler extends Handler {
		final SterSettings activity;

		SterSettingsHandler(SterSettings activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// An exception placed in obj by SterRequest lands here as a load failure.
			if (!(msg.obj instanceof JSONObject)) {
				ToastUtils.showToast(activity, R.string.failed_load);
				return;
			}
			JSONObject json = (JSONObject) msg.obj;
			ToastUtils.showToast(activity, json.optString("msg"));
			// type true means success; what tells which request answered.
			if (json.optBoolean("type")) {
				try {
					if (msg.what == 1) {
						// Only sterInfo is updated; the logo view already shows the local bitmap.
						activity.sterInfo.put("fs_headpic", json.optString("fs_headpic"));
					} else {
						// Marks the user as outside the circle, sends the com.zc.molihealth.STER
						// broadcast, and closes with RESULT_OK.
						activity.sterInfo.put("is_guanliyuan", -1);
						activity.sendBroadcast(new Intent("com.zc.molihealth.STER"));
						activity.setResult(RESULT_OK);
						activity.finish();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/** 请求圈子的接口 (在后台线程): what 为交给 handler 的结果 */
	abstract static class SterRequest implements Runnable {
		final SterSettings activity;
		final int what;

		SterRequest(SterSettings activity, int what) {
			this.activity = activity;
			this.what = what;
		}

		/**
		 * Adds its action and performs the call on the worker thread.
		 */
		abstract JSONObject request(HashMap<String, Object> params) throws AppException;

		@Override
		public void run() {
			// Every request carries the user id and fs_id; subclasses add the action and any
			// files.
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("userid", activity.appContext.getUserId());
			params.put("fs_id", activity.sterInfo.optInt("fs_id"));
			// what comes from the subclass (1 upload, 2 exit), so the handler knows which result
			// it has.
			Message msg = activity.handler.obtainMessage(what);
			try {
				msg.obj = request(params);
			} catch (AppException e) {
				// The exception itself is sent, and the handler's instanceof check turns it into a
				// failure toast.
				msg.obj = e;
			}
			activity.handler.sendMessage(msg);
		}
	}

	/** 上传剪裁好的圈子标志 */
	static class LogoUploadRunnable extends SterRequest {
		LogoUploadRunnable(SterSettings activity) {
			super(activity, 1);
		}

		@Override
		JSONObject request(HashMap<String, Object> params) throws AppException {
			params.put("action", "uploadSterLogo");
			HashMap<String, File> files = new HashMap<String, File>();
			// Reads logoFile, which saveCroppedLogo finishes writing before this thread starts.
			files.put("logo", activity.logoFile);
			return ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER, params, files);
		}
	}

	/** 确认退出圈子 */
	static class ExitConfirmListener extends SterRequest implements DialogInterface.OnClickListener {
		ExitConfirmListener(SterSettings activity) {
			super(activity, 2);
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// The listener is also the Runnable, so confirming runs its own request off the main
			// thread.
			new Thread(this).start();
		}

		@Override
		JSONObject request(HashMap<String, Object> params) throws AppException {
			params.put("action", "exitster");
			// This request sends no files.
			return ApiClient.postForJSON(activity.appContext, ApiClient.URL_FRIENDSTER, params, null);
		}
	}

	/** 换标志: 0 从图库选, 1 拍照 (存为 miaoimagelogo.jpg) */
	static class LogoPickerListener implements DialogInterface.OnClickListener {
		final SterSettings activity;

		LogoPickerListener(SterSettings activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == 0) {
				// The picked image's Uri returns with request code 0.
				Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				intent.setType("image/*");
				activity.startActivityForResult(intent, 0);
			} else {
				File file = new File(Environment.getExternalStorageDirectory(), "miaoimagelogo.jpg");
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The photo goes to a fixed file, so onActivityResult for code 1 reads that path
				// instead of the returned intent.
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
				activity.startActivityForResult(intent, 1);
			}
		}
	}
}

/*
 * Composes a text post, optionally with one photo whose path arrives as the "path" extra. onCreate
 * prepares a Tweet with the current user as author. If a path is given, its extension must map to
 * "photo", otherwise a toast is shown and the screen closes. A downsampled preview is then
 * decoded, and the file is attached only when that decode succeeds. onClick posts by handing the
 * Tweet to AppService in an intent, or shows a toast when the text is empty.
 */
package net.tortavia.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zc.molihealth.R;

import java.io.File;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppService;
import net.tortavia.app.ui.util.FileUtils;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.util.FileTypeUtils;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

public class Talk extends BaseActivity {

	private EditText contentEdit;
	private AppContext ac;
	private Tweet tweet;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ac = (AppContext) getApplication();
		setContentView(R.layout.talk);

		contentEdit = (EditText) findViewById(R.id.talk_et_moment);

		tweet = new Tweet();
		tweet.setFsid(0);
		tweet.setShareArtID(0);
		tweet.setIsShare(0);
		tweet.setIsPlaza(0);
		tweet.setAuthorId(ac.getUserId());

		String path = getIntent().getStringExtra("path");
		if (!StringUtils.isEmpty(path)) {
			if (!"photo".equals(FileTypeUtils.getFileType(FileUtils
					.getExtension(path)))) {
				ToastUtils.showToast(this, R.string.choose_image);
				finish();
			} else {
				// 获取图片文件
				File file = new File(path);
				// 进行一次压缩处理
				float maxWidth = 196.0f;
				float maxHeight;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// This first decode only fills outWidth and outHeight and returns no bitmap.
				opts.inJustDecodeBounds = true;
				Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),
						opts);
				opts.inJustDecodeBounds = false;
				int w = opts.outWidth;
				int h = opts.outHeight;
				int size;
				float scaleW = 1.00f*w/h;
				if(scaleW>1) {
					maxWidth = scaleW*196.0f;
					maxHeight = 196.0f;
				} else {
					maxHeight = 196.0f/scaleW;
				}
				if (w > h && w > maxWidth) {
					size = (int) (opts.outWidth / maxWidth);
				} else if (w < h && h > maxHeight) {
					size = (int) (opts.outHeight / maxHeight);
				} else {
					// Square images, where w equals h, always end here and decode at full size,
					// whatever their dimensions.
					size = 1;
				}
				// Guards against a sample size of 0.
				if (size <= 0)
					size = 1;
				opts.inSampleSize = size;
				// 设置为ARGB_8888
				opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
				// 设置图片可以被回收，创建Bitmap用于存储Pixel的内存空间在系统内存不足时可以被回收
				opts.inPurgeable = true;
				// 设置Bitmap图片为共享，使用引用计数，如果发现有一个使用者还在使用该Bitmap，则不进行回收
				opts.inInputShareable = true;
				// 获取资源图片
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
				// A failed decode leaves the tweet without a file, so the post goes out as text
				// only.
				if (bitmap != null) {
					((ImageView) findViewById(R.id.talk_iv_photo))
							.setImageBitmap(bitmap);
					tweet.addFile(file);
				}
			}
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.talk_tv_title:
			finish();
			break;
		case R.id.talk_tv_post:
			String body = contentEdit.getText().toString();
			// Only emptiness is checked, so a body made only of spaces is still posted.
			if (body != null && body.length() > 0) {
				tweet.setBody(body);
				Intent intent = new Intent(this, AppService.class);
				intent.putExtra("tweet", tweet);
				startService(intent);
				finish();
			} else {
				ToastUtils.showToast(this, "写点什么吧...");
			}
			break;
		}
	}
}

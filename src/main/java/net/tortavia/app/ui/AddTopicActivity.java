/*
 * Lets the user write a topic of text with up to nine images and upload it. Images come from
 * PhotosGalleryActivity or the camera; each is re-encoded to JPEG, appended to selectedFiles and
 * drawn on a grid of nine buttons that are revealed slot by slot. Publishing starts a frame
 * animation and runs TopicPublishTask on a new thread, which posts the server reply to handler.
 * The handler stops the animation, then opens MainActivity or offers a retry. A long press on a
 * filled slot removes its image and shifts the later ones left.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tortavia.app.AppContext;
import net.tortavia.app.ui.util.FileUtils;
import net.tortavia.app.ui.util.ImageUtils;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.util.MimeTypeUtils;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONObject;

public class AddTopicActivity extends BaseActivity implements View.OnLongClickListener
{
	AppContext appContext;
	private String channelId = "";
	private String organizationId = "";
	private SharedPreferences prefs;
    
	private TextView titleText;
	private EditText contentEdit;
	private LinearLayout imgContent1;
	private LinearLayout imgContent2;
	private LinearLayout imgContent3;
	Button publishButton;
	Button refreshButton;
	ImageView loadingImage;

	
	/**
	 * Target file of the current camera capture; it is saved in onSaveInstanceState so
	 * onActivityResult can still find the photo if the activity is recreated while the camera is
	 * open.
	 */
	Uri cameraUri;
	private String currentImagePath;
	/**
	 * The button that opened the add dialog; the next accepted image is drawn on it.
	 */
	private ImageButton pendingImageButton;
	String topicContent = "";
	/**
	 * Images to upload; onLongClick treats entry i as the image shown in imageButtons[i], and slot
	 * size() as the empty add slot.
	 */
	ArrayList<File> selectedFiles;
	ImageButton[] imageButtons = {null, null, null, null, null, null, null, null, null};
	
	// 话题正在发布，显示加载动画，共 13 张图片
	int[] loadingFrames = {R.drawable.loading1,R.drawable.loading2,R.drawable.loading3,R.drawable.loading4,R.drawable.loading5,
			R.drawable.loading6,R.drawable.loading7,R.drawable.loading8,R.drawable.loading9,R.drawable.loading10,
			R.drawable.loading11,R.drawable.loading12,R.drawable.loading13};
	/**
	 * Current animation frame, kept in 0 to 12 by loadingTask.
	 */
	int loadingIndex = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_topic_activity);
		prefs = getSharedPreferences("user_data", MODE_PRIVATE);
		initViews();
		// Only the button id is saved, so the button is found again in the new layout; 0 means no
		// button was pending.
		if (savedInstanceState != null)
		{
			cameraUri = savedInstanceState.getParcelable("camera_uri");
			int pendingId = savedInstanceState.getInt("pending_button_id", 0);
			if (pendingId != 0)
				pendingImageButton = (ImageButton) findViewById(pendingId);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putParcelable("camera_uri", cameraUri);
		if (pendingImageButton != null)
			outState.putInt("pending_button_id", pendingImageButton.getId());
	}
	
	/**
	 * channel_id and organization_id may be null here; TopicPublishTask sends an empty string for
	 * either one in that case.
	 */
	private void initViews()
	{
		appContext = (AppContext) getApplicationContext();
		channelId = getIntent().getStringExtra("channel_id");
		organizationId = getIntent().getStringExtra("organization_id");
		selectedFiles = new ArrayList<File>();
		
		titleText = (TextView) findViewById(R.id.tv_head_title);
		titleText.setText("发表话题");
		
		loadingImage = (ImageView) findViewById(R.id.iv_loading);
		loadingImage.setBackgroundResource(loadingFrames[loadingIndex]);
		
		refreshButton = (Button) findViewById(R.id.btn_refresh);
		publishButton = (Button) findViewById(R.id.btn_publish);
		
		contentEdit = (EditText) findViewById(R.id.et_content);
		imageButtons[0] = (ImageButton) findViewById(R.id.ib_img1);
		imageButtons[1] = (ImageButton) findViewById(R.id.ib_img2);
		imageButtons[2] = (ImageButton) findViewById(R.id.ib_img3);
		imageButtons[3] = (ImageButton) findViewById(R.id.ib_img4);
		imageButtons[4] = (ImageButton) findViewById(R.id.ib_img5);
		imageButtons[5] = (ImageButton) findViewById(R.id.ib_img6);
		imageButtons[6] = (ImageButton) findViewById(R.id.ib_img7);
		imageButtons[7] = (ImageButton) findViewById(R.id.ib_img8);
		imageButtons[8] = (ImageButton) findViewById(R.id.ib_img9);
		
		imageButtons[0].setOnLongClickListener(this);
		imageButtons[1].setOnLongClickListener(this);
		imageButtons[2].setOnLongClickListener(this);
		imageButtons[3].setOnLongClickListener(this);
		imageButtons[4].setOnLongClickListener(this);
		imageButtons[5].setOnLongClickListener(this);
		imageButtons[6].setOnLongClickListener(this);
		imageButtons[7].setOnLongClickListener(this);
		imageButtons[8].setOnLongClickListener(this);
		
		
		
		imgContent1 = (LinearLayout) findViewById(R.id.ll_img_content1);
		imgContent2 = (LinearLayout) findViewById(R.id.ll_img_content2);
		imgContent3 = (LinearLayout) findViewById(R.id.ll_img_content3);
		
	}
	
	public void back(View v) {
    	finish();
    }
	
	/**
	 * Retries by publishing again with the current text and images.
	 */
	public void refresh(View v) 
	{
		this.publish(v);
	}
	
	/**
	 * Text is trimmed, so whitespace with no images is rejected. Both buttons are hidden before
	 * the thread starts, so no second upload can be started from them until the reply arrives; the
	 * animation keeps running until handler removes it.
	 */
	public void publish(View v)
	{
		topicContent = contentEdit.getText().toString().trim();
		int count = selectedFiles.size();
		
		if (topicContent.length() <= 0 && count <= 0)
		{
			
			ToastUtils.showToast(this, "请输入内容或添加图片");
		}
		else
		{
			publishButton.setVisibility(View.GONE);
			refreshButton.setVisibility(View.GONE);
			loadingImage.setVisibility(View.VISIBLE);
			handler.post(loadingTask);
			uploadInBackground(1);
		}
	}
	
	/**
	 * The dialog does not block, so pendingImageButton is set before any choice is made. Request
	 * code 0 is the gallery and 1 is the camera, matching onActivityResult.
	 */
	public void addImg(View v)
	{
		String[] listTitles = { getString(R.string.media_library),
				getString(R.string.camera) };
		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(AddTopicActivity.this, R.style.Dialog))
				.setTitle("添加图片").setCancelable(true)
				.setItems(listTitles, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						dialog.dismiss();
						Intent intent = null;
						switch (index) 
						{
						case 0:
							intent = new Intent(AddTopicActivity.this,
									PhotosGalleryActivity.class);
							startActivityForResult(intent, 0);// 从相册选取照片
							break;
						case 1:
							File temp = new File(
									Environment
											.getExternalStorageDirectory(),
									new java.util.Date().getTime() + ".jpg");
							// The capture goes to a new file in external storage named by the
							// current time in milliseconds; the camera writes into it through
							// EXTRA_OUTPUT.
							cameraUri = Uri.fromFile(temp);
							intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
							startActivityForResult(intent, 1);// 拍照
							break;
						}
					}
				});
		builder.create().show();
		pendingImageButton = (ImageButton) v;
	}
	
	/**
	 * A cancelled result does nothing. For a gallery pick, three helpers resolve the path in turn,
	 * each tried only if the one before gave nothing, and non-photo files are refused. For a
	 * camera shot, the path is that of the cameraUri file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data)
	{
		Bitmap bmp = null;
		if (resultCode == Activity.RESULT_OK) 
		{
			switch (requestCode) 
			{
			case 0:
				if (data != null) 
				{
					Uri photoURI = data.getData();
					currentImagePath = ImageUtils.getPathFromUri(photoURI);
					if (StringUtils.isEmpty(currentImagePath)) 
					{
						currentImagePath = ImageUtils.queryPathFromUri(AddTopicActivity.this, photoURI);
					}
					if (currentImagePath == null)
						currentImagePath = ImageUtils.resolvePathFromUri(AddTopicActivity.this, photoURI);
					if (currentImagePath == null) 
					{
						ToastUtils.showToast(this, "获取数据失败!");
						return;
					} 
					else 
					{
						String mimeType = FileUtils.getMimeType(currentImagePath);
						if(!"photo".equals(MimeTypeUtils.getFileCategory(mimeType)))
						{
							ToastUtils.showToastRes(this,
									R.string.choose_image);
							return;
						}
					}
				}
				break;
			case 1:
				currentImagePath = cameraUri.getPath();
				break;
			}
			// With isScale false, the decode below runs for any non-empty path and the JPEG is
			// written at quality 80.
			boolean isScale = false;
			File file = new File(currentImagePath);
			if (!isScale && !StringUtils.isEmpty(currentImagePath)) 
			{
				// The first decode reads only the size. A wide image over 720 px, or a tall one
				// over 1280 px, is sampled down by the truncated ratio: 4000x3000 gives 4000/720 =
				// 5.55, so 5, and 3000x4000 gives 4000/1280 = 3.1, so 3. A square image matches
				// neither branch and keeps 1.
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				options.inJustDecodeBounds = false;
				int w = 720;
				int h = 1280;
				int beWidth = options.outWidth;
				int beHeight = options.outHeight;
				int be = 1;
				if (beWidth > beHeight && beWidth > w) 
				{
					be = (int) (options.outWidth / (float) w);
				} 
				else if (beWidth < beHeight && beHeight > h) 
				{
					be = (int) (options.outHeight / (float) h);
				}
				if (be <= 0)
					be = 1;
				options.inSampleSize = be;
				options.inPreferredConfig = Bitmap.Config.ARGB_8888;
				options.inPurgeable = true;
				options.inInputShareable = true;
				bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			}

			if (bmp != null) 
			{
				// Writes the re-encoded JPEG over the captured file, or to a copy in the cache
				// for a picked one.
				File f = requestCode == 0
						? new File(getCacheDir(), currentImagePath.hashCode() + "_" + file.getName())
						: new File(currentImagePath);
				// fOut is set back to null after close, so the catch closes only a stream that is
				// still open.
				FileOutputStream fOut = null;
				try 
				{
					if (!f.exists())
						f.createNewFile();
					fOut = new FileOutputStream(f);
					ByteArrayOutputStream stream = new ByteArrayOutputStream();
					bmp.compress(Bitmap.CompressFormat.JPEG,
							(isScale ? 100 : 80), stream);
					byte[] byteArray = stream.toByteArray();
					fOut.write(byteArray);
					fOut.close();
					fOut = null;
					// The bitmap is freed once it is written; the button preview is decoded again
					// from the file.
					bmp.recycle();
				}
				catch (IOException e)
				{
					e.printStackTrace();
					if (fOut != null)
					{
						try { fOut.close(); } catch (IOException ignored) { }
					}
					ToastUtils.showToast(AddTopicActivity.this, "获取数据失败!");
					return;
				}
				if(f.exists())
				{
					// A zero-length file is reported and not added.
					if (f.length() == 0)
						ToastUtils.showToast(AddTopicActivity.this, "选择的是空文件");
					else
					{
						// File equality is by path, so picking the same gallery photo again maps
						// to the same cache name and is refused, although the file has already
						// been rewritten by then.
						if(selectedFiles.contains(f))
						{
							ToastUtils.showToast(this, "已经添加了该图片");
							return;
						}
						selectedFiles.add(f);
						showImageInButton(pendingImageButton, f);
					}
				}
				else
				{
					ToastUtils.showToast(AddTopicActivity.this, "选择文件不存在");
				}
				
			} // end if bmp
		} // end if RESULT_OK
		super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	/**
	 * Maps form-field names to files for the upload; TopicPublishTask rebuilds it as pic0, pic1
	 * and so on, in selectedFiles order.
	 */
	private Map<String, File> fileMap = new HashMap<String, File>();
	
	
	/**
	 * blogType is sent as fs_type; publish passes 1.
	 */
	private void uploadInBackground(final int blogType) 
	{
		new Thread(new TopicPublishTask(this, blogType)).start();
	}
	
	/**
	 * Every preview is scaled to the size of the first slot. Each case reveals the following slot,
	 * and filling slot 3 or slot 6 also reveals the next row container; slot 9 has no slot after
	 * it.
	 */
	private void showImageInButton(ImageButton btn, File file)
	{
		btn.setBackgroundDrawable(ImageUtils.toDrawable(ImageUtils.loadScaledBitmap(file.getAbsolutePath(), 
				imageButtons[0].getWidth(), imageButtons[0].getHeight())));
		switch (btn.getId())
		{
		case R.id.ib_img1:
			imageButtons[1].setVisibility(View.VISIBLE);
			break;
		case R.id.ib_img2:
			imageButtons[2].setVisibility(View.VISIBLE);
			break;
		case R.id.ib_img3:
			imgContent2.setVisibility(View.VISIBLE);
			imageButtons[3].setVisibility(View.VISIBLE);
			break;
		case R.id.ib_img4:
			imageButtons[4].setVisibility(View.VISIBLE);
			break;
		case R.id.ib_img5:
			imageButtons[5].setVisibility(View.VISIBLE);
			break;
		case R.id.ib_img6:
			imgContent3.setVisibility(View.VISIBLE);
			imageButtons[6].setVisibility(View.VISIBLE);
			break;
		case R.id.ib_img7:
			imageButtons[7].setVisibility(View.VISIBLE);
			break;
		case R.id.ib_img8:
			imageButtons[8].setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Shows the next of the 13 frames every 40 ms and re-posts itself until handleMessage removes
	 * it; index 12 wraps to 13 % 13 = 0.
	 */
	Runnable loadingTask = new Runnable()
	{

		@Override
		public void run()
		{
			loadingIndex++;
			loadingIndex = loadingIndex % loadingFrames.length;
			loadingImage.setBackgroundResource(loadingFrames[loadingIndex]);
			handler.postDelayed(loadingTask, 40);
		}

	};
	
	Handler handler = new Handler()
	{
		// what 1 carries the server reply: a true hd field means the topic was posted, so
		// MainActivity opens and this screen finishes, while false shows the raw reply and swaps
		// in the refresh button. A reply that does not parse is only logged, leaving the publish
		// button shown. Any other what, which the task sets to -1 on an upload exception, shows
		// the error text and offers refresh.
		@Override
		public void handleMessage(Message msg)
		{
			if (msg.what == 1) 
			{
				handler.removeCallbacks(loadingTask);
				loadingImage.setVisibility(View.GONE);
				refreshButton.setVisibility(View.GONE);
				publishButton.setVisibility(View.VISIBLE);
				try
				{
					JSONObject json = new JSONObject((String) msg.obj);
					Boolean receiveSucessful = json.getBoolean("hd");
					if(receiveSucessful){
						ToastUtils.showToast(AddTopicActivity.this, "发布成功");
						Intent i = new Intent(AddTopicActivity.this, MainActivity.class);
						startActivity(i);
						finish();
					}
					else{
						ToastUtils.showToast(AddTopicActivity.this, "发布失败，再试一次");
						ToastUtils.showToast(AddTopicActivity.this, (String) msg.obj);
						refreshButton.setVisibility(View.VISIBLE);
						publishButton.setVisibility(View.GONE);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
				
			} 
			else 
			{
				ToastUtils.showToast(AddTopicActivity.this, String.valueOf(msg.obj));
				handler.removeCallbacks(loadingTask);
				
				loadingImage.setVisibility(View.GONE);
				refreshButton.setVisibility(View.VISIBLE);
				publishButton.setVisibility(View.GONE);
			}
		}

	};

	/**
	 * Deletion is offered only for a filled slot. The slot at index selectedFiles.size() is the
	 * add slot and returns false, unless all nine are filled. With two images, a long press on
	 * slot 2 returns false, and slots 0 and 1 ask to delete.
	 */
	@Override
	public boolean onLongClick(View v) 
	{
		
		boolean longClicked = false;
		if (selectedFiles.size() > 0 && (selectedFiles.size() >= imageButtons.length
				|| v.getId() != imageButtons[selectedFiles.size()].getId()))
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
		    builder.setMessage("是否要将该图片从上传列表中删除？");
		    builder.setPositiveButton("删除", new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) 
		               {
		        	       // After entry index is removed, every slot from there on is redrawn
		        	       // from the shifted list or reset to the add image, and the slot two
		        	       // past the new last image is hidden. Removing index 1 of three leaves
		        	       // two images: slot 1 shows the old third image, slot 2 shows the add
		        	       // image and slot 3 is hidden.
		        	       int index = -1;
		        	       for (int i = 0; i < imageButtons.length; i++)
		        	       {
		        	    	   if (imageButtons[i].getId() == v.getId())
		        	    	   {
		        	    		   index = i;
		        	    		   break;
		        	    	   }
		        	       }
		        	       if (index < 0 || index >= selectedFiles.size())
		        	    	   return;
		        	       selectedFiles.remove(index);
		        	       for (int i = index; i < imageButtons.length; i++)
		        	       {
		        	    	   if (i < selectedFiles.size())
		        	    		   imageButtons[i].setBackgroundDrawable(ImageUtils.toDrawable(ImageUtils.loadScaledBitmap(
		        	    				   selectedFiles.get(i).getAbsolutePath(),
		        	    				   imageButtons[0].getWidth(), imageButtons[0].getHeight())));
		        	    	   else
		        	    		   imageButtons[i].setBackgroundResource(R.drawable.img_add_default);
		        	       }
		        	       if (selectedFiles.size() + 1 < imageButtons.length)
		        	    	   imageButtons[selectedFiles.size() + 1].setVisibility(View.GONE);
		               }
		        });
		  
		    builder.setNegativeButton("取消", null);
		    builder.create().show();
		    longClicked = true;
		}
		return longClicked;
	}

	/** 在后台上传话题 (正文与所选图片): 回应的文字以 what 1 交给 handler, 出错时为错误说明 */
	static class TopicPublishTask implements Runnable
	{
		final AddTopicActivity activity;
		final int blogType;

		TopicPublishTask(AddTopicActivity activity, int blogType)
		{
			this.activity = activity;
			this.blogType = blogType;
		}

		/**
		 * Reads topicContent, selectedFiles and the channel ids from the activity on this thread;
		 * publish sets topicContent just before starting it. The sign value comes from the
		 * data_token entry of the config preferences.
		 */
		@Override
		public void run()
		{
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "setArticleAdd");
			params.put("userid", activity.appContext.getUserId());
			params.put("content", activity.topicContent);
			params.put("fs_type", blogType);
			params.put("channel_id", activity.channelId == null ? "" : activity.channelId);
			params.put("organization_id", activity.organizationId == null ? "" : activity.organizationId);
			params.put("sign", ToastUtils.getPreference(activity, "config", "data_token"));
			activity.fileMap.clear();
			for (int i = 0; i < activity.selectedFiles.size(); i++)
			{
				activity.fileMap.put("pic" + i, activity.selectedFiles.get(i));
			}
			// The message goes back either with what 1 and the reply text, or with what -1 and an
			// error string, so the handler always stops the animation.
			Message msg = activity.handler.obtainMessage(1);
			try
			{
				msg.obj = StringUtils.readString(ApiClient.upload(activity.appContext, ApiClient.URL_QUANZI, params,
						activity.fileMap));
			}
			catch (Exception e)
			{
				msg.what = -1;
				msg.obj = "发布失败: " + e.getMessage();
			}
			activity.handler.sendMessage(msg);
		}
	}
}

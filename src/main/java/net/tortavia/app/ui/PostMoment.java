/*
 * Composes a moment, either a new post or a repost of an existing tweet. The user can attach
 * images from the gallery or camera, choose a circle, and hand the tweet to AppService to send.
 * onCreate loads the repost's thumbnails into the image slots and starts LoadFriendstersTask,
 * whose result sets the circle, share flags, author and plaza flag on the shared tweet, or closes
 * the screen. The image slots form a row in which a slot counts as filled while its successor is
 * visible. onActivityResult turns a picked or captured photo into a file on the tweet, a preview
 * in the selected slot and an upload thumbnail whose path is stored as an AppContext property.
 */
package net.tortavia.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.io.File;
import java.io.IOException;
import java.util.List;

import net.tortavia.app.AppContext;
import net.tortavia.app.AppException;
import net.tortavia.app.AppService;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.util.FileUtils;
import net.tortavia.app.ui.util.ImageUtils;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.api.Doc;
import net.velsaro.app.bean.Friendster;
import net.velsaro.app.bean.Tweet;
import net.velsaro.app.util.FileTypeUtils;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

/**
 * 发送动态
 */
public class PostMoment extends BaseActivity {
	
	/**
	 * Ten image slots. Slot i counts as filled while slot i+1 is visible, and the last visible
	 * slot serves as the add button.
	 */
	ImageButton[] imageButtons;
	/**
	 * The user's circles, filled off the main thread by LoadFriendstersTask; null until it has
	 * fetched them.
	 */
	List<Friendster> friendsters;
	TextView shareTargetText;	//分享给谁的说明
	
	private EditText contentEdit;
	private String body;
	
	private AppContext appContext;
	private Intent intent;
	private boolean isShare;
	/**
	 * The post being built. For a repost it is the incoming tweet: its own pictures stay in
	 * getImages, while newly added photos go to its file list.
	 */
	Tweet tweet;
	
	private File thumbFile;
	private String imagePath,thumbPath;
	private ImageLoader thumbLoader;
	/**
	 * AppContext property key under which the latest upload-thumbnail path is stored.
	 */
	private String tempImageKey = "temp_tweet_image";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.post_moment);
		// Restores the camera output Uri, which onActivityResult needs for request code 1 if the
		// activity was recreated while the camera was open.
		if (savedInstanceState != null)
			imageUri = savedInstanceState.getParcelable("imageUri");
		
		shareTargetText = (TextView)findViewById(R.id.post_txt_share_friendster);
		imageButtons = new ImageButton[10];
		imageButtons[0] = (ImageButton)findViewById(R.id.post_item_image_one);
		imageButtons[1] = (ImageButton)findViewById(R.id.post_item_image_two);
		imageButtons[2] = (ImageButton)findViewById(R.id.post_item_image_three);
		imageButtons[3] = (ImageButton)findViewById(R.id.post_item_image_four);
		imageButtons[4] = (ImageButton)findViewById(R.id.post_item_image_five);
		imageButtons[5] = (ImageButton)findViewById(R.id.post_item_image_six);
		imageButtons[6] = (ImageButton)findViewById(R.id.post_item_image_seven);
		imageButtons[7] = (ImageButton)findViewById(R.id.post_item_image_eight);
		imageButtons[8] = (ImageButton)findViewById(R.id.post_item_image_nine);
		imageButtons[9] = (ImageButton)findViewById(R.id.post_item_image_ten);
		contentEdit = (EditText)findViewById(R.id.post_edit_content);
		
		thumbLoader = new ImageLoader(BitmapFactory.decodeResource(getResources(), R.drawable.ico_share_up));
		appContext = (AppContext)getApplication();
		intent = getIntent();
		isShare = intent.getBooleanExtra("isShare", false);	//是转发还是发布
		
		if (isShare) {
			tweet = (Tweet)intent.getSerializableExtra("tweet");
			
			// Shows at most nine repost images. Each non-empty smallpic loads into slot i and
			// reveals slot i+1; e.g. three images fill slots 0 to 2 and show slot 3.
			for (int i = 0; i < tweet.getImages().size() && i < 9; i++) {
				Doc doc = tweet.getImages().get(i);
				if (!doc.get("smallpic").equals("")) {
					thumbLoader.loadImage(doc.get("smallpic"), imageButtons[i]);
					imageButtons[i + 1].setVisibility(View.VISIBLE);
				}
			}
		} else { // post new moment
			tweet = new Tweet();
		}
		
		// The post's circle and share fields are set only once this task finishes.
		LoadFriendstersTask lfTask = new LoadFriendstersTask();
		lfTask.execute(appContext.getUserId());
	}
	
	public void onClick(View v) {
		// The nine slot cases follow one rule with their own index: if the next slot is hidden the
		// picker opens, otherwise deletion is offered. selectedIndex tells onActivityResult and
		// the delete dialog which slot was tapped.
		switch (v.getId()) {
		case R.id.tv_title: 
			finish();
			break;
		
		case R.id.post_item_image_one:
			selectedIndex = 0;
			if (!imageButtons[1].isShown()) {
				showPickerDialog();
			} else {
				// In a repost, indexes below the original image count are its own pictures and get
				// no delete option; e.g. with two originals, slot 1 is protected and slot 2 is
				// not.
				if (!isShare || selectedIndex >= tweet.getImages().size())
					showDeleteDialog();
			}
			break;
			
		case R.id.post_item_image_two:
			selectedIndex = 1;
			if (!imageButtons[2].isShown()) {
				showPickerDialog();
			} else {
				if (!isShare || selectedIndex >= tweet.getImages().size())
					showDeleteDialog();
			}
			break;
			
		case R.id.post_item_image_three:
			selectedIndex = 2;
			if (!imageButtons[3].isShown()) {
				showPickerDialog();
			} else {
				if (!isShare || selectedIndex >= tweet.getImages().size())
					showDeleteDialog();
			}
			break;
			
		case R.id.post_item_image_four:
			selectedIndex = 3;
			if (!imageButtons[4].isShown()) {
				showPickerDialog();
			} else {
				if (!isShare || selectedIndex >= tweet.getImages().size())
					showDeleteDialog();
			}
			break;
			
		case R.id.post_item_image_five:
			selectedIndex = 4;
			if (!imageButtons[5].isShown()) {
				showPickerDialog();
			} else {
				if (!isShare || selectedIndex >= tweet.getImages().size())
					showDeleteDialog();
			}
			break;
			
		case R.id.post_item_image_six:
			selectedIndex = 5;
			if (!imageButtons[6].isShown()) {
				showPickerDialog();
			} else {
				if (!isShare || selectedIndex >= tweet.getImages().size())
					showDeleteDialog();
			}
			break;
			
		case R.id.post_item_image_seven:
			selectedIndex = 6;
			if (!imageButtons[7].isShown()) {
				showPickerDialog();
			} else {
				if (!isShare || selectedIndex >= tweet.getImages().size())
					showDeleteDialog();
			}
			break;
		case R.id.post_item_image_eight:
			selectedIndex = 7;
			if (!imageButtons[8].isShown()) {
				showPickerDialog();
			} else {
				if (!isShare || selectedIndex >= tweet.getImages().size())
					showDeleteDialog();
			}
			break;
		case R.id.post_item_image_nine:
			selectedIndex = 8;
			if (!imageButtons[9].isShown()) {
				showPickerDialog();
			} else {
				if (!isShare || selectedIndex >= tweet.getImages().size())
					showDeleteDialog();
			}
			break;
			
		case R.id.miao_post: // 发送动态
			
			body = contentEdit.getText().toString();
			// An empty body only warns. Otherwise the tweet goes as an extra to AppService, which
			// sends it, and the screen closes at once.
			if (body == null || body.length() <= 0)
				ToastUtils.showWarning(this, "写点什么吧...");
			else {
				tweet.setBody(body);
				ToastUtils.showInfo(this, "正在发布");
				Intent intent = new Intent(this, AppService.class);
				intent.putExtra("tweet", tweet);
				startService(intent);
				finish();
			}
			break;
		case R.id.post_share_friendster:	//点击选择要分享到哪个圈子
			showShareTargets();
			break;
		default:
			break;
		}
	}
	
	/**
	 * fetchFriendsters runs in the background and returns false on an AppException;
	 * applyLoadResult then runs on the main thread with that flag.
	 */
	private class LoadFriendstersTask extends AsyncTask<Integer, Object, Boolean> {
		
		@Override
		protected Boolean doInBackground(Integer... params) {
			return fetchFriendsters(params);
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			applyLoadResult(result);
		}
		
		protected void applyLoadResult(Boolean result) {
			if (result) {
				// An empty circle list sends the user to SearchCircle and closes this screen; a
				// failed fetch closes it after a toast.
				if (friendsters.size() > 0) {
					// A repost goes to the first circle, records the original tweet id as
					// shareArtID and puts the original body in the editor.
					if (isShare) {
						shareTargetText.setText(friendsters.get(0).getName());
						tweet.setFsid(friendsters.get(0).getId());
						tweet.setShareArtID(tweet.getId());
						tweet.setIsShare(1); //本次发表是一个转发
						contentEdit.setText(tweet.getBody());
					} else {
						String shareName = intent.getStringExtra("fsname");
						// A new post uses the fsname and fsid extras when given, otherwise the
						// first circle's name and id; e.g. with no extras, circle 0 supplies both.
						if (shareName == null || shareName.equals("") || shareName.length() < 1)
							shareName = friendsters.get(0).getName();
						shareTargetText.setText(shareName);
						tweet.setFsid(intent.getIntExtra("fsid", friendsters.get(0).getId()));
						tweet.setShareArtID(0);
						tweet.setIsShare(0);
					}
					// In both cases the current user becomes the author and the plaza flag is set
					// to 1.
					tweet.setAuthorId(appContext.getUserId());
					tweet.setIsPlaza(1);
				} else {
					ToastUtils.showInfo(PostMoment.this, "加入圈子才能分享哦！找些圈子加入吧！");
					startActivity(new Intent(PostMoment.this, SearchCircle.class));
					finish();
				}
			} else {
				ToastUtils.showInfo(PostMoment.this, "发现异常");
				finish();
			}
			
			super.onPostExecute(result);
		}
		
		protected Boolean fetchFriendsters(Integer... params) {
			try {
				friendsters = ApiClient.getFriendsterList(appContext, params[0]);
				return true;
			} catch (AppException e) {
				e.printStackTrace();
			}
			
			return false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Slot last tapped, 0 to 8 from onClick; decides where a new preview goes and which file the
	 * delete dialog removes.
	 */
	int selectedIndex = 0;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Request code 0 is the gallery and 1 the camera; results that are not RESULT_OK change
		// nothing.
		if (resultCode == RESULT_OK) {
			Bitmap bmp = null;
			switch (requestCode) {
			case 0:
				if (intent != null) {
					Uri uri = intent.getData();
					// The path is tried three ways in turn: ImageUtils.getPath, then the document
					// path if that is empty, then the content path if still null. If all three
					// fail, a warning is shown and nothing is added.
					String path = ImageUtils.getPath(uri);
					
					if (StringUtils.isEmpty(path))
						path = ImageUtils.getDocumentPath(this, uri);
					imagePath = path;
					
					if (imagePath == null)
						imagePath = ImageUtils.getContentPath(this, uri);
					
					if (imagePath == null) {
						ToastUtils.showWarning(this, "获取数据失败!");
						return;
					}
					

					// Only files whose extension FileTypeUtils classifies as photo are accepted.
					String type = FileTypeUtils.getFileType(FileUtils.getFileExtension(imagePath));
					if (!"photo".equals(type)) {
						ToastUtils.showRes(this, R.string.choose_image);
						return;
					}
					tweet.addFile(new File(imagePath));
					
					// On SDK 7 or later a system thumbnail is tried first; if none is found, the
					// file is decoded scaled to limits of 100 by 100.
					if (AppContext.isSdkVersionAtLeast(7)) {
						bmp = ImageUtils.loadThumbnail(this, FileUtils.getFileName(imagePath), 3);
					}
					
					if (bmp == null && !StringUtils.isEmpty(imagePath))
						bmp = ImageUtils.decodeScaled(imagePath, 100, 100);
				}
				break;

			case 1:
				// The camera wrote to the imageUri chosen in showPickerDialog, so its path is the
				// captured file.
				imagePath = imageUri.getPath();
				File file = new File(imagePath);
				tweet.addFile(file);
				
				if (bmp == null && !StringUtils.isEmpty(imagePath)) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// A bounds-only decode reads the size first. The sample factor is then the
					// longer side divided by 100 and truncated, or 1 for images of 100 pixels or
					// less. E.g. 4000 by 3000 gives 40, which the decoder rounds down to 32.
					opts.inJustDecodeBounds = true;
					
					BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
					// 计算缩放比
					opts.inJustDecodeBounds = false;
					int w = opts.outWidth;
					int h = opts.outHeight;
					int size = 0;
					if (w >= h && w > 100) {
						size = (int) (opts.outWidth / 100f);
					} else if (w < h && h > 100) {
						size = (int) (opts.outHeight / 100f);
					} else {
						size = 1;
					}

					// Keeps the factor at least 1.
					if (size <= 0) {
						size = 1;
					}
					opts.inSampleSize = size;
					opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
					opts.inPurgeable = true;
					opts.inInputShareable = true;
					bmp = BitmapFactory.decodeFile(file.getAbsolutePath(), opts);
				}
				break;

			default:
				break;
			}
			// Thumbnails are stored in velsaro/Camera under external storage, and the folder is
			// created if missing.
			if (bmp != null) {
				String thumbDir = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + "/velsaro/Camera/";

				File dir = new File(thumbDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}

				String fileName0 = FileUtils.getFileName(imagePath);
				String thumbFilepath0 = thumbDir + fileName0;
				// A file already named thumb_ in that folder is reused as is. Otherwise thumb_
				// plus the file name is reused or generated. An IOException clears thumbPath, so
				// no property is written.
				if (fileName0.startsWith("thumb_")
						&& new File(thumbFilepath0).exists()) {
					// 如果是缩略图且文件存在
					thumbFile = new File(thumbFilepath0);
					thumbPath = thumbFilepath0;
				} else {
					String thumbFileName = "thumb_" + fileName0;
					thumbFilepath0 = thumbDir + thumbFileName;
					thumbPath = thumbDir + thumbFileName;
					try {
						if (new File(thumbFilepath0).exists()) {
							thumbFile = new File(thumbFilepath0);
						} else {
							// 生成上传用的缩略图
							ImageUtils.createThumbnail(this, imagePath, thumbFilepath0, 1024, 80);
							thumbFile = new File(thumbFilepath0);
						}
					} catch (IOException e) {
						e.printStackTrace();
						thumbPath = null;
					}
				}

				if (thumbPath != null)
					((AppContext) getApplication()).setProperty(tempImageKey, thumbPath);
				
				// The preview fills the selected slot and reveals the next one; e.g. a photo
				// picked from slot 2 fills it and shows slot 3.
				if (selectedIndex < 9) {
					imageButtons[selectedIndex].setImageBitmap(bmp);
					imageButtons[selectedIndex + 1].setVisibility(View.VISIBLE);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
	
	/**
	 * Output Uri for the camera capture; kept across recreation through onSaveInstanceState.
	 */
	Uri imageUri;
	
	/**
	 * Item array shared by the three dialogs; the circle dialog reads the chosen name back from it
	 * on click.
	 */
	String[] menuItems;
	
	public void showPickerDialog() {
		menuItems = new String[] { getString(R.string.media_library),
				getString(R.string.camera) };

		new AlertDialog.Builder(this).setItems(menuItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) { // Media Library
					if (isSdCardMounted()) {
						Intent intent = new Intent();
						// KitKat and later use ACTION_OPEN_DOCUMENT and earlier versions
						// ACTION_GET_CONTENT; both return through request code 0.
						if (AppContext.isSdkVersionAtLeast(Build.VERSION_CODES.KITKAT)) {
							intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
						} else {
							intent.setAction(Intent.ACTION_GET_CONTENT);
						}
						intent.setType("image/*");
						startActivityForResult(intent, 0);
					} else {
						ToastUtils.showWarning(PostMoment.this, "SD卡不存在或不可读!");
					}
				} else if (which == 1) { // Camera
					if (isSdCardMounted()) {
						// The capture goes to a new file whose Uri is kept in imageUri for request
						// code 1.
						File imageFile = FileUtils.createImageFile(PostMoment.this);
						imageUri = FileUtils.getImageUri(PostMoment.this, imageFile);

						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
						startActivityForResult(intent, 1);

					} else {
						ToastUtils.showWarning(PostMoment.this, "SD卡不存在或不可读!");
					}
				}
			}
		}).show();

	}

	/**
	 * True only for MEDIA_MOUNTED, so read-only media counts as unavailable.
	 */
	public boolean isSdCardMounted() {
		String status = Environment.getExternalStorageState();

		if (status.equals(Environment.MEDIA_MOUNTED))
			return true;
		else
			return false;
	}
	
	public void showShareTargets() {
		
		// Does nothing until the circles have loaded. Choosing one sets the tweet's circle and
		// sets its share flag to 1, for a new post too.
		if (friendsters == null)
			return;
		if (friendsters.size() > 0) {
			menuItems = new String[friendsters.size()];
			for (int i = 0; i < friendsters.size(); i++) {
				menuItems[i] = new String(friendsters.get(i).getName());
			}
			
			new AlertDialog.Builder(this).setItems(menuItems, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					shareTargetText.setText(menuItems[which]);
					
					tweet.setFsid(friendsters.get(which).getId());
					tweet.setIsShare(1);	//分享到圈子的转发
				}
			}).show();
		} else {
			ToastUtils.showInfo(PostMoment.this, "你还没有加入任何圈子哦");
		}
	}
	
	public void showDeleteDialog() {
		menuItems = new String[] { getString(R.string.delete) };

		new AlertDialog.Builder(this).setItems(menuItems, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// delete selected image
				int i = selectedIndex;
				int n = selectedIndex;
				// The file index subtracts the repost's original image count, because originals
				// are not in the file list; e.g. with two originals, slot 3 removes file 1.
				tweet.getFiles().remove(n - tweet.getImages().size());
				if (n == 9) { // 如果是第十张图
					imageButtons[n].setImageResource(R.drawable.img_add_default);
				} else {
					// Starting at the deleted slot, each following thumbnail is copied one slot
					// left for as long as the next slot is shown.
					for (i = n; i < 9 && imageButtons[i+1].isShown(); i++) {	//从当前下标开始
						Bitmap bmp = ((BitmapDrawable)imageButtons[i + 1].getDrawable()).getBitmap();
						imageButtons[i].setImageBitmap(bmp);
					}
					
					if (i < 9) {
						imageButtons[i+1].setVisibility(View.GONE);
					}
				}
			}
		}).show();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back closes the screen directly, and nothing typed is saved.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable("imageUri", imageUri);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
}

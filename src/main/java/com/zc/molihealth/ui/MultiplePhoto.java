/*
 * Lets the user choose up to a limit of images from external storage and returns their paths.
 * initData reads the limit and the prior selection from the intent, then scanImages queries the
 * media store for JPEG and PNG entries on a worker thread. The scan groups entries by parent
 * directory, counts images per directory and remembers the directory with the most images. It then
 * posts message 272, and the main thread shows that directory in the grid and builds the folder
 * popup. Picking a folder swaps the grid's data, and the menu button returns the non-empty
 * selected paths as "picpathlists".
 */
package com.zc.molihealth.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.ImageSelectAdapter;
import com.zc.molihealth.ui.bean.ImageFloder;
import com.zc.molihealth.ui.widget.FolderListPopup;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

public class MultiplePhoto extends TitleBarActivity implements FolderListPopup.OnFolderSelectListener {
	public static String TAG = "MultiplePhoto";

	@BindView(id = R.id.id_gridView)
	private GridView gridView;

	@BindView(id = R.id.id_choose_dir)
	private TextView dirNameText;

	@BindView(id = R.id.id_total_count)
	private TextView totalCountText;

	@BindView(id = R.id.id_bottom_ly)
	private RelativeLayout bottomLayout;

	/**
	 * The directory the grid currently shows; after the scan it is the one with the most images,
	 * and picking a folder replaces it.
	 */
	private File maxDir;
	private int screenHeight;
	private int maxDirCount;
	private ProgressDialog loadingDialog;
	/**
	 * File names only; the adapter gets the directory as its base path.
	 */
	private List<String> imagePaths;
	private FolderListPopup dirPopup;
	private ImageSelectAdapter photoAdapter;
	private ArrayList<String> selectedPaths;
	/**
	 * Written only by the scan thread, and set to null once the scan ends, so it is used for a
	 * single scan.
	 */
	private HashSet<String> dirSet = new HashSet<>(); //所有的需要扫描的文件夹
	private List<ImageFloder> folders = new ArrayList<>(); // 因为android手机上所有图片文件夹会比较多，所以采用集合，便于管理和筛选
	private int totalCount = 0; //所有文件夹中的图片总数
	private int maxPicNum = 0;//设置最大选择图片数量

	/**
	 * Runs on the main thread. 272 is posted when the scan ends, and 273 shows the selection-limit
	 * toast; the handler is also passed to the adapter.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 272) {
				// The dialog is dismissed before the grid and popup are built.
				loadingDialog.dismiss();
				showPhotos();
				initDirPopup();
			}else if(msg.what == 273){
				ViewInject.toast(aty,"图片不能超过"+maxPicNum+"张");
			}
		}
	};
	
	@Override
	public void setRootView() {
		setContentView(R.layout.view_multiplephoto);
	}

	/**
	 *显示所有扫描到的图片
	 */
	private void showPhotos()
	{
		// Null when the scan found no directory with a matching file.
		if (maxDir == null)
		{
			ViewInject.toast(getApplicationContext(), "图片没扫描到");
		}
		else
		{
			// The grid shows one directory, but the count text below shows the total over all
			// scanned directories.
			imagePaths = Arrays.asList(maxDir.list(new FilenameFilter() {

				@Override
				public boolean accept(File dir, String filename) {
					filename = filename.toLowerCase();
					return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
				}
			}));
			photoAdapter = new ImageSelectAdapter(gridView, imagePaths, R.layout.item_grid, maxDir.getAbsolutePath());
			// Selections passed in from the intent carry over into the grid.
			photoAdapter.setSelectedPaths(selectedPaths);
			photoAdapter.setHandler(handler);
			photoAdapter.setMaxSelectCount(maxPicNum);
			gridView.setAdapter(photoAdapter);
			totalCountText.setText(totalCount + "张");
		}

	}
	/**
	 *初始化文件夹PopupWindow
	 */
	@SuppressLint("InflateParams")
	private void initDirPopup()
	{
		// Full width and 70% of the screen height; a 1920 px screen gives 1344 px.
		dirPopup = new FolderListPopup(
				ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.7),
				folders,
				LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_dir, null));

		dirPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Undoes the 0.3 dim applied in bindDirClick.
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = 1.0f;
				getWindow().setAttributes(lp);
			}
		});
		//设置选择文件夹的回调
		dirPopup.setFolderListener(this);
	}

	private void bindDirClick() {
		bottomLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// 扫描完才有文件夹列表 (没有外部存储时不扫描)
				if (dirPopup == null)
					return;
				dirPopup.setAnimationStyle(R.style.anim_popup_dir);
				dirPopup.showAsDropDown(bottomLayout, 0, 0);
				// 设置背景颜色变暗
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.alpha = .3f;
				getWindow().setAttributes(lp);
			}
		});
	}

	private void scanImages() {

		// 显示进度条
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			ViewInject.toast(aty, "暂无外部存储");
			return;
		}

		loadingDialog = ProgressDialog.show(this, null, "正在加载...");

		// 方式：开启线程扫描
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = aty.getContentResolver();

				// Matches JPEG or PNG MIME types, ordered by modification time.
				Cursor cursor = mContentResolver.query(
						mImageUri,
						null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);

				Log.e("TAG", cursor.getCount() + "");
				String firstImage = null;
				while (cursor.moveToNext()) {
					// 获得图片的路径
					String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));

					// 如果第一张图路径为空，则把该张图片的路径赋值给 第一张图的路径
					if (firstImage == null) {
						firstImage = path;
					}

					// 获取该图片的父路径名
					File parentFile = new File(path).getParentFile();
					if (parentFile == null) {
						continue;
					}
					String dirPath = parentFile.getAbsolutePath();
					// 判断dirPaths是否包含当前dirPath
					if (dirSet.contains(dirPath)) {
						continue;
					} else {
						// 如果dirPaths中不包含该路径，则把该路径加入的paths中
						dirSet.add(dirPath);
					}
					// 赋值bean类的变量
					ImageFloder imageFloder = new ImageFloder();
					imageFloder.setDir(dirPath);
					imageFloder.setFirstImagePath(path);

					// 将该目录下记录图片的变量的名称存入
					String[] list = parentFile.list(new FilenameFilter() {
						@Override
						public boolean accept(File dir, String filename) {
							filename = filename.toLowerCase();
							return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
						}
					});

					// Counts files by name suffix in any case, as the MIME query matched them.
					int picSize = (list == null || list.length <= 0) ? 0 : list.length;
					// Directories are deduplicated, so each is counted once; directories of 5 and
					// 12 images give a total of 17.
					totalCount += picSize;

					imageFloder.setCount(picSize);
					folders.add(imageFloder);

					// 判断当前目录下的图片数量是否为当前目录下最大的图片数量
					if (picSize > maxDirCount) {
						maxDirCount = picSize;
						// 记录当前目录的信息
						maxDir = parentFile;
					}
				}
				cursor.close();

				// 扫描完，为加快gc将Hashset对象置为空
				dirSet = null;

				handler.sendEmptyMessage(272);
			}
		}).start();

	}

	/**
	 *初始化数据
	 */
	@Override
	public void initData() {
		super.initData();
		// 获得屏幕的高度
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		// Used for the popup height in initDirPopup.
		screenHeight = outMetrics.heightPixels;
		//获取设置最大图片数量
		maxPicNum = getIntent().getIntExtra("picnum",6);
		//获取已经选择的图片数据
		selectedPaths = getIntent().getStringArrayListExtra("selectpic");
		//将空数据清除
		for(String s:selectedPaths){
			if(s.equals("")){
				// Only the first empty entry is removed; the break leaves the loop right after the
				// change, so the iterator never moves on over the altered list.
				selectedPaths.remove(s);
				break;
			}
		}
		// 扫描图片
		scanImages();
	}



	@Override
	public void initWidget() {
		super.initWidget();

		// 绑定按钮弹出文件夹PopupWindow列表
		bindDirClick();

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}

	@Override
	protected void onStart() {
		super.onStart();
		//设置标题
		titleText.setText(getResources().getText(R.string.str_choicepic));
		menuText.setText("确定");
	}

	@Override
	protected void onDestroy() {
		// 扫描未完就离开时在此关掉进度框，扫描完的消息不再去关已离开窗口上的它
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}

	@Override
	protected void onMenuClick() {
		// Does nothing until an adapter exists, so the screen cannot return before images have
		// been shown.
		if(photoAdapter!=null){
			//过滤空数据
			ArrayList<String> datas = new ArrayList<>();
			for(String s:photoAdapter.getSelectedPaths()){
				// Empty entries are skipped so the caller receives only real paths.
				if(!s.equals("")){
					datas.add(s);
				}
			}
			Intent intent = new Intent();
			intent.putStringArrayListExtra("picpathlists", datas);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	public void onFolderSelected(ImageFloder folder) {
		// Becomes the base path for both the listing and the adapter.
		maxDir = new File(folder.getDir());
		// As in showPhotos, this listing keeps only .jpg, .png and .jpeg names.
		imagePaths = Arrays.asList(maxDir.list(new FilenameFilter() {

			@Override
			public boolean accept(File dir, String filename) {
				filename = filename.toLowerCase();
				return filename.endsWith(".jpg") || filename.endsWith(".png") || filename.endsWith(".jpeg");
			}
		}));

		// 更新图片列表数据源
		if (photoAdapter == null) {
			photoAdapter = new ImageSelectAdapter(gridView, imagePaths,R.layout.item_grid, maxDir.getAbsolutePath());
			photoAdapter.setMaxSelectCount(maxPicNum);
			photoAdapter.setHandler(handler);
			photoAdapter.setSelectedPaths(selectedPaths);
			gridView.setAdapter(photoAdapter);
		} else {
			// 更新列表数据源
			photoAdapter.setDatas(imagePaths);
			photoAdapter.setBaseUrl(maxDir.getAbsolutePath());
			photoAdapter.notifyDataSetChanged();
		}

		// 设置底部文件夹图片数量
		totalCountText.setText(folder.getCount() + "张");
		// 设置底部文件夹名字
		dirNameText.setText(folder.getName());
		dirPopup.dismiss();
	}
}

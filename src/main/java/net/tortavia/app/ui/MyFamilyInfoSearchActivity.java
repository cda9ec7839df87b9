/*
 * Shows one family circle's details and lets the user act on it. Each resume fetches the circle
 * from the server, and fillFamilyInfo fills the header, QR image, name, creation time and member
 * grid. The shared fields familyId and addId decide which circle is shown and whether creator-only
 * controls appear. Both change when onFamilySelected handles a pick from the popup that
 * loadMyFamilies fills. A creator can change the circle picture: pick or shoot (request 0 or 1),
 * crop (request 2), scale and save to external storage, then upload on a worker thread that
 * reports back through handler. Other users can quit the circle.
 */
package net.tortavia.app.ui;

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
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.adapter.FamilyInfoAdapter;
import net.tortavia.app.callback.FamilyPopupListener;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.bean.MyFamilyInfo;
import net.tortavia.app.ui.util.ContactDataUtil;
import net.tortavia.app.ui.util.FamilyListView;
import net.tortavia.app.ui.util.ImageUtils;
import net.tortavia.custom.dialog.PromptDialog;
import net.tortavia.custom.view.FamilyPopupWindow;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 
 * 功能描述：我要搜家人查看家人圈信息
 * 
 */
public class MyFamilyInfoSearchActivity extends BaseActivity implements
		View.OnClickListener, FamilyPopupListener {

	// 返回
	private TextView backView;
	// 家人圈头像和二维码
	private ImageView headImageView, erweiImageView;
	// 家人圈id
	private TextView idView;
	/**
	 * Built in initViews and filled by showPopup with the user's circle list; the chosen circle
	 * comes back through onFamilySelected.
	 */
	private FamilyPopupWindow popupWindow;
	/**
	 * Rebuilt on every successful fillFamilyInfo; its size is the member count shown in numView.
	 */
	private ArrayList<MyFamilyInfo> members;
	// 选项
	private LinearLayout nameLayout, addMemberLayout, tabLayout;
	// 网络请求对象
	AppContext appContext;
	/**
	 * Starts from the "fs_id" launch extra (0 if absent) and is replaced by onFamilySelected;
	 * every request and the upload thread read it.
	 */
	int familyId;
	private FamilyListView familyGridView;
	private FamilyInfoAdapter familyAdapter;
	private Button deleteButton;
	/**
	 * Creator id of the shown circle, compared as a string with the current user id to decide the
	 * creator-only controls.
	 */
	private String addId;
	private TextView familyNameView, createView, addTimeView, numView,
			managerView, nameView;
	private ImageLoader imageLoader;
	/**
	 * First holds the launch intent; each navigation in onClick and cropImage then overwrites it,
	 * so later code must not expect launch extras here.
	 */
	private Intent intent;
	private PromptDialog.Builder remindDialog;

	/**
	 * Built in fillFamilyInfo from server paths and forwarded to MyFamilyScanningActivity.
	 */
	private String erweiImageUrl, headImageUrl;

	/**
	 * Set only by a successful fillFamilyInfo, so they stay null until the first response; they
	 * are passed on as extras.
	 */
	private String familyName, createrName;

	private ImageView editNameView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myfamilyinfosearch);
		initViews();
	}

	/**
	 * Binds views, reads the launch extras, applies creator visibility and wires listeners. The
	 * network load is left to onResume, which runs right after.
	 */
	private void initViews() {
		appContext = (AppContext) getApplicationContext();
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(
				getResources(), R.drawable.user));
		backView = (TextView) findViewById(R.id.familyinfo_back);
		headImageView = (ImageView) findViewById(R.id.familyinfo_image);
		erweiImageView = (ImageView) findViewById(R.id.familyinfo_erwei);
		editNameView = (ImageView) findViewById(R.id.editmyfamilyname);
		idView = (TextView) findViewById(R.id.familyinfo_id);
		familyGridView = (FamilyListView) findViewById(R.id.familyinfo_gridview);
		familyNameView = (TextView) findViewById(R.id.familyinfo_familyname);
		createView = (TextView) findViewById(R.id.familyinfo_create);
		addTimeView = (TextView) findViewById(R.id.familyinfo_addtime);
		numView = (TextView) findViewById(R.id.familyinfo_num);
		managerView = (TextView) findViewById(R.id.familyinfo_manager);
		nameView = (TextView) findViewById(R.id.familyinfoname);
		deleteButton = (Button) findViewById(R.id.familyinfo_delete);
		nameLayout = (LinearLayout) findViewById(R.id.fimilyinfo_linear_name);
		addMemberLayout = (LinearLayout) findViewById(R.id.fimilyinfo_linear_addmember);
		tabLayout = (LinearLayout) findViewById(R.id.familyinto_tab);

		intent = getIntent();
		familyId = intent.getIntExtra("fs_id", 0);
		idView.setText(familyId + "");

		addId = intent.getStringExtra("fs_addid");
		// The user id is turned into a string with + "" so it can match the string extra. For the
		// creator the manager link and edit icon appear and the quit button is hidden; other users
		// keep the layout defaults.
		if (addId.equals(appContext.getUserId() + "")) {

			managerView.setVisibility(View.VISIBLE);
			editNameView.setVisibility(View.VISIBLE);
			deleteButton.setVisibility(View.GONE);
		}

		// init must run before the popup is given data in showPopup.
		popupWindow = new FamilyPopupWindow(this);
		popupWindow.init();
		// 设置监听
		popupWindow.setListener(this);
		backView.setOnClickListener(this);
		deleteButton.setOnClickListener(this);
		managerView.setOnClickListener(this);
		nameLayout.setOnClickListener(this);
		addMemberLayout.setOnClickListener(this);
		tabLayout.setOnClickListener(this);
		editNameView.setOnClickListener(this);
		headImageView.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume shows edits made in the setting, rename or add-member screens
		// after returning.
		if (!appContext.isNetworkAvailable()) {
			ToastUtils.show(this, "请连接网络!");
		} else {

			loadFamilyInfo();
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.familyinfo_back:
			finish();
			break;
		// Fetches the user's circles first; the popup opens only when that response arrives.
		case R.id.familyinto_tab:
			loadMyFamilies();
			break;
		case R.id.familyinfo_manager:
			intent = new Intent(MyFamilyInfoSearchActivity.this,
					MyFamilySettingActivity.class);
			intent.putExtra("fs_id", familyId);
			intent.putExtra("fs_addid", addId);
			intent.putExtra("fs_name", familyName);
			// mem_statu tells the setting screen the role: 1 for the creator, 2 for anyone else.
			if (addId.equals(appContext.getUserId() + "")) {
				intent.putExtra("mem_statu", 1);
			} else {
				intent.putExtra("mem_statu", 2);
			}
			startActivity(intent);
			break;
		case R.id.familyinfo_image:
			// Only the creator may change the circle picture; others get a permission toast.
			if (addId.equals(appContext.getUserId() + "")) {
				showAvatarDialog();
			} else {
				ToastUtils.showMessage(appContext, "只有创建者才拥有权限!");
			}

		
			break;
		case R.id.editmyfamilyname:
			
			intent = new Intent(MyFamilyInfoSearchActivity.this,
					Myfamily_BuildActivity.class);
			
			// Passes a marker extra together with the current id and name.
			intent.putExtra("updatenickname", "updatenickname");
			intent.putExtra("fs_id", familyId);
			intent.putExtra("fs_name", familyName);
			startActivity(intent);
			break;
		case R.id.fimilyinfo_linear_name:
			intent = new Intent(MyFamilyInfoSearchActivity.this,
					MyFamilyScanningActivity.class);
			intent.putExtra("fs_name", familyName);
			intent.putExtra("fs_erweihead", erweiImageUrl);
			intent.putExtra("fs_head", headImageUrl);
			intent.putExtra("fs_create", createrName);
			startActivity(intent);
			break;
		case R.id.fimilyinfo_linear_addmember:
			intent = new Intent(MyFamilyInfoSearchActivity.this,
					AddFamilyMember.class);
			intent.putExtra("fsid", familyId);
			startActivity(intent);
			break;
		case R.id.familyinfo_delete:
			// Confirmation before leaving: the positive button calls quitFamily with the familyId
			// current at click time, and the negative one just dismisses.
			remindDialog = new PromptDialog.Builder(this);
			LinearLayout linearLayout = new LinearLayout(this);
			TextView view1 = new TextView(this);
			linearLayout.addView(view1);

			remindDialog.setTitle("温馨提示");
			remindDialog.setMessage(R.string.remindertwo);
			remindDialog.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							quitFamily(familyId);
						}
					});
			remindDialog.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			remindDialog.create().show();

			break;

		}
	}

	/**
	 * 拉取家人圈信息
	 */
	public void loadFamilyInfo() {
		// Sends action getFamilyCircleInfo with the user id and current familyId. A response goes
		// to fillFamilyInfo. A request error only shows a toast and leaves the views as they were.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "getFamilyCircleInfo");
		param.put("userid", appContext.getUserId() + "");
		param.put("fs_id", familyId + "");
		appContext.requestJsonWithErrorListener(
				"http://server.example:8866/act/json_201411/family.jsp", param,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						fillFamilyInfo(response);
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils
								.showMessage(MyFamilyInfoSearchActivity.this, R.string.e);
					}
				});
	}

	/**
	 * Header fields and members are refreshed only when "type" is true. The adapter is rebuilt
	 * whenever the object is non-null, so with type false it reuses whatever members already
	 * holds.
	 */
	private void fillFamilyInfo(JSONObject jsonObject) {

		if (jsonObject != null) {
			if (jsonObject.optBoolean("type", false)) {
				JSONArray jsonArray = jsonObject.optJSONArray("memberArr");
				members = new ArrayList<MyFamilyInfo>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject2 = jsonArray.optJSONObject(i);
					MyFamilyInfo logoInfo = new MyFamilyInfo();
					logoInfo.setFs_nickName(jsonObject2.optString("nickname"));
					logoInfo.setFs_headpic(jsonObject2
							.optString("headpic"));
					logoInfo.setFs_memberId(jsonObject2
							.optString("member_id"));
					logoInfo.setMana_statu(jsonObject2
							.optInt("manage_status"));
					// The manager link becomes visible when the current user is in memberArr with
					// manage_status 2. Nothing here hides it again; only onFamilySelected resets
					// it.
					if (jsonObject2.optString("member_id").equals(
							appContext.getUserId() + "")
							&& logoInfo.getMana_statu() == 2) {
						// 显示管理
						managerView.setVisibility(View.VISIBLE);
					}
					members.add(logoInfo);
				}
				// 头像
				headImageUrl = "http://server.example:8866"
						+ jsonObject.optString("fs_headpic");
				imageLoader.displayImage(headImageUrl, headImageView);

				// 家人圈名字
				familyName = jsonObject.optString("fs_name");
				// 创建者
				createrName = jsonObject.optString("creater");

				// 二维码
				erweiImageUrl = "http://server.example:8866"
						+ jsonObject.optString("rqcodeimg");
				imageLoader.loadImage(erweiImageUrl, erweiImageView);
				// 创建者
				createView.setText(jsonObject.optString("creater"));
				// 家人圈名字
				if (familyName.contains("的家庭圈")) {
					nameView.setText(familyName);
					familyNameView.setText(familyName);
				} else {
					nameView.setText(familyName + "的家庭圈");
					familyNameView.setText(familyName + "的家庭圈");
				}

				// 创建时间
				addTimeView.setText(jsonObject.optString("addtime"));
				// 家庭圈人数
				numView.setText("(" + members.size() + "人)");

			}
			familyAdapter = new FamilyInfoAdapter(this, members);
			familyGridView.setAdapter(familyAdapter);
			// The click listener is re-attached with each new adapter.
			familyGridView.setOnItemClickListener(new FamilyItemClickListener());
		}
	}

	/**
	 * 
	 * 功能描述：退出家人圈
	 * 
	 */

	public void quitFamily(int fs_id) {
		// Sends quitFamilyCircle for the given id. On type true the app returns to IndexActivity
		// and this screen finishes. Type false or a request error shows a toast, and a null
		// response does nothing.
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "quitFamilyCircle");
		param.put("userid", appContext.getUserId() + "");
		param.put("fs_id", fs_id + "");
		appContext.enqueueRequest(
				"http://server.example:8866/act/json_201411/family.jsp", param,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							if (response.optBoolean("type")) {
								// 使用intent跳转
								startActivity(new Intent().setClass(
										MyFamilyInfoSearchActivity.this,
										IndexActivity.class));

								// 关闭该activity
								finish();
							} else {
								ToastUtils.showMessage(MyFamilyInfoSearchActivity.this,
										R.string.e);
							}
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showMessage(MyFamilyInfoSearchActivity.this, R.string.e);
					}
				});
	}

	/**
	 * Gives the popup the raw circle-list response, the current familyId and mode 2, then anchors
	 * it top-centre on the tab layout.
	 */
	final void showPopup(JSONObject response) {
		popupWindow.setData(response, familyId, 2);
		popupWindow.showAtLocation((View) findViewById(R.id.familyinto_tab),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	/**
	 * Same getMyFamilyCircle request as the manager screen; a null response toasts instead of
	 * opening the popup.
	 */
	private void loadMyFamilies() {
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("action", "getMyFamilyCircle");
		param.put("userid", appContext.getUserId() + "");
		appContext.requestJsonWithErrorListener(
				"http://server.example:8866/act/json_201411/family.jsp", param,
				new Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						if (response != null) {
							showPopup(response);
						} else {
							ToastUtils.show(MyFamilyInfoSearchActivity.this,
									"返回数据不正确!");
						}
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showMessage(MyFamilyInfoSearchActivity.this, R.string.e);
					}
				});
	}

	/**
	 * 
	 * 功能描述：我的家人adapter的click监听
	 * 
	 */
	class FamilyItemClickListener implements AdapterView.OnItemClickListener {

		/**
		 * Tapping your own entry opens EditMyProfile; any other member opens
		 * ModifyMyFamilyInfoActivity with the circle id.
		 */
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			MyFamilyInfo logoInfo = (MyFamilyInfo) adapterView
					.getItemAtPosition(position);
			Intent intent = new Intent();
			String memberId = logoInfo.getFs_memberId();
			if (memberId.equals(appContext.getUserId() + "")) {

				// 编辑用户信息
				intent.setClass(MyFamilyInfoSearchActivity.this,
						EditMyProfile.class);
			} else {

				intent.setClass(MyFamilyInfoSearchActivity.this,
						ModifyMyFamilyInfoActivity.class);
				intent.putExtra("fsid", familyId);

			}
			// The member id is parsed to int and stored in the static
			// ContactDataUtil.currentMemberId before being sent as "userid". A non-numeric
			// member_id throws NumberFormatException here.
			ContactDataUtil.currentMemberId = (Integer.parseInt(memberId));
			intent.putExtra("userid", ContactDataUtil.currentMemberId);
			startActivity(intent);

		}

	}

	/**
	 * The view tag must be a JSONObject holding fs_addid. Creator controls are recomputed in both
	 * directions, unlike initViews. The name set below shows at once; fillFamilyInfo later
	 * overwrites it with the suffixed server name.
	 */
	@Override
	public void onFamilySelected(View view, int id, String name) {
		// 家庭圈id
		familyId = id;
		// 创建者与管理项随所选的家庭圈
		addId = ((JSONObject) view.getTag()).optString("fs_addid");
		boolean creator = addId.equals(appContext.getUserId() + "");
		managerView.setVisibility(creator ? View.VISIBLE : View.GONE);
		editNameView.setVisibility(creator ? View.VISIBLE : View.GONE);
		deleteButton.setVisibility(creator ? View.GONE : View.VISIBLE);
		loadFamilyInfo();
		// 家人圈id
		idView.setText(familyId + "");
		nameView.setText(name);
		familyNameView.setText(name);
	}

	/**
	 * Deliberately empty; only circle selection matters on this screen.
	 */
	@Override
	public void onItemSelected(View view, int kid) {

	}

	// 修改头像

	File cropFile;

	/**
	 * One file name serves both as the camera output and as the saved cropped picture, at the
	 * external storage root.
	 */
	String imageFileName = "familyImagelogo.jpg";

	/**
	 * Item 0 opens the gallery picker (request 0). Item 1 starts the camera writing to the shared
	 * file (request 1), but only if external storage is mounted.
	 */
	private void showAvatarDialog() {

		String[] items = new String[] { getString(R.string.media_library),
				getString(R.string.camera) };
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog))
				.setTitle("修改头像")
				.setCancelable(true)
				.setItems(items, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						if (item == 0) {
							Intent intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							startActivityForResult(intent, 0);
						} else {
							if (isSdCardMounted()) {
								Intent intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								File file = new File(Environment
										.getExternalStorageDirectory(),
										imageFileName);
								intent.putExtra(MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(file));
								startActivityForResult(intent, 1);
							} else {
								ToastUtils
										.showMessage(MyFamilyInfoSearchActivity.this,
												R.string.no_storage);
							}
						}
					}
				}).show();
	}

	public boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_CANCELED is 0, so cancelled picks, shots and crops are skipped.
		if (0 != resultCode) {
			switch (requestCode) {
			case 0:// 相册读取
				if (data != null) {
					Uri inputUri = data.getData();
					// Path lookup falls back in order: getPath, then queryPath if empty, then
					// resolvePath if still null. The later steps test only for null.
					String scheme = ImageUtils.getPath(inputUri);
					if (StringUtils.isEmpty(scheme))
						scheme = ImageUtils.queryPath(this, inputUri);
					if (scheme == null) {
						scheme = ImageUtils.resolvePath(this, inputUri);
					}
					if (scheme == null) {
						ToastUtils.showMessage(this, "获取数据失败!");
						return;
					}
					Uri fileUri = ImageUtils.getUri(this, scheme);
					if (fileUri == null) {
						ToastUtils.showMessage(this, "获取数据失败!");
						return;
					}
					cropImage(fileUri);
				}
				break;
			case 1: // 调用相机拍照
				// The camera wrote to a fixed file, so its path is rebuilt from the same name
				// instead of reading data.
				if (isSdCardMounted()) {
					File file = new File(Environment
							.getExternalStorageDirectory()
							+ "/"
							+ imageFileName);
					cropImage(Uri.fromFile(file));
				} else {
					ToastUtils.showMessage(this, R.string.no_storage);
				}
				break;
			case 2:
				if (data != null) {
					saveCroppedAvatar(data);
				}
				break;
			default:
				break;
			}
		}

		// Called for every result, including the cases handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Starts the system crop action with a 1:1 aspect and 320×320 output. return-data true makes
	 * the crop come back as a Bitmap under extra "data", handled as request 2. It also overwrites
	 * the intent field.
	 */
	public void cropImage(Uri uri) {
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	/**
	 * Scales the crop to 128×128, shows it, writes it as JPEG to the shared file and starts the
	 * upload. Any write failure returns before the upload thread is created.
	 */
	private void saveCroppedAvatar(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			Bitmap mBitmap = bundle.getParcelable("data");
			if (mBitmap == null) {
				return;
			}
			int height = mBitmap.getHeight();
			int width = mBitmap.getWidth();
			Matrix matrix = new Matrix();
			// Each axis is scaled on its own: a 320×320 crop gives 0.4 and 0.4, producing 128×128.
			// A non-square bitmap is stretched to the same size.
			float scaleW = 128.0f / width;
			float scaleH = 128.0f / height;
			matrix.postScale(scaleW, scaleH);
			Bitmap bitMap = Bitmap.createBitmap(mBitmap, 0, 0, width, height,
					matrix, true);
			// The preview is updated before saving, so it changes even if the write or upload
			// later fails.
			headImageView.setImageBitmap(bitMap);
			String path = Environment.getExternalStorageDirectory() + "/"
					+ imageFileName;
			cropFile = new File(path);
			FileOutputStream outputStream = null;
			try {
				outputStream = new FileOutputStream(cropFile);
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// Compressed at JPEG quality 80 into memory first, then written to the file in one
				// call.
				bitMap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
				outputStream.write(bos.toByteArray());
				outputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			} finally {
				// The finally block closes the stream on every path, including the early returns
				// from the catch blocks.
				if (outputStream != null) {
					try {
						outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}

			// Runs the upload off the UI thread because uploadWithFiles returns its JSON result
			// directly; the outcome comes back through handler.
			new Thread(new FamilyHeadpicUploader(this)).start();

		}

	}

	/**
	 * Created as a field, so it is bound to the thread that builds the activity. Both message
	 * kinds show msg.obj as a toast.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				ToastUtils.show(MyFamilyInfoSearchActivity.this,
						msg.obj.toString());

				break;
			case 2:
				ToastUtils.show(MyFamilyInfoSearchActivity.this,
						msg.obj.toString());

				break;

			}
		};

	};

	/** 上传裁剪后的家人圈头像, 结果 (what 1 成功, 2 失败) 交给 handler */
	static class FamilyHeadpicUploader implements Runnable {
		/**
		 * Kept to read appContext, familyId, cropFile and handler from the activity.
		 */
		private final MyFamilyInfoSearchActivity owner;

		FamilyHeadpicUploader(MyFamilyInfoSearchActivity owner) {
			this.owner = owner;
		}

		@Override
		public void run() {
			HashMap<String, Object> params = new HashMap<String, Object>();
			params.put("action", "uploadFamilyCircleHeadpic");
			params.put("userid", owner.appContext.getUserId());
			params.put("fs_id", owner.familyId);
			HashMap<String, File> files = new HashMap<String, File>();
			files.put("headpic", owner.cropFile);
			// Starts as a failure message with "上传失败", so a thrown exception still yields a toast.
			// A result replaces it: type true becomes what 1, anything else what 2, carrying the
			// server's msg.
			Message msg = owner.handler.obtainMessage(2, "上传失败");
			try {
				JSONObject json = owner.appContext.uploadWithFiles("http://server.example:8866/act/json_201411/family.jsp",
						params, files);
				msg = owner.handler.obtainMessage(json.optBoolean("type", false) ? 1 : 2, json.optString("msg"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Exactly one message is sent per run, whatever the outcome.
			msg.sendToTarget();
		}
	}
}


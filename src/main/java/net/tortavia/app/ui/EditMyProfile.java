/*
 * Shows and edits a user's health profile (basic details, medical information, emergency
 * contacts), loaded as JSON from the user-data endpoint and saved through ApiClient. Without a
 * "userid" extra it starts from the logged-in user; with one it fetches that user behind a
 * progress dialog; every onResume reloads from the server. The save button doubles as a mode
 * switch: the first press enables editing, later presses validate and run SaveProfileTask. Dialogs
 * write straight into profileUser, which fillProfile overwrites only while the static editable
 * flag is false; currentUser changes only after a successful save. Avatars go through gallery or
 * camera, cropping, rescaling and a background upload.
 */
package net.tortavia.app.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.zc.molihealth.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;

import net.tortavia.app.AppContext;
import net.tortavia.app.contact.ContactsActivity;
import net.tortavia.app.http.ApiHttpClient.ResponseListener;
import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.listener.MemberItemListener;
import net.tortavia.app.ui.util.ContactDataUtil;
import net.tortavia.app.ui.util.ImageUtils;
import net.velsaro.app.adapter.EmergencyContactAdapter;
import net.velsaro.app.api.ApiClient;
import net.velsaro.app.bean.EmergencyContact;
import net.velsaro.app.bean.User;
import net.velsaro.app.bean.WeatherData;
import net.velsaro.app.util.StringUtils;
import net.velsaro.app.util.ToastUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the click listener for the title, the save button and the add-contact row, and as
 * the MemberItemListener the contact adapter calls for row and icon taps.
 */
public class EditMyProfile extends BaseActivity implements View.OnClickListener,
		MemberItemListener {
	/**
	 * Static, so its value is shared by every instance of this screen; onCreate resets it to false
	 * and enableEditing sets it true. While true, fillProfile keeps the locally edited profile
	 * fields, new contact adapters are built in edit mode, and contact icon taps delete instead of
	 * call.
	 */
	public static boolean editable = false;
	/**
	 * Static like editable; when true, fillProfile copies blood type, illness and allergy from the
	 * reply into the views, replacing whatever was typed there.
	 */
	public static boolean reloadMedicalInfo = true;
	TextView nickNameText;
	private TextView accountText;
	TextView weightText;
	TextView phoneText;
	TextView cityText;
	TextView heightText;
	private TextView passwordText;

	private TextView saveButton;
	private TextView ageText, bloodGroupText, bindDeviceText;
	private EditText allergyEdit, illnessEdit;

	/**
	 * profileUser is the working copy that the dialogs edit and SaveProfileTask sends; currentUser
	 * is the logged-in user from AppContext, updated and stored only after a save succeeds.
	 */
	User profileUser, currentUser;

	private View passwordDialogView;
	EditText oldPasswordEdit, newPasswordEdit, confirmPasswordEdit, nickEdit;
	String[] cityNames;
	String oldPassword, firstPassword, newPassword;
	private String familyName;
	/**
	 * Last JSON reply from a profile load or password change, and null after a failed load. Both
	 * progress dialogs close the activity on cancel while it is null.
	 */
	private JSONObject lastResponse;
	AppContext appContext;
	/**
	 * Packed region code: province * 10000 + city * 100 + area, so province 12, city 34 and area
	 * 56 give 123456.
	 */
	int regionCode;

	String[] dialogItems;
	File faceFile;
	String cityName, areaName;

	ImageView avatarView;
	int birthYear, birthMonth, birthDay;
	ImageLoader imageLoader;

	// Item相关控件。
	private LinearLayout basicInfoLayout, hospitalLayout, contactLayout;
	private ImageView titleView, sectionIcon1, sectionIcon2, sectionIcon3,
			sectionIcon4, sectionIcon5, sectionIcon6, sectionIcon7,
			sectionIcon8, sectionIcon9, sectionIcon10;
	private TextView relationText;

	/**
	 * Contacts parsed by the last successful fillProfile; onContactIconClick removes entries from
	 * this same list, which the adapter displays.
	 */
	private ArrayList<EmergencyContact> contacts;
	private EmergencyContact currentContact;
	private ListView contactListView;

	private Dialog progressDialog;
	public EmergencyContactAdapter contactAdapter;
	/**
	 * Reused for every activity launch and broadcast built in this class; each use overwrites it.
	 */
	private Intent intent;
	/**
	 * Request code for the camera permission; onRequestPermissionsResult matches it to start the
	 * camera once the permission is granted.
	 */
	private final int cameraRequestCode = 124;

	/**
	 * @title 血型选择列表
	 */
	private ListView bloodGroupListView;

	/**
	 * @title 用户 ID
	 */
	private int userId = 0;

	/**
	 * Rebuilt by each height or weight dialog; the dialog's confirm handler reads the final value
	 * through this field.
	 */
	private NumberPicker numberPicker = null;

	private AlertDialog pickerDialog = null;

	TextView sexText, birthText;
	/**
	 * Index order matters: BloodTypeListener stores a position in this array, and onClick finds
	 * the current position with indexOf on the displayed text.
	 */
	private String[] bloodTypes = { "A", "AB", "B", "O", "其它" };
	/**
	 * Starts at position 1, but onClick resets the selection from the displayed text before each
	 * dialog opens.
	 */
	private BloodTypeListener bloodTypeListener = new BloodTypeListener(1);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplication();

		// 0, the default when the extra is absent, means the screen shows the logged-in user; any
		// other value is the id of the user to fetch.
		userId = getIntent().getIntExtra("userid", 0);

		currentUser = appContext.getLoginUser();

		// City names in the key iteration order of WeatherData.cityMap; showCityDialog lists them
		// and maps the chosen name back to a region code.
		cityNames = new String[WeatherData.cityMap.keySet().size()];
		WeatherData.cityMap.keySet().toArray(cityNames);
		imageLoader = new ImageLoader(
				BitmapFactory.decodeResource(getResources(),
						R.drawable.user));

		// Must come before the findViewById calls below, which find nothing until the layout is
		// inflated.
		setContentView(R.layout.edit_myprofile);

		avatarView = (ImageView) findViewById(R.id.edit_myprofile_img_icon);
		accountText = (TextView) findViewById(R.id.edit_myprofile_txt_account);
		relationText = (TextView) findViewById(R.id.edit_myprofile_txt_nick);
		phoneText = (TextView) findViewById(R.id.edit_myprofile_txt_phone);
		birthText = (TextView) findViewById(R.id.edit_myprofile_txt_birth);
		sexText = (TextView) findViewById(R.id.edit_myprofile_txtsex);
		heightText = (TextView) findViewById(R.id.edit_myprofile_txt_height);
		weightText = (TextView) findViewById(R.id.edit_myprofile_txt_weight);
		cityText = (TextView) findViewById(R.id.edit_myprofile_txt_city);
		passwordText = (TextView) findViewById(R.id.edit_myprofile_txt_psw);
		titleView = (ImageView) findViewById(R.id.edit_myprofile_title);
		saveButton = (TextView) findViewById(R.id.edit_myprofile_save);

		ageText = (TextView) findViewById(R.id.hospital_year);
		bloodGroupText = (TextView) findViewById(R.id.hospital_bloodgroup);
		allergyEdit = (EditText) findViewById(R.id.hospital_allergy);
		illnessEdit = (EditText) findViewById(R.id.hospital_casehistory);
		bindDeviceText = (TextView) findViewById(R.id.bind_device);
		nickNameText = (TextView)findViewById(R.id.edit_myprofile_nickname);		
		basicInfoLayout = (LinearLayout) findViewById(R.id.linear_basic_myself);
		hospitalLayout = (LinearLayout) findViewById(R.id.linear_hosiptal);

		contactLayout = (LinearLayout) findViewById(R.id.addcotactperson);
		contactListView = (ListView) findViewById(R.id.hospital_listview);

		sectionIcon1 = (ImageView) findViewById(R.id.imag1);
		sectionIcon2 = (ImageView) findViewById(R.id.imag2);
		sectionIcon3 = (ImageView) findViewById(R.id.imag3);
		sectionIcon4 = (ImageView) findViewById(R.id.imag4);
		sectionIcon5 = (ImageView) findViewById(R.id.imag5);
		sectionIcon6 = (ImageView) findViewById(R.id.imag6);
		sectionIcon7 = (ImageView) findViewById(R.id.imag7);
		sectionIcon8 = (ImageView) findViewById(R.id.imag8);
		sectionIcon9 = (ImageView) findViewById(R.id.imag9);
		sectionIcon10 = (ImageView) findViewById(R.id.imag10);

		// Created empty in both branches; the own-profile branch fills it from currentUser at
		// once, the other branch only sets its uid until loadProfile answers.
		profileUser = new User();
		if (userId == 0) { // 显示自己的数据
			loadLocalUser();

		} else { // 显示他人的数据
			profileUser.setUid(userId);

			// Makes the first reply fill the medical views.
			reloadMedicalInfo = true;

			loadProfile();
			// Pressing back before any successful reply (lastResponse still null) closes the
			// screen instead of leaving it empty; the next line keeps outside touches from
			// cancelling.
			progressDialog = ProgressDialog.show(EditMyProfile.this, null,
					"请稍后", true, true, new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (lastResponse == null)
								finish();
						}
					});
			progressDialog.setCanceledOnTouchOutside(false);
		}

		// 默认禁止编辑过敏史和病史。
		allergyEdit.setEnabled(false);
		illnessEdit.setEnabled(false);
		titleView.setOnClickListener(this);
		saveButton.setOnClickListener(this);
		contactLayout.setOnClickListener(this);
		// The static flag may still be true from an earlier instance, so it is cleared here;
		// enableEditing sets it again.
		editable = false;
	}

	@Override
	public void onClick(View v) {
		// Read before the save case relabels the button, so it reflects the mode before this
		// click. Every editing case below acts only when the label already read "保存", that is,
		// after a first press of the save button.
		String tag = saveButton.getText().toString();		
		switch (v.getId()) {
		case R.id.linear_year:			
			if(isSaveMode(tag))
		    	ToastUtils.showToast(appContext, "请在基本信息选项中修改!");
			
			break;
		case R.id.linear_bloodgroup:
			if(isSaveMode(tag)){
				// indexOf gives -1 when the text is not one of bloodTypes, for example an empty
				// label, and -1 opens the dialog with no item checked.
				bloodTypeListener.setSelected(Arrays.asList(bloodTypes).indexOf(bloodGroupText.getText().toString()));
				AlertDialog dialog = new AlertDialog.Builder(this)
				.setTitle("选择血型")
				.setSingleChoiceItems(bloodTypes,
						bloodTypeListener.getSelected(),
						bloodTypeListener).create();

				bloodGroupListView = dialog.getListView();

				dialog.show();
			}
			
			break;
		case R.id.addcotactperson:
			if(isSaveMode(tag)){
			intent = new Intent()
					.setClass(EditMyProfile.this, ContactsActivity.class);
			startActivity(intent);
			}
			break;
		case R.id.edit_myprofile_item_nick:
			if(isSaveMode(tag)){
				showNickDialog();
			}
			break;
			
		case R.id.linear_myprofile_itemsex:
			if(isSaveMode(tag)){
				showSexDialog();
			}
			break;
		case R.id.edit_myprofile_item_birth:
			if(isSaveMode(tag)){
				showBirthDialog();
			}
			break;
		case R.id.edit_myprofile_item_height:
			if(isSaveMode(tag)){
				showHeightDialog();
			}
			break;
		case R.id.edit_myprofile_item_weight:
			if(isSaveMode(tag)){
				showWeightDialog();
			}
			break;
		case R.id.edit_myprofile_item_city:
			if(isSaveMode(tag)){
				showCityDialog();
			}
			break;

		case R.id.edit_myprofile_item_psw:
			if(isSaveMode(tag)){
				showPasswordDialog();
			}
			break;
		case R.id.edit_myprofile_title:
			finish();
			break;

		case R.id.edit_myprofile_save:
			// Offline, the press does nothing beyond the warning, not even switching to edit mode.
			if(!appContext.isNetworkAvailable()){
				net.velsaro.app.util.ToastUtils.showWarning(this,"请连接网络!");
				
				return;
			}
			
			// Relabelling here is what makes the next press take the save branch: the first press
			// only enables editing and reloads, a second press also validates and submits.
			saveButton.setText("保存");
			// enableEditing runs later through the handler rather than directly; the what value
			// must match case 1101 in handleMessage.
			Message message = handler.obtainMessage(saveMessageWhat);
			handler.sendMessage(message);

			reloadMedicalInfo = true;
			// Reloads with reloadMedicalInfo set, so the medical views are refreshed; profile
			// fields are kept if editable is already true when the reply is handled.
			loadProfile();
			allergyEdit.setEnabled(true);
			illnessEdit.setEnabled(true);
		
			// Checks run in order and the first failure shows its warning and returns without
			// saving: empty nickname, emoji in nickname, illness or allergy, then empty birth,
			// weight and height text.
			if(isSaveMode(tag)){
				if (nickNameText.getText().toString().equals("")) {
					net.velsaro.app.util.ToastUtils.showWarning(this, "昵称不允许为空!");

					return;
				}else if (ContactDataUtil.containsEmoji(nickNameText.getText()
								.toString())) {
					net.velsaro.app.util.ToastUtils.showWarning(this, "不支持表情输入!");
					return;
				}else if (ContactDataUtil.containsEmoji(illnessEdit.getText()
								.toString())) {
					net.velsaro.app.util.ToastUtils.showWarning(this, "不支持表情输入!");
					return;
				}else if (ContactDataUtil
								.containsEmoji(allergyEdit.getText().toString())) {
					net.velsaro.app.util.ToastUtils.showWarning(this, "不支持表情输入!");
					return;
				}else if (birthText.getText().toString().equals("")) {
					net.velsaro.app.util.ToastUtils.showWarning(this, "出生年月不能为空!");

					return;
				} else if (weightText.getText().toString().equals("")) {
					net.velsaro.app.util.ToastUtils.showWarning(this, "体重不能为空!");

					return;
				} else if (heightText.getText().toString().equals("")) {
					net.velsaro.app.util.ToastUtils.showWarning(this, "身高不能为空!");

					return;
				}
				// The medical boxes have no change listeners, so their current text is copied into
				// profileUser just before sending; the other fields were written by their dialogs.
				// Blood type is read back from its label as well.
				profileUser.setIllness(illnessEdit.getText().toString());
				profileUser.setAllergy(allergyEdit.getText().toString());
				profileUser.setBlood_Type(bloodGroupText.getText().toString());

				String name = profileUser.getName();
				System.out.println(name);

				// Runs the update off the UI thread; SaveProfileTask shows its own progress dialog
				// and closes the screen on success.
				new SaveProfileTask().execute(profileUser);
			}
			break;

		case R.id.edit_myprofile_img_icon:
			if(isSaveMode(tag)){
				showPhotoDialog();
			}
			break;

		}

	}

	/**
	 * @title 启用编辑模式。
	 */
	public void enableEditing() {
		// Shows every section icon except the second, which stays hidden but keeps its space
		// (INVISIBLE, not GONE), and reveals the add-contact row.
		sectionIcon1.setVisibility(View.VISIBLE);
		sectionIcon2.setVisibility(View.INVISIBLE);
		sectionIcon3.setVisibility(View.VISIBLE);
		sectionIcon4.setVisibility(View.VISIBLE);
		sectionIcon5.setVisibility(View.VISIBLE);
		sectionIcon6.setVisibility(View.VISIBLE);
		sectionIcon7.setVisibility(View.VISIBLE);
		sectionIcon8.setVisibility(View.VISIBLE);
		sectionIcon9.setVisibility(View.VISIBLE);
		sectionIcon10.setVisibility(View.VISIBLE);

		contactLayout.setVisibility(View.VISIBLE);
		// The hospital background and padding mark the allergy and illness boxes as editable; the
		// save case in onClick enables them.
		allergyEdit.setBackgroundResource(R.drawable.hosiptal_background);
		illnessEdit.setBackgroundResource(R.drawable.hosiptal_background);
		allergyEdit.setPadding(10, 15, 10, 15);
		illnessEdit.setPadding(10, 15, 10, 15);
		// From here on fillProfile stops overwriting local edits and newly built contact adapters
		// open in edit mode.
		editable = true;

	}

	/**
	 * 修改昵称
	 */
	private void showNickDialog() {
		// A fresh EditText per dialog, prefilled with the current name; the positive handler reads
		// it through the nickEdit field.
		nickEdit = new EditText(this);
		nickEdit.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		nickEdit.setText(profileUser.getName());
		nickEdit.setSingleLine();
		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog))
				.setView(nickEdit)
				.setTitle("修改昵称")
				.setCancelable(true)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								
								// An empty or emoji-containing name only shows a warning; the
								// dialog still closes and nothing changes. An accepted name goes
								// to profileUser and the visible label.
								if (nickEdit.getText().toString().equals("")) {
									net.velsaro.app.util.ToastUtils.showWarning(
											EditMyProfile.this, "昵称不允许为空!");
								}

								else if (ContactDataUtil.containsEmoji(nickEdit
										.getText().toString())) {
									net.velsaro.app.util.ToastUtils.showWarning(
											EditMyProfile.this, "不支持表情输入!");
								}

								else {
									String nick = nickEdit.getText().toString();
									profileUser.setName(nick);
									nickNameText.setText(nick);
								}
							}
						}).show();
	}

	/**
	 * 修改头像
	 */
	private void showPhotoDialog() {
		// Item order sets the meaning of which below: 0 opens a chooser for gallery images, 1 the
		// camera.
		dialogItems = new String[] {
				getString(R.string.media_library),
				getString(R.string.camera) };

		new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.Dialog))
		.setTitle("修改头像")
		.setCancelable(true)
		.setItems(dialogItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							intent = new Intent(Intent.ACTION_PICK,
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
							intent.setType("image/*");
							// Request code 0 routes the result to the gallery branch of
							// onActivityResult.
							startActivityForResult(Intent.createChooser(intent,"选择头像"), 0);

							break;
						case 1:
							// Below API level M the camera starts directly; from M on it goes
							// through requestCameraPermission, which starts the same capture once
							// the permission is held.
							if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
								intent = new Intent(
										MediaStore.ACTION_IMAGE_CAPTURE);
								// With storage mounted, the photo is written to faceImagelogo.jpg
								// in external storage, the file that onActivityResult case 1
								// crops; without it no output file is set.
								if (isStorageMounted())
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(
													Environment
															.getExternalStorageDirectory(),
													"faceImagelogo.jpg")));
								startActivityForResult(intent, 1);
							} else {
								requestCameraPermission();
							}

							break;
						}
					}
				}).show();
	}

	/**
	 * 修改性别
	 */
	private void showSexDialog() {
		dialogItems = new String[] { getString(R.string.male),
				getString(R.string.female) };

		new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.Dialog))
				.setTitle("修改性别").setCancelable(true)
				.setItems(dialogItems, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Gender codes stored in profileUser are 1 for the first item and 2
							// for the second; fillProfile and loadLocalUser show "女" for 2 and "男"
							// for any other value.
							sexText.setText(dialogItems[which]);
							profileUser.setGender(1);

							break;
						case 1:
							sexText.setText(dialogItems[which]);
							profileUser.setGender(2);

							break;
						}
					}
				}).show();
	}

	private void showBirthDialog() {
		// A missing or short birth string (under 8 characters) is replaced by the built-in default
		// before the picker opens, and the age is recomputed from the default's year.
		if (profileUser.getBirth() == null
				|| profileUser.getBirth().length() < 8) {
			profileUser.setBirth("1990-01-01");
			Calendar calendar = Calendar.getInstance();
			int age = calendar.get(Calendar.YEAR) - 1990;
			// Age drops by one when this year's birthday is still ahead; with the default's first
			// month and first day neither test can be true, so the age is just the year
			// difference.
			if (1 > calendar.get(Calendar.MONTH) + 1)
				age--;
			else if (1 == calendar.get(Calendar.MONTH) + 1
					&& 1 > calendar.get(Calendar.DAY_OF_MONTH))
				age--;
			profileUser.setAge(age);
		}
		// Expects year-month-day parts; a string with fewer than three parts or with non-numeric
		// parts makes the parsing below throw.
		String[] dates = profileUser.getBirth().split("-");
		birthYear = Integer.parseInt(dates[0]);
		birthMonth = Integer.parseInt(dates[1]);
		birthDay = Integer.parseInt(dates[2]);

		// The picker takes a zero-based month, hence birthMonth - 1 at the end of this call;
		// onDateSet adds 1 back.
		DatePickerDialog dialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker dp, int year,
							int month, int day) {
						birthYear = year;
						birthMonth = month + 1;
						birthDay = day;

						// Pads month and day to two digits, so a month of 3 and a day of 7 become
						// "03" and "07".
						String birth = String.format("%4d-%02d-%02d",
								birthYear, birthMonth, birthDay);

						ageText.setText(ContactDataUtil.getAge(birth)
								+ "岁");
						birthText.setText(birth);
						profileUser.setBirth(birth);
						Calendar calendar = Calendar.getInstance();
						// Same rule as above: with a birth month of 6, a current month of 3 and a
						// year difference of 30, the age becomes 29; in the birth month itself it
						// also drops while the birth day is still ahead.
						int age = calendar.get(Calendar.YEAR) - birthYear;
						if (birthMonth > calendar.get(Calendar.MONTH) + 1)
							age--;
						else if (birthMonth == calendar
								.get(Calendar.MONTH) + 1
								&& birthDay > calendar
										.get(Calendar.DAY_OF_MONTH))
							age--;
						profileUser.setAge(age);
					}
				}, birthYear, birthMonth - 1, birthDay);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * Edit mode is tracked only by the save button's label: true when it reads "保存".
	 */
	public boolean isSaveMode(String tag){
		return tag.equals("保存");
	}
	
	private void showHeightDialog() {
		numberPicker = new NumberPicker(this);
		// Heights run from 120 to 230; a stored height of 0 counts as unset and starts the wheel
		// at 170.
		numberPicker.setMinValue(120);
		numberPicker.setMaxValue(230);
		if (profileUser.getHeight() == 0)
			numberPicker.setValue(170);
		else
			numberPicker.setValue(profileUser.getHeight());

		// Keeps the picker's inner text field from taking focus, so values are chosen by scrolling
		// and no keyboard appears.
		numberPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
		numberPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					// Each scroll step writes straight into profileUser and the label, so the
					// value is kept even if the dialog is dismissed without the button.
					public void onValueChange(NumberPicker picker, int old,
							int vat) {
						profileUser.setHeight(vat);

						heightText.setText(String.valueOf(vat));
					}
				});

		// The button labelled "确定" is wired as the negative button; it re-applies the picker's
		// final value.
		pickerDialog = new AlertDialog.Builder(this)
				.setTitle("修改身高 (cm)").setView(numberPicker)
				.setCancelable(true)
				.setNegativeButton("确定", new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						profileUser.setHeight(numberPicker.getValue());
						heightText.setText(String.valueOf(profileUser
								.getHeight()));

					}
				}).create();
		pickerDialog.show();
	}

	private void showWeightDialog() {
		numberPicker = new NumberPicker(this);
		// Weights run from 20 to 200; 0 counts as unset and starts the wheel at 60. Updates and
		// the confirm button behave as in showHeightDialog.
		numberPicker.setMinValue(20);
		numberPicker.setMaxValue(200);
		if (profileUser.getWeight() == 0)
			numberPicker.setValue(60);
		else
			numberPicker.setValue(profileUser.getWeight());

		numberPicker
				.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
					public void onValueChange(NumberPicker picker, int old,
							int vat) {
						profileUser.setWeight(vat);
						weightText.setText(String.valueOf(vat));
					}
				});

		numberPicker
				.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

		pickerDialog = new AlertDialog.Builder(this)
				.setTitle("修改体重 (kg)").setView(numberPicker)
				.setCancelable(true)
				.setNegativeButton("确定", new Dialog.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						profileUser.setWeight(numberPicker.getValue());
						weightText.setText(String.valueOf(profileUser
								.getWeight()));

					}
				}).create();
		pickerDialog.show();
	}

	/**
	 * 修改所在城市
	 */
	private void showCityDialog() {
		// Unlike the other editors this dialog uses the default theme, has no title, and applies
		// the choice as soon as a city is tapped.
		new AlertDialog.Builder(this).setItems(cityNames,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						String cityName = cityNames[which];
						int regionCode = WeatherData.getRegionCode(cityName);
						// Splits the packed code: 123456 gives province 123456 / 10000 = 12, city
						// 3456 / 100 = 34 and area 56.
						profileUser.setProvinceCode(regionCode / 10000);
						profileUser.setCityCode(regionCode % 10000 / 100);
						profileUser.setAreaCode(regionCode % 100);
						cityText.setText(cityName);
					}
				}).show();
	}

	/**
	 * 修改密码
	 */
	private void showPasswordDialog() {
		// Inflates a fresh layout per dialog; PasswordRequestListener reads the three boxes
		// through the EditText fields set here.
		passwordDialogView = LayoutInflater.from(this).inflate(
				R.layout.edit_password, null);
		oldPasswordEdit = (EditText) passwordDialogView
				.findViewById(R.id.edit_psw_old);
	
		newPasswordEdit = (EditText) passwordDialogView
				.findViewById(R.id.edit_psw_new);
		confirmPasswordEdit = (EditText) passwordDialogView
				.findViewById(R.id.edit_psw_confirm);

		new AlertDialog.Builder(new ContextThemeWrapper(this,R.style.Dialog))
		.setTitle("修改密码").setView(passwordDialogView)
				.setCancelable(true)
				.setPositiveButton(R.string.confirm, new PasswordRequestListener())
				.show();
	}
	/**
	 * Reads the three boxes into the activity fields that checkPasswords and PasswordRequestMap
	 * use, so the reads must come before either of them.
	 */
	private class PasswordRequestListener implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			oldPassword = oldPasswordEdit.getText().toString();
			firstPassword = newPasswordEdit.getText().toString();
			// firstPassword holds the new password and newPassword its confirmation;
			// checkPasswords requires them equal, and the request sends newPassword.
			newPassword = confirmPasswordEdit.getText().toString();
			if (checkPasswords()) {
				try {
					// The map is built after validation from the fields just read. A reply whose
					// "type" is true counts as success; otherwise the server's "msg" is shown,
					// with a default text when absent. Transport failures and exceptions while
					// queueing show failure toasts and change nothing else.
					appContext.requestJson("http://health.example:8866/act/json_201411/userdata.jsp",new PasswordRequestMap(EditMyProfile.this),new ResponseListener() {
						@Override
						public void onSuccess(JSONObject json) {
							lastResponse = json;
							if (lastResponse.optBoolean("type", false)) {
								net.velsaro.app.util.ToastUtils.showToast(EditMyProfile.this, "修改成功!");		
								} else {
								net.velsaro.app.util.ToastUtils.showToast(EditMyProfile.this, lastResponse.optString("msg", "修改失败!"));
								}
						}

						@Override
						public void onFailure(Throwable error) {
							error.printStackTrace();
							net.velsaro.app.util.ToastUtils.showToast(EditMyProfile.this, "修改失败!");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showToast(EditMyProfile.this, getString(R.string.unknow_error));
					}
				}
		}

	}
	/**
	 * 处理来自于相机、图册的回调。
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_CANCELED is handled; request codes 0, 1 and 2 are the
		// gallery pick, the camera capture and the crop started elsewhere in this class.
		if (resultCode != RESULT_CANCELED)
			switch (requestCode) {
			case 0: // 选择图片
				if (data != null) {
					Uri uri = data.getData();
					// Tries three ways to turn the picked URI into a file path, each only when the
					// one before found nothing: getPath, then getDocumentPath if the result is
					// empty, then queryPath if still null.
					String picturePath = ImageUtils.getPath(uri);

					if (StringUtils.isEmpty(picturePath)) {
						picturePath = ImageUtils.getDocumentPath(
								EditMyProfile.this, uri);
					}

					if (picturePath == null) {
						picturePath = ImageUtils.queryPath(
								EditMyProfile.this, uri);
					}

					if (picturePath == null) {
						ToastUtils.showToast(EditMyProfile.this,
								"获取数据失败!");

						return;
					}

					// The path is turned back into a content URI before cropping; if that fails a
					// toast is shown and the crop is skipped.
					uri = ImageUtils.getContentUri(EditMyProfile.this,
							picturePath);

					if (uri == null) {
						net.velsaro.app.util.ToastUtils.showToast(
								EditMyProfile.this, "获取数据失败!");

						return;
					}
					cropImage(uri);
				}
				break;
			case 1: // 相机捕获
				// Crops the file the camera wrote through EXTRA_OUTPUT; without mounted storage
				// the crop is skipped and only a toast appears.
				if (isStorageMounted()) {
					cropImage(Uri.fromFile(new File(Environment
							.getExternalStorageDirectory()
							+ "/faceImagelogo.jpg")));
				} else {
					ToastUtils.showToast(EditMyProfile.this,
							R.string.no_storage);
				}

				break;
			case 2: // 处理用户的头像
				// The crop result carries the bitmap inline because cropImage asks for
				// return-data.
				if (data != null) {
					handleCropResult(data);

				}

				break;
			}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Continues the crop flow: rescales the returned bitmap, shows it, writes it as JPEG to
	 * faceImagelogo.jpg and uploads that file on a new thread. Without a "data" bitmap nothing
	 * happens.
	 */
	private void handleCropResult(Intent data) {
		Bundle extras = data.getExtras();

		if (extras != null && extras.getParcelable("data") != null) {
			Bitmap bm = (Bitmap) extras.getParcelable("data");
			int bitmapWidth = bm.getWidth();
			int bitmapHeight = bm.getHeight();
			Matrix matrix = new Matrix();
			// Scales each side to 128 pixels separately, so a 320 x 320 crop gets factors 0.4 and
			// 0.4, while a non-square bitmap would be stretched to a square.
			matrix.postScale(128 / (float) bitmapWidth, 128
					/ (float) bitmapHeight);
			bm = Bitmap.createBitmap(bm, 0, 0, bitmapWidth, bitmapHeight,
					matrix, true);

			avatarView.setImageBitmap(bm);
			// Same file the camera writes to, so a later camera capture overwrites this avatar
			// file.
			String fileName = Environment.getExternalStorageDirectory()
					+ "/faceImagelogo.jpg";
			faceFile = new File(fileName);

			FileOutputStream fileOutputStream = null;
			try {
				fileOutputStream = new FileOutputStream(faceFile);
				ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
				// The quality-80 JPEG is built in memory and then written in one call. On a write
				// error the stream is closed and the upload skipped; when the file cannot be
				// opened it returns before any write.
				bm.compress(Bitmap.CompressFormat.JPEG, 80,
						byteArrayOutputStream);
				byte[] buffer = byteArrayOutputStream.toByteArray();
				fileOutputStream.write(buffer);
				fileOutputStream.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				try {
					fileOutputStream.close();
				} catch (IOException closeError) {
					closeError.printStackTrace();
				}
				return;
			}

			// Uploads off the UI thread under the form field "mem_headpic"; the returned URL is
			// only logged and errors only printed, so profileUser's face is not changed here.
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						String face = appContext
								.uploadFile("file",
										HttpUtil.URL_GET_FACE,
										"mem_headpic", faceFile);
						System.out.println("上传头像返回的 URL:" + face);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}).start();
		} // end of useful data

	}

	/**
	 * 加载用户的基本信息和紧急联系人
	 */
	public void loadProfile() {
		// Asks for the profile of profileUser's uid on behalf of the logged-in user id. Called
		// from onCreate for other users, from every onResume, and from the save button.
		HashMap params = new HashMap();
		params.put("action", "getEmergencyMedicalInfo");
		params.put("userid", "" + profileUser.getUid());
		params.put("foruserid", "" + appContext.getUserId());
		try {
			appContext.requestJson("http://health.example:8866/act/json_201411/userdata.jsp", params,
					new ResponseListener() {
						@Override
						public void onSuccess(JSONObject json) {
							// Stores the reply before filling so fillProfile's error toast can
							// read lastResponse, then asks the handler to close the progress
							// dialog.
							lastResponse = json;
							fillProfile(json);
							handler.sendEmptyMessage(2903);
						}

						@Override
						public void onFailure(Throwable error) {
							// Clearing lastResponse makes a later cancel of a progress dialog
							// close the screen; message 2902 then closes the dialog, shows a load
							// error and finishes the screen.
							lastResponse = null;
							handler.sendEmptyMessage(2902);
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * @title 裁剪图片
	 * @description 将指定URI代表的照片/图片文件裁剪成320*320的图片。
	 * @param imageUri
	 * @return void
	 */
	public void cropImage(Uri imageUri){
		// Starts the system crop activity for a square 320 x 320 output; its result comes back
		// with request code 2.
		intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(imageUri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 320);
		intent.putExtra("outputY", 320);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
		
	}

	/**
	 * 验证提交的密码修改是否符合规则
	 */
	public boolean checkPasswords() {
		// Checks in a fixed order and warns on the first failure: any box empty, then each
		// password outside 3 to 32 characters (old, new, confirmation), then new and confirmation
		// differing. An old password of "ab", for example, fails the minimum. Returns true only
		// when every check passes.
		boolean isBreak = false;
		if (oldPassword == null || oldPassword.length() < 1) {
			net.velsaro.app.util.ToastUtils.showWarning(this, "密码不能为空");
		}else if (firstPassword == null || firstPassword.length() < 1) {
			net.velsaro.app.util.ToastUtils.showWarning(this, "密码不能为空");
		} else if (newPassword == null || newPassword.length() < 1) {
			net.velsaro.app.util.ToastUtils.showWarning(this, "密码不能为空");
		} else if (oldPassword.length() < 3) {
			net.velsaro.app.util.ToastUtils.showWarning(this, "密码最小长度为3");
		} else if (oldPassword.length() > 32) {
			net.velsaro.app.util.ToastUtils.showWarning(this, "密码最大长度为32");
		} else if (firstPassword.length() < 3) {
			net.velsaro.app.util.ToastUtils.showWarning(this, "密码最小长度为3");
		} else if (firstPassword.length() > 32) {
			net.velsaro.app.util.ToastUtils.showWarning(this, "密码最大长度为32");
		} else if (newPassword.length() < 3) {
			net.velsaro.app.util.ToastUtils.showWarning(this, "密码最小长度为3");
		} else if (newPassword.length() > 32) {
			net.velsaro.app.util.ToastUtils.showWarning(this, "密码最大长度为32");
		} else if (!newPassword.equals(firstPassword)) {
			net.velsaro.app.util.ToastUtils.showWarning(this, "两次密码输入不一致!");
		} else
			isBreak = true;
		return isBreak;
	}

	public boolean isStorageMounted() {
		boolean flag;

		// "mounted" is the value of Environment.MEDIA_MOUNTED.
		if (Environment.getExternalStorageState().equals("mounted"))
			flag = true;
		else
			flag = false;

		return flag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every return to the screen, so contacts added or edited in ContactsActivity
		// or EmergencyContactActivity appear; for the own profile this is the first server load,
		// since onCreate only reads local data.
		loadProfile();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the screen and the event is consumed; other keys go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
			finish();

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Applies a profile reply to profileUser and the views. A null reply shows a load error and a
	 * reply whose "type" is false shows its "msg"; either way the progress dialog is closed at the
	 * end. Parsing errors inside emjson are caught, so the views are still filled from whatever
	 * was set before the error.
	 */
	private void fillProfile(JSONObject json) {
		if (json != null) {
			if (json.optBoolean("type", false)) {
				try {
					JSONObject emjson = json.getJSONObject("emjson");
					profileUser.setFace(emjson.optString("mem_headpic"));

					// While editing, the reply's profile fields are ignored so local edits survive
					// reloads; the avatar and the contact list are still replaced.
					if (!editable) {
						profileUser.setName(emjson.optString("mem_name"));
						profileUser.setAccount(emjson
								.optString("mem_username"));
						profileUser.setHeight(emjson.optInt("men_shengao"));
						profileUser.setWeight(emjson.optInt("men_tizhong"));
						profileUser.setBirth(emjson.optString("mem_birth"));
						// Province, city and area fall back to fixed defaults when their keys are
						// missing.
						profileUser.setProvinceCode(emjson.optInt(
								"mem_province", 10128));
						profileUser.setCityCode(emjson.optInt("mem_city", 1));
						profileUser.setAreaCode(emjson.optInt("mem_area", 0));
						profileUser.setGender(emjson.optInt("mem_sex", 0));
						profileUser.setJinContact_Person(emjson
								.optString("linkmantel"));
						profileUser.setContact_Person(emjson.optString("sostel"));
						familyName = emjson.optString("fs_name");
						profileUser.setMobile(emjson.optString("mem_mobile"));
						profileUser
								.setBlood_Type(emjson.optString("blood_type"));
						profileUser.setIllness(emjson
								.optString("critical_illness"));
						profileUser
								.setAllergy(emjson.optString("drug_allergy"));
						profileUser.setBind_Dervice(emjson
								.optString("bindDev"));
					}
					currentContact = new EmergencyContact();
					// 成员列表填充。						 
					JSONArray contactsArr = emjson.getJSONArray("contactsArr");
					// getJSONArray throws when the key is missing, which jumps to the catch and
					// leaves contacts as it was. An entry without id, relationship, name or mobile
					// also throws, leaving contacts with only the entries parsed before it and
					// profileUser's list unchanged.
					if (contactsArr != null) {
						contacts = new ArrayList<EmergencyContact>();
						for (int i = 0; i < contactsArr.length(); i++) {
							currentContact = new EmergencyContact();
							JSONObject obj = contactsArr.getJSONObject(i);
							currentContact.setId(obj.getInt(("id")));
							currentContact.setRelationship(obj
									.getString(("relationship")));
							currentContact.setName(obj.getString(("name")));
							currentContact.setMobile(obj.getString(("mobile")));
							contacts.add(currentContact);
						}
						profileUser.setArryList(contacts);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// The age label is derived from the birth string with ContactDataUtil.getAge, not
				// from the stored age.
				ageText.setText(ContactDataUtil
						.getAge(profileUser.getBirth())
						+ "岁");
				// 需要刷新就医信息时，用获取到的资料覆盖界面内容。
				if (reloadMedicalInfo) {
					bloodGroupText.setText(profileUser.getBlood_Type());
					illnessEdit.setText(profileUser.getIllness());
					allergyEdit.setText(profileUser.getAllergy());
				}
				bindDeviceText.setText(profileUser.getBind_Dervice());

				// The label beside the password row shows fs_name from the reply, while its title
				// is fixed to "修改密码".
				passwordText.setText(familyName);
				TextView passwordTitle = (TextView) findViewById(R.id.edit_myprofile_txt_psw_title);
				passwordTitle.setText("修改密码");

				if (StringUtils.isEmpty(profileUser.getFace())
						|| !profileUser.getFace().startsWith("http://")) {
					avatarView.setImageResource(R.drawable.user);
				} else
					imageLoader.displayImage(profileUser.getFace(), avatarView);

				// Replaces the name that loadLocalUser put in this label with fixed text.
				relationText.setText("自已");

				String userName = profileUser.getName();

				nickNameText.setText(userName);

				// The account label shows the name and falls back to the account only when the
				// name is empty.
				accountText.setText(userName);
				if (userName.equals(""))
					accountText.setText(profileUser
							.getAccount());
				birthText.setText(profileUser.getBirth());
				if (profileUser.getHeight() > 0)
					heightText.setText("" + profileUser.getHeight());
				if (profileUser.getWeight() > 0)
					weightText.setText("" + profileUser.getWeight());
				if (profileUser.getGender() == 2)
					sexText.setText("女");
				else
					sexText.setText("男");

				// Rebuilds the packed code: province 12, city 34 and area 56 give 12 * 10000 + 34
				// * 100 + 56 = 123456; getCityArea's first element is used as the city name and
				// the second as the area.
				regionCode = profileUser.getProvinceCode() * 10000
						+ profileUser.getCityCode() * 100
						+ profileUser.getAreaCode();
				String[] cityArea = WeatherData
						.getCityArea(regionCode);
				cityName = cityArea[0];
				areaName = cityArea[1];

				phoneText.setText(profileUser
						.getMobile());
				cityText.setText(cityName + " " + areaName);

				// 填充联系人数据
				contactAdapter = new EmergencyContactAdapter(this,
						contacts, this, editable);
				// A new adapter is built on each reply with the current editable flag, so its edit
				// mode follows the flag at load time.
				contactListView.setAdapter(contactAdapter);
				ContactDataUtil.setListViewHeight(contactListView);

			} else
				ToastUtils.showToast(EditMyProfile.this,
						lastResponse.optString("msg",
								getString(R.string.unknow_error)));
		} else {
			ToastUtils.showError(this, R.string.load_failed);
		}
		// Runs on every path, errors included; the handler may try to dismiss again, and both
		// places check isShowing first.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * Must stay equal to case 1101 in handleMessage, which turns on editing.
	 */
	private final int saveMessageWhat = 1101;

	/**
	 * Created as a field, so it is bound to the main thread's looper and handleMessage runs there.
	 * 1101 enables editing, 2902 closes the progress dialog, shows a load error and finishes the
	 * screen, and 2903 only closes the dialog.
	 */
	Handler handler = new Handler() {
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1101:

				enableEditing();
				break;
			case 2902:
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				ToastUtils.showToast(EditMyProfile.this, R.string.load_failed);
				finish();
				break;
			case 2903:
				if (progressDialog != null && progressDialog.isShowing())
					progressDialog.dismiss();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Fills profileUser and the views from the logged-in user without any request. Location,
	 * mobile, account, uid, gender and the two contact fields are always copied; name, height,
	 * weight and birth only when set, so unset ones keep the new User's values and the views keep
	 * their layout text.
	 */
	private void loadLocalUser() {
		// Same packing as in fillProfile: 12, 34 and 56 give 123456.
		regionCode = currentUser.getProvinceCode() * 10000
				+ currentUser.getCityCode() * 100 + currentUser.getAreaCode();
		String[] cityArea = WeatherData.getCityArea(regionCode);
		cityName = cityArea[0];
		areaName = cityArea[1];

		accountText.setText(currentUser.getAccount());
		phoneText.setText(currentUser.getMobile());
		cityText.setText(cityName + " " + areaName);

		profileUser.setProvinceCode(currentUser.getProvinceCode());
		profileUser.setCityCode(currentUser.getCityCode());
		profileUser.setAreaCode(currentUser.getAreaCode());
		profileUser.setMobile(currentUser.getMobile());
		profileUser.setAccount(currentUser.getAccount());
		profileUser.setUid(currentUser.getUid());
		profileUser.setGender(currentUser.getGender());
		profileUser.setJinContact_Person(currentUser
				.getJinContact_Person());
		profileUser.setContact_Person(currentUser
				.getContact_Person());
		if (currentUser.getGender() == 2)
			sexText.setText("女");
		else
			sexText.setText("男");

		if (currentUser.getName() != null
				&& currentUser.getName().length() > 0) {
			relationText.setText(currentUser.getName());
			profileUser.setName(currentUser.getName());
		}
		if (currentUser.getHeight() > 0) {
			heightText.setText("" + currentUser.getHeight());
			profileUser.setHeight(currentUser.getHeight());
		}
		if (currentUser.getWeight() > 0) {
			weightText.setText("" + currentUser.getWeight());
			profileUser.setWeight(currentUser.getWeight());
		}
		if (currentUser.getBirth() != null
				&& currentUser.getBirth().length() > 0) {
			birthText.setText(currentUser.getBirth());
			profileUser.setBirth(currentUser.getBirth());
			// Age is copied only together with a non-empty birth.
			profileUser.setAge(currentUser.getAge());
		}

		if (StringUtils.isEmpty(currentUser.getFace())
				|| !currentUser.getFace().startsWith("http://")) {
			avatarView.setImageResource(R.drawable.user);
		} else
			imageLoader.displayImage(currentUser.getFace(), avatarView);
	}

	/**
	 * Opens EmergencyContactActivity for the tapped contact only in edit mode (save button reads
	 * "保存"); the contact id is passed as a string under "family_id".
	 */
	@Override
	public void onContactClick(View view, int position,
			TextView relationText, TextView nameText, TextView phoneText,
			int id) { //list item click

		if (saveButton.getText().toString().equals("保存")) {
			intent = new Intent().setClass(this,
					EmergencyContactActivity.class);
			intent.putExtra("relation", relationText.getText()
					.toString());
			intent.putExtra("name", nameText.getText().toString());
			intent.putExtra("phone", phoneText.getText().toString());
			intent.putExtra("family_id", "" + id);
			startActivity(intent);
		}
	}

	@Override
	public void onContactIconClick(View view, int position,
			TextView relationText, TextView nameText, TextView numberText,
			ImageView imgIcon, int id) {
		// 非编辑状态拨打电话，编辑状态删除联系人
		if (!editable) {
			// Places the call directly with ACTION_CALL, which Android allows only with the
			// CALL_PHONE permission.
			String callNumber = numberText.getText().toString();
			intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ callNumber));
			startActivity(intent);
		} else {

			// The server delete is only queued; the row is removed locally right away, whatever
			// the server answers.
			deleteContact(id);
			// Walks backwards so removing an element does not shift the ones still to visit; every
			// entry with this id is removed, duplicates included.
			for (int i = contacts.size() - 1; i >= 0; i--)
				if (contacts.get(i).getId() == id)
					contacts.remove(i);

			contactAdapter.notifyDataSetChanged();

		}

	}

	/**
	 * Queues a Volley request through AppContext with the logged-in user id and the contact id.
	 * Only a "msg" of "ok" shows a success toast; any other reply is silent, and a Volley error
	 * shows a failure toast.
	 */
	public void deleteContact(int id) {
		HashMap params = new HashMap();
		params.put("action", "delEmergencyContactPerson");
		params.put("userid", "" + appContext.getUserId());
		params.put("contactid", "" + id);
		appContext.enqueueRequest("http://health.example:8866/act/json_201411/userdata.jsp", params,
				new Listener<JSONObject>() {

					@Override
					public void onResponse(JSONObject response) {
						String message = response.optString("msg", "");
						if ("ok".equals(message))
							ToastUtils.showToast(EditMyProfile.this,
									"删除成功!");
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						ToastUtils.showToast(EditMyProfile.this,
								"删除失败!");
					}
				});
	}

	/**
	 * The remaining MemberItemListener callbacks do nothing on this screen.
	 */
	@Override
	public void onItemCheckedChanged(View view, int position,
			boolean checked) {

	}

	@Override
	public void onItemClick(View view, int position) {

	}

	@Override
	public void onTextItemClick(View view, String text,
			TextView textView, int position) {

	}

	@Override
	public void onTextItemAction(View view, String text,
			TextView textView, int position) {

	}

	/**
	 * Sends profileUser and familyName with ApiClient.updateProfile on a background thread; the
	 * dialog and result steps run on the main thread before and after.
	 */
	public class SaveProfileTask extends AsyncTask<User, Void, net.velsaro.app.bean.Result> {
		@Override
		protected net.velsaro.app.bean.Result doInBackground(User... params) {
			// Any exception leaves the result null, which showResult treats as a failure without a
			// toast.
			net.velsaro.app.bean.Result result = null;
			try {
				result = ApiClient.updateProfile(appContext,
						params[0], familyName);
			} catch (Exception e) {
				e.printStackTrace();
			}

			return result;
		}

		@Override
		protected void onPostExecute(net.velsaro.app.bean.Result result) {
			showResult(result);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Replaces the progressDialog field; as with loading, cancelling it before any
			// successful reply closes the screen, but the task keeps running.
			progressDialog = ProgressDialog.show(EditMyProfile.this, null,
					"提交中", true, true, new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (lastResponse == null)
								finish();
						}
					});
			progressDialog.setCanceledOnTouchOutside(false);
		}

		protected void showResult(net.velsaro.app.bean.Result result) {
			// On success the edited fields are copied into currentUser and stored through
			// AppContext, and the screen is finished; the code below still runs after finish().
			if (result != null && result.OK()) {
				currentUser.setName(profileUser.getName());
				currentUser.setBirth(profileUser.getBirth());
				currentUser.setGender(profileUser.getGender());
				currentUser.setHeight(profileUser.getHeight());
				currentUser.setWeight(profileUser.getWeight());
				currentUser.setMobile(profileUser.getMobile());
				currentUser.setAge(profileUser.getAge());
				currentUser.setProvinceCode(profileUser
						.getProvinceCode());
				currentUser.setCityCode(profileUser.getCityCode());
				currentUser.setAreaCode(profileUser.getAreaCode());
				currentUser.setIllness(profileUser.getIllness());
				currentUser.setAllergy(profileUser.getAllergy());
				currentUser.setBlood_Type(profileUser
						.getBlood_Type());
				profileUser
						.setJinContact_Person(profileUser
								.getJinContact_Person());
				profileUser.setContact_Person(profileUser
						.getContact_Person());

				appContext.saveUser(currentUser);

				// 发送广播
				intent = new Intent();
				// Notifies receivers registered for the profile action; the "action" extra carries
				// a fixed int code.
				intent.setAction("com.zc.molihealth.PROFILE");

				intent.putExtra("action", 131079);
				sendBroadcast(intent);

				finish();

			}

			// Reached for success and failure alike; a non-null result also shows its message, so
			// a success shows the server's text while the screen closes.
			if (progressDialog.isShowing())
				progressDialog.dismiss();

			if (result != null)
				net.velsaro.app.util.ToastUtils.showToast(
						EditMyProfile.this, result.getMessage());
		}
	}

	/**
	 * Remembers the checked blood type index between dialogs; a tap stores it, writes the type to
	 * the label and profileUser, and closes the dialog.
	 */
	class BloodTypeListener implements
			android.content.DialogInterface.OnClickListener {
		private int selectedIndex;

		public BloodTypeListener(int index) {
			selectedIndex = index;
		}

		public void setSelected(int index) {
			selectedIndex = index;
		}

		public int getSelected() {
			return selectedIndex;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			setSelected(which);
			bloodGroupText.setText(bloodTypes[selectedIndex]);
			profileUser.setBlood_Type(bloodTypes[selectedIndex]);
			dialog.dismiss();
		}
	}
	
	/**
	 * Starts the camera at once when the permission is held; otherwise asks for it with
	 * cameraRequestCode, and onRequestPermissionsResult starts the camera after a grant.
	 */
	final void requestCameraPermission() {
	    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
	            != PackageManager.PERMISSION_GRANTED) {

	        // 无论是否需要说明，都直接请求相机权限
	        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
	                Manifest.permission.CAMERA)) {
	            ActivityCompat.requestPermissions(this,
	                    new String[]{Manifest.permission.CAMERA},
	                    cameraRequestCode);
	        } else {
	        
	            ActivityCompat.requestPermissions(this,
	                    new String[]{Manifest.permission.CAMERA},
	                    cameraRequestCode);
	        }
	    } else {
			// Same capture intent and output file as in showPhotoDialog, so onActivityResult case
			// 1 finds the photo in the same place.
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if (isStorageMounted())
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(
								Environment
										.getExternalStorageDirectory(),
								"faceImagelogo.jpg")));
			startActivityForResult(intent, 1);
	    }
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
	    switch (requestCode) {
	    	case cameraRequestCode:{
	    	 // Only a grant starts the camera; a denial or an empty result array (an interrupted
	    	 // request) does nothing.
	    	 if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	    		 Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
	 			if (isStorageMounted())
	 				intent.putExtra(
	 						MediaStore.EXTRA_OUTPUT,
	 						Uri.fromFile(new File(
	 								Environment
	 										.getExternalStorageDirectory(),
	 								"faceImagelogo.jpg")));
	 			startActivityForResult(intent, 1);
	    	 }
	    	}
	    	break;
	    	default:
	    		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	    	break;
	    }
	}	
}

/*
 * Lets the user add a shipping address, or edit and delete an existing one. The data_type extra
 * picks the mode: 0 starts from a new ShopHttp carrying the user's sign and id, and 1 loads the
 * serialized ShopHttp from the userShop extra and prefills the form. Save validates the fields
 * into shopHttp and posts request code 5 for add or 8 for edit, while delete posts 7 after a
 * confirm dialog. A success reply shows its message, sends the ACTION_INDEX_SUCCESS refresh
 * broadcast and closes the screen.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.HttpRequestFlagMessage;
import com.zc.molihealth.ui.bean.HttpRequestMessage;
import com.zc.molihealth.ui.bean.MoliWeather;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.ShopPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.ui.dialog.CustomDialog;
import com.zc.molihealth.ui.httpbean.ShopHttp;
import com.zc.molihealth.ui.widget.wheelviewset.AddressPickerPopup;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.utils.UserUtils;

public class MoliAddGoodsAddress extends TitleBarActivity implements TextWatcher,
		BaseCallback {

	@BindView(id = R.id.et_name)
	private EditText nameEdit;
	@BindView(id = R.id.et_number)
	private EditText phoneEdit;
	@BindView(id = R.id.et_address)
	private EditText addressEdit;
	@BindView(id = R.id.tv_location, click = true)
	private TextView locationText;
	@BindView(id = R.id.ll_delete)
	private LinearLayout deleteLayout;
	@BindView(id = R.id.cb_isdefault)
	private CheckBox defaultCheckBox;
	@BindView(id = R.id.tv_delete, click = true)
	private TextView deleteButton;
	private String name;
	private String phone;
	private String detailAddress;
	private String location;
	private CustomDialog.DialogBuilder dialogBuilder;
	private CustomDialog dialog;
	private ShopPresenter presenter;
	private ShopHttp shopHttp;
	private int unusedCount;
	private int dataType;
	private InputMethodManager inputMethodManager;
	/**
	 * These are picker defaults until showDefaultAddress replaces them with the stored address's
	 * names. They preselect the picker wheels.
	 */
	private String province = "北京";
	private String city = "北京市";
	private String district = "东城区";

	@Override
	public void setRootView() {
		this.setContentView(R.layout.aty_add_goods_address);
	}

	@Override
	protected void onStart() {
		super.onStart();
		menuImage.setVisibility(View.GONE);
		menuText.setText("保存");
		menuText.setVisibility(View.VISIBLE);
		// In add mode, Save is greyed out and unclickable unless afterTextChanged finds every
		// field filled.
		if (dataType == 0) {
			titleText.setText("添加新地址");
			deleteLayout.setVisibility(View.GONE);
			afterTextChanged(null);
		} else if (dataType == 1) {
			titleText.setText("编辑地址");
			deleteLayout.setVisibility(View.VISIBLE);
			// Edit mode enables Save outright, but later text changes can still grey it out
			// through afterTextChanged.
			menuText.setTextColor(aty.getResources().getColor(R.color.white));
			menuText.setClickable(true);
		}
	}

	@Override
	public void initData() {
		super.initData();
		inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		presenter = new ShopPresenter(aty, this);

		User user = UserUtils.getUser(aty);
		shopHttp = new ShopHttp();
		shopHttp.setSign(user.getSign());
		shopHttp.setUserid(user.getUserid());
		// data_type must be a numeric string, because a missing or non-numeric extra makes
		// parseInt throw.
		dataType = Integer.parseInt(getIntent().getStringExtra("data_type"));
		if (dataType == 1) {
			Intent intent = getIntent();
			Bundle bundle = intent.getExtras();
			// In edit mode this replaces the object built above, so requests use whatever sign and
			// userid the passed ShopHttp carries.
			shopHttp = (ShopHttp) bundle.getSerializable("userShop");
		}
	}

	@Override
	protected void onMenuClick() {
		super.onMenuClick();
		// Hides the keyboard before validating, and nothing is posted if validation fails.
		inputMethodManager.hideSoftInputFromWindow(menuText.getWindowToken(), 0);
		if (validateForm()) {
			if (dataType == 1) {
				presenter.postShopRequest(shopHttp, 8);
			} else {
				presenter.postShopRequest(shopHttp, 5);
			}
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// Listeners are attached before the edit-mode setText calls, so prefilling runs
		// afterTextChanged. The location label is watched too, so a picker choice rechecks Save.
		nameEdit.addTextChangedListener(this);
		addressEdit.addTextChangedListener(this);
		phoneEdit.addTextChangedListener(this);
		locationText.addTextChangedListener(this);
		if (dataType == 1) {
			showDefaultAddress();
			nameEdit.setText(shopHttp.getMem_name());
			addressEdit.setText(shopHttp.getAddress());
			phoneEdit.setText(shopHttp.getMem_mobile());
			// Any isdefault value other than 1 leaves the box unchecked.
			if (shopHttp.getIsdefault() == 1) {
				defaultCheckBox.setChecked(true);
			} else {
				defaultCheckBox.setChecked(false);
			}
		}
	}

	private void showDefaultAddress() {
		MoliWeather getLoD = new MoliWeather();
		// Converts the stored province, city and area ids to names, and the result is read as a
		// three-element array.
		String dLoD[] = getLoD.getAddressEx(aty, shopHttp.getMem_province(),
				shopHttp.getMem_city(), shopHttp.getMem_area());
		province = dLoD[0];
		city = dLoD[1];
		district = dLoD[2];
		locationText.setText(province + " " + city + " " + district);
	}

	@Override
	protected void onBack() {
		super.onBack();
		finish();
	}

	/**
	 * Checks only that the untrimmed name is non-empty and that the phone passes
	 * MoliUtils.isMobileNumber. Address and location are not checked here, since isFormFilled
	 * keeps Save unclickable until they are filled. Only on success are name, address, phone and
	 * the default flag copied into shopHttp, with 1 for checked and 2 for unchecked; the region
	 * ids are set by the picker instead.
	 */
	public boolean validateForm() {
		boolean isValidate = false;
		name = nameEdit.getText().toString();
		phone = phoneEdit.getText().toString();
		detailAddress = addressEdit.getText().toString();
		location = locationText.getText().toString();
		if (name == null || name.length() < 1) {
			ViewInject.toast(this, "姓名");
		} else if (!MoliUtils.isMobileNumber(phone)) {
			ViewInject.toast(this, "请输入正确的电话号码");
		} else {
			isValidate = true;
			shopHttp.setMem_name(name);
			shopHttp.setAddress(detailAddress);
			shopHttp.setMem_mobile(phone);
			if (defaultCheckBox.isChecked()) {
				shopHttp.setIsdefault(1);
			} else {
				shopHttp.setIsdefault(2);
			}

		}

		return isValidate;
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		// 所在地区
		case R.id.tv_location:
			inputMethodManager.hideSoftInputFromWindow(locationText.getWindowToken(), 0);
			openLocationPicker();
			break;

		case R.id.tv_delete:
			confirmDelete("是否删除该地址");
			break;
		}
	}

	private void confirmDelete(final String message) {
		dialogBuilder = new CustomDialog.DialogBuilder(aty);
		dialogBuilder.setTitle("提示")
				.setPositiveButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						dialog.dismiss();
					}
				}).setNegativeButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Posts the delete and finishes at once, without waiting for the reply.
						presenter.postShopRequest(shopHttp, 7);

						dialog.dismiss();
						finish();
					}
				}).setContentProvider(new CustomDialog.DialogContentProvider() {

					@Override
					public void provideContent(View dialog) {
						LinearLayout view = (LinearLayout) View.inflate(aty, R.layout.item_change_account_hint, null);
						TextView message1 = (TextView) view.findViewById(R.id.message1);
						message1.setText(message);
						((LinearLayout) dialog).addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
								ViewGroup.LayoutParams.MATCH_PARENT));
					}
				});
		dialog = dialogBuilder.create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void openLocationPicker() {
		showCityPicker();
	}

	// 选择所在地区
	private void showCityPicker() {

		AddressPickerPopup addressPickerPopup = new AddressPickerPopup(aty, "请选择所在城市");
		// The picker opens only when UserUtils.selectAddress is set; otherwise tapping the
		// location does nothing.
		if (UserUtils.selectAddress != null) {
			// Dims the window to half opacity while the popup shows.
			MoliUtils.setBackgroundAlpha(aty, 0.5f);
			addressPickerPopup.showAtLocation(locationText, Gravity.BOTTOM, 0, 0);
			addressPickerPopup.setSelectedAddress(province, city, district);
			addressPickerPopup
					.setOnAddressSelectedListener(new AddressPickerPopup.OnAddressSelectedListener() {

						@Override
						public void onClick(String province, String city, String district, String provinceId,
								String cityId, String districtId) {
							// The chosen ids arrive as strings and must parse as ints. Those ids,
							// not the label text, are what shopHttp stores as the region.
							locationText.setText(province + "-" + city + " " + district);
							int provinceid = Integer.parseInt(provinceId);
							int cityid = Integer.parseInt(cityId);
							int districtid = Integer.parseInt(districtId);

							shopHttp.setMem_province(provinceid);
							shopHttp.setMem_city(cityid);
							shopHttp.setMem_area(districtid);

						}
					});
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// 检查输入框是否有输入
		if (isFormFilled()) {
			// Each branch checks menuText for null before styling it: white and clickable when
			// every field is filled, grey and unclickable otherwise.
			if (menuText != null) {
				menuText.setTextColor(aty.getResources().getColor(R.color.white));
				menuText.setClickable(true);
			}
		} else {
			if (menuText != null) {
				menuText.setTextColor(aty.getResources().getColor(R.color.black_9));
				menuText.setClickable(false);
			}
		}
	}

	/**
	 * 判断所有输入是否完整
	 */
	public boolean isFormFilled() {
		boolean isFilled = false;
		String trimmedName = nameEdit.getText().toString().trim();
		String trimmedAddress = addressEdit.getText().toString().trim();
		String trimmedPhone = phoneEdit.getText().toString().trim();
		String trimmedLocation = locationText.getText().toString().trim();
		// All four fields are trimmed, so whitespace-only input counts as empty, and all four must
		// be non-empty for Save to be enabled.
		if (trimmedName.length() != 0 && !trimmedName.isEmpty() && trimmedAddress.length() != 0
				&& !trimmedAddress.isEmpty() && trimmedPhone.length() != 0 && !trimmedPhone.isEmpty()
				&& trimmedLocation.length() != 0 && !trimmedLocation.isEmpty()) {
			isFilled = true;
		} else {
			isFilled = false;
		}

		return isFilled;
	}

	@Override
	public void showProcess(boolean show) {
	}

	@Override
	public void showErrorInfo(int errorNo, String strMsg, String strRawMsg) {
		ViewInject.toast(aty, strMsg);
		// Re-enables Save after a failed request so the user can retry.
		menuText.setTextColor(aty.getResources().getColor(R.color.white));
		menuText.setClickable(true);
	}

	@Override
	public void onSuccess(Object data) {
		// Both reply types are handled the same way: show the message, broadcast the refresh and
		// close.
		if (data instanceof HttpRequestMessage) {
			HttpRequestMessage msg = (HttpRequestMessage) data;
			ViewInject.toast(aty, msg.getMessage());
			sendRefreshBroadcast();
			finish();
		} else if (data instanceof HttpRequestFlagMessage) {
			HttpRequestFlagMessage msg = (HttpRequestFlagMessage) data;
			ViewInject.toast(aty, msg.getMessage());
			sendRefreshBroadcast();
			finish();
		}

	}

	private void sendRefreshBroadcast() {
		Intent intent = new Intent();
		intent.setAction("ACTION_INDEX_SUCCESS");
		// Uses the same ACTION_INDEX_SUCCESS action as the account-switch broadcast, told apart by
		// the action extra 131089. MoliAccounts reloads only on 131091, so this broadcast does not
		// refresh its list.
		intent.putExtra("action", 131089);
		sendBroadcast(intent);
	}

}

/*
 * Bottom popup that confirms an order payment: the order layout is wrapped in a ViewFlipper, and
 * showAtLocation fills in the order number, package name and price from the product and shows
 * either the payment chooser or the SMS code entry. Picking a payment icon or typing a code
 * enables the pay button, while the code button starts a one-minute countdown and asks the
 * OrderPresenter to send the code. Pressing pay passes payType and the trimmed code to the
 * OnPlayConfirmListener, if one is set, and then dismisses. setProduct has to be called before
 * showAtLocation for any of this content to appear.
 */
package com.zc.molihealth.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliProductBean;
import com.zc.molihealth.ui.presenter.OrderPresenter;

/**
 * 支付弹出框
 */
public class PlayEjectDialog extends PopupWindow implements TextWatcher,
  View.OnClickListener {
	private int payType = -1;// 支付方式：0 微信，1 阿里，2 验证码，-1 未选择
	private String yzmCode = "";

	private ViewFlipper flipper;
	private View contentView;
	private RelativeLayout appPlayTypeLayout; // 选择支付的布局
	private LinearLayout yzmTypeLayout; // 验证码的布局
	private Button yzmButton;// 验证码按钮
	private ImageView wxPlayCheck;// 微信支付选择
	private ImageView alPlayCheck;// 阿里支付选择
	private Button playButton;
	private EditText yzmEdit;
	private TextView packageNameText;// 套餐名字
	private TextView priceText; // 价格
	private TextView orderNumberText;//订单号
	private OnPlayConfirmListener listener;
	private MoliProductBean product;

	private OrderPresenter verifyCallback;
	private CodeCountDownTimer countDownTimer;

	@SuppressLint({"InflateParams", "SimpleDateFormat"})
	public PlayEjectDialog(Activity context,
	                       OrderPresenter verifyCallback) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
		  .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, then added as the only child of a ViewFlipper, which becomes
		// the popup's content.
		contentView = inflater.inflate(R.layout.dialog_play_eject_order, null);
		flipper = new ViewFlipper(context);
		flipper.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		appPlayTypeLayout = (RelativeLayout) contentView.findViewById(R.id.rl_appplay_type);
		yzmTypeLayout = (LinearLayout) contentView.findViewById(R.id.ll_yzm_type);
		priceText = (TextView) contentView.findViewById(R.id.tv_play_price);
		packageNameText=(TextView)contentView.findViewById(R.id.tv_order_info);
		orderNumberText=(TextView)contentView.findViewById(R.id.tv_order_number);
		wxPlayCheck = (ImageView) contentView.findViewById(R.id.item_rb_wxplay);
		alPlayCheck = (ImageView) contentView.findViewById(R.id.item_rb_alplay);
		yzmEdit = (EditText) contentView.findViewById(R.id.et_play_yzm);
		yzmButton = (Button) contentView.findViewById(R.id.bt_play_yzm);
		playButton = (Button) contentView.findViewById(R.id.btn_play);
		// The pay button starts disabled; choosing a payment icon or typing a non-blank code
		// enables it.
		playButton.setEnabled(false);
		yzmEdit.addTextChangedListener(this);
		playButton.setOnClickListener(this);
		yzmButton.setOnClickListener(this);
		wxPlayCheck.setOnClickListener(this);
		alPlayCheck.setOnClickListener(this);
		this.verifyCallback = verifyCallback;
		// 60000 ms in total with a tick every 1000 ms, so the code button counts down in whole
		// seconds for one minute before onFinish restores it.
		countDownTimer = new CodeCountDownTimer(60000, 1000);
		flipper.addView(contentView);
		// 100 * 60000 ms is 100 minutes between flips; with a single child, startFlipping keeps
		// showing the same layout.
		flipper.setFlipInterval(100 * 60000);
		setContentView(flipper);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// ARGB 0x70000000 is black at alpha 0x70, which gives a partly see-through dark backdrop.
		setBackgroundDrawable(new ColorDrawable(0x70000000));
		this.update();
	}

	public void setProduct(MoliProductBean product) {
		this.product = product;
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		flipper.startFlipping();
		// Without a product set beforehand, both layouts keep whatever visibility they had and the
		// order texts are left unchanged.
		if (product != null) {
			// An inpackage value of 1 shows only the SMS code entry; any other value shows only
			// the app payment chooser.
			if (product.getInpackage() == 1) {
				appPlayTypeLayout.setVisibility(View.GONE);
				yzmTypeLayout.setVisibility(View.VISIBLE);
			} else {
				appPlayTypeLayout.setVisibility(View.VISIBLE);
				yzmTypeLayout.setVisibility(View.GONE);
			}
            orderNumberText.setText(product.getOrderNo());
			packageNameText.setText(product.getPackage_name());
			priceText.setText(product.getUnit_price());
		}
	}

	public boolean isInputValid() { // 对验证码进行有效性检查
		String input = yzmEdit.getText().toString().trim();
		// The input is trimmed first, so a code made only of spaces counts as empty; the two
		// checks are equivalent.
		if (input.length() == 0 || input.isEmpty()) {
			return false;
		}
		return true;
	}

	public void setOnPlayConfirmListener(OnPlayConfirmListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_play_yzm:
				// payType becomes 2 only here, so typing a code without pressing this button
				// leaves payType at its earlier value, which is -1 if nothing was chosen.
				payType = 2;
				// Starting the timer leads to onTick, which makes the button unclickable, so the
				// code cannot be requested again until the minute ends.
				countDownTimer.start();
				verifyCallback.sendSmsCode();
				break;
			case R.id.item_rb_alplay: // 阿里选择
				alPlayCheck.setImageResource(R.mipmap.icon_select_click);
				wxPlayCheck.setImageResource(R.mipmap.icon_select);
				payType = 1;
				playButton.setEnabled(true);
				break;
			case R.id.item_rb_wxplay: // 微信选择
				wxPlayCheck.setImageResource(R.mipmap.icon_select_click);
				alPlayCheck.setImageResource(R.mipmap.icon_select);
				payType = 0;
				playButton.setEnabled(true);
				break;
			case R.id.btn_play:
				// With no listener set, the entered code and payType are not delivered, but the
				// popup still dismisses.
				if (listener != null) {
					yzmCode = yzmEdit.getText().toString().trim();
					listener.onConfirm(payType, yzmCode);
				}
				dismiss();
				break;
			default:
				break;
		}
	}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
	public void afterTextChanged(Editable s) { // 对验证码输入框状态进行动态控制
		// Runs after every edit, so clearing the field disables the pay button even after a
		// payment icon was picked earlier.
		if (isInputValid()) {
			playButton.setEnabled(true);
		} else {
			playButton.setEnabled(false);
		}
	}

	/**
	 * Inner class, so its callbacks can relabel yzmButton of the enclosing dialog.
	 */
	class CodeCountDownTimer extends CountDownTimer {

		public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			yzmButton.setText("获取手机验证");
			yzmButton.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			yzmButton.setClickable(false);
			// Integer division drops the remainder; for example, 42700 ms left shows "42s".
			yzmButton.setText(millisUntilFinished / 1000 + "s");
		}
	}

	/**
	 * Receives 0, 1 or 2 for the chosen method, or -1 if none was chosen, plus the trimmed code,
	 * which is empty when nothing was typed.
	 */
	public interface OnPlayConfirmListener {
		void onConfirm(int payType, String yzmCode);
	}
}

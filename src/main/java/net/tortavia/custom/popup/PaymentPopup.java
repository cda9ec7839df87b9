/*
 * A focusable full-width popup for picking a payment method. Each of the three buttons reports its
 * type code, together with the trimmed text of the code field, to the one listener.
 */
package net.tortavia.custom.popup;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.molihealth.R;

import net.tortavia.app.ui.bean.PlanBean;

/**
 * 支付方式的选择窗: 0 微信, 1 支付宝, 2 话费 (带输入的验证码)
 */
public class PaymentPopup extends PopupWindow implements View.OnClickListener {

	public interface PaymentPopupListener {
		void onPayTypeSelected(int payType, String phoneNumber);
	}

	private PaymentPopupListener listener;
	private final EditText codeEdit;

	public PaymentPopup(Activity activity) {
		// The true argument makes the popup focusable, so the EditText can take input.
		super(activity.getLayoutInflater().inflate(R.layout.payment_popup, null), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
		codeEdit = (EditText) getContentView().findViewById(R.id.et_pay_code);
		getContentView().findViewById(R.id.btn_pay_weixin).setOnClickListener(this);
		getContentView().findViewById(R.id.btn_pay_alipay).setOnClickListener(this);
		getContentView().findViewById(R.id.btn_pay_phone).setOnClickListener(this);
	}

	public void setListener(PaymentPopupListener listener) {
		this.listener = listener;
	}

	/** 显示要支付的套餐与价格 */
	public void setPlan(PlanBean plan) {
		((TextView) getContentView().findViewById(R.id.tv_pay_plan)).setText(plan.getName() + "  " + plan.getPrice() + "元");
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Any id other than the WeChat and Alipay buttons maps to 2, so the phone-bill button
		// needs no check of its own; the field text goes along for every type.
		choose(id == R.id.btn_pay_weixin ? 0 : id == R.id.btn_pay_alipay ? 1 : 2, codeEdit.getText().toString().trim());
	}

	/** 交给监听者选中的支付方式 */
	protected void choose(int payType, String code) {
		if (listener != null) {
			// With no listener set, a click is ignored; the popup is never dismissed here.
			listener.onPayTypeSelected(payType, code);
		}
	}
}

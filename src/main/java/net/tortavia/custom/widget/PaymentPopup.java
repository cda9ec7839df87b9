/*
 * Subclass of the base payment popup for the order list that forwards the chosen pay type and code
 * to a listener set with setPaymentPopupListener; until a listener is set, choices are dropped.
 */
package net.tortavia.custom.widget;

import android.app.Activity;

/**
 * 订单列表用的支付方式选择窗 (选择以 onDialogChoice 交出)
 */
public class PaymentPopup extends net.tortavia.custom.popup.PaymentPopup {

	/**
	 * Receives the pay type and the code exactly as choose gets them.
	 */
	public interface PaymentPopupListener {
		void onDialogChoice(int choice, String validateCode);
	}

	private PaymentPopupListener listener;

	public PaymentPopup(Activity activity) {
		super(activity);
	}

	public void setPaymentPopupListener(PaymentPopupListener listener) {
		this.listener = listener;
	}

	@Override
	protected void choose(int payType, String code) {
		// With no listener the choice is ignored without error.
		if (listener != null) {
			listener.onDialogChoice(payType, code);
		}
	}
}

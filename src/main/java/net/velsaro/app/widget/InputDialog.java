/*
 * Shows an AlertDialog holding a numeric EditText prefilled with the target TextView's text. OK
 * hands the trimmed text and that same TextView to the Callback, which decides what to store or
 * display. Cancel only closes the dialog.
 */
package net.velsaro.app.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 输入一个数值的对话框: 按确定时把数值交给 Callback, 连同要填的那个 TextView
 */
public class InputDialog extends AlertDialog implements DialogInterface.OnClickListener {

	/** 输入完成 */
	public interface Callback {
		void onInput(TextView target, String value);
	}

	private final EditText input;
	private final TextView target;
	private final Callback callback;

	public InputDialog(Context context, String title, TextView target, Callback callback) {
		super(context);
		this.target = target;
		this.callback = callback;
		input = new EditText(context);
		// TYPE_CLASS_NUMBER shows a digit keyboard but validates nothing, so the callback can
		// still receive an empty string.
		input.setInputType(InputType.TYPE_CLASS_NUMBER);
		input.setText(target.getText());
		setTitle(title);
		setView(input);
		setButton(BUTTON_POSITIVE, "确定", this);
		// The cast selects the listener overload of setButton. A null listener means Cancel just
		// dismisses.
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	public EditText getInput() {
		return input;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Runs only for the positive button, because that is the only one given this listener.
		// callback must be non-null.
		callback.onInput(target, input.getText().toString().trim());
	}
}

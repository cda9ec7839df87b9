/*
 * A styled two-button prompt built through Builder. The constructor inflates alertdialog_view and
 * hides its icon and middle view. create then fills in the title and message and wires each
 * button. A button is shown only when it has a listener, and it dismisses the dialog after calling
 * that listener.
 */
package net.tortavia.custom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zc.molihealth.R;

/**
 * 提示对话框 (alertdialog_view): 标题、内容和左右两个按钮; 按钮没有文字时显示"确定"/"取消"
 */
public class PromptDialog extends Dialog {

	public PromptDialog(Context context) {
		super(context, R.style.style_self_dialog_toast);
		setContentView(R.layout.alertdialog_view);
		findViewById(R.id.dialog_icon).setVisibility(View.GONE);
		findViewById(R.id.dialog_middle_view).setVisibility(View.GONE);
	}

	public static class Builder {

		private final Context context;
		private String title;
		private String message;
		private String sureText;
		private String cancelText;
		private DialogInterface.OnClickListener sureListener;
		private DialogInterface.OnClickListener cancelListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setMessage(int message) {
			// Resolves a string resource id through the builder's context.
			return setMessage(context.getString(message));
		}

		public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
			sureText = text;
			sureListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
			cancelText = text;
			cancelListener = listener;
			return this;
		}

		public Builder setLeftButton(String text, DialogInterface.OnClickListener listener) {
			// Left maps to the positive sure button and right to the negative cancel button;
			// setting the same side twice keeps the last call.
			return setPositiveButton(text, listener);
		}

		public Builder setRightButton(String text, DialogInterface.OnClickListener listener) {
			return setNegativeButton(text, listener);
		}

		public PromptDialog create() {
			PromptDialog dialog = new PromptDialog(context);
			// The title row is hidden for a null or empty title, though the title text view is
			// still set.
			boolean hasTitle = title != null && title.length() > 0;
			dialog.findViewById(R.id.dialog_title_linear).setVisibility(hasTitle ? View.VISIBLE : View.GONE);
			((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
			((TextView) dialog.findViewById(R.id.dialog_message)).setText(message);
			bind(dialog, (Button) dialog.findViewById(R.id.dialog_sure), sureText, "确定", sureListener,
					DialogInterface.BUTTON_POSITIVE);
			bind(dialog, (Button) dialog.findViewById(R.id.dialog_cancel), cancelText, "取消", cancelListener,
					DialogInterface.BUTTON_NEGATIVE);
			return dialog;
		}

		private static void bind(final PromptDialog dialog, Button button, String text, String defaultText,
				final DialogInterface.OnClickListener listener, final int which) {
			// Without a listener the button is gone even if text was set, so
			// setPositiveButton(text, null) hides it.
			if (listener == null) {
				button.setVisibility(View.GONE);
				return;
			}
			button.setText(text == null || text.length() == 0 ? defaultText : text);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener runs before dismiss and gets BUTTON_POSITIVE or BUTTON_NEGATIVE
					// as which; it cannot keep the dialog open.
					listener.onClick(dialog, which);
					dialog.dismiss();
				}
			});
		}
	}
}

/*
 * On focus gain, moves the cursor of an EditText to the end of its text.
 */
package net.tortavia.app.ui;

import android.view.View;
import android.widget.EditText;

/**
 * 输入框得到焦点时把光标放到文字末尾
 */
class LoginFocusListener implements View.OnFocusChangeListener {

	private final UserLogin owner;

	LoginFocusListener(UserLogin activity) {
		this.owner = activity;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Views other than EditText and focus loss are ignored.
		if (hasFocus && v instanceof EditText) {
			EditText edit = (EditText) v;
			edit.setSelection(edit.getText().length());
		}
	}
}

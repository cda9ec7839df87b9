/*
 * Single-line text field whose keyboard shows a search action. Pressing that action, or an Enter
 * key-down, calls the registered OnSearchClickListener. The constructor makes the view its own
 * editor-action listener, so a later outside call to setOnEditorActionListener replaces this
 * handling.
 */
package com.zc.molihealth.ui.customview;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

/**
 * 搜索输入框：按软键盘的搜索键或回车时回调 onSearchClick
 */
public class SearchEditText extends EditText implements TextView.OnEditorActionListener {

    private OnSearchClickListener listener;

    public SearchEditText(Context context) {
        this(context, null);
    }

    public SearchEditText(Context context, AttributeSet attrs) {
        // Passes editTextStyle so that a field created without a style looks like a plain
        // EditText.
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public SearchEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSingleLine(true);
        setInputType(InputType.TYPE_CLASS_TEXT);
        setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        setOnEditorActionListener(this);
    }

    public void setOnSearchClickListener(OnSearchClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // The event is null for soft-keyboard actions. Only ACTION_DOWN counts, so the matching
        // key-up does not fire a second search.
        boolean enter = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                && event.getAction() == KeyEvent.ACTION_DOWN;
        if ((actionId == EditorInfo.IME_ACTION_SEARCH || enter) && listener != null) {
            listener.onSearchClick(this);
            return true;
        }
        // Returning false when nothing matched, or no listener is set, lets the default editor
        // action run.
        return false;
    }

    public interface OnSearchClickListener {
        void onSearchClick(View v);
    }
}

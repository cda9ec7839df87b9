/*
 * Shows a full-width comment box at the bottom of the screen. newInstance stores the comment bean
 * and position as fragment arguments, and onCreate reads them back. onCreateDialog builds the
 * styled Dialog and then calls initViews. initViews finds the views, asks for the keyboard, wires
 * the send, back-key and tap handlers, and sets the hint. Send passes the typed text to the
 * listener given through setListener, and the host decides what to do with it. Position 0 prompts
 * for a new comment; any other position prompts for a reply to the bean's member.
 */
package com.zc.molihealth.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.CircleCommentBean;
import com.zc.molihealth.ui.circle.utils.KeyboardUtils;

import java.util.regex.Pattern;

@SuppressLint("ValidFragment")
public class CommentDialog extends DialogFragment {

    private ImageView sendIcon;
    private LinearLayout bodyLayout;
    private EditText editText;
    private CircleCommentBean bean;

    /**
     * 0 selects the new-comment hint in updateHint; any other value selects the reply hint.
     */
    private int position;
    /**
     * Must be set through setListener before the send icon is tapped, because the click handler
     * calls it without a null check.
     */
    private CommentDialog.CommentListener listener;
    private Dialog dialog;

    public interface CommentListener {
        void onSend(String content);

        void onHide();

    }

    /**
     * Arguments are used instead of constructor parameters so the values survive when the system
     * recreates the fragment. The bean goes in through putSerializable, so it has to be
     * Serializable.
     */
    public static CommentDialog newInstance(CircleCommentBean bean, int position) {
        CommentDialog fragment = new CommentDialog();
        Bundle args = new Bundle();
        args.putSerializable("circleCommentBean", bean);
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only filled when the fragment was built with newInstance. A fragment
        // created any other way fails here.
        bean = (CircleCommentBean) getArguments().getSerializable("circleCommentBean");
        // With no stored position this falls back to 0, the new-comment case.
        position = getArguments().getInt("position", 0);
    }

    /**
     * Focus is requested first because showSoftInput only opens the keyboard for the view that has
     * focus.
     */
    private void showKeyboard() {
        editText.requestFocus();
        InputMethodManager m = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(editText, 0);


    }

    /**
     * The edit field's window token identifies which window's keyboard to close.
     */
    public void hideKeyboard() {
        editText.requestFocus();
        InputMethodManager m = (InputMethodManager)
                getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        m.hideSoftInputFromWindow(editText.getWindowToken(), 0);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog is kept in a field because initViews looks up its views through it.
        dialog = new Dialog(getActivity(), R.style.BottomDialog);
        // A window feature can only be requested before content is set, so this call must stay
        // ahead of setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.comment_dialog);

        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        // Together with MATCH_PARENT width, this pins the window to the bottom edge across the
        // full screen width.
        layoutParams.gravity = Gravity.BOTTOM;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        // Runs after setContentView, so the view lookups in initViews find the inflated layout.
        initViews();
        return dialog;
    }

    /**
     * Works on any EditText passed in and does nothing for null. SHOW_IMPLICIT asks for the
     * keyboard without forcing it, unlike the 0 flag used by showKeyboard.
     */
    public void focusAndShowKeyboard(EditText editText) {
        if (editText != null) {
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            editText.requestFocus();

            InputMethodManager inputManager =
                    (InputMethodManager) editText.getContext().
                            getSystemService(Context.INPUT_METHOD_SERVICE);

            inputManager.showSoftInput(editText,
                    InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private void initViews() {
        sendIcon = dialog.findViewById(R.id.sendIv);
        bodyLayout = dialog.findViewById(R.id.editTextBodyLl);
        editText = dialog.findViewById(R.id.circleEt);
        showKeyboard();
        sendIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("comm", "onClick:===== 发表 ");
                // Sends the raw field text, which is an empty string when nothing was typed. The
                // dialog stays open; the listener decides whether to dismiss it.
                listener.onSend(editText.getText().toString());
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the back key is consumed: it closes the keyboard and dismisses the dialog.
                // Every other key returns false and is handled normally by the field.
                boolean b = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    hideKeyboard();
                    dismiss();
                    b = true;
                }
                return b;
            }
        });

        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field again reopens a keyboard the user closed.
                showKeyboard();
            }
        });

        updateHint();

    }

    /**
     * Clears any typed text every time it is called. With position 0 the hint becomes "说点什么". With
     * position 3 and a member named A it becomes "回复:A". A non-zero position with a null bean
     * keeps the previous hint.
     */
    public void updateHint() {
        editText.requestFocus();
        if (position == 0) {
            editText.setHint("说点什么");
        } else if (bean != null) {
            editText.setHint("回复:" + bean.getMem_name());
        }
        editText.setText("");
    }

    /**
     * Each tab, carriage return or newline is replaced on its own, so "a\r\nb" becomes "a  b" with
     * two spaces. Null input gives an empty string.
     */
    public String replaceLineBreaks(String input) {

        return input != null
                ? Pattern.compile("\t|\r|\n").matcher(input).replaceAll(" ")
                : "";
    }

    private void resetState() {

    }

    private void postShowKeyboard() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                KeyboardUtils.showKeyboard(editText.getContext(), editText);
            }
        }, 0);
    }

    public void setListener(CommentDialog.CommentListener listener) {
        this.listener = listener;
    }

    /**
     * Returns 0 before initViews has run. It also returns 0 before the layout has been measured,
     * since getHeight is 0 until layout.
     */
    public int getBodyHeight() {
        return bodyLayout != null ? bodyLayout.getHeight() : 0;
    }

}

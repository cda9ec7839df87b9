/*
 * Vertical layout with a text view above a toggle label. setText resets to the collapsed state
 * and, once the text has been laid out, shows the toggle only when the text has more lines than
 * the limit. Clicking the toggle switches between unlimited lines and the limit and swaps the
 * label.
 */
package com.zc.molihealth.ui.circle.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 可展开的正文：超过 maxCollapsedLines 行时收起并显示“全文”，点击在全文/收起间切换
 */
public class ExpandTextView extends LinearLayout implements View.OnClickListener {

    private final TextView contentText;
    private final TextView toggleText;
    /**
     * Collapsed line limit; also the threshold for showing the toggle.
     */
    private int maxCollapsedLines = 6;
    private boolean expanded;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentText = new TextView(context);
        contentText.setMaxLines(maxCollapsedLines);
        addView(contentText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        toggleText = new TextView(context);
        toggleText.setText("全文");
        toggleText.setTextColor(0xFF5A7FB5);
        toggleText.setVisibility(GONE);
        toggleText.setOnClickListener(this);
        addView(toggleText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setText(CharSequence text) {
        // Each new text starts collapsed, so a reused view does not keep the previous post's
        // expanded state.
        expanded = false;
        contentText.setMaxLines(maxCollapsedLines);
        contentText.setText(text);
        toggleText.setText("全文");
        // The line count is only known after the new text is laid out, so the check is posted to
        // run afterwards.
        contentText.post(new Runnable() {
            @Override
            public void run() {
                toggleText.setVisibility(contentText.getLineCount() > maxCollapsedLines ? VISIBLE : GONE);
            }
        });
    }

    public CharSequence getText() {
        return contentText.getText();
    }

    /** 正文文字控件 */
    public TextView getCommentText() {
        return contentText;
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        // Integer.MAX_VALUE lifts the line limit while expanded.
        contentText.setMaxLines(expanded ? Integer.MAX_VALUE : maxCollapsedLines);
        toggleText.setText(expanded ? "收起" : "全文");
    }
}

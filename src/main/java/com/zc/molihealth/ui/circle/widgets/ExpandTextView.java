package com.zc.molihealth.ui.circle.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * 正文文字：超过 maxCollapsedLines 行时收起，点击展开/收起
 */
public class ExpandTextView extends TextView implements View.OnClickListener {

    private int maxCollapsedLines = 6;
    private boolean expanded;

    public ExpandTextView(Context context) {
        this(context, null);
    }

    public ExpandTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMaxLines(maxCollapsedLines);
        setOnClickListener(this);
    }

    public void setMaxCollapsedLines(int lines) {
        maxCollapsedLines = lines;
        if (!expanded) {
            setMaxLines(lines);
        }
    }

    public boolean isExpanded() {
        return expanded;
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        setMaxLines(expanded ? Integer.MAX_VALUE : maxCollapsedLines);
    }
}

/*
 * Rebuilds a grid of horizontal rows inside a vertical layout on each setList call. Each row has
 * three equal-weight square cells, and images load through Glide with all disk caching. Taps
 * report the image's index to the listener given by setOnItemClickListener. The last row is padded
 * with empty spacers, so its images keep the same width as in full rows.
 */
package com.zc.molihealth.ui.circle.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import java.util.List;

/**
 * 动态中的图片九宫格：每行 3 张方图，按顺序加载，点击回调图片序号
 */
public class MultiImageView extends LinearLayout {

    private static final int COLUMNS = 3;
    private static final int GAP = 8;
    private OnImageClickListener listener;

    public MultiImageView(Context context) {
        this(context, null);
    }

    public MultiImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setList(List<String> urls) {
        // Old rows are cleared first, so a null list leaves the view empty.
        removeAllViews();
        if (urls == null) {
            return;
        }
        LinearLayout row = null;
        for (int i = 0; i < urls.size(); i++) {
            // A new row starts at every third image; e.g. 5 URLs give rows for indices 0-2 and
            // 3-4.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(getContext());
                row.setOrientation(HORIZONTAL);
                LayoutParams rowParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // A gap above every row except the first.
                rowParams.topMargin = i == 0 ? 0 : GAP;
                addView(row, rowParams);
            }
            // A final copy, so the click handler reports this image's index and not the loop's
            // last value.
            final int position = i;
            ImageView image = new SquareImageView(getContext());
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            image.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read when the tap happens, so one set after setList still
                    // receives taps.
                    if (listener != null) {
                        listener.onImageClick(v, position);
                    }
                }
            });
            // Zero width with weight 1 splits the row equally between its cells.
            LayoutParams params = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
            // A left gap before every cell except the first in its row.
            params.leftMargin = i % COLUMNS == 0 ? 0 : GAP;
            row.addView(image, params);
            Glide.with(getContext()).load(urls.get(i)).diskCacheStrategy(DiskCacheStrategy.ALL).into(image);
        }
        // Fills the last row with 1-px-high blank views; with 5 URLs one spacer is added, so the
        // two images each take a third of the width, not half.
        while (row != null && row.getChildCount() < COLUMNS) {
            LayoutParams params = new LayoutParams(0, 1, 1);
            params.leftMargin = GAP;
            row.addView(new View(getContext()), params);
        }
    }

    public void setOnItemClickListener(OnImageClickListener listener) {
        this.listener = listener;
    }

    public interface OnImageClickListener {
        void onImageClick(View view, int position);
    }

    private static class SquareImageView extends ImageView {
        SquareImageView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Passes the width spec as the height spec, so each cell is as tall as it is wide.
            super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}

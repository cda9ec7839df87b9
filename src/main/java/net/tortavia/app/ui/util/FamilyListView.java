package net.tortavia.app.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class FamilyListView extends GridView{

	public FamilyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Measures the full height so all items show inside a scrolling parent. */
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Integer.MAX_VALUE >> 2 (2^29 - 1) fits in the size bits below the two mode bits. With
		// AT_MOST the grid takes its full content height instead of scrolling.
		int mExpandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, mExpandSpec);
	}
}

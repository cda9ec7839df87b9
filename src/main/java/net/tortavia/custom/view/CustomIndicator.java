/*
 * Shows a row of ImageView dots, each with the normal drawable except the one at the current
 * position, which gets the selected drawable. Sizes, margin, count and both drawables come from
 * XML attributes, but dots exist only after setCount rebuilds them through createIndicators, which
 * then selects the first dot. setCurrentPosition, and setCurrent which forwards to it, clamp the
 * position and restyle every dot.
 */
package net.tortavia.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.List;

public class CustomIndicator extends LinearLayout {

	
	private Drawable normalDrawable;
	private Drawable selectedDrawable;

	private int indicatorWidth;
	private int indicatorHeight;
	private int indicatorMargin;
	private Context context;
	private int count=0;
	private int currentPosition=0;
	private List<ImageView> indicators=new ArrayList<ImageView>();

	public int getCount() {
		return count;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
		if(this.currentPosition<0){
			this.currentPosition=0;
		}
		// Clamps to 0..count−1: with count 3, 5 becomes 2 and −1 becomes 0. With count 0 the
		// position ends at −1; the check below returns before it is used as an index, and also
		// when fewer dots exist than count, as after XML inflation before setCount.
		if(this.currentPosition>count-1){
			this.currentPosition=count-1;
		}
		// 没有指示点时无可选中项
		if(count<=0||indicators.size()<count){
			return;
		}
		
		// Every dot is reset first so the previously selected one loses its selected drawable.
		for (int i = 0; i < count; i++) {
			indicators.get(i).setBackgroundDrawable(normalDrawable);
		}
		
		indicators.get(this.currentPosition).setBackgroundDrawable(selectedDrawable);
	}

	public void setCount(int count) {
		this.count = count;
		this.currentPosition=0;
		createIndicators();
	}

	public CustomIndicator(Context context) {
		super(context);
	}
	
	public CustomIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// createIndicators builds its ImageViews with the view's own context, so every
		// constructor can create dots.
		this.context=context;
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.CustomIndicator);
		indicatorMargin = (int) a.getDimension(R.styleable.CustomIndicator_indicatorMargin, 0);
		indicatorWidth = (int) a.getDimension(R.styleable.CustomIndicator_indicatorWidth, 0);
		indicatorHeight = (int) a.getDimension(R.styleable.CustomIndicator_indicatorHeight, 0);
		count = a.getInteger(R.styleable.CustomIndicator_indicatorCount, 0);
		normalDrawable = a.getDrawable(R.styleable.CustomIndicator_normalDrawable);
		selectedDrawable = a.getDrawable(R.styleable.CustomIndicator_selectedDrawable);
		a.recycle();
	}
	
	public CustomIndicator(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	
	private void createIndicators() {
		// Clearing both the list and the child views keeps list indices matching the children, so
		// repeated setCount calls don't accumulate dots.
		indicators.clear();
		removeAllViews();
		for(int i=0;i<count;i++){
			ImageView im=new ImageView(getContext());
			indicators.add(im);
			
			// A 0 size, the XML default, falls back to WRAP_CONTENT so the drawable's own size
			// decides.
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
					indicatorWidth==0?LayoutParams.WRAP_CONTENT:indicatorWidth, 
					indicatorHeight==0?LayoutParams.WRAP_CONTENT:indicatorHeight);
			// Margin goes only between dots, so the row has no trailing gap after the last one.
			if(i!=count-1){
				params.rightMargin=indicatorMargin;
			}
			im.setLayoutParams(params);
			im.setBackgroundDrawable(normalDrawable);
			this.addView(im);
		}
		setCurrentPosition(0);
	}

	public void setCurrent(int position) {
		setCurrentPosition(position);
	}

	public int getCurrentCount() {
		return currentPosition;
	}

}

/*
 * Header view for a pull-to-refresh list that turns its arrow image in step with the pull, spins
 * it without end while refreshing, and sets the hint text for each state. The superclass takes its
 * view from onCreateLoadingView, initViews then finds the children, and the state callbacks and
 * onPull drive the image and text through those fields.
 */
package net.tortavia.pullrefresh.ui;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.molihealth.R;

public class RotateLoadingLayout extends LoadingLayout {
	
	/**
	 * Linear timing keeps the spin at one steady speed, with no easing at the start or end of each
	 * cycle.
	 */
	static final Interpolator interpolator = new LinearInterpolator();
	
	private RelativeLayout mInnerLayout;
	private ImageView mHeaderImage;
	private TextView mHeaderText;
	private TextView mHeaderTimeText;
	private TextView mHeaderTimeLabel;
	private Animation mRotateAnimation;
	
	public RotateLoadingLayout(Context context) {
		super(context);
		initViews(context);
	}

	public RotateLoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * Runs after the superclass constructor, so findViewById only finds these children if that
	 * constructor has already added the view built by onCreateLoadingView.
	 */
	private void initViews(Context context) {
		mInnerLayout = (RelativeLayout)findViewById(R.id.pull_to_refresh_header_content);
		mHeaderImage = (ImageView)findViewById(R.id.pull_to_refresh_header_arrow);
		mHeaderText = (TextView)findViewById(R.id.pull_to_refresh_header_hint_textview);
		mHeaderTimeText = (TextView) findViewById(R.id.pull_to_refresh_header_time);
		mHeaderTimeLabel = (TextView) findViewById(R.id.pull_to_refresh_last_update_time_text);
		
		mHeaderImage.setScaleType(ImageView.ScaleType.CENTER);
		mHeaderImage.setImageResource(R.drawable.default_ptr_rotate);
		
		// Endless rotation shown while refreshing
		mRotateAnimation = new RotateAnimation(0, 720, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        mRotateAnimation.setFillAfter(true);
        mRotateAnimation.setInterpolator(interpolator);
        // With the 0 to 720 degree range, 1200 ms gives two turns per cycle (600 degrees per
        // second); since 720 degrees looks like 0, each RESTART jump back to the start cannot be
        // seen.
        mRotateAnimation.setDuration(1200);
        mRotateAnimation.setRepeatCount(Animation.INFINITE);
        mRotateAnimation.setRepeatMode(Animation.RESTART);
	}
	
	@Override
	protected View onCreateLoadingView(Context context, AttributeSet attrs) {
		// Inflated with a null parent, so the view comes back unattached and the caller places it.
		return LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
	}
	
	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		// INVISIBLE rather than GONE keeps the caption's space when the label is null or empty, so
		// the header's height does not change.
		mHeaderTimeLabel.setVisibility(TextUtils.isEmpty(label) ? View.INVISIBLE : View.VISIBLE);
		mHeaderTimeText.setText(label);
	}

	@Override
	public int getContentSize() {
		// Height is 0 until layout has run; only a missing layout falls back to 60 dp, e.g. 120 px
		// at density 2.0.
		if (null != mInnerLayout) {
			return mInnerLayout.getHeight();
		}
		
		return (int) (getResources().getDisplayMetrics().density * 60);
	}

	@Override
	protected void onStateChanged(net.tortavia.pullrefresh.ui.ILoadingLayout.State curState, net.tortavia.pullrefresh.ui.ILoadingLayout.State oldState) {

		super.onStateChanged(curState, oldState);
	}

	@Override
	protected void onReset() {
		resetArrow();
		mHeaderText.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onReleaseToRefresh() {
		mHeaderText.setText(R.string.pull_to_refresh_header_hint_ready);
	}

	@Override
	protected void onPullToRefresh() {
		mHeaderText.setText(R.string.pull_to_refresh_header_hint_normal);
	}

	@Override
	protected void onRefreshing() {
		// The pull angle is cleared first so the spin, drawn on top of the view's own rotation,
		// starts from 0 degrees.
		resetArrow();
		mHeaderImage.startAnimation(mRotateAnimation);
		mHeaderText.setText(R.string.pull_to_refresh_header_hint_loading);
	}
	
	@Override
	public void onPull(float scale) {
		// scale 0.5 gives 90 degrees and 1.0 a half turn of 180; below API 11 there is no
		// setRotation, so the arrow stays still.
		final float angle  = scale * 180f;
		if (Build.VERSION.SDK_INT >= 11) {
			mHeaderImage.setRotation(angle);
		}
	}
	
	private void resetArrow() {
		mHeaderImage.clearAnimation();
		if (Build.VERSION.SDK_INT >= 11) {
			mHeaderImage.setRotation(0);
		}
	}
}

/*
 * Base for refresh headers and footers: the constructor adds the subclass's view from
 * onCreateLoadingView. setState records the previous state and dispatches each real change to one
 * of the on* hooks.
 */
package net.tortavia.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 刷新头部/底部的基类: 放入子类建立的布局, 按状态调用 onReset/onPullToRefresh/onReleaseToRefresh/onRefreshing
 */
public abstract class LoadingLayout extends FrameLayout implements ILoadingLayout {

	/**
	 * Both start as NONE, which has no hook.
	 */
	private State curState = State.NONE;
	private State preState = State.NONE;

	public LoadingLayout(Context context) {
		this(context, null);
	}

	public LoadingLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// This runs inside the superclass constructor, before subclass field initializers; fields
		// assigned here must not have initializers, or those would overwrite them afterwards.
		View container = onCreateLoadingView(context, attrs);
		addView(container, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	protected abstract View onCreateLoadingView(Context context, AttributeSet attrs);

	@Override
	public void setState(State state) {
		// Setting the current state again is ignored, so a hook runs only on a real change.
		if (curState != state) {
			preState = curState;
			curState = state;
			onStateChanged(state, preState);
		}
	}

	@Override
	public State getState() {
		return curState;
	}

	public State getPreState() {
		return preState;
	}

	/** 显示或隐藏整个布局 */
	public void show(boolean show) {
		setVisibility(show ? View.VISIBLE : View.GONE);
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
	}

	@Override
	public int getContentSize() {
		// Before the first layout this is 0; subclasses that need a fixed size override it.
		return getHeight();
	}

	@Override
	public void onPull(float scale) {
	}

	protected void onStateChanged(State curState, State oldState) {
		switch (curState) {
		case RESET:
			onReset();
			break;
		case RELEASE_TO_REFRESH:
			onReleaseToRefresh();
			break;
		case PULL_TO_REFRESH:
			onPullToRefresh();
			break;
		case REFRESHING:
			onRefreshing();
			break;
		case NO_MORE_DATA:
			onNoMoreData();
			break;
		default:
			break;
		}
	}

	protected void onReset() {
	}

	protected void onPullToRefresh() {
	}

	protected void onReleaseToRefresh() {
	}

	protected void onRefreshing() {
	}

	protected void onNoMoreData() {
	}
}

package net.tortavia.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 下拉刷新/上拉加载的容器: 刷新头部 (RotateLoadingLayout) 在可刷新的视图之上. 在视图顶部向下拉过头部的高度后松手即刷新,
 * 在底部向上拉 (或开启滚动加载时滚到底部) 即加载下一页; 刷新与加载交给 OnRefreshListener, 完成后由调用方通知.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final LoadingLayout header;
	private final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener<T> listener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	private boolean hasMoreData = true;
	private boolean loading;
	private float downY = -1;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new RotateLoadingLayout(context);
		header.show(false);
		addView(header, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的视图已在顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的视图已在底部 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		pullRefreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		pullLoadEnabled = enabled;
	}

	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		header.setLastUpdatedLabel(label);
	}

	public boolean isPullRefreshing() {
		return header.getState() == ILoadingLayout.State.REFRESHING;
	}

	/** delay 毫秒后开始刷新, 如同用户下拉 */
	public void doPullRefreshing(boolean smooth, long delay) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startPullDownRefresh();
			}
		}, delay);
	}

	public void onPullDownRefreshComplete() {
		header.setState(ILoadingLayout.State.RESET);
		header.show(false);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
	}

	protected void startPullDownRefresh() {
		if (isPullRefreshing()) {
			return;
		}
		header.show(true);
		header.setState(ILoadingLayout.State.REFRESHING);
		if (listener != null) {
			listener.onPullDownToRefresh(this);
		}
	}

	protected void startPullUpLoad() {
		if (loading || !hasMoreData || listener == null) {
			return;
		}
		loading = true;
		listener.onPullUpToRefresh(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			return false;
		}
		float dy = event.getY() - downY;
		return event.getAction() == MotionEvent.ACTION_MOVE && downY >= 0
				&& ((dy > touchSlop && pullRefreshEnabled && isReadyForPullDown())
						|| (-dy > touchSlop && pullLoadEnabled && isReadyForPullUp()));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float dy = event.getY() - downY;
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (dy > 0 && pullRefreshEnabled && !isPullRefreshing()) {
				header.show(true);
				float scale = dy / Math.max(1, header.getContentSize());
				header.onPull(scale);
				header.setState(scale >= 1 ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			if (header.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startPullDownRefresh();
			} else if (!isPullRefreshing()) {
				onPullDownRefreshComplete();
				if (dy < 0 && pullLoadEnabled) {
					startPullUpLoad();
				}
			}
			return true;
		default:
			return super.onTouchEvent(event);
		}
	}
}

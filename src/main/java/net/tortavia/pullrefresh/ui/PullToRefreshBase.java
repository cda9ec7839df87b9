package net.tortavia.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 下拉刷新 / 上拉加载的容器: 头部布局, 可刷新的视图 (T), 底部布局. 拉过头部 (或底部) 的高度后松开即刷新,
 * 由 OnRefreshListener 加载; 加载完后调用 onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 刷新的回调; onRefresh 即下拉刷新, onLoadMore 即上拉加载 */
	public interface OnRefreshListener<V extends View> {
		default void onRefresh() {
		}

		default void onLoadMore() {
		}

		default void onRefresh(PullToRefreshBase<V> refreshView) {
			onRefresh();
		}

		default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
			onRefresh(refreshView);
		}

		default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
			onLoadMore();
		}
	}

	/** 拉动距离与手指移动距离之比 */
	private static final float FRICTION = 2.0f;

	T refreshableView;
	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private OnRefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	private boolean hasMoreData = true;
	private float lastY = -1;
	private int pulled;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerLayout = new RotateLoadingLayout(context);
		footerLayout = new RotateLoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		headerLayout.show(false);
		footerLayout.show(false);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的视图已在顶端 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的视图已在底端 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public LoadingLayout getHeaderLoadingLayout() {
		return headerLayout;
	}

	public LoadingLayout getFooterLoadingLayout() {
		return footerLayout;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		refreshListener = listener;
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

	public boolean isPullRefreshEnabled() {
		return pullRefreshEnabled;
	}

	public boolean isPullLoadEnabled() {
		return pullLoadEnabled;
	}

	public boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	public boolean isPullRefreshing() {
		return headerLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	public boolean isPullLoading() {
		return footerLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	public boolean hasMoreData() {
		return hasMoreData;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerLayout.setLastUpdatedLabel(label);
	}

	/** 过 delayMillis 毫秒后开始下拉刷新 (头部显示为刷新中) */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startPullRefresh();
			}
		}, delayMillis);
	}

	public void startRefresh(boolean smoothScroll, long delayMillis) {
		doPullRefreshing(smoothScroll, delayMillis);
	}

	void startPullRefresh() {
		if (isPullRefreshing()) {
			return;
		}
		headerLayout.show(true);
		headerLayout.setState(ILoadingLayout.State.REFRESHING);
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	void startPullLoad() {
		if (isPullLoading() || !hasMoreData) {
			return;
		}
		footerLayout.show(true);
		footerLayout.setState(ILoadingLayout.State.REFRESHING);
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	public void onPullDownRefreshComplete() {
		headerLayout.setState(ILoadingLayout.State.RESET);
		headerLayout.show(false);
	}

	public void onPullUpRefreshComplete() {
		footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
		footerLayout.show(!hasMoreData);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			lastY = ev.getY();
			pulled = 0;
			return false;
		}
		if (ev.getAction() == MotionEvent.ACTION_MOVE && lastY >= 0) {
			float dy = ev.getY() - lastY;
			return (dy > 0 && pullRefreshEnabled && isReadyForPullDown())
					|| (dy < 0 && (pullLoadEnabled || scrollLoadEnabled) && isReadyForPullUp());
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			pulled = 0;
			return true;
		case MotionEvent.ACTION_MOVE:
			pulled = (int) ((ev.getY() - lastY) / FRICTION);
			LoadingLayout layout = pulled > 0 ? headerLayout : footerLayout;
			if (layout.getState() != ILoadingLayout.State.REFRESHING) {
				layout.show(true);
				float scale = Math.abs(pulled) / (float) Math.max(1, layout.getContentSize());
				layout.onPull(scale);
				layout.setState(scale >= 1 ? ILoadingLayout.State.RELEASE_TO_REFRESH
						: ILoadingLayout.State.PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			lastY = -1;
			if (headerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startPullRefresh();
			} else if (footerLayout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				startPullLoad();
			} else {
				if (!isPullRefreshing()) {
					onPullDownRefreshComplete();
				}
				if (!isPullLoading()) {
					onPullUpRefreshComplete();
				}
			}
			return true;
		default:
			return false;
		}
	}
}

package net.tortavia.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 可下拉刷新、上拉加载的布局: 头部、可刷新的 View、底部自上而下排列. 内容在顶端时下拉 (或在底端时上拉)
 * 超过头部 (底部) 的高度后松手, 即开始刷新并通知 OnRefreshListener; 刷新完成由使用者调用
 * onPullDownRefreshComplete / onPullUpRefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 刷新的监听 */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** 拉动距离与头部移动距离之比 */
	private static final float FRICTION = 2.0f;

	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	T refreshableView;
	private OnRefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	private boolean hasMoreData = true;
	private final int touchSlop;
	private float downY = -1;
	private boolean pulling;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new RotateLoadingLayout(context);
		footerLayout = new RotateLoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(footerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		headerLayout.setState(ILoadingLayout.State.RESET);
		footerLayout.setState(ILoadingLayout.State.RESET);
	}

	/** 建立可刷新的 View (列表、滚动视图) */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内容已在顶端, 可下拉刷新 */
	protected abstract boolean isReadyForPullDown();

	/** 内容已在底端, 可上拉加载 */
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

	public boolean isPullLoadEnabled() {
		return pullLoadEnabled;
	}

	/** 滚动到底时自动加载 (见 PullToRefreshListView) */
	public void setScrollLoadEnabled(boolean enabled) {
		scrollLoadEnabled = enabled;
	}

	public boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
	}

	public boolean hasMoreData() {
		return hasMoreData;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerLayout.setLastUpdatedLabel(label);
		footerLayout.setLastUpdatedLabel(label);
	}

	/** 最后更新时间 (毫秒) 显示为"月-日 时:分" */
	public void setLastUpdatedLabel(long time) {
		setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
	}

	public boolean isPullRefreshing() {
		return headerLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	public boolean isPullLoading() {
		return footerLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	/** 开始下拉刷新: 显示头部并在 delayMillis 后通知监听者 */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startRefreshing();
			}
		}, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		headerLayout.setState(ILoadingLayout.State.RESET);
		setSize(headerLayout, 0);
	}

	public void onPullUpRefreshComplete() {
		footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
		setSize(footerLayout, 0);
	}

	void startRefreshing() {
		if (isPullRefreshing()) {
			return;
		}
		headerLayout.setState(ILoadingLayout.State.REFRESHING);
		setSize(headerLayout, headerLayout.getContentSize());
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	void startLoading() {
		if (isPullLoading() || !hasMoreData) {
			return;
		}
		footerLayout.setState(ILoadingLayout.State.REFRESHING);
		setSize(footerLayout, footerLayout.getContentSize());
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	private static void setSize(View view, int height) {
		LayoutParams lp = (LayoutParams) view.getLayoutParams();
		lp.height = height;
		view.setLayoutParams(lp);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
			pulling = false;
		} else if (event.getAction() == MotionEvent.ACTION_MOVE && downY >= 0) {
			float dy = event.getY() - downY;
			pulling = (dy > touchSlop && pullRefreshEnabled && isReadyForPullDown())
					|| (-dy > touchSlop && pullLoadEnabled && isReadyForPullUp());
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return false;
		}
		float dy = (event.getY() - downY) / FRICTION;
		LoadingLayout layout = dy > 0 ? headerLayout : footerLayout;
		float scale = Math.abs(dy) / Math.max(1, layout.getContentSize());
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (layout.getState() != ILoadingLayout.State.REFRESHING) {
				setSize(layout, (int) Math.abs(dy));
				layout.onPull(scale);
				layout.setState(scale >= 1 ? ILoadingLayout.State.RELEASE_TO_REFRESH
						: ILoadingLayout.State.PULL_TO_REFRESH);
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			downY = -1;
			if (layout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				layout.setState(ILoadingLayout.State.RESET);
				if (layout == headerLayout) {
					startRefreshing();
				} else {
					startLoading();
				}
			} else if (layout.getState() != ILoadingLayout.State.REFRESHING) {
				layout.setState(ILoadingLayout.State.RESET);
				setSize(layout, 0);
			}
			return true;
		default:
			return true;
		}
	}
}

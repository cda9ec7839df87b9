/*
 * Vertical container: a header, a refreshable view from the subclass, and a footer. The header is
 * hidden by a negative top margin and the footer by zero height. onInterceptTouchEvent decides
 * after the touch slop whether a drag is a pull down (at top) or a pull up (at bottom).
 * onTouchEvent then reveals the header or footer at half the finger distance and sets the pull
 * state; release past the content size starts the refresh or load. The caller ends it with
 * onPullDownRefreshComplete or onPullUpRefreshComplete. Only one refresh or load runs at a time.
 */
package net.tortavia.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 可下拉刷新、上拉加载的容器: 头部 (RotateLoadingLayout)、可刷新的视图、底部. 在顶部下拉过头部高度后松开即刷新,
 * 在底部上拉 (或滚到底部, setScrollLoadEnabled) 即加载更多; 刷新/加载的完成由使用者调用 onPull*RefreshComplete.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** 刷新与加载的回调 */
	public interface OnRefreshListener<V extends View> {
		/**
		 * The default chain is onPullDownToRefresh, then onRefresh(view), then onRefresh(), so a
		 * listener may override any one of them.
		 */
		default void onPullDownToRefresh(PullToRefreshBase<V> refreshView) {
			onRefresh(refreshView);
		}

		/**
		 * By default, pull-up loading lands in onLoadMore.
		 */
		default void onPullUpToRefresh(PullToRefreshBase<V> refreshView) {
			onLoadMore();
		}

		/** 下拉刷新的另两个名字 (有的列表只写其一) */
		default void onRefresh(PullToRefreshBase<V> refreshView) {
			onRefresh();
		}

		default void onRefresh() {
		}

		/** 上拉加载的另一个名字 */
		default void onLoadMore() {
		}
	}

	/**
	 * Divides finger travel: a 200 px drag reveals 100 px.
	 */
	private static final float FRICTION = 2.0f;

	private final LoadingLayout headerLayout;
	private final LoadingLayout footerLayout;
	private final T refreshableView;
	private final int touchSlop;
	private OnRefreshListener<T> refreshListener;
	private boolean pullRefreshEnabled = true;
	private boolean pullLoadEnabled = false;
	private boolean scrollLoadEnabled = false;
	private boolean hasMoreData = true;
	/**
	 * Y of the ACTION_DOWN; moves are measured from it, not from the previous move.
	 */
	private float lastY = -1;
	/**
	 * Set once a drag is claimed as a pull. pullingDown then tells the header (true) from the
	 * footer (false).
	 */
	private boolean pulling;
	private boolean pullingDown;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		headerLayout = new RotateLoadingLayout(context);
		footerLayout = new FooterLoadingLayout(context);
		refreshableView = createRefreshableView(context, attrs);
		addView(headerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// Zero height with weight 1 gives the refreshable view all space left by header and
		// footer.
		addView(refreshableView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
		// The footer starts at zero height, visible only while loading or when there is no more
		// data.
		addView(footerLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerLayout.setState(ILoadingLayout.State.RESET);
		footerLayout.setState(ILoadingLayout.State.RESET);
		// Zero visible pixels sets the top margin to minus the header height, hiding it.
		showHeader(0);
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 可刷新的视图在顶部, 可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 可刷新的视图在底部, 可以上拉 */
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

	public boolean isScrollLoadEnabled() {
		return scrollLoadEnabled;
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerLayout.setLastUpdatedLabel(label);
	}

	/** 最后更新时间 (毫秒) 显示为"月-日 时:分" */
	public void setLastUpdatedLabel(long time) {
		setLastUpdatedLabel(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date(time)));
	}

	/** 还有没有更多的数据; 没有时底部显示"没有更多了", 不再加载 */
	public void setHasMoreData(boolean hasMoreData) {
		this.hasMoreData = hasMoreData;
		// With no more data the footer stays open at full size showing its hint; otherwise it
		// collapses.
		footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
		setHeight(footerLayout, hasMoreData ? 0 : footerLayout.getContentSize());
	}

	public boolean isPullRefreshing() {
		return headerLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	public boolean isPullLoading() {
		return footerLayout.getState() == ILoadingLayout.State.REFRESHING;
	}

	/** 过 delayMillis 后开始下拉刷新 (显示头部并回调 onPullDownToRefresh) */
	public void doPullRefreshing(boolean smoothScroll, long delayMillis) {
		// Runs later on the UI thread; startPullDownRefresh ignores it if a refresh or load is
		// already running.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				startPullDownRefresh();
			}
		}, delayMillis);
	}

	public void startRefreshing(boolean smoothScroll, long delayMillis) {
		doPullRefreshing(smoothScroll, delayMillis);
	}

	public void startRefresh(boolean smoothScroll, long delayMillis) {
		doPullRefreshing(smoothScroll, delayMillis);
	}

	public void refreshWithDelay(boolean smoothScroll, long delayMillis) {
		doPullRefreshing(smoothScroll, delayMillis);
	}

	public void onPullDownRefreshComplete() {
		headerLayout.setState(ILoadingLayout.State.RESET);
		// Hides the header again by restoring the full negative margin.
		showHeader(0);
	}

	public void onPullUpRefreshComplete() {
		// Same outcome as setHasMoreData: collapsed footer, or open footer with the no-more-data
		// hint.
		footerLayout.setState(hasMoreData ? ILoadingLayout.State.RESET : ILoadingLayout.State.NO_MORE_DATA);
		setHeight(footerLayout, hasMoreData ? 0 : footerLayout.getContentSize());
	}

	protected void startPullDownRefresh() {
		if (isPullRefreshing() || isPullLoading()) {
			return;
		}
		headerLayout.setState(ILoadingLayout.State.REFRESHING);
		showHeader(headerHeight());
		if (refreshListener != null) {
			refreshListener.onPullDownToRefresh(this);
		}
	}

	protected void startPullUpLoad() {
		// Also refuses once setHasMoreData(false) has been called.
		if (isPullRefreshing() || isPullLoading() || !hasMoreData) {
			return;
		}
		footerLayout.setState(ILoadingLayout.State.REFRESHING);
		// Opens the footer to its content size so the progress hint is visible.
		setHeight(footerLayout, footerLayout.getContentSize());
		if (refreshListener != null) {
			refreshListener.onPullUpToRefresh(this);
		}
	}

	private int headerHeight() {
		// Before the first layout the height is 0, so the header is measured with no limit. This
		// lets the constructor hide it correctly.
		if (headerLayout.getMeasuredHeight() == 0) {
			int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			headerLayout.measure(unspecified, unspecified);
		}
		return headerLayout.getMeasuredHeight();
	}

	/** 头部露出 visible 像素 (其余以负的上边距藏在上方) */
	private void showHeader(int visible) {
		LayoutParams params = (LayoutParams) headerLayout.getLayoutParams();
		// Example: header 120 px, visible 50 gives topMargin -70.
		params.topMargin = visible - headerHeight();
		headerLayout.setLayoutParams(params);
	}

	private static void setHeight(View view, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		// Skips setLayoutParams when the height is unchanged, avoiding a needless relayout. It
		// does nothing if the view has no params yet.
		if (params != null && params.height != height) {
			params.height = height;
			view.setLayoutParams(params);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// Once this returns true, the rest of the gesture goes to onTouchEvent instead of the
		// child list.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - lastY;
			// Movement within the touch slop stays with the child so taps and small scrolls work.
			// No new pull starts during a refresh or load.
			if (Math.abs(dy) > touchSlop && !isPullRefreshing() && !isPullLoading()) {
				if (dy > 0 && pullRefreshEnabled && isReadyForPullDown()) {
					pulling = true;
					pullingDown = true;
				} else if (dy < 0 && pullLoadEnabled && hasMoreData && isReadyForPullUp()) {
					pulling = true;
					pullingDown = false;
				}
			}
			break;
		default:
			break;
		}
		return pulling;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!pulling) {
			return false;
		}
		LoadingLayout layout = pullingDown ? headerLayout : footerLayout;
		// Distance is taken from the down point and halved, e.g. a finger 300 px below it gives
		// 150.
		int distance = (int) (Math.abs(event.getY() - lastY) / FRICTION);
		// At least 1 to keep the division below from dividing by zero.
		int size = Math.max(pullingDown ? headerHeight() : layout.getContentSize(), 1);
		switch (event.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (pullingDown) {
				showHeader(distance);
			} else {
				setHeight(layout, distance);
			}
			layout.onPull((float) distance / size);
			// Example: header 120 px and distance 150 gives RELEASE_TO_REFRESH; distance 100 gives
			// PULL_TO_REFRESH.
			layout.setState(distance > size ? ILoadingLayout.State.RELEASE_TO_REFRESH : ILoadingLayout.State.PULL_TO_REFRESH);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			pulling = false;
			// Releasing short of the threshold runs the complete method, which resets and hides
			// the header or footer.
			if (layout.getState() == ILoadingLayout.State.RELEASE_TO_REFRESH) {
				if (pullingDown) {
					startPullDownRefresh();
				} else {
					startPullUpLoad();
				}
			} else if (pullingDown) {
				onPullDownRefreshComplete();
			} else {
				onPullUpRefreshComplete();
			}
			return true;
		default:
			return true;
		}
	}

	/** 底部: 加载中显示进度圈, 没有更多数据时显示提示 */
	static class FooterLoadingLayout extends LoadingLayout {

		/**
		 * Assigned in onCreateLoadingView during the superclass constructor, so they must stay
		 * without initializers.
		 */
		private ProgressBar progressBar;
		private TextView hintView;

		FooterLoadingLayout(Context context) {
			super(context);
		}

		@Override
		protected View onCreateLoadingView(Context context, AttributeSet attrs) {
			LinearLayout container = new LinearLayout(context);
			container.setGravity(Gravity.CENTER);
			progressBar = new ProgressBar(context);
			hintView = new TextView(context);
			// A 24 dp progress circle, converted to pixels by screen density.
			int size = (int) (getResources().getDisplayMetrics().density * 24);
			container.addView(progressBar, new LinearLayout.LayoutParams(size, size));
			container.addView(hintView);
			return container;
		}

		@Override
		public int getContentSize() {
			// A fixed 48 dp instead of the measured height, because the footer is usually laid out
			// at height 0.
			return (int) (getResources().getDisplayMetrics().density * 48);
		}

		@Override
		protected void onReset() {
			// Clears the hint and hides the spinner so a collapsed footer shows nothing.
			progressBar.setVisibility(View.GONE);
			hintView.setText("");
		}

		@Override
		protected void onPullToRefresh() {
			hintView.setText("上拉可以加载更多");
		}

		@Override
		protected void onReleaseToRefresh() {
			hintView.setText("松开后加载");
		}

		@Override
		protected void onRefreshing() {
			progressBar.setVisibility(View.VISIBLE);
			hintView.setText("正在加载…");
		}

		@Override
		protected void onNoMoreData() {
			progressBar.setVisibility(View.GONE);
			hintView.setText("没有更多了");
		}
	}
}

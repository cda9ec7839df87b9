package net.tortavia.pullrefresh.ui;

/**
 * 下拉刷新的头部 (或上拉加载的底部) 布局
 */
public interface ILoadingLayout {

	/** 刷新的状态 */
	enum State {
		NONE, RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, NO_MORE_DATA
	}

	void setState(State state);

	State getState();

	/** 布局内容的高度: 拉过它即可释放刷新 */
	int getContentSize();

	/** 拉动的比例 (拉动距离 / 内容高度) */
	void onPull(float scale);

	void setLastUpdatedLabel(CharSequence label);
}

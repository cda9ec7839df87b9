/*
 * Fragment showing a ViewPager of caller-supplied ImageViews, with a row of indicator dots at the
 * bottom and a Handler-driven timer for auto play. setData must run after onCreateView, because it
 * fills the viewPager and indicatorLayout that onCreateView builds. In cycle mode the views list
 * holds a copy of the last page at index 0 and a copy of the first page at the end. When scrolling
 * settles on one of these copies, onPageScrollStateChanged jumps to the real page without
 * animation. onPageSelected maps the pager position back to a dot index.
 */
package net.tortavia.cycleviewpager.lib;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图 (放在界面布局中的 Fragment). 循环时 views 的首尾各是最后一张与第一张的副本: 翻到副本时跳到它代表的那一页;
 * 自动播放时每隔 time 毫秒翻一页. 点击图片时把它在 views 中的位置交给监听者.
 */
public class CycleViewPager extends Fragment implements ViewPager.OnPageChangeListener {

	public interface ImageCycleViewListener {
		void onImageClick(int position, View imageView);
	}

	public interface OnBannerClickListener {
		void onBannerClick(int position, View imageView);
	}

	private ViewPager viewPager;
	private LinearLayout indicatorLayout;
	/**
	 * Holds every page, copies included; the adapter, the click positions and the timer all index
	 * into it.
	 */
	private final List<ImageView> views = new ArrayList<ImageView>();
	private ImageCycleViewListener listener;
	private boolean cycle;
	private boolean wheel;
	private int time = 5000;
	private final Handler handler = new Handler();
	/**
	 * Auto-play step: moves to the next index, wrapping to 0 after the last one, then reposts
	 * itself. It stops once wheel is cleared, fewer than two views remain or the fragment is
	 * detached.
	 */
	private final Runnable advance = new Runnable() {
		@Override
		public void run() {
			if (wheel && views.size() > 1 && isAdded()) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % views.size());
				handler.postDelayed(this, time);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout root = new FrameLayout(getActivity());
		viewPager = new ViewPager(getActivity());
		// A generated id gives the pager a unique view id.
		viewPager.setId(View.generateViewId());
		viewPager.addOnPageChangeListener(this);
		root.addView(viewPager);
		indicatorLayout = new LinearLayout(getActivity());
		indicatorLayout.setGravity(Gravity.RIGHT);
		root.addView(indicatorLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
		return root;
	}

	public void setData(List<ImageView> views, List<?> data, ImageCycleViewListener listener) {
		this.listener = listener;
		this.views.clear();
		this.views.addAll(views);
		// The reported click position is the index in views, copies included, so in cycle mode a
		// click on the front copy reports 0.
		for (int i = 0; i < views.size(); i++) {
			final int position = i;
			views.get(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (CycleViewPager.this.listener != null) {
						CycleViewPager.this.listener.onImageClick(position, v);
					}
				}
			});
		}
		indicatorLayout.removeAllViews();
		// One dot per real page, so copies get no dot.
		for (int i = 0; i < pageCount(); i++) {
			ImageView dot = new ImageView(getActivity());
			dot.setImageResource(R.drawable.cycle_dot);
			dot.setPadding(4, 4, 4, 4);
			indicatorLayout.addView(dot);
		}
		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return CycleViewPager.this.views.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The same ImageView instance is added each time, so destroyItem must remove it
				// before it can be attached again.
				View view = CycleViewPager.this.views.get(position);
				container.addView(view);
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// In cycle mode it starts at index 1, the first real page, skipping the front copy.
		// Calling onPageSelected directly marks the first dot, since setCurrentItem fires no
		// selection callback.
		viewPager.setCurrentItem(cycle && views.size() > 1 ? 1 : 0);
		onPageSelected(viewPager.getCurrentItem());
	}

	public void setData(List<ImageView> views, List<?> data, final OnBannerClickListener listener) {
		setData(views, data, new ImageCycleViewListener() {
			@Override
			public void onImageClick(int position, View imageView) {
				listener.onBannerClick(position, imageView);
			}
		});
	}

	/** 页数 (循环时不计首尾的副本) */
	private int pageCount() {
		// Example: 5 views in cycle mode gives 3 pages. With 2 or fewer views nothing is
		// subtracted.
		return cycle && views.size() > 2 ? views.size() - 2 : views.size();
	}

	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}

	public void setLoop(boolean loop) {
		setCycle(loop);
	}

	public boolean isCycle() {
		return cycle;
	}

	public boolean isLoop() {
		return isCycle();
	}

	public void setWheel(boolean wheel) {
		this.wheel = wheel;
		// Removing first keeps at most one advance pending, so repeated calls do not stack timers
		// and speed up the paging.
		handler.removeCallbacks(advance);
		if (wheel) {
			handler.postDelayed(advance, time);
		}
	}

	public void setAutoPlay(boolean autoPlay) {
		setWheel(autoPlay);
	}

	/**
	 * Restarts the timer from now with the current wheel setting.
	 */
	public void start() {
		setWheel(wheel);
	}

	public void setTime(int time) {
		this.time = time;
		// Reschedules so the new interval applies to the next step.
		setWheel(wheel);
	}

	public void setInterval(int interval) {
		setTime(interval);
	}

	public void setIndicatorCenter() {
		indicatorLayout.setGravity(Gravity.CENTER_HORIZONTAL);
	}

	@Override
	public void onDestroyView() {
		// Stops the timer before the view goes away so no step runs on a destroyed pager.
		handler.removeCallbacks(advance);
		super.onDestroyView();
	}

	@Override
	public void onPageSelected(int position) {
		// Example, cycle mode with 5 views: position 1 selects dot 0 and position 3 selects dot 2.
		int page = cycle && views.size() > 2 ? position - 1 : position;
		for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
			indicatorLayout.getChildAt(i).setSelected(i == page);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// This only acts with at least 3 views and only once scrolling is idle. Example with 5
		// views: resting on 0 jumps to 3 and resting on 4 jumps to 1, both without animation.
		int last = views.size() - 1;
		if (state == ViewPager.SCROLL_STATE_IDLE && cycle && last > 1) {
			int position = viewPager.getCurrentItem();
			if (position == 0) {
				viewPager.setCurrentItem(last - 1, false);
			} else if (position == last) {
				viewPager.setCurrentItem(1, false);
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}
}

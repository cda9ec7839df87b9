/*
 * Shows a swipeable sequence of images from the start_picture array resource, with one dot per
 * image marking the current page. The Start button appears only on the last page, and pressing it
 * broadcasts ACTION_EDIT_MISINIT and moves to the main screen.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MyImage;
import com.zc.molihealth.viewpage.ImageListPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MoliAdPic extends KJActivity {
	@BindView(id = R.id.viewpager)
	private ViewPager viewPager;
	@BindView(id = R.id.viewGroup)
	private ViewGroup dotContainer;// 小圆点容器
	@BindView(id = R.id.ad_text)
	private TextView adTitle;
	private ImageView[] dotViews;// 小圆点视图数组
	@BindView(id = R.id.startBtn, click = true)
	private Button startButton;
	/**
	 * This field is reused as a scratch object, but initData assigns a fresh MyImage for each
	 * resource, so every list entry is a distinct object.
	 */
	private MyImage currentImage = new MyImage();
	private List<MyImage> adImages = new ArrayList<MyImage>();

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_app_adpic);
	}

	@Override
	public void initData() {
		super.initData();
		TypedArray imgs = this.getResources().obtainTypedArray(R.array.start_picture);
		// Each resource id becomes one MyImage with an empty title, so the title line stays blank
		// for these images. A missing id reads as 0.
		for (int i = 0; i < imgs.length(); i++) {
			int resId = imgs.getResourceId(i, 0);

			currentImage = new MyImage();
			currentImage.setTitle("");
			currentImage.setAddress("连接3");
			currentImage.setpicid(resId);
			currentImage.setiswai(0);
			currentImage.setison(1);
			adImages.add(currentImage);
		}
		imgs.recycle();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		setupPager();

	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {

		case R.id.startBtn:
			sendBroadcast(new Intent("ACTION_EDIT_MISINIT"));
			skipActivity(aty, MoliHealthMain.class);
			break;

		}
	}

	private void setupPager() {
		// 设置适配器
		viewPager.setAdapter(new ImageListPagerAdapter(aty, adImages));
		// 设置页面切换监听器
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// 按图片数量动态生成圆点
		dotViews = new ImageView[adImages.size()];
		// Assumes at least one image, since an empty resource array would make get(0) throw.
		adTitle.setText(adImages.get(0).getTitle());
		for (int i = 0; i < adImages.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setVisibility(View.VISIBLE);
			// The dot size and margins are raw pixels, not dp.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.setMargins(15, 0, 15, 0);
			imageView.setLayoutParams(params);
			dotViews[i] = imageView;
			if (i == 0) {
				// 初始化第一个被选中
				dotViews[i].setBackgroundResource(R.drawable.dot_focused);
			} else {
				dotViews[i].setBackgroundResource(R.drawable.dot_normal);
			}
			// 将小圆点添加到布局中
			dotContainer.addView(dotViews[i]);
		}
	}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Marks the selected dot as focused and every other dot as normal, and refreshes the
			// title. With three images, selecting page 2 also shows the Start button.
			for (int i = 0; i < dotViews.length; i++) {
				// 设置当前页小圆点
				dotViews[arg0].setBackgroundResource(R.drawable.dot_focused);
				// 设置页面文字标题
				adTitle.setText(adImages.get(arg0).getTitle());
				if (arg0 != i) {
					// 设置其他页小圆点
					dotViews[i].setBackgroundResource(R.drawable.dot_normal);
				}
			}
			if (arg0 == dotViews.length - 1) {
				startButton.setVisibility(View.VISIBLE);
			} else {
				startButton.setVisibility(View.GONE);
			}

		}
	}

}

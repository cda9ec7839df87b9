/*
 * Full-screen image browser opened through start(), which packs a URL list, a start position and
 * an ImageSize into intent extras. initData copies those extras into fields that initWidget then
 * needs to build the PhotoPagerAdapter. One guide dot is created per URL, and the page-change
 * listener keeps only the current page's dot selected. A tap on an image finishes the activity.
 */
package com.zc.molihealth.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.ImageSize;
import com.zc.molihealth.ui.customview.MyViewPager;
import com.zc.molihealth.viewpage.PhotoPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览
 * 
 */
public class ImagePager extends KJActivity {
	/** 当前图片的索引号 */
	public static final String EXTRA_POSITION = "position";
	/** 图片的路径数组 */
	public static final String EXTRA_IMAGE_URLS = "imgurls";
	/**
	 * The ImageSize travels as a Serializable extra and is cast back in readIntentExtras.
	 */
	public static final String EXTRA_IMAGE_SIZE = "imagesize";
	
	@BindView(id=R.id.pager)
	private MyViewPager viewPager;

	@BindView(id=R.id.guideGroup)
	private LinearLayout guideGroup;
	
	private ArrayList<String> imageUrls; //当前显示的图片路径
	public ImageSize imageSize;
	private int currentPosition; //当前图片Position
	/** 圆点容器 */
	private List<View> guideViews = new ArrayList<View>();

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_image_pager);
	}

	@Override
	public void initData() {
		super.initData();
		readIntentExtras();
	}

	@Override
	public void initWidget() {
		super.initWidget();
		PhotoPagerAdapter mAdapter = new PhotoPagerAdapter(this);
		mAdapter.setUrls(imageUrls);
		mAdapter.setImageSize(imageSize);
		viewPager.setAdapter(mAdapter);
		// This runs before the listener is attached, so the first dot's selection comes from
		// initGuideDots using currentPosition.
		viewPager.setCurrentItem(currentPosition);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// With three dots and position 1, dot 1 becomes selected and dots 0 and 2 are
				// cleared.
				for (int i = 0; i < guideViews.size(); i++) {
				    guideViews.get(i).setSelected(i == position);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
		});
		
		mAdapter.setActionListener(new PhotoPagerAdapter.ImageActionListener() {
			
			@Override
			public void onTap() {
				ImagePager.this.finish();
			}
			
			@Override
			public void onReset() {
				
			}
		});
		initGuideDots(guideGroup,currentPosition,imageUrls);
    }

	
	public static void start(Context context, List<String> urls,
			int position, ImageSize imageSize) {
		Intent intent = new Intent(context, ImagePager.class);
		// Copied into an ArrayList because putStringArrayListExtra accepts only that type.
		intent.putStringArrayListExtra(EXTRA_IMAGE_URLS, new ArrayList<String>(
				urls));
		intent.putExtra(EXTRA_POSITION, position);
		intent.putExtra(EXTRA_IMAGE_SIZE, imageSize);
		context.startActivity(intent);
	}


	/**
	 * 接收Bundle数据
	 * 
	 */
	private void readIntentExtras() {
		// Falls back to page 0 when no position was passed.
		currentPosition = getIntent().getIntExtra(EXTRA_POSITION, 0);
		imageUrls = getIntent().getStringArrayListExtra(EXTRA_IMAGE_URLS);
		imageSize = (ImageSize) getIntent().getSerializableExtra(EXTRA_IMAGE_SIZE);
	}
	
	/**
	 * 初始化引导圆点位置
	 * 
	 * @param viewGroup
	 */
	private void initGuideDots(LinearLayout viewGroup, int position,
			ArrayList<String> data) {
		// A null or empty list adds no dots.
		if (data != null && data.size() > 0) {
			guideViews.clear();
			for (int i = 0; i < data.size(); i++) {
				// 初始化引导圆点
				View v = new View(this);
				v.setBackgroundResource(R.drawable.selector_guide_bg);
				v.setSelected(i == position);
				// Each dot is a base6dp square, with a 10px left margin that separates it from its
				// neighbour.
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						getResources().getDimensionPixelSize(R.dimen.base6dp), getResources().getDimensionPixelSize(R.dimen.base6dp));
				layoutParams.setMargins(10, 0, 0, 0);
				// 添加到容器里
				viewGroup.addView(v, layoutParams);
				guideViews.add(v);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		guideViews.clear();
		super.onDestroy();
	}
	
}

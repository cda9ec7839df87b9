/*
 * Image gallery activity that reads the "images" URL list and the "position" extra, shows them in
 * a GalleryViewPager, and keeps a "current/total" counter in countView. The page-selected callback
 * comes from the adapter, not from the pager, and a click on an image closes the screen. images
 * must be set in initData before initWidget uses it for the counter.
 */
package com.zc.molihealth.ui;

import android.view.View;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.ImagePagerAdapter;
import com.zc.molihealth.ui.customview.TouchImageView;
import com.zc.molihealth.viewpage.GalleryViewPager;
import com.zc.molihealth.viewpage.UrlPagerAdapter;

import java.util.List;

public class ImageShower extends KJActivity implements
		ImagePagerAdapter.ImageClickListener, TouchImageView.ImageTouchListener {

	public static final String TAG = "ImageShower";
	
	@BindView(id=R.id.image_shower_viewpager)
	private GalleryViewPager viewPager;
	
	@BindView(id=R.id.tv_sum)
	private TextView countView;

	private List<String> images;

	private ImagePagerAdapter adapter;

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
	}

	@Override
	public void initData() {
		super.initData();
		images = getIntent().getStringArrayListExtra("images");

		// The activity is passed to the constructor and registered again as the click listener, so
		// onImageClick handles taps.
		adapter = new ImagePagerAdapter(aty, images, this);
		adapter.setOnImageClickListener(this);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// Keeps two pages on each side of the current one alive, so nearby images are not rebuilt
		// while swiping.
		viewPager.setOffscreenPageLimit(2);
		viewPager.setAdapter(adapter);
		viewPager.setCurrentItem(getIntent().getIntExtra("position", 0));

		adapter.setListener(new UrlPagerAdapter.OnPageSelectedListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Position is zero-based, so page 0 of 5 images shows "1/5".
				countView.setText((position + 1) + "/" + images.size());
			}
		});
	}

	

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_image_shower);
	}

	@Override
	public void onTap() {

	}

	@Override
	public void onImageClick() {
		finish();
	}

	@Override
	public void onReset() {

	}

}

/*
 * Shows a two-image guide for one of four screens, chosen by the "fragment_type" extra, and closes
 * itself after the second image. initData maps the extra to pageType, which indexes a row of
 * fragmentPictures. initWidget shows that row's first image, and each tap on rl_click advances
 * imageIndex.
 */
package com.zc.molihealth.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.molihealth.R;
import com.zc.molihealth.utils.MoliUtils;

public class MoliMaskNavigation extends KJActivity{

	@BindView(id=R.id.iv_novice_guide)		//初始化控件
	private ImageView iv_novice_guide;
	
	@BindView(id=R.id.rl_click, click=true)
	private RelativeLayout rl_click;
	
	private String fragmentType = "";		//fragment类型
	private int imageIndex = 0;				//当前显示第几张图片
	private int pageType = -1;				//记录加载哪个界面的引导页图片
	
	
	//=======================存放需要显示的图片的集合========================
	private int homePictures [] = new int[]{				//存放MainFragment的引导页图片的集合
			R.mipmap.pic_home_guide1,
			R.mipmap.pic_home_guide2
	};
	private int circlePictures [] = new int[]{				//存放CircleFragment的引导页图片的集合
			R.mipmap.pic_circle_guide1,
			R.mipmap.pic_circle_guide2
	};
	private int myPictures [] = new int[]{					//存放MyFragment的引导页图片的集合
			R.mipmap.pic_personal_guide1,
			R.mipmap.pic_personal_guide2
	};
	private int dataPictures [] = new int[]{				//存放DataFragment的引导页图片的集合
			R.mipmap.pic_record_guide1,
			R.mipmap.pic_record_guide2
	};
	/**
	 * Row order home, data, circle, my matches pageType 0 to 3 as set in initData, and each row
	 * holds exactly two images.
	 */
	private int fragmentPictures [][]=new int[][]{
			homePictures,
			dataPictures,
			circlePictures,
			myPictures
	};

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_app_mask_navigation);
	}
	
	/**
	 * 界面控件添加监听
	 */
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {	
		case R.id.rl_click:									//点击事件显示下一张图片
            
			// Taps count up from 0: the first tap reaches 1 and shows the second image, and the
			// second tap reaches 2 and finishes.
			imageIndex ++;
			if (imageIndex == 2) {							//显示完界面同时销毁此界面	
				finish();
				return;
			}
			
			if (imageIndex == 1) {
				iv_novice_guide.setBackgroundResource(fragmentPictures[pageType][1] 
						);	
			}
			
            break;
		default:
			break;
		}
	}
	
	@Override
	public void initData() {
		super.initData();
		MoliUtils.killIfSignMissing(aty);
		fragmentType = getIntent().getStringExtra("fragment_type");
		if (fragmentType != null && fragmentType.length() > 0) {
			if (fragmentType.equals("fristOpen_MainFragment")) {		//改变参数,读取和主页面相关的图片资源
				pageType = 0;	
			}else if (fragmentType.equals("fristOpen_HealthDataFragment")) {
				pageType = 1;											//改变参数,读取和血糖相关的图片资源
			}else if (fragmentType.equals("fristOpen_CircleIndexFragment")) {
				pageType = 2;											//改变参数,读取和圈子相关的图片资源
			}else if (fragmentType.equals("fristOpen_PersonalManager")) {
				pageType = 3;											//改变参数,读取和我的相关的图片资源
			}
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		// The first image is set only for a non-empty extra, and pageType must then be one of the
		// four recognised values to index a row.
		if (fragmentType != null && fragmentType.length() > 0) {
			iv_novice_guide.setBackgroundResource(fragmentPictures[pageType][0]);
		}
	}
}

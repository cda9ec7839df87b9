/*
 * Shows the user's orders as seven pages in a ViewPager, with one text label per page in a
 * horizontal scroll strip. The tabTexts array, the fragment list built in initFragments and the
 * cases in widgetClick all use the same index order, so tab i, page i and fragment i match.
 * Clicking a label only moves the pager. The page-change listener then recolours every label and,
 * for two of the pages, scrolls the strip to one end. initFragments reads tabTexts.length, so the
 * array must already be built in initData when initWidget runs.
 */
package com.zc.molihealth.ui;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.fragment.OrderDoctorConsultFragment;
import com.zc.molihealth.ui.fragment.OrderMedicalRecordFragment;
import com.zc.molihealth.ui.fragment.OrderStoreFragment;
import com.zc.molihealth.ui.fragment.OrderSubscribeGuahaoFragment;
import com.zc.molihealth.viewpage.FragmentListPagerAdapter;

import java.util.ArrayList;

/**
 * 我的订单 (商城、预约挂号、问诊挂号、问医生、电话咨询、病历)
 */
public class MoliPersonOrderCollects extends TitleBarActivity implements CompoundButton.OnCheckedChangeListener {
	
	/**
	 * Pager holding one order fragment per tab; its current item is the single source of which tab
	 * is highlighted.
	 */
	@BindView(id = R.id.vPager)
	private ViewPager viewPager;
	@BindView(id = R.id.tv_store_order, click = true)
	private TextView storeOrderText;
	@BindView(id = R.id.tv_subscribe_guahao, click = true)
	private TextView subscribeGuahaoText;
	@BindView(id = R.id.tv_visit_guahao, click = true)
	private TextView visitGuahaoText;
	@BindView(id = R.id.tv_doctor_ask, click = true)
	private TextView doctorAskText;
	@BindView(id = R.id.tv_doctor_callphone, click = true)
	private TextView doctorCallphoneText;
	@BindView(id = R.id.tv_medical_record, click = true)
	private TextView medicalRecordText;
	@BindView(id = R.id.tv_tel_counseling, click = true)
	private TextView telCounselingText;
	/**
	 * Strip that contains the tab labels; scrolled to an edge by the page listener so the selected
	 * label stays visible.
	 */
	@BindView(id = R.id.scroolview)
	private HorizontalScrollView scrollView;
	
	private ArrayList<Fragment> fragments;
	/**
	 * Index i here must match pager page i and fragment i; its length (7) also decides how many
	 * fragments initFragments creates.
	 */
	private TextView[] tabTexts = null;		//存储tab的数组
	/**
	 * Last page index reported by onPageSelected.
	 */
	private int currentPage = 0;

	@Override
	public void setRootView() {
		setContentView(R.layout.aty_person_order_collects);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		menuImage.setVisibility(View.GONE);
		titleText.setText("我的订单");
	}
	
	@Override
	protected void onBack() {
		super.onBack();
		// Back opens the main screen with extra "id" = 4 and then finishes this activity, instead
		// of just returning to the previous activity.
		Intent intent = new Intent(aty, MoliHealthMain.class);
		intent.putExtra("id", 4); 
		startActivity(intent);
		finish();
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		initFragments();
	}
	
	@Override
	public void initData() {
		super.initData();
		
		// Order here fixes the tab index used by the page listener when recolouring; keep it in
		// step with widgetClick and initFragments.
		tabTexts = new TextView[]{storeOrderText,subscribeGuahaoText,visitGuahaoText,
				doctorAskText,doctorCallphoneText,medicalRecordText,telCounselingText};
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// Each label maps to a fixed pager index; the highlight is not changed here but in
		// PageChangeListener.onPageSelected, which the pager triggers.
		switch (v.getId()) {
		case R.id.tv_subscribe_guahao:	//预约挂号
			viewPager.setCurrentItem(1);
			break;
		case R.id.tv_store_order:	//商城
			viewPager.setCurrentItem(0);
			break;
		case R.id.tv_visit_guahao:	//问诊挂号
			viewPager.setCurrentItem(2);
			break;
		case R.id.tv_doctor_ask:	//问医生
			viewPager.setCurrentItem(3);
			break;
		case R.id.tv_doctor_callphone:	//电话咨询
			viewPager.setCurrentItem(4);
			break;
		case R.id.tv_medical_record:	//病历
			viewPager.setCurrentItem(5);
			break;
		case R.id.tv_tel_counseling:	//电话咨询
			viewPager.setCurrentItem(6);
			break;
		default:
			break;
		}
	}
	
	/**
	 *	初始化fragment
	 */
	public void initFragments() {
		
		fragments = new ArrayList<Fragment>();
		SupportFragment contentFragment = null;
		// Runs once per label, so with seven labels it builds seven fragments; a new label needs a
		// matching branch here or the previous index's fragment would be added again.
		for(int i=0; i < tabTexts.length;i++){
			if (i == 0) {
				contentFragment = OrderStoreFragment.newInstance("");	//商城
			}else if (i == 1) {
				contentFragment = new OrderSubscribeGuahaoFragment();	//预约挂号
			}else if (i == 2) {
				contentFragment = new OrderDoctorConsultFragment();		//问诊挂号
			}else if (i == 3) {
				contentFragment = OrderStoreFragment.newInstance("4");		//问医生
			}else if (i == 4) {
				contentFragment = OrderStoreFragment.newInstance("3");		//电话咨询
			}else if (i == 5) {
				contentFragment = new OrderMedicalRecordFragment();	//病历
			}else if(i == 6){	//电话咨询
				contentFragment = OrderStoreFragment.newInstance("2");
			}
			// Added in loop order, so list position equals tab index.
			fragments.add(contentFragment);
		}
		 // 适配器对象 
		viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments));
		// 页面状态改变的监听
		viewPager.setOnPageChangeListener(new PageChangeListener());
		// Starts on the store tab, index 0.
		viewPager.setCurrentItem(0);
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		
	}

	/**
	 * Keeps the strip and label colours in step with the pager, whether the page was changed by
	 * swiping or by widgetClick.
	 */
	class PageChangeListener implements ViewPager.OnPageChangeListener {
		
		public void onPageSelected(int arg0) {
			currentPage = arg0;
			// Page 2 scrolls the strip fully left. With seven tabs, tabTexts.length - 3 = 4, so
			// page 4 scrolls it fully right. Other pages leave the scroll position as it is.
			// Posting to a Handler runs the scroll as a later message on the main thread rather
			// than inside this callback.
			if (currentPage == 2) {
				new Handler().post(new Runnable() {
					public void run() {
						scrollView.fullScroll(View.FOCUS_LEFT);
					}
				});
			}else if (currentPage == tabTexts.length - 3) {
				new Handler().post(new Runnable() {
					public void run() {
						scrollView.fullScroll(View.FOCUS_RIGHT);
					}
				});
			}
			// For each label, the selected one gets white text on the gold background and all
			// others get black_3 text on white.
			if (tabTexts != null) {
				for (int i = 0; i < tabTexts.length; i++) {
					if (i == arg0) {
						tabTexts[i].setTextColor(aty.getResources().getColor(R.color.white));
						tabTexts[i].setBackgroundColor(aty.getResources().getColor(R.color.my_person_gold));
					}else {
						tabTexts[i].setTextColor(getResources().getColor(R.color.black_3));
						tabTexts[i].setBackgroundColor(getResources().getColor(R.color.white));
					}
				}
			}
		}

		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		public void onPageScrollStateChanged(int arg0) {
		}
	}

}

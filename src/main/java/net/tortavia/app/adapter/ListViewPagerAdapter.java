/*
 * Splits a flat item list into pages of pageSize items and builds one grid page view per page for
 * a ViewPager, giving the page count to a CustomIndicator. Every page view is built up front in
 * the constructor; instantiateItem and destroyItem only add cached views to the pager and remove
 * them. updateType picks the page layout: 0 for service menus, 1 for family members. A grid tap
 * goes to the context's ViewPagerItemSelectCallback when it implements one, and otherwise opens a
 * screen chosen by the position within its page.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.zc.molihealth.R;

import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.callback.ViewPagerItemSelectCallback;
import net.tortavia.app.ui.EditMyProfile;
import net.tortavia.app.ui.FeedBack;
import net.tortavia.custom.view.CustomIndicator;
import net.tortavia.custom.view.LineGridView;

public class ListViewPagerAdapter extends PagerAdapter implements OnItemClickListener {
	
	private List<View> pageViews;
	private List<Object> items;
	private List<List<Object>> pages = null;
	
	private CustomIndicator indicator; //分页指示器
	private int pageCount = 0; //总共几页
	private int pageSize = 9; //设置一页显示的个数
	
	public ListViewPagerAdapter(final Context context, List<Object> items, CustomIndicator indicator, int pageSize, int updateType) {
		// 初始化属性值
		this.pageViews = new ArrayList<View>();
		this.items = new ArrayList<Object>();
		this.indicator = indicator;
		this.pageSize = pageSize;
		// Keeps the caller's list by reference; the pages below copy its elements into new lists,
		// so later changes to it do not reach the pages.
		this.items = items;
		// Integer division happens before Math.ceil, so the remainder check adds the partial page:
		// 20 items with pageSize 9 give 20 / 9 = 2, remainder 2, so 3 pages. pageSize must be
		// positive or the division throws.
		this.pageCount = (int) Math.ceil(this.items.size() / this.pageSize); //根据item的数量与页面大小求得页面数量
		if (this.items.size() % this.pageSize > 0) {
			this.pageCount = this.pageCount + 1; //处理页数
		}
		this.indicator.setCount(this.pageCount);
		
		int listbeginIndex = 0;
		int listnumber = 0; 
		this.pages = new ArrayList<List<Object>>(); //设置缓存页面的集合
		// With fewer items than pageSize the quotient is 0 and pageCount is set to 1, so an empty
		// list still gets one empty page.
		if (Math.ceil(items.size() / this.pageSize) == 0) {
			this.pageCount = 1;
		}
		// listbeginIndex and listnumber carry over between pages: each page takes items from where
		// the last full page stopped until pageSize are taken, so 20 items with size 9 give pages
		// of 9, 9 and 2.
		for (int pi = 0; pi < this.pageCount; ++pi) {
			List<Object> pageItems = new ArrayList<Object>();
			boolean allFilled = false;
			for (int bi= listbeginIndex; bi < items.size(); ++bi) {
				listnumber++;
				pageItems.add(items.get(bi));
				if (listnumber == this.pageSize) {//判断数总数是否等于一页显示的数量
					allFilled = true;
					listbeginIndex = bi;
					listbeginIndex = listbeginIndex + 1;
					break;
				}
			}
			// The counter resets only after a full page; a partial last page ends when the items
			// run out.
			if (allFilled) {
				listnumber = 0;
			}
			this.pages.add(pageItems);
		}
		//循环创建View并加入到ViewPager中
		LayoutInflater inflater = null;
		for (int vi = 0; vi < this.pageCount; ++vi) {
			View view = null;
			LineGridView serviceMenu = null;
			if (updateType == 0) {
				inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.page_service_menus, null);//添加新的View对象
			} else if (updateType == 1) {
				inflater = LayoutInflater.from(context);
				view = inflater.inflate(R.layout.page_user_familys, null);
			}
			
			// page is captured for each iteration so the click handler can turn a position within
			// the page into an overall index, e.g. page 1, position 2, size 9 gives 11.
			final int page = vi;
			MenuAdapter adapter = new MenuAdapter(context, this.pages.get(vi), updateType);
			serviceMenu = (LineGridView) view.findViewById(R.id.service_menu);
			serviceMenu.setAdapter(adapter);
			serviceMenu.setOnItemClickListener(new OnItemClickListener() {
	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position,
	                    long id) {
					// A screen that picks from the grid is handed the item's index among all items.
					if (context instanceof ViewPagerItemSelectCallback) {
						((ViewPagerItemSelectCallback) context).onItemSelected(view, page * pageSize + position, id);
						return;
					}
					Intent intent = null; 
					// Without the callback, only within-page positions 0 to 2 open a screen, so
					// the same slot on every page opens the same screen.
					switch(position) {
					case 0:
						intent = new Intent(context, FeedBack.class);
						break;
					case 1:
					case 2:
						intent = new Intent(context, EditMyProfile.class); //疾病档案
						break;
					default :
						break;					
					}
					if (intent != null) {
						context.startActivity(intent);
					}
				}
			});
			
			pageViews.add(view);
		}
		// A single page hides the indicator.
		if (pageCount == 1) {
			this.indicator.setVisibility(View.GONE);
		} else {
			this.indicator.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getCount() {
		return pageViews.size();//返回页卡的数量 
	}

	/**
	 * Pages are never rebuilt; the cached view for the position is added back each time.
	 */
	@Override
	public Object instantiateItem(View container, int position) {
		((ViewPager)container).addView(pageViews.get(position));
		return pageViews.get(position);//添加页卡
	}

	/**
	 * No pager state is saved or restored.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {		
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView(pageViews.get(position));
	}

	@Override
	public void finishUpdate(View container) {
	}

	/**
	 * This adapter's own item-click handler does nothing; clicks are handled by the per-page
	 * listeners set in the constructor.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}

}

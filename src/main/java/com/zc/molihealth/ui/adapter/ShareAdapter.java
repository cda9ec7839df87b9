/*
 * Supplies a list of share and action entries, each a title from shareNames paired with the icon
 * at the same index in shareIcons, inflated from item_share with a reused view holder.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

public class ShareAdapter extends BaseAdapter {
	
	private LayoutInflater inflater;
	/**
	 * Both arrays must keep the same length and order, since getView reads them with one index.
	 */
	private static String[] shareNames = new String[]{"微信", "朋友圈", "QQ", "Q空间", "微博","举报","拉黑"};
	private int[] shareIcons = new int[]{
					R.mipmap.icon_record_share_wechat,
					R.mipmap.icon_record_share_circle,
					R.mipmap.icon_record_share_qq,
					R.mipmap.icon_record_share_qzone,
					R.mipmap.icon_record_share_blog,
					R.mipmap.icon_circle_share_report,
					R.mipmap.icon_circle_share_blacklist};
    private int excludedCount;
	
	public ShareAdapter(Context context, int i){
		inflater = LayoutInflater.from(context);
        this.excludedCount = i;
    }
	
	@Override
	public int getCount() {
		// Entries are dropped from the end: with a count of 2, the adapter shows the first five
		// entries and hides 举报 and 拉黑.
		return shareNames.length - excludedCount;
	}
	
	@Override
	public Object getItem(int i) {
		return null;
	}
	
	@Override
	public long getItemId(int i) {
		return 0;
	}
	
	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ShareViewHolder viewHolder;
		// A recycled view already carries its holder as its tag, so the findViewById lookups run
		// only on first inflation.
		if(view == null){
			view = inflater.inflate(R.layout.item_share, null);
			viewHolder = new ShareViewHolder();
			viewHolder.icon = (ImageView) view.findViewById(R.id.share_icon);
			viewHolder.title = (TextView) view.findViewById(R.id.share_title);
			view.setTag(viewHolder);
		}else {
			viewHolder = (ShareViewHolder) view.getTag();
		}
		viewHolder.icon.setImageResource(shareIcons[i]);
		viewHolder.title.setText(shareNames[i]);
		return view;
	}
	
	private static class ShareViewHolder{
		ImageView icon;
		TextView title;
	}
}

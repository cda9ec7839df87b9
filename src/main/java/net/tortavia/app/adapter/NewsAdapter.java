/*
 * Health news rows: each row shows the item's title, summary and time, and its image URL goes to
 * the shared ImageLoader for the picture view.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.image.ImageLoader;
import net.tortavia.app.ui.bean.NewsInfo;

/**
 * 健康资讯列表: 图片、标题、摘要与时间
 */
public class NewsAdapter extends BaseAdapter {

	private final Context context;
	private final List<NewsInfo> news;
	/**
	 * Seeded with the pic1 drawable and shared by all rows.
	 */
	private final ImageLoader imageLoader;

	public NewsAdapter(Context context, List<NewsInfo> news) {
		this.context = context;
		this.news = news;
		this.imageLoader = new ImageLoader(BitmapFactory.decodeResource(context.getResources(), R.drawable.pic1));
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return news == null ? 0 : news.size();
	}

	@Override
	public Object getItem(int position) {
		return news.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses convertView when the list offers one. Every text field is rewritten and the image
		// view is handed to the loader again, so a recycled row does not keep the previous item's
		// text.
		View view = convertView != null ? convertView
				: LayoutInflater.from(context).inflate(R.layout.health_news_item, parent, false);
		NewsInfo item = news.get(position);
		((TextView) view.findViewById(R.id.tv_newstitle)).setText(item.getTitle());
		((TextView) view.findViewById(R.id.tv_newssummary)).setText(item.getSummary());
		((TextView) view.findViewById(R.id.tv_newstime)).setText(item.getTime());
		imageLoader.displayImage(item.getImageUrl(), (ImageView) view.findViewById(R.id.iv_newspic));
		return view;
	}
}

/*
 * Shows a ranking from Doc records: a position-numbered name, an avatar, a score with optional
 * distance, and the mobile number as the right-hand text. The row layout is chosen by the caller.
 */
package net.velsaro.app.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.image.ImageLoader;
import net.velsaro.app.api.Doc;

/**
 * 排行榜: 名次、头像、昵称、关爱值 (获赞数) 与距离
 */
public class RankListAdapter extends BaseAdapter {

	private final Context context;
	private final List<Doc> docs;
	private final int layoutId;
	private final ImageLoader imageLoader;

	public RankListAdapter(Context context, List<Doc> docs, int layoutId) {
		this.context = context;
		this.docs = docs;
		this.layoutId = layoutId;
		imageLoader = new ImageLoader(BitmapFactory.decodeResource(context.getResources(), R.drawable.user));
	}

	@Override
	public int getCount() {
		return docs.size();
	}

	@Override
	public Doc getItem(int position) {
		return docs.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, which here is also the rank.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = ViewHolder.get(context, convertView, parent, layoutId, position);
		Doc doc = getItem(position);
		imageLoader.displayImage(doc.get("mem_headpic"), (ImageView) holder.getView(R.id.item_iv_icon));
		// Doc.get returns null when the field is missing or JSON null, and that is what decides
		// whether the distance part is shown.
		String distance = doc.get("distance");
		// Ranks count from 1, so position 0 shows as "1. name". Score 12 with distance "3.5" gives
		// "关爱值 12 · 3.5km".
		holder.setText(R.id.item_tv_title, (position + 1) + ". " + doc.get("mem_name"))
				.setText(R.id.item_tv_info, "关爱值 " + doc.get("score") + (distance == null ? "" : " · " + distance + "km"))
				.setText(R.id.item_tv_action, doc.get("mem_mobile") == null ? "" : doc.get("mem_mobile"));
		return holder.getConvertView();
	}
}

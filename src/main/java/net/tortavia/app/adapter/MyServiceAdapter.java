/*
 * Lists services as manager_list_item rows, each with the service name and, when picid is set, a
 * drawable icon.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.ui.bean.MoliMyServiceBean;

/**
 * 服务列表: 图片 (picid) 与名称
 */
public class MyServiceAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Not final, so setData can swap in another list.
	 */
	private List<MoliMyServiceBean> services;

	public MyServiceAdapter(Context context, List<MoliMyServiceBean> services) {
		this.context = context;
		this.services = services;
	}

	/**
	 * Replaces the list reference; a null list makes getCount return 0.
	 */
	public void setData(List<MoliMyServiceBean> services) {
		this.services = services;
	}

	@Override
	public int getCount() {
		return services == null ? 0 : services.size();
	}

	@Override
	public Object getItem(int position) {
		return services.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the service's own id rather than the position.
		return services.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflated anew on every call, so no icon is left over from another row.
		View view = LayoutInflater.from(context).inflate(R.layout.manager_list_item, parent, false);
		MoliMyServiceBean service = services.get(position);
		((TextView) view.findViewById(R.id.tv_manager_title)).setText(service.getService_name());
		// A picid of 0 is skipped, leaving the layout's default icon.
		if (service.getPicid() != 0) {
			((ImageView) view.findViewById(R.id.iv_manager_icon)).setImageResource(service.getPicid());
		}
		return view;
	}
}

/*
 * Service plan rows, each showing name and price. Tapping the row calls onPlanClick with buttonId
 * 0, and tapping the agreement text calls it with buttonId 1. Each row's agreement checkbox state
 * is kept in a position-keyed SparseBooleanArray, because each getView inflates a new view. Every
 * callback is skipped while no listener is set.
 */
package net.tortavia.app.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.zc.molihealth.R;

import java.util.List;

import net.tortavia.app.ui.bean.PlanBean;

/**
 * 业务套餐列表: 点击一行选中套餐 (buttonId 0), 点击协议打开协议 (buttonId 1), 勾选协议后才能下单
 */
public class PlanAdapter extends BaseAdapter {

	/**
	 * Receives row and agreement-link taps, told apart by buttonId, and checkbox changes with the
	 * row position.
	 */
	public interface PlanAdapterListener {
		void onPlanClick(View convertView, int position, int buttonId);

		void onAgreementChecked(CompoundButton buttonView, boolean isChecked, int position);
	}

	private final Context context;
	private final List<PlanBean> plans;
	private PlanAdapterListener listener;
	/**
	 * Checkbox state by position; a position never toggled reads false.
	 */
	private final SparseBooleanArray agreed = new SparseBooleanArray();

	public PlanAdapter(Context context, List<PlanBean> plans) {
		this.context = context;
		this.plans = plans;
	}

	public void setListener(PlanAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return plans.size();
	}

	@Override
	public Object getItem(int position) {
		return plans.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new view each time, so the checked state cannot live in the view and is restored from
		// agreed.
		final View view = LayoutInflater.from(context).inflate(R.layout.plan_list_item, parent, false);
		PlanBean plan = plans.get(position);
		((TextView) view.findViewById(R.id.tv_plan_name)).setText(plan.getName());
		((TextView) view.findViewById(R.id.tv_plan_price)).setText(plan.getPrice() + "元");
		// Selection comes from the bean, so the host marks a plan by changing isSelected.
		view.setSelected(plan.isSelected());
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Passes the whole row view, not the clicked view, as the callback's view
					// argument.
					listener.onPlanClick(view, position, 0);
				}
			}
		});
		view.findViewById(R.id.tv_plan_agreement).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Same row view and position as a row tap, with buttonId 1 for the agreement
					// link.
					listener.onPlanClick(view, position, 1);
				}
			}
		});
		CheckBox agreeBox = (CheckBox) view.findViewById(R.id.cb_plan_agree);
		// Restored before the listener is set, so setChecked cannot fire it, rewrite agreed or
		// call onAgreementChecked during binding.
		agreeBox.setChecked(agreed.get(position));
		agreeBox.setOnCheckedChangeListener(
				new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						// Recorded before the host is told, so later binds of this position show
						// the new state.
						agreed.put(position, isChecked);
						if (listener != null) {
							listener.onAgreementChecked(buttonView, isChecked, position);
						}
					}
				});
		return view;
	}
}

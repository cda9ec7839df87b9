/*
 * Binds plan task days to list rows, showing each task's day text in light blue when the task is
 * marked current and in the black_9 color otherwise.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliPlanTaskBean;

import java.util.List;

public class PlanDateAdapter extends KJAdapter {
    private Context context;

    public PlanDateAdapter(Context context, AbsListView view, List<MoliPlanTaskBean> mDatas) {
        super(view, mDatas, R.layout.item_plan_date);
        this.context = context;
    }

    @Override
    public void convert(AdapterHolder helper, Object item, boolean isScrolling, int position) {
        bindDate(helper, (MoliPlanTaskBean) item, isScrolling, position);
    }

    public void bindDate(AdapterHolder holder, MoliPlanTaskBean task, boolean isScrolling, int position) {
        super.convert(holder, task, isScrolling, position);
        TextView tv_date_name = (TextView) holder.getView(R.id.tv_date_name);
        // getCurrent must be a numeric string; only 1 marks the current day. The color is set on
        // every bind so that a recycled row does not keep another row's highlight.
        if (Integer.parseInt(task.getCurrent()) == 1) {
            tv_date_name.setTextColor(context.getResources().getColor(R.color.lightblue));
        } else {
            tv_date_name.setTextColor(context.getResources().getColor(R.color.black_9));
        }
        holder.setText(R.id.tv_date_name, task.getTask_day());
    }
}

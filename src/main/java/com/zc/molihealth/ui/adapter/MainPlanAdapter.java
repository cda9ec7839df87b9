/*
 * Shows plan items in list rows: an image loaded by Glide with full disk caching and a
 * placeholder, the title, the info text, and a status label chosen from the plan's task state.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.widget.AbsListView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.widget.RoundAngleImageView;

import java.util.List;

public class MainPlanAdapter extends KJAdapter {
    /**
     * Indexed by task state minus one, so states 1 to 4 map to indices 0 to 3.
     */
    private String[] statusLabels = {"已完成", "执行中", "未完成", "未开始"};

    private Context context;

    public MainPlanAdapter(Context context, AbsListView view, List<MoliPlanBean> mDatas) {
        super(view, mDatas, R.layout.item_main_plan);
        this.context = context;
    }

    @Override
    public void convert(AdapterHolder helper, Object item, boolean isScrolling, int position) {
        bindPlan(helper, (MoliPlanBean) item, isScrolling, position);
    }

    public void bindPlan(AdapterHolder holder, MoliPlanBean plan, boolean isScrolling, int position) {
        super.convert(holder, plan, isScrolling, position);
        RoundAngleImageView iconImage = (RoundAngleImageView) holder.getView(R.id.iv_icon_mplan);
        TextView stateView = (TextView) holder.getView(R.id.tv_plan_mstate);
        com.bumptech.glide.Glide.with(context).load(plan.getPlan_image()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.default_pic).into(iconImage);
        holder.setText(R.id.tv_plan_mname, plan.getPlan_title());
        holder.setText(R.id.tv_plan_minfo, plan.getPlan_info());
        // task_state must be a numeric string from 1 to 4; state 1 gives index 0. Non-numeric text
        // throws NumberFormatException, and a state outside 1 to 4 makes the label lookup below
        // throw.
        int taskState = Integer.parseInt(plan.getTask_state()) - 1;
        // Only state 1 (index 0) leaves the label unselected; every other state marks it selected,
        // which changes how the view draws it.
        if (taskState == 0) {
            //1
            stateView.setSelected(false);
        } else {
            //!1
            stateView.setSelected(true);
        }
        stateView.setText(statusLabels[taskState]);
    }
}

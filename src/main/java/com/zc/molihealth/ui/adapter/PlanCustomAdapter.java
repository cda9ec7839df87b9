/*
 * Binds plan items in a BaseQuickAdapter list: an image through Glide, the title, the info text, a
 * participant count, and an action button whose text and color come from the task state. Button
 * taps go through a DebouncedClickListener and ask the HealthPlanCallback given at construction to
 * execute the plan, passing its id as a string.
 */
package com.zc.molihealth.ui.adapter;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliPlanBean;
import com.zc.molihealth.ui.view.DebouncedClickListener;
import com.zc.molihealth.ui.presenter.HealthPlanCallback;

import java.util.List;

public class PlanCustomAdapter extends BaseQuickAdapter {

    private HealthPlanCallback listener;
    /**
     * Indexed directly by task state: index 0 is the execute label and indices 1 to 4 are status
     * labels.
     */
    private String[] labels = {"我要执行", "已完成", "执行中", "未完成", "未开始"};

    public PlanCustomAdapter(List data, HealthPlanCallback listener) {
        super(R.layout.item_plan_custom, data);
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindPlan(helper, (MoliPlanBean) item);
    }

    protected void bindPlan(BaseViewHolder holder, final MoliPlanBean plan) {
        ImageView iconImage = (ImageView) holder.getView(R.id.iv_plan_custom_bg);
        com.bumptech.glide.Glide.with(mContext).load(plan.getPlan_image()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.default_pic).into(iconImage);
        holder.setText(R.id.tv_custom_planname, plan.getPlan_title())
                .setText(R.id.tv_custom_planinfo, plan.getPlan_info())
                .setText(R.id.tv_custom_planstate, plan.getPartake() + "人已加入");
        // An empty task_state falls back to 0; any other value must parse to a number from 0 to 4,
        // or the parse or the label lookup throws.
        int taskState = 0;
        if (!plan.getTask_state().equals("")) {
            taskState = Integer.parseInt(plan.getTask_state());
        }
        Button bt_plan = (Button) holder.getView(R.id.bt_plan);
        // State 0 (the execute label) gets white text, and every other state gets red.
        if (taskState == 0) {
            bt_plan.setTextColor(holder.convertView.getResources().getColor(R.color.white));
        } else {
            bt_plan.setTextColor(holder.convertView.getResources().getColor(R.color.red));
        }
        bt_plan.setText(labels[taskState]);
        //设置点击事件
        holder.getView(R.id.bt_plan).setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // The plan is captured as final, so each button executes the plan bound to its row
                // at that time. The listener is called directly, so the constructor must receive a
                // non-null one.
                listener.executePlan(String.valueOf(plan.getPlan_id()));
                Log.e("plan", "onNoDoubleClick: 執行了2");
            }
        });
    }
}

/*
 * Builds one list row for each step-goal task. The row shows the coin reward, the goal step count
 * and a state that depends on the item's value3 flag and the adapter's currentSteps. currentSteps
 * is set by the constructor or by updateTaskData, and every bind compares it with value1, parsed
 * as an integer. Tapping the reward text turns value2 into a reward code and passes that code,
 * with the row position, to the OnRewardClickListener.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliStepDynamicBean;

import java.util.Collection;

/**
 * 计步动态任务适配器
 */

public class StepDynamicTaskAdapter extends KJAdapter {

    /**
     * Used only to resolve colors when a row is bound, so it must be set before any bind.
     */
    private Context context;
    /**
     * Today's step total, compared with each task's goal; it changes only through the constructor
     * or updateTaskData.
     */
    private int currentSteps;
    private OnRewardClickListener rewardListener;
    /**
     * Overwritten on every reward tap with that row's value2, so it holds only the last tapped
     * row's value.
     */
    private int rewardType = 0;

    /**
     * Uses the fixed task row layout and stores the step total and click listener that
     * bindTaskItem needs.
     */
    public StepDynamicTaskAdapter(Context context, AbsListView view, Collection<MoliStepDynamicBean.DataBean.DatalistBean> mDatas, int currentSteps, OnRewardClickListener rewardListener) {
        super(view, mDatas, R.layout.item_step_dynamic_task);
        this.context = context;
        this.currentSteps = currentSteps;
        this.rewardListener = rewardListener;
    }

    /**
     * Sets no context, step total or listener; these keep their defaults.
     */
    public StepDynamicTaskAdapter(AbsListView view, Collection mDatas, int layoutResId) {
        super(view, mDatas, layoutResId);
    }

    @Override
    public void convert(AdapterHolder helper, final Object item, boolean isScrolling, final int position) {
        bindTaskItem(helper, (MoliStepDynamicBean.DataBean.DatalistBean) item, isScrolling, position);
    }

    /**
     * Sets the texts from value1 and value2 first, then picks one of three states that may restyle
     * the row or replace those texts.
     */
    public void bindTaskItem(AdapterHolder helper, final MoliStepDynamicBean.DataBean.DatalistBean item, boolean isScrolling, final int position) {
        super.convert(helper, item, isScrolling, position);
        TextView tvGetGold = helper.getView(R.id.tv_get_gold);
        TextView tvTaskInfo = helper.getView(R.id.tv_task_info);
        TextView tvTaskNum = helper.getView(R.id.tv_task_num);
        ImageView ivTaskIcon = helper.getView(R.id.iv_task_icon);
        if (item != null) {
            tvGetGold.setText(item.getValue2() + "金币");
            tvTaskInfo.setText("超过" + item.getValue1() + "步领金币");
            tvTaskNum.setText(item.getValue1() + "步");
            // parseInt throws NumberFormatException if value1 is not an integer string. Example:
            // value1 "3000" with currentSteps 3500 reaches the goal.
            int targetStep = Integer.parseInt(item.getValue1());
            //value3 和currentSteps 判断是否能领取金币
            if (item.getValue3() == 1 && currentSteps >= targetStep) {
                // Goal reached and value3 is 1: the reward text is selected and enabled, so it can
                // be tapped.
                tvGetGold.setSelected(true);
                tvGetGold.setEnabled(true);
                tvTaskNum.setTextColor(context.getResources().getColor(R.color.titlebar_clolor));
                ivTaskIcon.setImageResource(R.mipmap.icon_step_walk_reach);
            } else if (item.getValue3() != 1 && currentSteps >= targetStep) {
                // Goal reached but value3 is not 1: the row shows as already claimed, and the
                // reward and info texts set above are replaced.
                tvGetGold.setSelected(false);
                tvGetGold.setEnabled(false);
                tvTaskNum.setTextColor(context.getResources().getColor(R.color.titlebar_clolor));
                ivTaskIcon.setImageResource(R.mipmap.icon_step_walk_reach);
                tvGetGold.setText("已领取");
                tvTaskInfo.setText("已完成");
            } else {
                // Goal not reached: the reward text is disabled and the row gets the grey color
                // and the not-reached icon.
                tvGetGold.setSelected(false);
                tvGetGold.setEnabled(false);
                tvTaskNum.setTextColor(context.getResources().getColor(R.color.black_9));
                ivTaskIcon.setImageResource(R.mipmap.icon_step_walk_noreach);
            }
        }
        // The listener is attached on every bind, so it replaces the one from the row's previous
        // item.
        tvGetGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: value2 "5" sends code 3, "10" sends 4, and any other number sends 0.
                int rewardCode = 0;
                if (rewardListener != null) {
                    rewardType = Integer.parseInt(item.getValue2());
                    if (rewardType == 5) {
                        rewardCode = 3;
                    } else if (rewardType == 10) {
                        rewardCode = 4;
                    }
                    // position is the value captured when this row was bound.
                    rewardListener.onRewardClick(rewardCode, position);
                }
            }
        });
    }

    /**
     * Replaces only the stored fields; this method does not redraw any row.
     */
    public void updateTaskData(Collection<MoliStepDynamicBean.DataBean.DatalistBean> mDatas, int currentSteps) {
        this.currentSteps = currentSteps;
        this.mDatas = mDatas;
    }

    public interface OnRewardClickListener {
        /**
         * The first argument receives the reward code (3, 4 or 0) worked out in the click handler,
         * not value2 itself.
         */
        void onRewardClick(int rewardType, int position);
    }
}

/*
 * Declares a BaseQuickAdapter for plan task rows using the item_plan_task layout; convert casts
 * each item to MoliPlanTaskBean and passes it to bindTask, which looks up the row's icon view.
 */
package com.zc.molihealth.ui.adapter;

import android.widget.ImageView;

import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliPlanTaskBean;

import java.util.List;

public class PlanTaskAdapter extends BaseQuickAdapter {
    public PlanTaskAdapter(List data) {
        super(R.layout.item_plan_task, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindTask(helper, (MoliPlanTaskBean) item);
    }

    protected void bindTask(BaseViewHolder holder, MoliPlanTaskBean task) {
        ImageView iconView = (ImageView) holder.getView(R.id.iv_icon_task);
    }
}

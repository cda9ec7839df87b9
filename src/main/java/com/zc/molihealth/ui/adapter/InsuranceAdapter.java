/*
 * Binds insurance rows from item_lnsurance in one of two looks chosen by status. Status 1 shows
 * the icon frame and the lower panel with the insured person's name and policy number from
 * getDetail(). Any other status shows only the state view, which carries the flag text. The
 * positional convert routes to bindInsurance, which calls the base binding first.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;

import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MolilnsuranceBean;

import java.util.List;

public class InsuranceAdapter extends BaseQuickAdapter<MolilnsuranceBean> {
    /**
     * @param mContext 上下文
     * @param list 填充数据
     */
    public InsuranceAdapter(Context mContext, List<MolilnsuranceBean> list) {
            super(R.layout.item_lnsurance, list);
            this.mContext = mContext;

    }


    @Override
    protected void convert(BaseViewHolder helper, final MolilnsuranceBean item) {
            convertItem(helper, item);

    }

    @Override
    public void convert(BaseViewHolder helper, MolilnsuranceBean item, int pos) {
        bindInsurance(helper, item, pos);
    }


    protected void convertItem(BaseViewHolder helper, final MolilnsuranceBean item) {





    }

    public void bindInsurance(BaseViewHolder holder, MolilnsuranceBean item, int pos) {
        super.convert(holder, item, pos);
        // Each branch sets all three visibilities, so a recycled row switches fully between the
        // two looks.
        if (item.getStatus() == 1) {

            holder.setVisible(R.id.iv_insurance_state, false);
            holder.setVisible(R.id.fl_insurance_icon, true);
            holder.setVisible(R.id.ll_blnsurance, true);


            // In this look the flag goes to iv_finsurance_state, and getDetail() must be non-null
            // to supply the name and policy number.
            holder.setText(R.id.iv_insurance_name, item.getTittle1())
                    .setText(R.id.iv_insurance_info, item.getTittle2())
                    .setText(R.id.iv_finsurance_state, item.getFlag())
                    .setText(R.id.iv_binsurance_name, item.getTittle1())
                    .setText(R.id.iv_binsurance_username, "被保人：" + item.getDetail().getName())
                    .setText(R.id.iv_binsurance_no, "保单号：" + item.getDetail().getInsuranceNo());

        } else {
            holder.setVisible(R.id.iv_insurance_state, true);
            holder.setVisible(R.id.fl_insurance_icon, false);
            holder.setVisible(R.id.ll_blnsurance, false);

            // Here the flag text goes into the state view that the other look hides.
            holder.setText(R.id.iv_insurance_name, item.getTittle1())
                    .setText(R.id.iv_insurance_info, item.getTittle2())
                    .setText(R.id.iv_insurance_state, item.getFlag());
        }


    }
}

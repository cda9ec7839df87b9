/*
 * Binds doctor-consultation rows from item_order_consulting. Each row has a consultation block
 * (time and question) and a reply block (reply time, reply and message). The base adapter's
 * convert passes each item to bindConsulting, which shows each block only when its text is
 * non-empty.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.OrderDoctorConsultBean;

import java.util.List;

public class ConsultingAdapter extends BaseQuickAdapter<OrderDoctorConsultBean.ConsultingBean> {

    /**
     * @param mContext 上下文
     * @param list 填充数据
     */
    public ConsultingAdapter(Context mContext, List<OrderDoctorConsultBean.ConsultingBean> list) {
            super(R.layout.item_order_consulting, list);
            this.mContext = mContext;

    }


    @Override
    protected void convert(BaseViewHolder helper, final OrderDoctorConsultBean.ConsultingBean item) {
            bindConsulting(helper, item);

    }


    /**
     * 绑定数据
     * @param helper ViewHolder
     * @param item 咨询数据
     */
    protected void bindConsulting(BaseViewHolder helper, final OrderDoctorConsultBean.ConsultingBean item) {
        LinearLayout reply_info = (LinearLayout) helper.getView(R.id.ll_reply_info);
        LinearLayout consult_info = (LinearLayout) helper.getView(R.id.ll_consult_info);
        // A null item leaves the row's views as they were.
        if (item != null) {



            // Both branches set visibility explicitly, so a recycled row never shows a block left
            // over from a previous item; for example, an item with a question but no reply shows
            // only the consultation block.
            if (item.getConsultContent()!=null && item.getConsultContent().length()>0) {
                helper.setText(R.id.tv_create_time, "咨询时间     " + item.getCreateTime())
                        .setText(R.id.tv_consult_content, item.getConsultContent());
                consult_info.setVisibility(View.VISIBLE);
            } else {
                consult_info.setVisibility(View.GONE);
            }
            // The reply block depends only on the reply text; the reply time and message are
            // written along with it whatever their values.
            if (item.getReplyContent()!=null && item.getReplyContent().length()>0) {
                helper.setText(R.id.tv_reply_time, item.getReplyTime())
                        .setText(R.id.tv_reply_content, item.getReplyContent())
                        .setText(R.id.tv_message, item.getMessage());
                reply_info.setVisibility(View.VISIBLE);
            } else {
                reply_info.setVisibility(View.GONE);
            }


        }
    }


}

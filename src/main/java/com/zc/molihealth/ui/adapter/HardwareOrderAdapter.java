/*
 * Binds hardware order rows, each showing the product image loaded by Glide, the name, a price
 * prefixed with "￥", the quantity followed by "个", and a state label. The label text is looked up
 * from a string array using the order state number. State 3 is drawn grey on a plain background,
 * and every other state is gold. Tapping a row opens the order detail screen with the order id.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliProductOrderDetails;
import com.zc.molihealth.ui.bean.MoliPersonOrderStoreBean;

import java.util.List;

public class HardwareOrderAdapter extends BaseQuickAdapter {

    /**
     * Indexed directly by getOrder_state(), so every state value must fall inside the array's
     * bounds.
     */
    private String []orderStates;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        MoliPersonOrderStoreBean.OrderListBean bean=(MoliPersonOrderStoreBean.OrderListBean) item;
        bindItem(helper,bean);
    }

    public HardwareOrderAdapter(Context mContext, List<MoliPersonOrderStoreBean.OrderListBean> mDatas) {
        super(R.layout.item_hardware_order,mDatas);
        this.mContext=mContext;
        // Loaded once here and reused for every row.
        orderStates=mContext.getResources().getStringArray(R.array.order_state);
    }

    protected void bindItem(BaseViewHolder helper, final MoliPersonOrderStoreBean.OrderListBean bean){
        ImageView shoppingIcon= (ImageView) helper.getView(R.id.iv_icon);
        TextView orderState=(TextView)helper.getView(R.id.tv_state);

        if(bean!=null){
            Glide.with(mContext)
                    .load(bean.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.default_pic)
                    .into(shoppingIcon);
            helper.setText(R.id.tv_info,bean.getProduct_name())
                    .setText(R.id.tv_price,"\uffe5"+bean.getPrice())
                    .setText(R.id.tv_num,bean.getNumber()+"个")
            .setText(R.id.tv_state,orderStates[bean.getOrder_state()]);

            // Only state 3 gets the grey style. Both branches set background and colour, so reused
            // views never keep the other style.
            if(bean.getOrder_state()==3){
                orderState.setBackgroundResource(R.drawable.person_acount_textview_normal);
                orderState.setTextColor(mContext.getResources().getColor(R.color.black_9));
            }else{
                orderState.setBackgroundResource(R.drawable.person_order_state_bac);
                orderState.setTextColor(mContext.getResources().getColor(R.color.my_person_gold));
            }
        }

        helper.getView(R.id.ll_order_item).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order id is sent as a String extra named "orderid". mContext must be a
                // KJActivity for the cast below.
                Intent intent=new Intent(mContext,MoliProductOrderDetails.class);
                intent.putExtra("orderid",""+bean.getOrderid());
                ((KJActivity)mContext).startActivity(intent);
            }
        });
    }
}

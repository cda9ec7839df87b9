/*
 * Lists items to be verified for an order. Each row loads the product image with Glide, caching it
 * on disk and showing a placeholder while it loads, and displays the product name.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliVerifyOrderItemBean;

import java.util.Collection;

/**
 * 订单核销适配器
 */

public class VerifyOrderAdapter extends KJAdapter {

    /**
     * Passed to Glide so that image loads are tied to this context.
     */
    private final Context context;

    /**
     * Uses the fixed verify-order row layout.
     */
    public VerifyOrderAdapter(Context context, AbsListView view, Collection<MoliVerifyOrderItemBean> mDatas) {
        super(view, mDatas, R.layout.item_verify_order);
        this.context = context;
    }

    @Override
    public void convert(AdapterHolder helper, Object item, boolean isScrolling, int position) {
        // Casts each item to MoliVerifyOrderItemBean, so the collection must hold only that type.
        bindVerifyOrderItem(helper,(MoliVerifyOrderItemBean)item,isScrolling,position);
    }

    public void bindVerifyOrderItem(AdapterHolder helper, MoliVerifyOrderItemBean item, boolean isScrolling, int position) {
        super.convert(helper, item, isScrolling, position);
        LinearLayout llVerifyOrder = helper.getView(R.id.ll_verify_order);
        ImageView ivIcon = helper.getView(R.id.iv_icon);
        TextView tvGoodsInfo = helper.getView(R.id.tv_goods_info);
        if (item!=null){
            // DiskCacheStrategy.ALL keeps both the source and the transformed image on disk, and
            // default_pic is shown until the load finishes.
            Glide.with(context).load(item.getImage()).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.default_pic).into(ivIcon);
            tvGoodsInfo.setText(item.getProduct_name());
        }
        llVerifyOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}

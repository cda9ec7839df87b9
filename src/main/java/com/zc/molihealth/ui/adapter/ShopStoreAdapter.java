/*
 * Binds product rows, each showing an image loaded by Glide, the name, popularity, and a price
 * reading "RMB:<price>元" with the number enlarged and in gold. A second line shows the most gold
 * coins can deduct, with the amount in gold. Tapping the image opens the product detail screen for
 * that product.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliStoreProductDetails;
import com.zc.molihealth.ui.bean.MoliShoppingStoreBean;

import java.util.List;

/**
 * @Description: 商品列表
 */

public class ShopStoreAdapter extends BaseQuickAdapter {


    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        MoliShoppingStoreBean.ShopBean shop= (MoliShoppingStoreBean.ShopBean) item;
        bindItem(helper,shop);
    }

    public ShopStoreAdapter(Context mContext, List<MoliShoppingStoreBean.ShopBean> mDatas) {
        super(R.layout.item_shopping_store,mDatas);
        this.mContext=mContext;
    }

    protected void bindItem(BaseViewHolder helper, final MoliShoppingStoreBean.ShopBean shop){
        ImageView shoppingIcon= (ImageView) helper.getView(R.id.iv_icon);
        if(shop!=null){
            // The colon is at index 3, and the spans run from index 4 up to the last character,
            // leaving out "元". For example, price 199 gives "RMB:199元" of length 8, so the span
            // covers 4 to 7, which is "199".
            String priceUnit = "RMB:" + shop.getProduct_price() + "元";
            int index = priceUnit.indexOf(":");
            int length = priceUnit.length();
            SpannableStringBuilder style = new SpannableStringBuilder(priceUnit);

            style.setSpan(
                    new ForegroundColorSpan(mContext.getResources().getColor(R.color.my_person_gold)),
                    index + 1, length - 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            // getDimension returns pixels, which are truncated to int for the absolute size.
            style.setSpan(new AbsoluteSizeSpan(
                            (int) mContext.getResources().getDimension(R.dimen.base20dp)),
                    index + 1, length - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            Glide.with(mContext)
                    .load(shop.getImage())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.default_pic)
                    .into(shoppingIcon);
            helper.setText(R.id.tv_info,shop.getProduct_name())
                    .setText(R.id.tv_price,style)
                    .setText(R.id.tv_like,"人气: "+shop.getPopularity());

            // "扣" is the seventh character, at index 6, so the colour starts right after it and
            // stops before "元". For example, 10 gives length 10 and a span of 7 to 9, which is
            // "10".
            String priceStr = "金币最高可抵扣" + shop.getGold_available() + "元";
            int index2 = priceStr.indexOf("扣");
            int length2 = priceStr.length();
            SpannableStringBuilder style2 = new SpannableStringBuilder(priceStr);

            style2.setSpan(
                    new ForegroundColorSpan(
                            mContext.getResources().getColor(R.color.my_person_gold)),
                    index2 + 1, length2 - 1,
                    Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            helper.setText(R.id.tv_gold,style2);
        }

        // Only the image opens details, not the whole row.
        helper.getView(R.id.iv_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetails(shop);
            }
        });
    }

    /**
     * Starts the detail screen with the product id under the "product_id" key.
     */
    private void openDetails(MoliShoppingStoreBean.ShopBean shop) {
        Intent intent=new Intent();
        intent.putExtra("product_id",shop.getProduct_id());
        intent.setClass(mContext, MoliStoreProductDetails.class);
        mContext.startActivity(intent);
    }
}

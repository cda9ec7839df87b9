/*
 * Binds product package rows from item_package, each showing the product's content, name and info
 * on a background colour chosen by row position. Tapping the row opens MoliStoreProductDetails
 * with the product's id through KJActivity.showActivity, so the Context given to the constructor
 * must be a KJActivity.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliStoreProductDetails;
import com.zc.molihealth.ui.bean.MoliPackageBean;

import java.util.List;

public class PackageAdapter extends BaseQuickAdapter<MoliPackageBean> {

    /**
     * @param mContext 上下文
     * @param list 填充数据
     */
    public PackageAdapter(Context mContext, List<MoliPackageBean> list) {
            super(R.layout.item_package, list);
            this.mContext = mContext;

    }

    /**
     * Background colours for rows 0, 1 and 2 in order; bgColors[pos] has no entry past the third
     * row, so the list is expected to hold at most three packages.
     */
    private int[] bgColors = new int[]{
            R.color.text_package_color1
            , R.color.text_package_color2, R.color.text_package_color3
    };

    @Override
    protected void convert(BaseViewHolder helper, final MoliPackageBean item) {
            convertItem(helper, item);

    }

    @Override
    public void convert(BaseViewHolder helper, MoliPackageBean item, int pos) {
        bindPackage(helper, item, pos);
    }


    protected void convertItem(BaseViewHolder helper, final MoliPackageBean item) {

    }



    public void bindPackage(BaseViewHolder holder, final MoliPackageBean item, int pos) {
        super.convert(holder, item, pos);


            holder.setText(R.id.iv_package_name, item.getProduct_content())
                    .setText(R.id.iv_package_name_info, item.getProduct_name())
                    .setText(R.id.iv_package_info, item.getProduct_info());
            // The colour resource id is resolved through the context's resources on each bind; for
            // example, row 1 gets text_package_color2.
            holder.getView(R.id.rl_package_bg).setBackgroundColor(mContext.getResources().getColor(bgColors[pos]));
            // The listener is replaced on each bind and captures the item currently shown, so a
            // recycled row opens the right product.
            holder.getView(R.id.rl_root_package_bg).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final Intent intent;
                    intent = new Intent((KJActivity) mContext, MoliStoreProductDetails.class);
                    intent.putExtra("product_id",item.getProduct_id());

                    ((KJActivity)mContext).showActivity(((KJActivity)mContext), intent);

                }
            });

        }

}

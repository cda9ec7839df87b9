/*
 * Binds rows showing a value range and a state name. Each item may be a before-meal or after-meal
 * blood sugar bean, or a weight bean, and each type supplies its own value and name. On every bind
 * a typed color array is obtained: xuetangColor by default, weightColor for weight items. Only the
 * row at selectedPosition gets a background from that array at colorIndex and white text. The
 * array is recycled at the end of each bind.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliWeightDynamicBean;
import com.zc.molihealth.ui.bean.MoliXuetangDynamicBean;

import java.util.Collection;

public class XuetangDynamicAdapter extends KJAdapter<Object> {
    /**
     * Index into the chosen color array that gives the selected row's background.
     */
    private int colorIndex;
    /**
     * Position of the one highlighted row; it is set only by the constructor.
     */
    private int selectedPosition;
    private Context context;
    /**
     * Valid only during a single convert call, since it is recycled before the call returns.
     */
    private TypedArray colorArray;

    /**
     * Sets no context or selection; colorIndex and selectedPosition stay 0.
     */
    public XuetangDynamicAdapter(AbsListView view, Collection<Object> mDatas, int layoutResId) {
        super(view, mDatas, layoutResId);
    }

    public XuetangDynamicAdapter(Context context, AbsListView view, Collection<Object> mDatas, int color, int selectIndex) {
        super(view, mDatas, R.layout.item_xuetang_dynamic_standard);
        this.context = context;
        this.colorIndex = color;
        this.selectedPosition = selectIndex;
    }

    @Override
    public void convert(AdapterHolder helper, Object item, boolean isScrolling, int position) {
        super.convert(helper, item, isScrolling, position);
        TextView tvRange = helper.getView(R.id.tv_xuetang_range);
        TextView tvState = helper.getView(R.id.tv_xuetang_state);
        RelativeLayout llItem = helper.getView(R.id.ll_item);
        if (item != null) {
            // A fresh array is needed on each bind because the previous one was recycled at the
            // end of the last bind.
            colorArray= context.getResources().obtainTypedArray(R.array.xuetangColor);
            if (item instanceof MoliXuetangDynamicBean.BgAfterBean) {
                tvRange.setText(((MoliXuetangDynamicBean.BgAfterBean) item).getValue());
                tvState.setText(((MoliXuetangDynamicBean.BgAfterBean) item).getName());
            } else if (item instanceof MoliXuetangDynamicBean.BgBeforeBean) {
                tvRange.setText(((MoliXuetangDynamicBean.BgBeforeBean) item).getValue());
                tvState.setText(((MoliXuetangDynamicBean.BgBeforeBean) item).getName());
            } else if (item instanceof MoliWeightDynamicBean.WeightCalcBean) {
                tvRange.setText(((MoliWeightDynamicBean.WeightCalcBean) item).getValue());
                tvState.setText(((MoliWeightDynamicBean.WeightCalcBean) item).getName());
                // The blood sugar array is recycled before the weight array replaces it, so only
                // one array is open at a time.
                colorArray.recycle();
                colorArray= context.getResources().obtainTypedArray(R.array.weightColor);
            }
            if (selectedPosition==position) {
                // 1 is the fallback id used when the entry at colorIndex is not a resource.
                llItem.setBackgroundColor(context.getResources().getColor(colorArray.getResourceId(colorIndex, 1)));
                tvRange.setTextColor(Color.WHITE);
                tvState.setTextColor(Color.WHITE);
            }
            // Releases whichever array was chosen above, for blood sugar or weight.
            colorArray.recycle();
        }

    }

}

/*
 * Binds heart-rate standard rows for a KJAdapter list and highlights one of them. The constructor
 * that takes a Context stores HIndex minus one as the row to highlight. It also looks up a colour
 * in the bp_pulseColor array and then recycles the array. bindItem fills the value texts and the
 * name, then paints the matching row with that colour and white text. Row 0 shows a single value
 * and every other row shows two.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliXueyaDynamicBean;

import java.util.Collection;

public class XinlvStandardAdapter extends KJAdapter<MoliXueyaDynamicBean.XinlvCalcBean> {
    private int highlightIndex;
    private TypedArray pulseColors;
    private int highlightColorRes;
    private Context context;
    public XinlvStandardAdapter(Context context,AbsListView view, Collection<MoliXueyaDynamicBean.XinlvCalcBean> mDatas, int HIndex) {
        super(view, mDatas, R.layout.item_heartrate_dynamic_standard);
        this.context = context;
        // Row highlightIndex is coloured by array entry highlightIndex + 1, which is HIndex; for
        // example, HIndex 2 highlights row 1 with entry 2. When HIndex falls outside the array,
        // highlightColorRes stays 0.
        this.highlightIndex = HIndex-1;
        pulseColors = context.getResources().obtainTypedArray(R.array.bp_pulseColor);
        if (highlightIndex + 1 >= 0 && highlightIndex + 1 < pulseColors.length()) {
            highlightColorRes = pulseColors.getResourceId(highlightIndex + 1, 1);
        }
        // Only the resource id is kept, so the array is not needed after construction.
        pulseColors.recycle();
    }

    public XinlvStandardAdapter(AbsListView view, Collection<MoliXueyaDynamicBean.XinlvCalcBean> mDatas, int itemLayoutId) {
        super(view, mDatas, itemLayoutId);
    }

    @Override
    public void convert(AdapterHolder holder, MoliXueyaDynamicBean.XinlvCalcBean item, boolean isSelected, int pos) {
        bindItem(holder, item, isSelected, pos);

    }
    public void bindItem(AdapterHolder holder, MoliXueyaDynamicBean.XinlvCalcBean item, boolean isSelected, int pos){
        super.convert(holder, item, isSelected, pos);
        TextView data1 = (TextView) holder.getView(R.id.tv_data1);

        TextView data2 = (TextView) holder.getView(R.id.tv_data2);
        TextView info = (TextView) holder.getView(R.id.tv_info);
        LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.ll_item);
        if(item!=null){
            // Row 0 carries only value1 and hides the second value; other rows show both and make
            // data2 visible again for recycled views.
            if(pos == 0){
                data1.setText(item.getValue1());
                data2.setVisibility(View.GONE);
            }else{
                data1.setText(item.getValue1());
                data2.setText(item.getValue2());
                data2.setVisibility(View.VISIBLE);
            }
            info.setText(item.getName());
            // The highlighted row gets the colour resolved in the constructor and white text on
            // all three labels.
            if(highlightIndex == pos){
                itemLayout.setBackgroundColor(context.getResources().getColor(highlightColorRes));
                data1.setTextColor(Color.WHITE);
                data2.setTextColor(Color.WHITE);
                info.setTextColor(Color.WHITE);
            }
        }
    }
}

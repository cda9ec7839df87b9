/*
 * Lists blood pressure reference bands, one BpCalcBean per row showing its value and name, and
 * highlights one row with a colour from the xueyaColor array and white text. The constructor turns
 * the 1-based selected index into a 0-based row position and reads the colour resource at the
 * 1-based index before recycling the TypedArray. bindView compares each row's position with that
 * stored position to decide whether to highlight it.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliXueyaDynamicBean;

import java.util.Collection;

public class XueyaDynamicAdapter extends KJAdapter {

    private Context context;
    private TypedArray colors;
    private int selectedIndex;
    private int selectedColorId;

    /**
     * This constructor leaves context null, selectedIndex 0 and no colour chosen.
     */
    public XueyaDynamicAdapter(AbsListView absList, Collection mDatas,
                               int itemLayoutId) {
        super(absList, mDatas, itemLayoutId);
    }

    public XueyaDynamicAdapter(Context context,AbsListView absList, Collection<MoliXueyaDynamicBean.BpCalcBean> mDatas,int selectedIndex) {
        super(absList, mDatas, R.layout.item_xueya_dynamic_standard);
        this.context = context;
        // Example: a selectedIndex of 3 highlights row position 2 and uses the colour at array
        // index 3.
        this.selectedIndex = (selectedIndex-1);
        colors = context.getResources().obtainTypedArray(R.array.xueyaColor);
        int colorIndex = this.selectedIndex + 1;
        // An index outside the array falls back to 1 instead of reading past its end.
        selectedColorId = (colorIndex >= 0 && colorIndex < colors.length()) ? colors.getResourceId(colorIndex, 1) : 1;
        // Only the resource id is kept, so the TypedArray can be recycled right away and is not
        // touched again.
        colors.recycle();
    }

    @Override
    public void convert(AdapterHolder holder, Object item, boolean isScroll, int position) {
         bindView(holder,(MoliXueyaDynamicBean.BpCalcBean) item, isScroll, position);
    }

    public void bindView(AdapterHolder holder, final MoliXueyaDynamicBean.BpCalcBean item, boolean isScroll, final int position) {
        // The base convert runs first, then this row's views are filled.
        super.convert(holder, item, isScroll, position);
        TextView dataText = (TextView) holder.getView(R.id.tv_data);
        TextView stateText = (TextView) holder.getView(R.id.tv_state);
        LinearLayout itemLayout = (LinearLayout) holder.getView(R.id.ll_item);
        if (item != null) {
           dataText.setText(item.getValue());
           stateText.setText(item.getName());

            // Only the row whose position equals the stored index gets the colour background and
            // white text.
            if(selectedIndex == position){
                itemLayout.setBackgroundColor(context.getResources().getColor(selectedColorId));
                dataText.setTextColor(Color.WHITE);
                stateText.setTextColor(Color.WHITE);
            }
        }
    }
}

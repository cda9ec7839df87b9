/*
 * Fills a list of strings into rows, setting each row's text and banding the background by row
 * index.
 */
package com.zc.molihealth.ui.adapter;

import android.graphics.Color;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;

import java.util.List;

public class RelationPositionAdapter extends KJAdapter {
    public RelationPositionAdapter(AbsListView view, List<String> mDatas) {
        super(view, mDatas, R.layout.view_relation_position);
    }

    @Override
    public void convert(AdapterHolder helper, Object item, boolean isScrolling, int position) {
        bindRow(helper, (String) item, isScrolling, position);
    }

    /**
     * Here position is the row text and i is the row index.
     */
    public void bindRow(AdapterHolder holder, String position, boolean isScrolling, int i) {
        super.convert(holder, position, isScrolling, i);
        TextView nickname = (TextView) holder.getView(R.id.adapternickname);
        LinearLayout linearLayout = (LinearLayout) holder.getView(R.id.linear);
        //根据条件或者位置,转换颜色
        if ((i > 3 && i <= 7) || (i > 11 && i <= 15) || (i >= 20 && i < 24) || (i > 27 && i < 32) || (i >= 36 && i < 40)
                ) {
            // Indices 4-7, 12-15, 20-23, 28-31 and 36-39 get the tint #f5f5f9, giving alternating
            // bands of four rows starting at index 0. For example, index 5 is tinted, index 8 is
            // white, and every index from 40 on is white.
            linearLayout.setBackgroundColor(Color.parseColor("#f5f5f9"));
        } else {
            linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        nickname.setText(position);
    }

}

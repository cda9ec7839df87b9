/*
 * Declares a KJAdapter over a generic item type using the sport dynamic list layout;
 * MoliBloodPressureBean here is a type variable, not the bean class, and convert only defers to
 * the base class.
 */
package com.zc.molihealth.ui.adapter;

import android.widget.AbsListView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;

import java.util.Collection;

public class SportDynamicAdapter<MoliBloodPressureBean> extends KJAdapter<MoliBloodPressureBean> {

    public SportDynamicAdapter(AbsListView view, Collection<MoliBloodPressureBean> mDatas, int itemLayoutId) {
        super(view, mDatas, R.layout.item_sport_dynamic_list);
    }

    @Override
    public void convert(AdapterHolder helper, MoliBloodPressureBean item, boolean isScrolling, int position) {
        super.convert(helper, item, isScrolling, position);

    }
}

/*
 * Lists product packages with a single-choice selector icon, an optional gift text with an
 * agreement checkbox, and an agreement link, and reports user actions to one
 * OnPackageSelectListener. The chosen package is stored on the beans themselves through
 * setChecken, while ticked agreements are kept in an identity set owned by the adapter.
 * bindPackage redraws each row from that state and rebinds the listeners, so the state survives
 * row recycling. Click reports carry a type code: 0 for the selector icon and 1 for the agreement
 * text.
 */
package com.zc.molihealth.ui.adapter;

import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliProductBean;

import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class PackageSelectionAdapter extends KJAdapter {
    /**
     * Packages whose agreement box is ticked, compared by object identity. The set outlives the
     * row views, so a recycled row can restore its box.
     */
    private final Set<MoliProductBean> agreedPackages =
            Collections.newSetFromMap(new IdentityHashMap<MoliProductBean, Boolean>());

    public PackageSelectionAdapter(AbsListView view, List<MoliProductBean> packages) {
        super(view, packages, R.layout.item_package_selection);
    }

    @Override
    public void convert(AdapterHolder helper, Object item, boolean isScrolling, int position) {
        bindPackage(helper, (MoliProductBean) item, isScrolling, position);
    }

    public void bindPackage(AdapterHolder holder, final MoliProductBean packageInfo, boolean isScrolling, final int position) {
        super.convert(holder, packageInfo, isScrolling, position);
        TextView tv = (TextView) holder.getView(R.id.item_tv);
        TextView agreemen = (TextView) holder.getView(R.id.item_info);
        LinearLayout ll_agreement = (LinearLayout) holder.getView(R.id.ll_agreement);
        ImageView rv = (ImageView) holder.getView(R.id.item_rb);
        CheckBox cb = (CheckBox) holder.getView(R.id.cb_agreement);
        TextView tv_agreement = (TextView) holder.getView(R.id.tv_agreement);


        if (packageInfo != null) {
            tv.setText(packageInfo.getPackage_name());
            // The gift text and the agreement area are shown only when getGive is non-empty; a
            // null or empty value hides both.
            if (packageInfo.getGive() != null && packageInfo.getGive().length() > 0) {
                agreemen.setVisibility(View.VISIBLE);
                ll_agreement.setVisibility(View.VISIBLE);
                agreemen.setText(packageInfo.getGive());
            } else {
                agreemen.setVisibility(View.GONE);
                ll_agreement.setVisibility(View.GONE);
            }

            // The icon follows the bean's own checked flag; a null item gets the unselected icon.
            if (!packageInfo.isChecken()) {
                rv.setImageResource(R.mipmap.icon_select);
            } else {
                rv.setImageResource(R.mipmap.icon_select_click);
            }
        } else {
            rv.setImageResource(R.mipmap.icon_select);
        }
        rv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single choice: every package is cleared, then the tapped row's item is set and
                // the whole list is redrawn, so each icon updates.
                for (MoliProductBean packageInfo : getPackages()) {
                    packageInfo.setChecken(false);
                }
                ((MoliProductBean) getItem(position)).setChecken(true);
                notifyDataSetChanged();
                // The listener is optional; the selection above is applied even when none is set.
                if (listener != null) {
                    listener.onPackageClick(v, position, 0);
                }
            }
        });

        // 设置是否有效
        cb.setOnCheckedChangeListener(null);
        // The old listener was detached just before this call, so restoring the box for a recycled
        // row does not fire the previous item's callback and change the set.
        cb.setChecked(agreedPackages.contains(packageInfo));
        // Adds or removes this row's package from the set, then forwards the new state with the
        // row position.
        cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    agreedPackages.add(packageInfo);
                } else {
                    agreedPackages.remove(packageInfo);
                }
                if (listener != null) {
                    listener.onPackageChecked(buttonView, isChecked, position);
                }
            }
        });

        tv_agreement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPackageClick(v, position, 1);
                }
            }
        });
    }

    @Override
    public void refresh(Collection collection) {
        super.refresh(collection);
    }

    /**
     * Returns the adapter's own mDatas collection, which the selector click iterates to clear
     * every package.
     */
    public Collection<MoliProductBean> getPackages() {
        return mDatas;
    }

    public void setOnPackageSelectListener(OnPackageSelectListener listener) {
        this.listener = listener;
    }

    private OnPackageSelectListener listener;

    /**
     * position is the adapter row; type is 0 for the selector icon and 1 for the agreement text.
     */
    public interface OnPackageSelectListener {
        void onPackageChecked(CompoundButton buttonView, boolean isChecked, int position);

        void onPackageClick(View view, int position, int type);
    }
}

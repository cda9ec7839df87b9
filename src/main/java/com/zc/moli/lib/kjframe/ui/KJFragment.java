/*
 * Base android.app.Fragment: the subclass inflates its root in inflaterView, then @BindView fields
 * are filled and clicks on fields marked click=true are sent to widgetClick.
 */
package com.zc.moli.lib.kjframe.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment 基类, 与 SupportFragment 相同的流程
 */
public abstract class KJFragment extends Fragment implements View.OnClickListener {

    protected View fragmentRootView;

    protected abstract View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle);

    protected void initData() {
    }

    protected void initWidget(View parentView) {
    }

    protected void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentRootView = inflaterView(inflater, container, savedInstanceState);
        // Binding comes before initData and initWidget, so both can use the bound fields.
        ViewInject.bindViews(this, fragmentRootView, this);
        initData();
        initWidget(fragmentRootView);
        return fragmentRootView;
    }
}

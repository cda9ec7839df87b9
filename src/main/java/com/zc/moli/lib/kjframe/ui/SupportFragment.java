/*
 * Base support-library Fragment whose onCreateView calls the subclass hooks. The fragment itself
 * is the click listener, so clicks on views bound with click=true reach widgetClick.
 */
package com.zc.moli.lib.kjframe.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * support Fragment 基类: inflaterView 返回根布局, 之后绑定 @BindView 字段, 再调 initData 和 initWidget
 */
public abstract class SupportFragment extends Fragment implements View.OnClickListener {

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
        // Must run after inflaterView, because the views are looked up inside the returned root;
        // an id that is not in that root leaves its field null.
        ViewInject.bindViews(this, fragmentRootView, this);
        initData();
        initWidget(fragmentRootView);
        return fragmentRootView;
    }
}

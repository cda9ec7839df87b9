/*
 * Base activity that adds itself to KJActivityStack on create and removes itself on destroy.
 * Subclasses must implement setRootView to set their layout; initData, initWidget, loadFragment
 * and widgetClick are empty by default. onClick forwards every click to widgetClick. The helpers
 * start activities, optionally finish the caller, and swap fragments.
 */
package com.zc.moli.lib.kjframe;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zc.moli.lib.kjframe.ui.KJActivityStack;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.moli.lib.kjframe.ui.ViewInject;

/**
 * Activity 基类: onCreate 依次调用 setRootView, 绑定 @BindView 字段, initData, initWidget, loadFragment
 */
public abstract class KJActivity extends FragmentActivity implements View.OnClickListener {

    public KJActivity aty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        aty = this;
        // The activity is registered before super.onCreate, so the stack already holds it while
        // its own setup runs.
        KJActivityStack.create().addActivity(this);
        super.onCreate(savedInstanceState);
        setRootView();
        // Binding runs after setRootView so the decor view already holds the layout; without
        // content there is nothing to find.
        ViewInject.bindViews(this, getWindow().getDecorView(), this);
        initData();
        initWidget();
        loadFragment();
    }

    @Override
    protected void onDestroy() {
        KJActivityStack.create().removeActivity(this);
        super.onDestroy();
    }

    public abstract void setRootView();

    public void initData() {
    }

    public void initWidget() {
    }

    public void loadFragment() {
    }

    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    public void showActivity(Activity aty, Class<?> cls) {
        showActivity(aty, new Intent(aty, cls));
    }

    public void showActivity(Activity aty, Intent it) {
        aty.startActivity(it);
    }

    public void skipActivity(Activity aty, Class<?> cls) {
        skipActivity(aty, new Intent(aty, cls));
    }

    /**
     * Starts the target and then finishes the given activity, so the target replaces it instead of
     * stacking on top.
     */
    public void skipActivity(Activity aty, Intent it) {
        showActivity(aty, it);
        aty.finish();
    }

    /**
     * 用 targetFragment 替换 resView 容器中的 Fragment
     */
    public void changeFragment(int resView, SupportFragment targetFragment) {
        // commit is asynchronous, so the new fragment is not yet attached when this method
        // returns.
        getSupportFragmentManager().beginTransaction().replace(resView, targetFragment).commit();
    }
}

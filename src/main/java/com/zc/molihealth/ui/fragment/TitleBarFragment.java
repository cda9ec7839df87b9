/*
 * Lets a fragment describe its host's title bar through a TitleBarConfig, which is displayed when
 * the host is a TitleBarActivity. When the activity is created, onActivityCreated copies the
 * host's badge into the config, lets the subclass fill the config in applyConfig, and pushes the
 * title and icons to the host's views. Every setter does nothing when the host is not a
 * TitleBarActivity.
 */
package com.zc.molihealth.ui.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.zc.moli.lib.kjframe.ui.KJFragment;
import com.zc.moli.lib.kjframe.widget.BadgeView;
import com.zc.molihealth.AppContext;
import com.zc.molihealth.ui.TitleBarActivity;

/**
 * Fragment标题栏类
 */
public abstract class TitleBarFragment extends KJFragment {
    protected TitleBarActivity titleBarActivity;
    protected AppContext appContext;

    private final TitleBarConfig config = new TitleBarConfig();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (getActivity() instanceof TitleBarActivity)
            titleBarActivity = (TitleBarActivity) getActivity();
        // The cast throws ClassCastException unless the application is an AppContext; both fields
        // are set before super.onCreate runs.
        appContext = (AppContext) getActivity().getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Like the setters, this is null-guarded: a host that is not a TitleBarActivity
        // leaves badgeView unset here.
        if (titleBarActivity != null)
            config.badgeView = titleBarActivity.badgeView;
        applyTitleBarConfig();
    }

    /**
     * Hook for subclasses to fill in the config; the same instance is passed on every call, so
     * fields left unset keep their earlier values.
     */
    protected void applyConfig(TitleBarConfig config) {
    }

    public void onTitleBarInit() {
    }

    public void onTitleBarRefresh() {
    }

    protected void setTitle(CharSequence title) {
        if (titleBarActivity != null)
            titleBarActivity.titleText.setText(title);
    }

    protected void setLeftIcon(int resId) {
        if (titleBarActivity != null)
            titleBarActivity.backImage.setImageResource(resId);
    }

    protected void setLeftIcon(Drawable left) {
        if (titleBarActivity != null)
            titleBarActivity.backImage.setImageDrawable(left);
    }

    protected void setRightIcon(int resId) {
        if (titleBarActivity != null)
            titleBarActivity.menuImage.setImageResource(resId);
    }

    protected void setRightIcon(Drawable left) {
        if (titleBarActivity != null)
            titleBarActivity.menuImage.setImageDrawable(left);
    }

    public void applyTitleBarConfig() {
        applyConfig(config);

        setTitle(config.title);

        // A non-zero resource id wins over the Drawable; with id 0 the Drawable is used, and a
        // null Drawable clears the icon.
        if (config.leftIconResId == 0)
            setLeftIcon(config.leftIcon);
        else
            setLeftIcon(config.leftIconResId);

        if (config.rightIconResId == 0)
            setRightIcon(config.rightIcon);
        else
            setRightIcon(config.rightIconResId);
    }

    public class TitleBarConfig {
        public CharSequence title;
        public int leftIconResId;
        public Drawable leftIcon;
        public int rightIconResId;
        public Drawable rightIcon;
        public BadgeView badgeView;
    }
}

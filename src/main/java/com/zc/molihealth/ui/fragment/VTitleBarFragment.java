/*
 * Base for fragments that carry their own title bar inside their layout. initWidget finds the
 * bar's views by id, makes the fragment the click listener of the back, menu and share views, and
 * hangs a badge on the back icon. widgetClick then turns those clicks into the overridable hooks
 * onBackClick, onMenuClick, onMenuOneClick and onShareClick. The protected setters change the bar
 * only when the host is a KJActivity, and they need initWidget to have run first.
 */
package com.zc.molihealth.ui.fragment;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.KJActivity;
import com.zc.moli.lib.kjframe.ui.SupportFragment;
import com.zc.moli.lib.kjframe.widget.BadgeView;
import com.zc.molihealth.AppContext;
import com.zc.molihealth.R;

/**
 * Fragment标题栏类
 */
public abstract class VTitleBarFragment extends SupportFragment {
    //标题栏布局
    public RelativeLayout titleBarLayout;
    /**
     * Created in initWidget and attached to the back icon; subclasses show or hide it.
     */
    public BadgeView badgeView;
    public LinearLayout titleBarContainer;
    public LinearLayout titleTextContainer;
    //标题栏各部分控件
    public ImageView backIcon;//后退图标
    public TextView backText;//后退
    public TextView titleText;//标题文字
    public TextView exitTipText;//退出提示
    public ImageView menuIcon;//菜单图标
    public TextView menuText;//菜单文字
    public TextView clausesText;//条款
    public ImageView menuIcon1;
    public TextView shareText;
    public TextView circleFullText;//全部
    public TextView circleFollowText;//我的关注

    /**
     * Null when the host is not a KJActivity; the setters below then do nothing.
     */
    public KJActivity activity;
    public AppContext appContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // activity stays null for hosts that are not KJActivity, so the orientation is set
        // through getActivity(). Every fragment of this type locks the screen to
        // portrait.
        if (getActivity() instanceof KJActivity)//获取Activity引用
            activity = (KJActivity) getActivity();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        appContext = (AppContext) getActivity().getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);
        // Only the six views that receive a click listener must exist. A missing one raises
        // NullPointerException, which is rethrown with a title-bar message and without the
        // original exception. The other lookups may return null and keep that value, so subclasses
        // have to check them before use.
        try {
            //获得标题栏引用
            titleBarLayout = (RelativeLayout) parentView.findViewById(R.id.titlebar);
            backIcon = (ImageView) parentView.findViewById(R.id.titlebar_img_back);
            backText = (TextView) parentView.findViewById(R.id.titlebar_tv_back);
            titleText = (TextView) parentView.findViewById(R.id.titlebar_text_title);
            exitTipText = (TextView) parentView.findViewById(R.id.titlebar_text_exittip);
            menuIcon = (ImageView) parentView.findViewById(R.id.titlebar_img_menu);
            menuIcon1 = (ImageView) parentView.findViewById(R.id.titlebar_img_menu1);
            menuText = (TextView) parentView.findViewById(R.id.titlebar_tv_menu);
            clausesText = (TextView) parentView.findViewById(R.id.margin_clauses);
            titleBarContainer = (LinearLayout) parentView.findViewById(R.id.ll_titlebar);
            titleTextContainer = (LinearLayout) parentView.findViewById(R.id.ll_text_title);
            circleFullText = (TextView) parentView.findViewById(R.id.tv_circle_full);
            circleFollowText = (TextView) parentView.findViewById(R.id.tv_circle_follow);
            shareText = (TextView) parentView.findViewById(R.id.titlebar_tv_menu_share);

            //设置点击事件
            backIcon.setOnClickListener(this);
            backText.setOnClickListener(this);
            menuIcon.setOnClickListener(this);
            menuIcon1.setOnClickListener(this);
            menuText.setOnClickListener(this);
            shareText.setOnClickListener(this);

            // activity is null here when the host is not a KJActivity.
            badgeView = new BadgeView(activity, backIcon);
        } catch (NullPointerException e) {
            throw new NullPointerException("TitleBar Notfound from Activity layout");
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        // Both back views lead to onBackClick and both menu views lead to onMenuClick; a subclass
        // that overrides widgetClick without calling super loses this dispatch.
        switch (v.getId()) {
            case R.id.titlebar_img_back:
                onBackClick();
                break;
            case R.id.titlebar_tv_back:
                onBackClick();
                break;
            case R.id.titlebar_tv_menu:
                onMenuClick();
                break;
            case R.id.titlebar_img_menu:
                onMenuClick();
                break;
            case R.id.titlebar_img_menu1:
                onMenuOneClick();
                break;
            case R.id.titlebar_tv_menu_share:
                onShareClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        badgeView = badgeView;
    }

    /**
     * These default hooks do nothing; subclasses override the ones their bar uses.
     */
    public void onShareClick() {

    }

    public void onMenuOneClick() {

    }

    public void onBackClick() {
    }

    public void onMenuClick() {
    }

    /**
     * The title-bar views are null until initWidget has run, so calling these setters earlier with
     * a KJActivity host throws NullPointerException.
     */
    protected void setTitle(CharSequence title) {
        if (activity != null)
            titleText.setText(title);
    }

    protected void setBackIcon(int resId) {
        if (activity != null)
            backIcon.setImageResource(resId);
    }

    protected void setBackIcon(Drawable left) {
        if (activity != null)
            backIcon.setImageDrawable(left);
    }

    protected void setMenuIcon(int resId) {
        if (activity != null)
            menuIcon.setImageResource(resId);
    }

    @SuppressLint("NewApi")
    protected void setMenuIcon(Drawable left) {
        if (activity != null) {
            menuIcon.setImageDrawable(left);
        }
    }

}

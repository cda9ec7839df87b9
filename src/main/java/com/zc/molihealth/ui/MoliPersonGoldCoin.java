/*
 * Shows the signed-in user's gold coin balance and its descriptive texts, with entries to the shop
 * and task screens. initData builds a BaseUser from the stored user, initWidget fetches request 16
 * through CalroviaUserPresenter, and onSuccess fills the texts and loads the coin image with
 * Glide. Errors are only shown as a toast.
 */
package com.zc.molihealth.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.ui.BindView;
import com.zc.moli.lib.kjframe.ui.ViewInject;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.BaseUser;
import com.zc.molihealth.ui.bean.MoliPersonGoldBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CalroviaUserPresenter;
import com.zc.molihealth.ui.view.BaseCallback;
import com.zc.molihealth.utils.UserUtils;

/**
 * 金币显示
 */

public class MoliPersonGoldCoin extends TitleBarActivity implements BaseCallback {

    @BindView(id = R.id.tv_gold_num)
    private TextView goldNumText;
    @BindView(id = R.id.tv_gold_info)
    private TextView goldInfoText;
    @BindView(id = R.id.tv_user_gold_info)
    private TextView userGoldInfoText;
    @BindView(id = R.id.tv_get_gold_info)
    private TextView getGoldInfoText;
    @BindView(id = R.id.iv_gold_icon)
    private ImageView goldIcon;

    @BindView(click = true, id = R.id.ll_goto_shopping)
    private RelativeLayout shoppingEntry;
    @BindView(click = true, id = R.id.ll_goto_task)
    private RelativeLayout taskEntry;

    private BaseUser baseUser;

    @Override
    public void setRootView() {
        setContentView(R.layout.aty_person_gold_coin);
    }

    @Override
    protected void onStart() {
        super.onStart();
        menuImage.setVisibility(View.GONE);
        menuText.setVisibility(View.GONE);
        titleText.setText("我的金币");
    }

    @Override
    public void initData() {
        super.initData();
        User user = UserUtils.getUser(aty);
        // Userid and sign of the stored user, sent with the gold fetch.
        baseUser = new BaseUser();
        baseUser.setSign(user.getSign());
        baseUser.setUserid(user.getUserid());
    }

    @Override
    public void initWidget() {
        super.initWidget();
        // Fetched once when the views are ready; onStart does not fetch again.
        loadGoldInfo();
    }

    private void loadGoldInfo() {
        CalroviaUserPresenter userInfoPresenter = new CalroviaUserPresenter(
                aty, this);
        userInfoPresenter.fetchData(baseUser, 16);
    }

    @Override
    protected void onBack() {
        super.onBack();
        finish();
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.ll_goto_shopping:
                // Each entry opens its screen on top of this one.
                showActivity(aty, MoliShoppingStore.class);
                break;
            case R.id.ll_goto_task:
                showActivity(aty, MoliPersonTask.class);
                break;
        }
    }

    @Override
    public void showProcess(boolean show) {

    }

    @Override
    public void showErrorInfo(int errorId, String msg, String execption) {
        ViewInject.toast(aty, msg);
    }

    @Override
    public void onSuccess(Object object) {
        // Replies of any other type are ignored.
        if (object instanceof MoliPersonGoldBean) {
            MoliPersonGoldBean goldBean = (MoliPersonGoldBean) object;
            if (goldBean != null) {
                // Appending "" turns the count into a String, so setText shows it as text.
                goldNumText.setText(goldBean.getGold() + "");
                getGoldInfoText.setText(goldBean.getGet_gold());
                userGoldInfoText.setText(goldBean.getUse_gold());
                goldInfoText.setText(goldBean.getGold_value());
                // The image is cached on disk, and the default picture shows until it loads.
                Glide.with(aty).load(goldBean.getGold_image()
                ).diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.mipmap.default_pic).into(goldIcon);
            }
        }
    }

}

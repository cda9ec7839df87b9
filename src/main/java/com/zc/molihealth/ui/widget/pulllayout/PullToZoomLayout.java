/*
 * Builds a profile-style header inflated from pulllayout_oficon, installs it through
 * setHeaderView, and resizes it as onPullChanged receives pull steps. Pull steps move
 * currentHeight between the resting headerHeight and the configured maxHeight, and the result is
 * written straight into the header's layout params. A release animates the header back through
 * HeightAnimator. The pulling flag is set by pull steps and cleared on release, and isPulling
 * reports it. Taps on five header views go through onClick to one OnHeaderClickListener, which
 * callers must register.
 */
package com.zc.molihealth.ui.widget.pulllayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.molihealth.R;
import com.zc.molihealth.ui.widget.pulllayout.anim.HeightAnimator;

public class PullToZoomLayout extends PullToZoomBase implements View.OnClickListener {

    private final ImageView backgroundView;
    private final ImageView iconView;
    private final TextView infoView;
    private final TextView topTitlebar;
    private final ImageView coinIconView;
    private final TextView coinNumView;
    private final LinearLayout personGoldLayout;
    private final Button changeAccountButton;
    private final RelativeLayout attentionLayout;
    private final RelativeLayout fansLayout;
    private final TextView attentionNumView;
    private final TextView fansNumView;
    private final LinearLayout attenFansLayout;

    /**
     * Upper bound for the header while pulling, read from the first pulllayout attribute; the
     * constructor rejects zero.
     */
    private int maxHeight;
    private View headerView;
    /**
     * Resting header height; it is the floor when shrinking and the target of the release
     * animation.
     */
    private int headerHeight;
    /**
     * Height last written to the header; each pull step adds to or subtracts from it, so steps
     * accumulate.
     */
    private int currentHeight;
    private boolean pulling = false;
    private OnHeaderClickListener clickListener;

    public PullToZoomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.pulllayout);
        // Both values come from getLayoutDimension at indexes 0 and 1, so a missing attribute
        // yields 0.
        maxHeight = a.getLayoutDimension(0, 0);
        int height = a.getLayoutDimension(1, 0);
        a.recycle();

        if (maxHeight == 0) {
            throw new RuntimeException("PullToZoomLayout maxHeight must be set.");
        }

        this.headerView = ((LayoutInflater)
                context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pulllayout_oficon, null);

        backgroundView = (ImageView) headerView.findViewById(R.id.background);
        topTitlebar = (TextView) headerView.findViewById(R.id.top_titlebar);
        iconView = (ImageView) headerView.findViewById(R.id.icon);
        infoView = (TextView) headerView.findViewById(R.id.info);
        coinIconView = (ImageView) headerView.findViewById(R.id.iv_coin_icon);
        coinNumView = (TextView) headerView.findViewById(R.id.tv_coin_num);
        changeAccountButton = (Button) headerView.findViewById(R.id.bt_change_account);

        personGoldLayout = (LinearLayout) headerView.findViewById(R.id.ll_person_gold);

        attentionLayout = (RelativeLayout) headerView.findViewById(R.id.rl_attention);
        fansLayout = (RelativeLayout) headerView.findViewById(R.id.rl_fans);
        attentionNumView = (TextView) headerView.findViewById(R.id.tv_attention_num);
        fansNumView = (TextView) headerView.findViewById(R.id.tv_fans_num);
        attenFansLayout = (LinearLayout) headerView.findViewById(R.id.ll_atten_fans);

        iconView.setOnClickListener(this);
        changeAccountButton.setOnClickListener(this);
        personGoldLayout.setOnClickListener(this);
        attentionLayout.setOnClickListener(this);
        fansLayout.setOnClickListener(this);

        // Order matters: the resting height is read from the base only after the header is
        // installed, and currentHeight starts from it.
        this.setHeaderView(headerView, height);
        headerHeight = this.getHeaderHeight();
        currentHeight = headerHeight;
        this.zoomEnabled = true;
    }

    @Override
    public void onPullChanged(int height, boolean bigger, boolean up) {
        // Steps above 90 are dropped before the release check, so such a call neither zooms nor
        // resets the header.
        if (height > 90) {
            return;
        }
        if (up) {
            // released: animate the header back to its normal height
            if (headerView.getHeight() > headerHeight) {
                HeightAnimator.animateHeight(headerView, headerHeight);
                // currentHeight is reset immediately rather than when the animation ends, so the
                // next pull starts from the resting size.
                currentHeight = headerHeight;
            }
            pulling = false;
        } else {
            pulling = true;
            zoomHeader(height, bigger);
        }
    }

    private void zoomHeader(int height, boolean bigger) {
        // Each step is divided by 1.5 and truncated: a step of 30 moves the header 20 px, and a
        // step of 1 moves it 0.
        int i = (int) (height / 1.5f);
        // A bigger step shrinks the header, but only while it is above its resting height, and the
        // result is clamped at headerHeight.
        if (bigger && headerView.getHeight() > headerHeight) {
            currentHeight -= i;
            currentHeight = currentHeight < headerHeight ? headerHeight : currentHeight;
            setHeaderHeight(currentHeight);
        }
        // Otherwise the header grows up to maxHeight; for example, headerHeight 200, maxHeight
        // 400, currentHeight 390 and a step of 30 give 410, which is clamped to 400.
        if (!bigger && headerView.getHeight() >= headerHeight) {
            currentHeight += i;
            currentHeight = currentHeight > maxHeight ? maxHeight : currentHeight;
            setHeaderHeight(currentHeight);
        }
    }

    private void setHeaderHeight(int height) {
        // Existing params must be LinearLayout.LayoutParams for this cast; when there are none
        // yet, full-width params are created with the new height.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        if (params == null) {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
        } else {
            params.height = height;
        }
        headerView.setLayoutParams(params);
    }


    @Override
    protected boolean isPulling() {
        return pulling;
    }

    public View getIconView() {
        return iconView;
    }

    public View getBackgroundView() {
        return backgroundView;
    }

    public View getInfoView() {
        return infoView;
    }

    public View getTopTitlebar() {
        return topTitlebar;
    }

    public View getCoinIconView() {
        return coinIconView;
    }

    public View getCoinNumView() {
        return coinNumView;
    }

    public View getChangeAccountView() {
        return changeAccountButton;
    }

    /**
     * Returns the attention count text, not the clickable rl_attention container; getFansView
     * likewise returns the count text.
     */
    public View getAttentionView() {
        return attentionNumView;
    }

    public View getFansView() {
        return fansNumView;
    }

    public View getLlAttenFansView() {
        return attenFansLayout;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the ids of the five views registered in the constructor; a listener must
        // be set first, because clickListener is called without a null check.
        switch (v.getId()) {
            case R.id.icon:
                clickListener.onIconClick(v);
                break;
            case R.id.rl_attention:
                clickListener.onAttentionClick(v);
                break;
            case R.id.rl_fans:
                clickListener.onFansClick(v);
                break;
            case R.id.ll_person_gold:
                clickListener.onPersonGoldClick(v);
                break;
            case R.id.bt_change_account:
                clickListener.onChangeAccountClick(v);
                break;
        }
    }

    public void setPulllayoutClickListener(OnHeaderClickListener listener){
        this.clickListener = listener;
    }

    public interface OnHeaderClickListener{
        public void onIconClick(View v);
        public void onChangeAccountClick(View v);
        public void onPersonGoldClick(View v);
        public void onAttentionClick(View v);
        public void onFansClick(View v);

    }
}

/*
 * Popup that lists five share platforms in one row with a cancel button below them. Callers set
 * the content and the listener, then call prepare or initView to build the views before showing
 * the popup. Every click dismisses the popup. A platform button then builds a ShareAction from the
 * stored ShareContent and sends it, while cancel, or a click with no content set, stops there.
 */
package com.social.share.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

/**
 * 底部分享弹窗：列出各分享平台，点选后把内容交给友盟分享
 */
public class SharePopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * PLATFORMS and NAMES are parallel arrays: NAMES[i] labels the button for PLATFORMS[i], so
     * both must keep the same length and order.
     */
    private static final SHARE_MEDIA[] PLATFORMS = {SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
            SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA};
    private static final String[] NAMES = {"微信", "朋友圈", "QQ", "QQ空间", "新浪微博"};

    protected final Activity activity;
    private ShareContent shareContent;
    private UMShareListener shareListener;

    public SharePopupWindow(Activity activity) {
        super(activity);
        this.activity = activity;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable, with a white background drawable, so the popup takes
        // input and reacts to touches outside it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setShareContent(ShareContent content) {
        shareContent = content;
    }

    public void setShareListener(UMShareListener listener) {
        shareListener = listener;
    }

    /** 生成平台按钮与取消按钮 */
    public void prepare() {
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(activity);
        for (int i = 0; i < PLATFORMS.length; i++) {
            TextView item = button(NAMES[i]);
            // The platform is stored as the button's tag, and onClick reads it back; the cancel
            // button has no tag.
            item.setTag(PLATFORMS[i]);
            item.setOnClickListener(this);
            // Width 0 with weight 1 splits the row equally, so each of the five buttons gets a
            // fifth.
            row.addView(item, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        root.addView(row);
        TextView cancel = button("取消");
        cancel.setOnClickListener(this);
        root.addView(cancel, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Each call builds new views and replaces the content view, so calling prepare again gives
        // a fresh set of buttons.
        setContentView(root);
    }

    public void initView() {
        prepare();
    }

    private TextView button(String text) {
        TextView view = new TextView(activity);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        // The padding is 30 raw pixels, not dp.
        view.setPadding(0, 30, 0, 30);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Dismissing first closes the popup on every click, including cancel and clicks made
        // before setShareContent.
        dismiss();
        if (!(v.getTag() instanceof SHARE_MEDIA) || shareContent == null) {
            return;
        }
        // When the text is null, the title is used as the text; the target URL is passed as it is.
        ShareAction action = new ShareAction(activity).setPlatform((SHARE_MEDIA) v.getTag())
                .setCallback(shareListener)
                .withTitle(shareContent.getTitle())
                .withText(shareContent.getText() != null ? shareContent.getText() : shareContent.getTitle())
                .withTargetUrl(shareContent.getTargetUrl());
        // An image is attached only when an image URL is set.
        if (shareContent.getImageUrl() != null) {
            action.withMedia(new UMImage(activity, shareContent.getImageUrl()));
        }
        action.share();
    }
}

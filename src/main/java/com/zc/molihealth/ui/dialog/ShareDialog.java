/*
 * Popup grid of share targets built on the Umeng ShareAction API. The constructor stores a default
 * ShareModel and builds a link-style ShareAction through prepareShare; callers may call
 * prepareShare again with their own model, and a shareType equal to TYPE_IMAGE switches to sharing
 * a screenshot file instead. showGrid inflates the grid and configures the popup, so it has to run
 * before the popup is shown. A tapped cell goes through dispatchShare to shareTo, which maps the
 * position to a platform or to OnShareExtraListener; then positions 0 to 4 request gold, the
 * window alpha is reset and the popup dismisses.
 */
package com.zc.molihealth.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.zc.moli.lib.kjframe.utils.FileUtils;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.adapter.ShareAdapter;
import com.zc.molihealth.ui.bean.GetGoldForTask;
import com.zc.molihealth.ui.bean.ShareModel;
import com.zc.molihealth.ui.presenter.CircleView;
import com.zc.molihealth.utils.MoliUtils;
import com.zc.molihealth.wxapi.WxShareHandler;

import java.io.File;

/**
 * 分享dialog
 */
public class ShareDialog extends PopupWindow {

    /**
     * Must be an Activity, because it is cast to Activity for the window alpha reset and for every
     * ShareAction.
     */
    private Context context;

    /**
     * 分享类型
     */
    private int shareType;

    /**
     * A boxed Integer; comparing it with the int shareType unboxes it, so image mode is shareType
     * 1.
     */
    private static Integer TYPE_IMAGE = 1;

    /**
     * 分享监听
     */
    private UMShareListener shareListener;

    /**
     * 分享的信息
     */
    private ShareModel shareModel;

    /**
     * 分享动作
     */
    private ShareAction shareAction;

    private CircleView statistics;

    /**
     * Built only when prepareShare runs with TYPE_IMAGE, and read only for position 0 in that
     * mode.
     */
    private Intent shareIntent;

    /**
     * 对于图片分享的特殊处理
     */
    private WxShareHandler wxHandler;

    /**
     * Must be set before position 5 or 6 is tapped, because shareTo calls it directly.
     */
    private OnShareExtraListener listener;

    public interface OnShareExtraListener {
        void onShareExtra(int platform);
    }

    /**
     * 构造方法
     *
     * @param context
     */
    public ShareDialog(Context context) {
        this.context = context;
        shareModel = new ShareModel();
        shareModel.setUrl("http://www.healthapp.example/download/index.html");
        shareModel.setImageUrl("https://api.healthapp.example:8899/upload/logo.png");
        shareModel.setText("下载健康助手APP，让健康相伴，快乐随行。");
        shareModel.setTitle(context.getResources().getString(
          R.string.app_name));
        // Type 0 builds a link share from the defaults; shareListener is still null at this point,
        // so this ShareAction is given a null callback.
        prepareShare(shareModel, 0);
    }

    /**
     * 设置监听的对象 注意 这个要放在构造造的方法的后面
     *
     * @param shareListener
     */
    public void setShareListener(UMShareListener shareListener) {
        // The field is read only when prepareShare builds a ShareAction, so a listener set here
        // reaches sharing only after prepareShare runs again.
        this.shareListener = shareListener;
    }

    public void setListener(OnShareExtraListener listener) {
        this.listener = listener;
    }

    /**
     * 初始化分享面板
     *
     * @param paddingBottom
     */
    public void showGrid(int paddingBottom) {
        LayoutInflater inflater = LayoutInflater.from(context);//获取LayoutInflater对象
        final View vPopupWindow = inflater.inflate(R.layout.dialog_share, null);//加载布局
        GridView gridView = (GridView) vPopupWindow.findViewById(R.id.share_gridview);    //获取控件
        // paddingBottom is handed to the adapter; the order of the grid's items must match the
        // position mapping in shareTo.
        gridView.setAdapter(new ShareAdapter(context, paddingBottom));
        TextView exitDialog = (TextView) vPopupWindow.findViewById(R.id.tv_release_exit);
        exitDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the activity window to full opacity before closing, as the item click
                // path also does.
                MoliUtils.setWindowAlpha((Activity) context, 1.0f);
                dismiss();
            }
        });

        setContentView(vPopupWindow);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setAnimationStyle(R.style.AnimBottom);
        // Color 0 is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        // The click listener receives this popup so it can dismiss it after dispatching the share.
        gridView.setOnItemClickListener(new ShareItemClickListener(this));
    }

    private class ShareItemClickListener implements
      AdapterView.OnItemClickListener {
        private PopupWindow dialog;

        public ShareItemClickListener(PopupWindow dialog) {
            this.dialog = dialog;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            dispatchShare(position);
            // Positions 0 to 4 are the five SHARE_MEDIA platforms; each tap on one calls
            // getGold(9) right after the share starts, without waiting for the share's result.
            if (position <= 4) {
                //在分享后获取相应金币
                GetGoldForTask getGoldForTask = new GetGoldForTask(context);
                getGoldForTask.getGold(9);
            }
            MoliUtils.setWindowAlpha((Activity) context, 1.0f);
            dialog.dismiss();
        }
    }

    /**
     * 开始分享
     *
     * @param position
     */
    private void dispatchShare(int position) {
        shareTo(position);
    }

    public void prepareShare(ShareModel shareModel, int shareType) {
        // A null model keeps the stored model and the previous shareType, and rebuilds a
        // link-style action from that model.
        if (shareModel != null) {
            this.shareModel = shareModel;
            this.shareType = shareType;
            if (shareType == TYPE_IMAGE) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                // The screenshot is read from a fixed file name under the SD card path; it is used
                // as a stream Uri for the intent and is also decoded to a Bitmap for the UMImage.
                Uri imageUri = Uri.fromFile(new File(FileUtils.getSDCardPath()
                  + "/ScreenshotUtil.png"));
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                Intent.createChooser(shareIntent, "分享图片");
                shareIntent.setType("image/jpeg");
                // Image mode uses fixed text, with no title or target URL.
                shareAction = new ShareAction((Activity) context)
                  .setCallback(shareListener)
                  .withText("健康助手")
                  .withMedia(
                    new UMImage(context, BitmapFactory
                      .decodeFile(FileUtils.getSDCardPath()
                        + "/ScreenshotUtil.png")));
            } else {
                // Link mode copies the title, text, target URL and image URL from the given model.
                shareAction = new ShareAction((Activity) context)
                  .setCallback(shareListener)
                  .withTitle(shareModel.getTitle())
                  .withText(shareModel.getText())
                  .withTargetUrl(shareModel.getUrl())
                  .withMedia(
                    new UMImage(context, shareModel.getImageUrl()));
            }
        } else {
            shareAction = new ShareAction((Activity) context)
              .setCallback(shareListener)
              .withTitle(this.shareModel.getTitle())
              .withText(this.shareModel.getText())
              .withTargetUrl(this.shareModel.getUrl())
              .withMedia(
                new UMImage(context, this.shareModel.getImageUrl()));
        }
    }

    private void shareTo(int position) {
        // The position picks the target: 0 is WEIXIN, 1 WEIXIN_CIRCLE, 2 QQ, 3 QZONE and 4 SINA,
        // while 5 and 6 go to the extra listener; any other position does nothing.
        if (position == 0) {
            // 图片分享到微信单独处理
            if (shareType == TYPE_IMAGE) {
                // Created on the first image share to position 0 and reused after that.
                if (wxHandler == null) {
                    wxHandler = new WxShareHandler(context);
                }
                // In image mode, position 0 bypasses shareAction and hands the prepared intent to
                // WxShareHandler.
                wxHandler.shareImage(shareIntent);
            } else {
                shareAction.setPlatform(SHARE_MEDIA.WEIXIN).share();
            }
        } else if (position == 1) {
            shareAction.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).share();
        } else if (position == 2) {
            shareAction.setPlatform(SHARE_MEDIA.QQ).share();
        } else if (position == 3) {
            shareAction.setPlatform(SHARE_MEDIA.QZONE).share();
        } else if (position == 4) {
            shareAction.setPlatform(SHARE_MEDIA.SINA).share();
        } else if (position == 5) {
            // The position itself tells the listener which of the two extra entries was tapped.
            listener.onShareExtra(position);
        } else if (position == 6) {
            listener.onShareExtra(position);
        }
    }
}

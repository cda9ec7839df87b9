/*
 * Holds the views of one feed item in a RecyclerView list. The constructor picks a body layout by
 * viewType: 1 for a link preview, 2 for an image grid, 3 for video and 4 for health data. It
 * inflates that body into the item's ViewStub, then looks up the header, message, time and text
 * views that sit outside the stub. Only the fields for the chosen type are filled, and the others
 * stay null. Code that binds data must check viewType before touching type-specific fields.
 */
package com.zc.molihealth.ui.customview;

import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.molihealth.R;
import com.zc.molihealth.ui.circle.widgets.CircleVideoView;
import com.zc.molihealth.ui.circle.widgets.ExpandTextView;
import com.zc.molihealth.ui.circle.widgets.MultiImageView;
import com.zc.molihealth.ui.circle.widgets.videolist.listener.VideoPlaybackListener;
import com.zc.molihealth.ui.circle.widgets.videolist.widget.TextureVideoView;

/**
 * Description 圈子列表的ViewHolder
 */

public class CircleViewHolder extends RecyclerView.ViewHolder implements VideoPlaybackListener {


    /**
     * ViewStub切换类型
     */
    public int viewType;
    /**
     * 圈子列表动态界面总体界面
     */
    public LinearLayout rootLayout;
    /**
     * 圈子列表中动态界面的头部View
     */
    public ImageView headImage;
    /**
     * 圈子列表中动态界面的消息文字提示消息
     */
    public TextView msgText;
    /**
     * 圈子列表中动态界面的发布时间View
     */
    public TextView timeText;
    /**
     * 圈子列表中动态界面文字内容
     */
    public ExpandTextView contentText;
    /**
     * 圈子列表中动态界面URL资讯的布局
     */
    public LinearLayout urlBodyLayout;
    /**
     * 圈子列表中动态界面URL资讯的封面View
     */
    public ImageView urlImage;
    /**
     * 圈子列表中动态界面URL资讯的TitleView
     */
    public TextView urlText;
    /**
     * 圈子列表中动态界面的图片
     */
    public MultiImageView multiImage;
    /**
     * 视频播放View
     */
    public CircleVideoView videoView;

    /**
     * 圈子列表中健康数据布局
     */
    public RelativeLayout healthDataLayout;
    /**
     * 圈子列表中健康数据时间View
     */
    public TextView healthTimeText;
    /**
     * 圈子列表中健康数据详情View
     */
    public TextView healthData1Text;
    /**
     * 圈子列表中健康数据详情View
     */
    public TextView healthData2Text;
    /**
     * 圈子列表中健康状态图标View
     */
    public ImageView healthIcon;

    /**
     * viewType is kept in the public field so binding code can tell which type-specific fields
     * were filled here.
     */
    public CircleViewHolder(View itemView, int viewType) {
        super(itemView);
        this.viewType = viewType;

        // Every item layout must contain this stub. A ViewStub can be inflated only once, so the
        // layout resource is set just before the single inflate call.
        ViewStub stub = itemView.findViewById(R.id.viewStub);
        rootLayout = itemView.findViewById(R.id.rl_dynamic);
        // Any viewType other than 1 to 4 inflates nothing. Such a holder gets only the shared
        // views, and every type-specific field stays null.
        switch (viewType) {
            case 1:
                stub.setLayoutResource(R.layout.view_stub_urlbody);
                stub.inflate(); // 调用inflate();
                LinearLayout lLayout = itemView.findViewById(R.id.urlBody);
                // urlImage and urlText are looked up only when the link body was found, so all
                // three fields are either set together or stay null.
                if (lLayout != null) {// 只有执行了inflate才有可能不为空
                    urlBodyLayout = lLayout;
                    urlImage =  itemView.findViewById(R.id.urlImageIv);
                    urlText =  itemView.findViewById(R.id.urlContentTv);
                }
                break;
            case 2:
                stub.setLayoutResource(R.layout.view_stub_imgbody);
                stub.inflate(); // 调用inflate();
                MultiImageView mLayout = itemView.findViewById(R.id.multiImagView);
                if (mLayout != null) {// 只有执行了inflate才有可能不为空
                    multiImage = mLayout;
                }
                break;
            case 3:
                stub.setLayoutResource(R.layout.view_stub_videobody);
                stub.inflate(); // 调用inflate();
                CircleVideoView vLayout = itemView.findViewById(R.id.videoView);
                if (vLayout != null) {// 只有执行了inflate才有可能不为空
                    videoView = vLayout;
                }
                break;
            case 4:
                stub.setLayoutResource(R.layout.view_stub_health_data);
                stub.inflate(); // 调用inflate();
                // Unlike the other cases, these lookups have no null guard. Any id missing from
                // the health layout leaves its field null.
                healthDataLayout = itemView.findViewById(R.id.rl_health_data);
                healthTimeText = itemView.findViewById(R.id.tv_circle_health_time);
                healthData1Text = itemView.findViewById(R.id.tv_circle_health_data1);
                healthData2Text = itemView.findViewById(R.id.tv_circle_health_data2);
                healthIcon = itemView.findViewById(R.id.iv_circle_health_icon);
                break;
        }


        // These views live outside the stub, so they are found for every viewType, including
        // unknown ones.
        headImage =  itemView.findViewById(R.id.headIv);
        msgText =  itemView.findViewById(R.id.tv_msg_content);
        timeText =  itemView.findViewById(R.id.tv_time);
        contentText = (ExpandTextView) itemView.findViewById(R.id.contentTv);


    }

    @Override
    public void onPrepared(MediaPlayer mp) {

    }

    @Override
    public void onPlayStart() {

    }

    @Override
    public void onPlayStop() {

    }

    @Override
    public void onVideoError(String errorMes) {

    }

    @Override
    public TextureVideoView getVideoView() {
        return null;
    }
}

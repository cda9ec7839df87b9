/*
 * Looks up every view of the feed item layout once, in the constructor, and exposes them as public
 * fields for adapters to fill. Many views are stored in two fields at once, so both names refer to
 * the same object and changing either affects the same view. An id missing from the inflated
 * layout leaves its fields null.
 */
package com.zc.molihealth.ui.customview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zc.molihealth.R;
import com.zc.molihealth.ui.circle.widgets.ExpandTextView;
import com.zc.molihealth.ui.circle.widgets.MultiImageView;

/**
 * 圈子动态列表（item_circle_index）的 ViewHolder。同一控件有两组字段名，分别给两套适配器使用。
 */
public class CircleFeedViewHolder extends RecyclerView.ViewHolder {

    /** 适配器给出的类型：2 图片，4 健康数据，6 用户 */
    public int viewType;
    /**
     * The root item view itself, not a child of it.
     */
    public View itemLayout;
    public ImageView headImageView, headImage;
    public TextView nameTextView, nameText;
    public TextView authStateTextView, extraInfo;
    public TextView timeTextView, timeText;
    public ImageView deleteImageView, deleteView;
    public TextView deleteTextView;
    public ExpandTextView contentTextView, contentText;
    public TextView urlTipTextView, extraLabel;
    public MultiImageView multiImageView;
    public View healthDataLayout;
    public ImageView healthIconImageView, recordIcon;
    public TextView healthTimeTextView, measureTimeText;
    public TextView healthData1TextView, firstValueText;
    public TextView healthData2TextView, secondValueText;
    public View commentLayout;
    public TextView commentTextView, commentText;
    public TextView likeTextView, loveText;
    /** 用户类动态（类型 6）：隐藏正文区，显示被推荐用户与关注按钮 */
    public View articleInfoLayout;
    public View userInfoLayout;
    public View searchLayout;
    public ImageView attentionIconImageView;
    public TextView attentionNameTextView;
    public TextView attentionStateTextView;

    public CircleFeedViewHolder(View itemView, int viewType) {
        super(itemView);
        // Stored as passed; the constructor does not use it, so every field is looked up for every
        // type.
        this.viewType = viewType;
        itemLayout = itemView;
        // Chained assignment: both fields receive the same view reference.
        headImageView = headImage = (ImageView) itemView.findViewById(R.id.headIv);
        nameTextView = nameText = (TextView) itemView.findViewById(R.id.tv_name);
        authStateTextView = extraInfo = (TextView) itemView.findViewById(R.id.tv_auth_state);
        timeTextView = timeText = (TextView) itemView.findViewById(R.id.tv_time);
        deleteImageView = deleteView = (ImageView) itemView.findViewById(R.id.iv_delete);
        // A single-name field, unlike the delete icon above.
        deleteTextView = (TextView) itemView.findViewById(R.id.tv_delete);
        // Cast to ExpandTextView, so the layout must declare that class for this id or the cast
        // throws.
        contentTextView = contentText = (ExpandTextView) itemView.findViewById(R.id.contentTv);
        urlTipTextView = extraLabel = (TextView) itemView.findViewById(R.id.tv_url_tip);
        // Likewise cast to MultiImageView.
        multiImageView = (MultiImageView) itemView.findViewById(R.id.multiImagView);
        healthDataLayout = itemView.findViewById(R.id.rl_health_data);
        healthIconImageView = recordIcon = (ImageView) itemView.findViewById(R.id.iv_circle_health_icon);
        healthTimeTextView = measureTimeText = (TextView) itemView.findViewById(R.id.tv_circle_health_time);
        healthData1TextView = firstValueText = (TextView) itemView.findViewById(R.id.tv_circle_health_data1);
        healthData2TextView = secondValueText = (TextView) itemView.findViewById(R.id.tv_circle_health_data2);
        commentLayout = itemView.findViewById(R.id.ll_comment);
        commentTextView = commentText = (TextView) itemView.findViewById(R.id.tv_comment);
        likeTextView = loveText = (TextView) itemView.findViewById(R.id.tv_like);
        articleInfoLayout = itemView.findViewById(R.id.ll_article_info);
        userInfoLayout = itemView.findViewById(R.id.ll_user_info);
        searchLayout = itemView.findViewById(R.id.rl_user_item);
        attentionIconImageView = (ImageView) itemView.findViewById(R.id.iv_attention_icon);
        attentionNameTextView = (TextView) itemView.findViewById(R.id.tv_attention_name);
        attentionStateTextView = (TextView) itemView.findViewById(R.id.tv_attention_state);
    }
}

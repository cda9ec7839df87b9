/*
 * Fills a comment row from a CommentItem. The author's avatar is loaded with Glide and cropped to
 * a circle, and the author name, comment text and creation time are set. A reply marker is shown
 * only when the comment answers another user. convert casts the item and delegates to
 * convertComment, which uses the mContext field inherited from BaseQuickAdapter.
 */
package com.zc.molihealth.ui.adapter;

import android.view.View;
import android.widget.ImageView;

import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.circle.bean.CommentItem;
import com.zc.molihealth.ui.circle.transform.CircleImageTransformation;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter {


    public CommentAdapter(List list) {
        super(R.layout.item_circle_comment, list);
    }

    @Override
    protected void convert(BaseViewHolder holder, Object item) {
        convertComment(holder, (CommentItem) item);
    }

    protected void convertComment(BaseViewHolder holder, final CommentItem commentItem) {
        com.bumptech.glide.Glide.with(mContext).load(commentItem.getUser().getHeadUrl())
                .crossFade()
                .placeholder(R.mipmap.default_pic)
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleImageTransformation(mContext)})
                .into((ImageView) holder.getView(R.id.iv_comment_head));
        holder.setText(R.id.tv_comment_name, commentItem.getUser().getName())
                .setText(R.id.tv_comment_content, commentItem.getContent())
                .setText(R.id.tv_comment_time, commentItem.getCreateTime());
        // Both branches set the visibility explicitly, so a marker made visible by an earlier bind
        // of this view does not carry over to a comment without a reply target.
        if (commentItem.getToReplyUser() == null) {
            holder.getView(R.id.tv_comment_re).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tv_comment_re).setVisibility(View.VISIBLE);
        }

    }
}

/*
 * Binds a list of followed users, each showing a name, a circular avatar loaded by Glide, and a
 * follow toggle. Status 1 shows "未关注" as selected, and status 0 shows "已关注". A click flips the
 * toggle's look at once. It then reports a code, the current user's id and the row user's id to an
 * AttentionListener.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliPersonAttentionBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.circle.transform.CircleImageTransformation;
import com.zc.molihealth.ui.presenter.CirclePresenter;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * @Description: 关注列表适配器
 */

public class PersonAttentionAdapter extends BaseQuickAdapter {

    private CirclePresenter loader;
    private AttentionListener listener;
    private User user;

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        MoliPersonAttentionBean bean= (MoliPersonAttentionBean) item;
        bindItem(helper,bean);
    }

    public PersonAttentionAdapter(Context mContext, List<MoliPersonAttentionBean> mDatas, AttentionListener listener) {
        super(R.layout.item_person_attention,mDatas);
        this.mContext=mContext;
        this.listener=listener;
        // Read once here, and its user id is sent with every toggle. A null user would fail on the
        // first click.
        user= UserUtils.getUser(mContext);
    }

    protected void bindItem(BaseViewHolder helper, final MoliPersonAttentionBean bean){
        ImageView userIcon= (ImageView) helper.getView(R.id.iv_icon);
        final TextView toFollow=(TextView)helper.getView(R.id.tv_state);
        if(bean!=null){
            helper.setText(R.id.tv_name,bean.getMem_name());
            Glide.with(mContext)
                    .load(bean.getMem_headpic())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.user)
                    .transform(new CircleImageTransformation(mContext))
                    .into(userIcon);

            // Statuses other than 0 and 1 leave whatever text and selection the reused view
            // already had.
            if(bean.getStatus()==1){
                toFollow.setText("未关注");
                toFollow.setSelected(true);
            }else if(bean.getStatus()==0){
                toFollow.setSelected(false);
                toFollow.setText("已关注");
            }
        }

        toFollow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected means "未关注" is showing. Going from there to "已关注" sends code 0, and
                // going back sends code 1, the same values binding reads from status. Only the
                // view changes, while the bean keeps its status.
                if(toFollow.isSelected()){
                    toFollow.setSelected(false);
                    toFollow.setText("已关注");
                    listener.onAttentionChanged(0,user.getUserid(),bean.getUserid());
                }else{
                    toFollow.setSelected(true);
                    toFollow.setText("未关注");
                    listener.onAttentionChanged(1,user.getUserid(),bean.getUserid());
                }
            }
        });
    }


    public interface AttentionListener{
        void onAttentionChanged(int code,int userId,int followId);
    }
}

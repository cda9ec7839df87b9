/*
 * Binds up to three prize tiers of a step-count activity. Each row's text colour, icon, button
 * background and button text colours are picked by row position from typed arrays. A prize button
 * is selected (claimable) when its state is 1 and stepCount has reached its target. A click first
 * requires an 11-digit phone number on the current user, otherwise it opens the bind-phone screen.
 * A claim passes the position and prize id to the PrizeListener and marks the bean as state 3.
 * updateData swaps in new data and a new step count.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliBindPhone;
import com.zc.molihealth.ui.bean.MoliStepDynamicBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.ui.presenter.CirclePresenter;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

/**
 * @Description: 热门活动奖励领取
 */

public class HotPlanPrizeAdapter extends KJAdapter {

    private Context context;
    private CirclePresenter loader;
    /**
     * Compared with each prize's target, which is parsed from text, both when binding and when
     * clicking.
     */
    private int stepCount;
    private User user;
    private PrizeListener listener;

    /**
     * Indexed by row position 0 to 2. They are obtained once in the constructor and read on every
     * bind.
     */
    private TypedArray backgroundArray;
    private TypedArray colorSelectArray;
    private TypedArray colorArray;
    private TypedArray iconArray;

    @Override
    public void convert(AdapterHolder holder, Object item, boolean isSelected, int selectedPosition) {
        MoliStepDynamicBean.ActivityBean.ActivityPrizeBean bean= (MoliStepDynamicBean.ActivityBean.ActivityPrizeBean) item;
        bindItem(holder,bean,isSelected,selectedPosition);
    }

    public HotPlanPrizeAdapter(Context context, AbsListView view, List<MoliStepDynamicBean.ActivityBean.ActivityPrizeBean> mDatas,
                               int stepCount, PrizeListener listener) {
        super(view,mDatas,R.layout.item_step_hot_plan);
        this.listener=listener;
        this.context=context;
        this.stepCount=stepCount;
        user= UserUtils.getUser(context);

        backgroundArray=context.getResources().obtainTypedArray(R.array.step_hotplan_background);
        colorSelectArray=context.getResources().obtainTypedArray(R.array.step_hotplan_color_select);
        colorArray=context.getResources().obtainTypedArray(R.array.step_hotplan_color);
        iconArray=context.getResources().obtainTypedArray(R.array.step_hotplan_icon);
    }

    /**
     * Colours and restyles the characters from start up to end. Only the colour span uses
     * EXCLUSIVE_INCLUSIVE.
     */
    public void applySpan(int colorId, SpannableStringBuilder builder, int start, int end, Context context) {
        builder.setSpan(new ForegroundColorSpan(context.getResources().getColor(colorId)), start, end,
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(new TextAppearanceSpan(context, R.style.style_str_info), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void bindItem(AdapterHolder helper, final MoliStepDynamicBean.ActivityBean.ActivityPrizeBean bean,
                         boolean isSelected, final int position){

        ImageView prizeIcon= (ImageView) helper.getView(R.id.iv_prize_icon);
        TextView getPrize=(TextView)helper.getView(R.id.tv_get_prize);

        // Rows at position 3 or later get no content but still get the click handler below.
        if(bean!=null&&position<3){
            String info=bean.getTarget_cn()+"万步";
            SpannableStringBuilder style=new SpannableStringBuilder(info);
            // Subtracting 2 leaves out the trailing "万步", so only the number is coloured. For
            // example, "1.5" gives "1.5万步" of length 5, and the span covers indexes 0 to 2, which
            // is "1.5".
            int data=info.length()-2;
            // A missing entry makes getResourceId fall back to 1.
            applySpan(colorArray.getResourceId(position,1),style,0,data,context);

            helper.setText(R.id.tv_prize_info,style);

            Glide.with(context)
                    .load(iconArray.getResourceId(position,1))
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .placeholder(R.mipmap.user)
                    .into(prizeIcon);
            helper.setText(R.id.tv_get_prize,bean.getPrize_cn());

            if(position==0){
                getPrize.setBackgroundResource(R.drawable.step_hotplan_prize_one_selector);
            }else if(position==1){
                getPrize.setBackgroundResource(R.drawable.step_hotplan_prize_two_selector);
            }else if(position==2){
                getPrize.setBackgroundResource(R.drawable.step_hotplan_prize_three_selector);
            }

            // Builds the button's colour state list from an XML colour resource. Any failure is
            // swallowed and the previous colour stays, and the parser is always closed.
            XmlResourceParser xrp =context.getResources().getXml(colorSelectArray.getResourceId(position,1));
            try {
                ColorStateList csl = ColorStateList.createFromXml(context.getResources(), xrp);
                getPrize.setTextColor(csl);
            } catch (Exception e) {

            } finally {
                xrp.close();
            }


            // State 1 with enough steps selects the button, and state 2 shows "已领取". An empty or
            // null target skips this block, so the reused view keeps its earlier selection and
            // text.
            if(bean.getTarget()!=null&&bean.getTarget().length()>0){
                if(bean.getState()==1&&stepCount>=Integer.parseInt(bean.getTarget())){
                    getPrize.setSelected(true);
                }else if(bean.getState()==2){
                    getPrize.setSelected(false);
                    getPrize.setText("已领取");
                }else{
                    getPrize.setSelected(false);
                }
            }
        }

        getPrize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the user fresh on each click, so a phone bound after the adapter was built
                // is seen.
                User user=UserUtils.getUser(context);
                String phone=user.getMem_mobile();
                // Any phone that is null or not exactly 11 characters sends the user to bind one
                // instead of claiming.
                if(phone==null||phone.length()!=11){
                    openBindPhone();
                }else{
                    // Repeats the claimable test from binding, so unselected buttons do nothing
                    // once a phone is set.
                    if(bean.getState()!=1||bean.getTarget()==null||bean.getTarget().length()==0
                            ||stepCount<Integer.parseInt(bean.getTarget())){
                        return;
                    }
                    listener.onPrizeClaim(position,bean.getPrize_id());
                    // State 3 makes later clicks return early. The view itself is not redrawn
                    // here.
                    bean.setState(3);
                }
            }
        });
    }

    /**
     * Replaces the base adapter's list and the step count. Nothing here triggers a redraw.
     */
    public void updateData(List<MoliStepDynamicBean.ActivityBean.ActivityPrizeBean> datas, int stepCount){
        this.mDatas=datas;
        this.stepCount=stepCount;
    }

    /**
     * Opens the bind-phone screen with empty id, service_name and service_url extras.
     */
    private void openBindPhone() {
        Intent intent=new Intent();
        intent.putExtra("id","");
        intent.putExtra("service_name","");
        intent.putExtra("service_url","");
        intent.setClass(context, MoliBindPhone.class);
        context.startActivity(intent);
    }

    public interface PrizeListener{
        void onPrizeClaim(int position,int prize_id);
    }
}

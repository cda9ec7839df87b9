/*
 * Fills rows of a step leaderboard. Rows 0–2 show a crown icon and a crowned round avatar, and
 * take their icon and colors from three typed arrays indexed by position. Every other row shows a
 * plain round avatar and uses entry 3 of the color arrays. The step count is colored and styled
 * except for its trailing "步", and the rank shown is position plus one. The typed arrays are
 * loaded once in the constructor and read on every bind.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.StepRankingBean;
import com.zc.molihealth.ui.circle.transform.CircleImageTransformation;

import java.util.List;

public class StepRankingAdapter extends BaseQuickAdapter<StepRankingBean.RankingBean> {
    /**
     * Crown images, one per top-three rank, indexed by position 0–2.
     */
    private TypedArray iconArray;
    /**
     * Step-text colors: entries 0–2 for the top three, entry 3 for every other rank.
     */
    private TypedArray colorArray;
    /**
     * Rank-number colors, indexed the same way as colorArray.
     */
    private TypedArray numColorArray;

    /**
     * Sets mContext before the arrays are loaded, because later binds pass it to Glide and to the
     * resource lookups.
     */
    public StepRankingAdapter(Context context, List<StepRankingBean.RankingBean> data) {
        super(R.layout.item_step_ranking, data);
        mContext = context;
        iconArray = context.getResources().obtainTypedArray(R.array.step_ranking_icon);
        colorArray = context.getResources().obtainTypedArray(R.array.step_ranking_color);
        numColorArray = context.getResources().obtainTypedArray(R.array.step_ranking_num_color);
    }

    @Override
    protected void convert(BaseViewHolder helper, StepRankingBean.RankingBean item) {
        onBindRanking(helper, item);
    }

    protected void onBindRanking(BaseViewHolder helper, StepRankingBean.RankingBean item) {

    }

    @Override
    public void convert(final BaseViewHolder holder, final StepRankingBean.RankingBean item, final int position) {
        super.convert(holder, item, position);
        if (item != null) {
            ImageView ivCrownIcon = holder.getView(R.id.iv_crown_icon);
            ImageView ivCrownHeadIcon = holder.getView(R.id.iv_crown_head_icon);
            ImageView ivHeadIcon = holder.getView(R.id.iv_head_icon);
            TextView tvStepNum = holder.getView(R.id.tv_step_num);
            TextView tvRankNum = holder.getView(R.id.tv_rank_num);
            String step = item.getStep() + "步";
            SpannableStringBuilder m = new SpannableStringBuilder(step);
            // Example: 8000 steps gives "8000步", length 5, so stepLength is 4 and the spans cover
            // only the four digits.
            int stepLength = step.length() - 1;
            switch (position) {
                case 0:
                case 1:
                case 2:
                    ivCrownIcon.setVisibility(View.VISIBLE);
                    ivCrownHeadIcon.setVisibility(View.VISIBLE);
                    ivHeadIcon.setVisibility(View.INVISIBLE);
                    // 1 is the fallback id returned when the array entry is not a resource.
                    Glide.with(mContext).load(iconArray.getResourceId(position, 1)).into(ivCrownIcon);
                    Glide.with(mContext).load(item.getMem_headpic()).placeholder(R.mipmap.user).transform(new CircleImageTransformation(mContext)).into(ivCrownHeadIcon);
                    tvRankNum.setTextColor(mContext.getResources().getColor(numColorArray.getResourceId(position, 1)));
                    applyHighlightSpan(colorArray.getResourceId(position, 1), m, 0, stepLength, mContext);
                    break;
                default:
                    ivCrownIcon.setVisibility(View.INVISIBLE);
                    ivCrownHeadIcon.setVisibility(View.INVISIBLE);
                    ivHeadIcon.setVisibility(View.VISIBLE);
                    Glide.with(mContext).load(item.getMem_headpic()).placeholder(R.mipmap.user).transform(new CircleImageTransformation(mContext)).into(ivHeadIcon);
                    // Index 3 is the shared style for fourth place and below, so both color arrays
                    // need at least four entries.
                    tvRankNum.setTextColor(mContext.getResources().getColor(numColorArray.getResourceId(3, 1)));
                    applyHighlightSpan(colorArray.getResourceId(3, 1), m, 0, stepLength, mContext);
                    break;
            }
            tvStepNum.setText(m);
            tvRankNum.setText((position + 1) + "");
            String mobile = item.getMem_mobile();
            // Example: "12345678901" becomes "123****8901" (first three and last four digits
            // kept). A null number, or one of any other length, shows "未绑定手机".
            if (mobile != null && mobile.length() == 11) {
                String pHead = mobile.substring(0, 3);
                String pLast = mobile.substring(7, 11);
                mobile = pHead + "****" + pLast;
            } else {
                mobile = "未绑定手机";
            }
            holder.setText(R.id.tv_phone_number, mobile);
            holder.setText(R.id.tv_name, item.getMem_name());
        }
    }

    /**
     * Applies two spans over [start, stepLength): a foreground color and the style_str_info text
     * appearance.
     */
    public void applyHighlightSpan(int colorId, SpannableStringBuilder m, int start, int stepLength, Context mContext) {
        // EXCLUSIVE_INCLUSIVE lets the color cover text inserted at the span's end; the appearance
        // span below does not grow that way.
        m.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(colorId)), start, stepLength, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        m.setSpan(new TextAppearanceSpan(mContext, R.style.style_str_info), start, stepLength, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}

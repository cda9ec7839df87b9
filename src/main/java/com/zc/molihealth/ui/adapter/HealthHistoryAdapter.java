/*
 * Renders a mixed health-history list in which each item is one of eight record bean types, all
 * drawn from one row layout that holds a block per type. convert picks the block by the item's
 * runtime class, makes it visible and fills its texts and icons, styling the numbers in the sleep
 * duration with spans through applySpanStyle. The adapter is also the SwipeCallback of a
 * SwipeItemTouchHelper that it installs on the RecyclerView when attached and removes when
 * detached. The helper's enabled state is kept in selectable and passed, with the position and
 * item, to the ItemClickListener on delete-button and row taps.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliMoodHistoryBean;
import com.zc.molihealth.ui.bean.MoliSleepHistoryBean;
import com.zc.molihealth.ui.bean.MoliSportHistoryBean;
import com.zc.molihealth.ui.bean.MoliStepHistoryBean;
import com.zc.molihealth.ui.bean.MoliTiwenHistoryBean;
import com.zc.molihealth.ui.bean.MoliWeightHistoryBean;
import com.zc.molihealth.ui.bean.MoliXuetangHistoryBean;
import com.zc.molihealth.ui.bean.MoliXueyaHistoryBean;
import com.zc.molihealth.ui.widget.slide.SwipeItemTouchHelper;
import com.zc.molihealth.utils.ArrayUtils;

import java.util.List;

public class HealthHistoryAdapter extends BaseQuickAdapter<Object> implements View.OnClickListener, SwipeItemTouchHelper.SwipeCallback {
    private ItemClickListener listener;
    private boolean selectable = false;
    /**
     * Set only in onAttachedToRecyclerView; findViewHolder and findChildView depend on it, so they
     * work only after the adapter is attached.
     */
    private RecyclerView recyclerView;
    private SwipeItemTouchHelper swipeHelper;
    private TypedArray moodIcons;
    private TypedArray tiwenIcons;
    /**
     * Reloaded from resources on every body-temperature bind; its order must match tiwenIcons,
     * since one index is used for both.
     */
    private String[] tiwenStates;

    /**
     * Shared across binds; each sleep row builds a new builder here before setting it on its own
     * TextView.
     */
    private SpannableStringBuilder spannable;


    public HealthHistoryAdapter(Context mContext, List<Object> list) {
        super(R.layout.item_slide_health_history, list);
        this.mContext = mContext;
        // Held for the adapter's lifetime; the mood tag and the temperature state index pick
        // entries from these arrays.
        moodIcons = mContext.getResources().obtainTypedArray(R.array.historyMoodIcon); //int[]
        tiwenIcons = mContext.getResources().obtainTypedArray(R.array.tiWenHistory); //int[]
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {

    }

    @Override
    public void convert(BaseViewHolder helper, final Object item, final int position) {
        // An item that matches none of the type checks below leaves every block's visibility as
        // the layout or a previous bind left it.
        super.convert(helper, item, position);
        RelativeLayout rlXueYa = helper.getView(R.id.rl_xueya);
        RelativeLayout rlXueTang = helper.getView(R.id.rl_xuetang);
        RelativeLayout rlMood = helper.getView(R.id.rl_mood);
        RelativeLayout rlSleep = helper.getView(R.id.rl_sleep);
        RelativeLayout rlStep = helper.getView(R.id.rl_step);
        RelativeLayout rlSport = helper.getView(R.id.rl_sport);
        RelativeLayout rlWeight = helper.getView(R.id.rl_weight);
        RelativeLayout rlTiWen = helper.getView(R.id.rl_tiwen);
        // 判断instanceof 条件
        if (item instanceof MoliXueyaHistoryBean.DataBean) { // 血压历史记录
            rlXueYa.setVisibility(View.VISIBLE);
            // Each value is turned into text by appending an empty string, so it shows exactly as
            // the bean returns it.
            helper.setText(R.id.tv_xueya_bps, ((MoliXueyaHistoryBean.DataBean) item).getBp_sbp() + "");
            helper.setText(R.id.tv_xueya_bpd, ((MoliXueyaHistoryBean.DataBean) item).getBp_dbp() + "");
            helper.setText(R.id.tv_heartrate, ((MoliXueyaHistoryBean.DataBean) item).getBp_pulse() + "");
            helper.setText(R.id.tv_time, ((MoliXueyaHistoryBean.DataBean) item).getBp_measuretime());
        }
        else if (item instanceof MoliStepHistoryBean.DataBean) { // 记步信息
            rlStep.setVisibility(View.VISIBLE);
            // Only an id equal to "android" gets the phone-step icon; every other id, including
            // other letter casing, gets the connected-device icon.
            if (((MoliStepHistoryBean.DataBean) item).getDevice_id().equals("android")) { // 手机记步的时候显示图片
                helper.setBackgroundRes(R.id.iv_step_icon, R.mipmap.icon_record_history_step);
            } else { // 记步设备的时候图标
                helper.setBackgroundRes(R.id.iv_step_icon, R.mipmap.step_history_icon_connect);
            }
            helper.setText(R.id.tv_step, ((MoliStepHistoryBean.DataBean) item).getAm_data() + "");
            helper.setText(R.id.tv_time, ((MoliStepHistoryBean.DataBean) item).getUploadtime());
        }
        else if (item instanceof MoliXuetangHistoryBean.DataBean) { // 血糖信息
            rlXueTang.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_time, ((MoliXuetangHistoryBean.DataBean) item).getBg_measure_time());
            helper.setText(R.id.tv_xuetang_info, ((MoliXuetangHistoryBean.DataBean) item).getTimetype());
            helper.setText(R.id.tv_xuetang, ((MoliXuetangHistoryBean.DataBean) item).getBloodglucose() + "");
        }
        else if (item instanceof MoliWeightHistoryBean.DataBean) {  // 体重信息
            rlWeight.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_time, ((MoliWeightHistoryBean.DataBean) item).getUploadtime());
            helper.setText(R.id.tv_weight, ((MoliWeightHistoryBean.DataBean) item).getWeight() + "");
        }
        else if (item instanceof MoliSportHistoryBean.DataBean) {  // 运动信息
            rlSport.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_time, ((MoliSportHistoryBean.DataBean) item).getUploadtime());
            helper.setText(R.id.tv_sport, ((MoliSportHistoryBean.DataBean) item).getSport_type() + "");
        }
        else if (item instanceof MoliSleepHistoryBean.DataBean) {  // 睡眠信息
            rlSleep.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_time, ((MoliSleepHistoryBean.DataBean) item).getUploadtime());
            // substring(11, 16) keeps the characters at indexes 11 to 15, which for a time stamp
            // laid out as yyyy-MM-dd HH:mm:ss are HH:mm; a string shorter than 16 characters
            // throws StringIndexOutOfBoundsException.
            helper.setText(R.id.tv_sleeptime, ((MoliSleepHistoryBean.DataBean) item).getS_sleeptime().substring(11, 16));
            helper.setText(R.id.tv_getuptime, ((MoliSleepHistoryBean.DataBean) item).getE_sleeptime().substring(11, 16));
            TextView textView = helper.getView(R.id.tv_sleep_info);
            String durationText = "持续" + ((MoliSleepHistoryBean.DataBean) item).getHour() + "小时"
                    + ((MoliSleepHistoryBean.DataBean) item).getMinite() + "分钟";
            // Worked example: hour "7" and minute "30" give 持续7小时30分钟; 续 is at index 1, so the
            // first span covers 2 to 3 (the "7"), and the first 时 is at index 4, so the second
            // span covers 5 to 7 (the "30").
            spannable = new SpannableStringBuilder(durationText);
            int startIndex = durationText.indexOf("续");
            int len = ((MoliSleepHistoryBean.DataBean) item).getHour().length();
            applySpanStyle(spannable, startIndex + 1, startIndex + 1 + len, mContext);

            int endIndex = durationText.indexOf("时");
            int lenMinute = ((MoliSleepHistoryBean.DataBean) item).getMinite().length();
            applySpanStyle(spannable, endIndex + 1, endIndex + 1 + lenMinute, mContext);
            textView.setText(spannable);
        }
        else if (item instanceof MoliMoodHistoryBean.DataBean) { // 情绪信息
            rlMood.setVisibility(View.VISIBLE);
            helper.setText(R.id.tv_time, ((MoliMoodHistoryBean.DataBean) item).getUploadtime());
            helper.setText(R.id.tv_mood, ((MoliMoodHistoryBean.DataBean) item).getMood());
            // mood_tag is used directly as the index into historyMoodIcon; the second argument of
            // getResourceId is the value returned when that entry is not a resource.
            helper.setImageResource(R.id.iv_mood_icon, moodIcons.getResourceId(((MoliMoodHistoryBean.DataBean) item).getMood_tag(), 1));
        }
        else if (item instanceof MoliTiwenHistoryBean.DataBean) { // 体温信息
            rlTiWen.setVisibility(View.VISIBLE);
            tiwenStates = mContext.getResources().getStringArray(R.array.tiWenState); // String[]
            // The record's status text is looked up in tiWenState, and the same index picks the
            // icon from tiWenHistory.
            int index = ArrayUtils.indexOfString(tiwenStates, ((MoliTiwenHistoryBean.DataBean) item).getStatus());
            helper.setImageResource(R.id.iv_tiwen_icon, tiwenIcons.getResourceId(index, 1));
            helper.setText(R.id.tv_time, ((MoliTiwenHistoryBean.DataBean) item).getUploadtime());
            helper.setText(R.id.tv_tiwen, ((MoliTiwenHistoryBean.DataBean) item).getTemperature() + "");
        }

        // The delete text and the whole row send the same callback; the receiver tells them apart
        // by the view argument.
        RelativeLayout itemLayout = helper.getView(R.id.rl_recyclerview);
        TextView tvDelete = helper.getView(R.id.tv_delete);
        // Listeners are replaced on every bind and capture that bind's position and item.
        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null)
                    listener.onItemClick(view, position, selectable, item);
            }
        });
        itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemClick(view, position, selectable, item);
                }
            }
        });
    }

    /**
     * 部分文字设置颜色和样式
     *
     * @param builder   字符串
     * @param start     起始位置
     * @param end       结束位置
     * @param context   上下文
     */
    public void applySpanStyle(SpannableStringBuilder builder, int start, int end, Context context) {
        //改变数字、符号颜色
        builder.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.base_black3)),
                start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        //改变数字、符号风格
        builder.setSpan(new TextAppearanceSpan(context, R.style.style_str_info),
                start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    /**
     * The swipe distance is the declared layout width of the second child when the row root is a
     * LinearLayout with exactly two children; any other shape returns 0.
     */
    @Override
    public int getSwipeWidth(RecyclerView.ViewHolder vh) {
        if (vh.itemView instanceof LinearLayout) {
            ViewGroup container = (ViewGroup) vh.itemView;
            if (container.getChildCount() == 2) {
                return container.getChildAt(1).getLayoutParams().width;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder findViewHolder(View v) {
        // Uses the RecyclerView captured on attach; before attach, that field is still null.
        return recyclerView.getChildViewHolder(v);
    }

    @Override
    public View findChildView(float x, float y) {
        return recyclerView.findChildViewUnder(x, y);
    }

    @Override
    public void setSwipeEnabled(boolean enabled) {
        // The enabled state is not used for drawing here; it reaches listeners only as the
        // selectable argument.
        this.selectable = enabled;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int pos, boolean selectable, Object item);
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The helper is built with this adapter as its callback and registered as an item-touch
        // listener, so it sees touches on the list before the rows do.
        this.recyclerView = recyclerView;
        swipeHelper = new SwipeItemTouchHelper(this.recyclerView.getContext(), this);
        this.recyclerView.addOnItemTouchListener(swipeHelper);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        // The null check and reset stop a second detach from removing the listener twice, and a
        // later attach creates a fresh helper; the recyclerView field is not cleared.
        if (swipeHelper != null) {
            recyclerView.removeOnItemTouchListener(swipeHelper);
            swipeHelper = null;
        }
    }

    public void setListener(ItemClickListener listener) {
        this.listener = listener;
    }
}

/*
 * Binds assessment list rows from item_assessment_select. Each row shows an item's title and
 * effect, colours its name and background by position, and opens MoliHealthReportResult with the
 * item's url and title when the row background is tapped. The base adapter's two convert callbacks
 * route to convertAssessment and bindAssessment, and only the positional one does the binding. The
 * layout's own name colours and background are read once, from the first row bound, so that rows
 * past the third can be reset after their view was recycled from one of the first three.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zc.moli.lib.kjframe.adapter.BaseQuickAdapter;
import com.zc.moli.lib.kjframe.adapter.BaseViewHolder;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.MoliHealthReportResult;
import com.zc.molihealth.ui.bean.MoliAssessmentSelectBean;
import com.zc.molihealth.ui.bean.User;
import com.zc.molihealth.utils.UserUtils;

import java.util.List;

public class AssessmentSelectAdapter extends BaseQuickAdapter<MoliAssessmentSelectBean.DatalistBean> {

    private final User user;
    /**
     * Layout defaults read from the first bound row, before any position-specific colour has been
     * applied to it; defaultsCaptured makes that read happen only once.
     */
    private ColorStateList defaultNameColors;
    /**
     * Kept as a ConstantState so each reset can build a fresh Drawable rather than share one
     * instance between rows.
     */
    private Drawable.ConstantState defaultBackground;
    private boolean defaultsCaptured;


    /**
     * @param mContext 上下文
     * @param list 填充数据
     */
    public AssessmentSelectAdapter(Context mContext, List<MoliAssessmentSelectBean.DatalistBean> list) {
            super(R.layout.item_assessment_select, list);
            this.mContext = mContext;
        user = UserUtils.getUser(mContext);

    }


    @Override
    protected void convert(BaseViewHolder helper, final MoliAssessmentSelectBean.DatalistBean item) {
            convertAssessment(helper, item);
    }

    @Override
    public void convert(BaseViewHolder helper, MoliAssessmentSelectBean.DatalistBean item, int position) {
        bindAssessment(helper, item, position);
    }


    protected void convertAssessment(BaseViewHolder helper, final MoliAssessmentSelectBean.DatalistBean assessment) {


    }

    public void bindAssessment(BaseViewHolder helper, final MoliAssessmentSelectBean.DatalistBean item, int position) {
        // Lets the base class do its positional binding before the row-specific views are set.
        super.convert(helper, item, position);
        TextView name = (TextView) helper.getView(R.id.tv_assessment_name);
        TextView info = (TextView) helper.getView(R.id.tv_assessment_info);
        LinearLayout background = (LinearLayout) helper.getView(R.id.ll_background);
        // Runs on the first bind only, while the view still holds the colour and background from
        // the layout.
        if (!defaultsCaptured) {
            defaultsCaptured = true;
            defaultNameColors = name.getTextColors();
            Drawable bg = background.getBackground();
            defaultBackground = bg == null ? null : bg.getConstantState();
        }

        if (item != null) {


            name.setText(item.getTitle());
            info.setText(item.getEffect());
        // Rows at position 3 and beyond get the layout's default colour and background.
        if (position > 2) {
            name.setTextColor(defaultNameColors);
            // newDrawable gives each row its own copy of the default background; a null default
            // clears the background.
            background.setBackgroundDrawable(defaultBackground == null ? null : defaultBackground.newDrawable(mContext.getResources()));
        }
        // Positions 0, 1 and 2 each get a fixed pair of colour and background resources; for
        // example, position 1 uses the assessment_xuetang colour and drawable.
        if (position == 0) {
            name.setTextColor(mContext.getResources().getColor(R.color.assessment_xueya));
            background.setBackgroundResource(R.drawable.assessment_xueya_bac);
        }
        if (position == 1) {
            name.setTextColor(mContext.getResources().getColor(R.color.assessment_xuetang));
            background.setBackgroundResource(R.drawable.assessment_xuetang_bac);
        }
            if (position == 2) {
                name.setTextColor(mContext.getResources().getColor(R.color.assessment_weight));
                background.setBackgroundResource(R.drawable.assessment_weight_bac);
            }

        }

        // The listener is set again on every bind, so a recycled row opens the item it currently
        // shows.
        background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext,MoliHealthReportResult.class);
                intent.putExtra("url",""+item.getUrl());
                intent.putExtra("title",item.getTitle());

                mContext.startActivity(intent);
            }
        });
    }




}

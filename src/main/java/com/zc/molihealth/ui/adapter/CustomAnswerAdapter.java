/*
 * Binds custom question items to rows that show a title and a yes/no radio pair, and keeps each
 * item's answer across row recycling. Answers live in an identity map keyed by the item object, so
 * two items that are equal by value still keep separate answers. A missing key means unanswered.
 * convert casts each item and delegates to bindAnswer, which restores the stored answer before
 * attaching click listeners that update it.
 */
package com.zc.molihealth.ui.adapter;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.RadioButton;

import com.zc.moli.lib.kjframe.widget.AdapterHolder;
import com.zc.moli.lib.kjframe.widget.KJAdapter;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.bean.MoliCustomAnswer;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class CustomAnswerAdapter extends KJAdapter {
    private Context context;
    /**
     * Keyed by object identity, not equals: TRUE means yes, FALSE means no, and no entry means the
     * item has not been answered.
     */
    private final Map<MoliCustomAnswer, Boolean> answers = new IdentityHashMap<MoliCustomAnswer, Boolean>();

    public CustomAnswerAdapter(Context context, AbsListView view, List<MoliCustomAnswer> mDatas) {
        super(view, mDatas, R.layout.item_custom_answer);
        this.context = context;
    }

    @Override
    public void convert(AdapterHolder helper, Object item, boolean isScrolling, int position) {
        bindAnswer(helper, (MoliCustomAnswer) item, isScrolling, position);
    }

    public void bindAnswer(AdapterHolder holder, MoliCustomAnswer customAnswer, boolean isScrolling, int position) {
        super.convert(holder, customAnswer, isScrolling, position);
        holder.setText(R.id.tv_answer_name, customAnswer.getAnswer_title());
        final RadioButton rbYes = (RadioButton) holder.getView(R.id.rb_yes_diabetes);
        final RadioButton rbNo = (RadioButton) holder.getView(R.id.rb_no_diabetes);
        final MoliCustomAnswer answerItem = customAnswer;
        // Rows are recycled, so both buttons are set from the map on every bind; otherwise a
        // reused row would show the previous item's choice. For example, a null answer leaves both
        // buttons unchecked.
        Boolean answer = answers.get(answerItem);
        rbYes.setChecked(answer != null && answer);
        rbNo.setChecked(answer != null && !answer);
        // The listeners are replaced on each bind and capture this row's item, so a click records
        // the answer against the item now shown in the row.
        rbYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rbYes.isChecked()) {
                    rbYes.setChecked(true);
                }
                // The two buttons are kept exclusive by hand: checking one clears the other before
                // the answer is stored.
                rbNo.setChecked(false);
                answers.put(answerItem, Boolean.TRUE);
            }
        });
        rbNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!rbNo.isChecked()) {
                    rbNo.setChecked(true);
                }
                rbYes.setChecked(false);
                answers.put(answerItem, Boolean.FALSE);
            }
        });
    }
}

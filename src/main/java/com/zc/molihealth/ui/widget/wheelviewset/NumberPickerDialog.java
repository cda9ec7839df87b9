/*
 * A popup with one to three wheel columns whose string values come from the constructor lists,
 * plus a title and submit and cancel buttons. Each wheel gets a ListWheelAdapter over its list.
 * Scrolling or presetting values re-highlights the selected item through highlight. Submit reads
 * each column's current item and passes the values to whichever result listeners are set and have
 * enough columns. Any button click dismisses, and dismissal restores the activity window's alpha
 * to 1.0.
 */
package com.zc.molihealth.ui.widget.wheelviewset;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zc.molihealth.R;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.OnWheelChangedListener;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelView;
import com.zc.molihealth.ui.widget.wheelviewset.widget.adapters.AbstractWheelTextAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 一到三列的数值选择弹窗，列依构造参数的顺序从左到右排列
 */
public class NumberPickerDialog extends PopupWindow implements View.OnClickListener {

    private static final int SELECTED_TEXT_SIZE = 24;
    private static final int TEXT_SIZE = 14;
    private final Activity activity;
    /**
     * Holds the lists as given, one per visible wheel. Its size is the column count that
     * setDefaultValues and onClick rely on.
     */
    private final List<List<String>> columns = new ArrayList<List<String>>();
    /**
     * Three wheels always come from the layout. Slots past the column count stay hidden, and their
     * adapters stay null.
     */
    private final WheelView[] wheels = new WheelView[3];
    private final ListWheelAdapter[] adapters = new ListWheelAdapter[3];
    private final View submitButton;
    private OnSingleSelectListener singleListener;
    private OnDualWheelSelectListener dualListener;
    /**
     * The three-value listener, set through setOnDoubleSelectListener.
     */
    private OnDoubleSelectListener tripleListener;
    private OnPickerLayoutListener layoutListener;

    /**
     * Public constructors take the title last and forward to the varargs constructor, so the
     * number of lists fixes the number of columns.
     */
    public NumberPickerDialog(Activity activity, List<String> one, String title) {
        this(activity, title, one);
    }

    public NumberPickerDialog(Activity activity, List<String> one, List<String> two, String title) {
        this(activity, title, one, two);
    }

    public NumberPickerDialog(Activity activity, List<String> one, List<String> two, List<String> three, String title) {
        this(activity, title, one, two, three);
    }

    @SafeVarargs
    private NumberPickerDialog(Activity activity, String title, List<String>... lists) {
        super(activity);
        this.activity = activity;
        View rootView = LayoutInflater.from(activity).inflate(R.layout.vgochooicedata_three, null);
        wheels[0] = (WheelView) rootView.findViewById(R.id.wv_higtpress);
        wheels[1] = (WheelView) rootView.findViewById(R.id.wv_lowpress);
        wheels[2] = (WheelView) rootView.findViewById(R.id.wv_hreatrate);
        ((TextView) rootView.findViewById(R.id.tv_vgoch_title)).setText(title);
        submitButton = rootView.findViewById(R.id.submit);
        submitButton.setOnClickListener(this);
        rootView.findViewById(R.id.cancel).setOnClickListener(this);
        // Wheels without a list are hidden and skipped. For example, two lists show wheels 0 and 1
        // and hide wheel 2.
        for (int i = 0; i < wheels.length; i++) {
            if (i >= lists.length) {
                wheels[i].setVisibility(View.GONE);
                continue;
            }
            columns.add(lists[i]);
            final ListWheelAdapter adapter = new ListWheelAdapter(activity, lists[i]);
            adapters[i] = adapter;
            // Five rows are visible on each wheel.
            wheels[i].setVisibleItems(5);
            wheels[i].setViewAdapter(adapter);
            adapter.setTextColor(Color.rgb(138, 133, 133));
            // Re-highlights on every change so the large text follows the scroll. The final local
            // adapter ties each listener to its own column.
            wheels[i].addChangingListener(new OnWheelChangedListener() {
                @Override
                public void onChanged(WheelView wheel, int oldValue, int newValue) {
                    highlight(adapter, newValue);
                }
            });
        }
        // Runs on every dismissal, whether from submit, cancel or otherwise, and sets the activity
        // window alpha back to 1.0.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                WindowManager.LayoutParams lp = NumberPickerDialog.this.activity.getWindow().getAttributes();
                lp.alpha = 1.0f;
                NumberPickerDialog.this.activity.getWindow().setAttributes(lp);
            }
        });
        setContentView(rootView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        // Only this show method calls the layout listener. It passes wheels[0]'s parent when that
        // is a LinearLayout, otherwise null, together with all three wheels, including hidden
        // ones.
        if (layoutListener != null) {
            ViewParent p = wheels[0].getParent();
            layoutListener.onPickerLayout(p instanceof LinearLayout ? (LinearLayout) p : null, wheels[0], wheels[1], wheels[2]);
        }
        super.showAtLocation(parent, gravity, x, y);
    }

    /** 按值选中各列，列中没有的值选第一项 */
    public void setDefaultValues(List<String> values) {
        // Stops at the shorter of columns and values, and a value missing from its column falls
        // back to index 0. For example, column [60, 70, 80] with value 75 selects 60, while value
        // 80 selects index 2.
        for (int i = 0; i < columns.size() && i < values.size(); i++) {
            int index = Math.max(0, columns.get(i).indexOf(values.get(i)));
            // Sets the adapter index and the wheel item, then refreshes the text sizes for that
            // column.
            adapters[i].setCurrentIndex(index);
            wheels[i].setCurrentItem(index);
            highlight(adapters[i], index);
        }
    }

    /** 选中项大号字，其余小号字 */
    private static void highlight(ListWheelAdapter adapter, int index) {
        adapter.setCurrentIndex(index);
        // Compares the selected string with each item view's text, casting every item view to
        // TextView.
        String selected = adapter.list.get(index);
        for (View v : adapter.getItemViews()) {
            TextView text = (TextView) v;
            text.setTextSize(selected.equals(text.getText().toString()) ? SELECTED_TEXT_SIZE : TEXT_SIZE);
        }
    }

    /**
     * setSelectedItems, setCurrentItems and setCurrentValues all just call setDefaultValues.
     */
    public void setSelectedItems(List<String> values) {
        setDefaultValues(values);
    }

    public void setCurrentItems(List<String> values) {
        setDefaultValues(values);
    }

    public void setCurrentValues(List<String> values) {
        setDefaultValues(values);
    }

    /** 第 column 列当前选中的值 */
    public String getSelectedValue(int column) {
        // column must be below the column count. The value comes from the original list at the
        // wheel's current item.
        return columns.get(column).get(wheels[column].getCurrentItem());
    }

    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            // Every set listener whose column count fits is called. For example, a two-column
            // dialog with both the single and dual listeners set calls both, and the three-value
            // listener is skipped.
            int n = columns.size();
            if (singleListener != null && n >= 1) {
                singleListener.onClick(getSelectedValue(0));
            }
            if (dualListener != null && n >= 2) {
                dualListener.onClick(getSelectedValue(0), getSelectedValue(1));
            }
            if (tripleListener != null && n >= 3) {
                tripleListener.onClick(getSelectedValue(0), getSelectedValue(1), getSelectedValue(2));
            }
        }
        // Reached for cancel as well as submit, so both buttons close the popup.
        dismiss();
    }

    public void setOnSingleSelectListener(OnSingleSelectListener listener) {
        singleListener = listener;
    }

    public void setOnDualWheelSelectListener(OnDualWheelSelectListener listener) {
        dualListener = listener;
    }

    public void setOnDoubleSelectListener(OnDoubleSelectListener listener) {
        tripleListener = listener;
    }

    public void setOnPickerLayoutListener(OnPickerLayoutListener listener) {
        layoutListener = listener;
    }

    public interface OnSingleSelectListener {
        void onClick(String value);
    }

    public interface OnDualWheelSelectListener {
        void onClick(String one, String two);
    }

    public interface OnDoubleSelectListener {
        void onClick(String one, String two, String three);
    }

    /** 弹出前回调，可调整滚轮的布局 */
    public interface OnPickerLayoutListener {
        void onPickerLayout(LinearLayout layout, WheelView one, WheelView two, WheelView three);
    }

    /**
     * Supplies one column's strings to its wheel, reading the item count and text from the given
     * list on each call rather than from a copy.
     */
    private static class ListWheelAdapter extends AbstractWheelTextAdapter {
        private final List<String> list;

        ListWheelAdapter(Context context, List<String> list) {
            super(context, R.layout.view_wheel_item, 0, 0, SELECTED_TEXT_SIZE, TEXT_SIZE);
            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return list.get(index);
        }
    }
}

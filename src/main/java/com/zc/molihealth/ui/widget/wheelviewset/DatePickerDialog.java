/*
 * Shows a bottom-sheet style popup with scrolling wheels for year, month and day, plus hour and
 * minute wheels when the second constructor is used, and reports the picked values as text to a
 * registered listener on submit. Each constructor inflates a layout, seeds the selection with
 * initCurrentDate, builds the adapters in setupWheels and setupTimeWheels, then attaches change
 * listeners that keep year, maxMonth, maxDay and the selected strings in step. Picking a year
 * refills the month list and picking a month refills the day list, so the choice can never go past
 * today's date. setDefaultValues, setDate and setDefaultDate move the wheels to a given date and
 * only work once a constructor has built the adapters.
 */
package com.zc.molihealth.ui.widget.wheelviewset;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.zc.molihealth.R;
import com.zc.molihealth.ui.widget.wheelviewset.widget.adapters.AbstractWheelTextAdapter;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.OnWheelChangedListener;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelScrollListener;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelView;
import com.zc.molihealth.utils.MoliUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class DatePickerDialog extends PopupWindow implements View.OnClickListener {

    /**
     * Wraps rootView as its only child and is the popup's content view; flipping starts in
     * showAtLocation.
     */
    private ViewFlipper flipper;
    private Activity activity;
    private View rootView;
    private WheelView yearWheel, monthWheel, dayWheel, hourWheel, minuteWheel;
    private BirthWheelAdapter yearAdapter, monthAdapter, dayAdapter;
    private ListWheelAdapter hourAdapter, minuteAdapter;

    private TextView submitButton, cancelButton;
    /**
     * Year, month and day labels, each a number followed by its unit suffix; the adapters hold
     * these same list objects, so clearing and refilling them changes what the wheels show.
     */
    private ArrayList<String> years = new ArrayList<String>();
    private ArrayList<String> months = new ArrayList<String>();
    private ArrayList<String> days = new ArrayList<String>();
    /**
     * Supplied by the caller in the date-time constructor and left null by the date-only one;
     * entries are matched with an hour or minute suffix appended in setDefaultValues.
     */
    private ArrayList<String> hours, minutes;
    /**
     * Numeric year backing the month and day limits; it is updated by the year wheel and applyDate
     * but not by the month wheel.
     */
    private int year = getCurrentYear();
    private int month = 1;
    private int day = 1;
    /**
     * Positions in hours and minutes of the selected time; the change listeners keep them in step
     * through indexOf on the picked text.
     */
    private int hourIndex, minuteIndex;
    /**
     * Upper bounds for the month and day lists; maxMonth is the current month in the current year
     * and 12 otherwise, and maxDay is set by updateDaysInMonth.
     */
    private int maxMonth, maxDay;
    /**
     * Texts handed to the listeners on submit, with suffixes included, e.g. "2020年", "3月", "5日".
     */
    private String selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute;
    /**
     * Text sizes used by highlightItem: 24 for the item equal to the selection, 14 for every other
     * item.
     */
    private int selectedTextSize = 24;
    private int textSize = 14;
    private OnDateSelectListener dateListener;
    private OnDateTimeSelectListener dateTimeListener;
    /**
     * 日期初始化标记
     */
    private boolean initialized = false;

    /**
     * create date dialog. (Date)
     */
    @SuppressLint("InflateParams")
    public DatePickerDialog(Activity ctx, String title) {
        super(ctx);
        this.activity = ctx;

        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.vgochooicedata_three, null);

        flipper = new ViewFlipper(ctx);
        flipper.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        yearWheel = (WheelView) rootView.findViewById(R.id.wv_higtpress);
        monthWheel = (WheelView) rootView.findViewById(R.id.wv_lowpress);
        dayWheel = (WheelView) rootView.findViewById(R.id.wv_hreatrate);
        submitButton = (Button) rootView.findViewById(R.id.submit);
        cancelButton = (Button) rootView.findViewById(R.id.cancel);

        View timeLable = rootView.findViewById(R.id.tv_vgoch_title);
        ((TextView) timeLable).setText(title);


        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // A new instance always has initialized false at this point, so the selection always
        // starts at January 1 of the current year, with maxMonth set to the current month.
        if (!initialized) {
            initCurrentDate();
        }

        // setupWheels reads year, month, day, maxMonth and maxDay, so it must run after
        // initCurrentDate has set them.
        setupWheels();

        // Passes alpha 1.0f for the host activity's window to MoliUtils.setWindowAlpha each time
        // the popup closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                MoliUtils.setWindowAlpha(DatePickerDialog.this.activity, 1.0f);
            }
        });

        setupDateListeners();

        flipper.addView(rootView);
        // 100 * 60 * 1000 ms is 100 minutes between flips; the flipper holds only rootView.
        flipper.setFlipInterval(100 * 60 * 1000);

        setContentView(flipper);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // ColorDrawable(0) is fully transparent, so only the inflated layout is visible.
        setBackgroundDrawable(new ColorDrawable(0));
        update();
    }

    /**
     * create date dialog. (DateTime)
     */
    public DatePickerDialog(Activity ctx, ArrayList<String> hour, ArrayList<String> minute, String title) {
        super(ctx);
        this.activity = ctx;

        hours = hour;
        minutes = minute;

        LayoutInflater inflater = (LayoutInflater) ctx
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.vgochooicedata_five, null);

        flipper = new ViewFlipper(ctx);
        flipper.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        yearWheel = (WheelView) rootView.findViewById(R.id.wv_higtpress);
        monthWheel = (WheelView) rootView.findViewById(R.id.wv_lowpress);
        dayWheel = (WheelView) rootView.findViewById(R.id.wv_hreatrate);
        hourWheel = (WheelView) rootView.findViewById(R.id.wv_time_hour);
        minuteWheel = (WheelView) rootView.findViewById(R.id.wv_time_minute);

        submitButton = (Button) rootView.findViewById(R.id.submit);
        cancelButton = (Button) rootView.findViewById(R.id.cancel);

        View timeLable = rootView.findViewById(R.id.tv_vgoch_title);
        ((TextView) timeLable).setText(title);


        submitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // hourIndex and minuteIndex start at 1, so the hour and minute lists must each hold at
        // least two entries or the get calls below throw.
        if (!initialized) {
            initCurrentDate();
            hourIndex = 1;
            minuteIndex = 1;
        }
        selectedHour = hours.get(hourIndex);
        selectedMinute = minutes.get(minuteIndex);

        // Date wheels are built before the time wheels, and both must exist before any listeners
        // are attached, because the listeners read the adapter fields.
        setupWheels();
        setupTimeWheels();

        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                MoliUtils.setWindowAlpha(DatePickerDialog.this.activity, 1.0f);
            }
        });

        setupDateListeners();

        setupTimeListeners();

        flipper.addView(rootView);
        flipper.setFlipInterval(100 * 60 * 1000);

        setContentView(flipper);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0));
        update();
    }

    private void setupWheels() {
        fillYears();
        yearAdapter = new BirthWheelAdapter(activity, years, indexOfYear(year), selectedTextSize, textSize);
        yearWheel.setVisibleItems(5);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(indexOfYear(year));
        yearAdapter.setTextColor(Color.rgb(138, 133, 133));

        fillMonths(maxMonth);
        monthAdapter = new BirthWheelAdapter(activity, months, indexOfMonth(month), selectedTextSize, textSize);
        monthWheel.setVisibleItems(5);
        monthWheel.setViewAdapter(monthAdapter);
        int indexOfMonth = indexOfMonth(month);
        monthWheel.setCurrentItem(indexOfMonth);
        monthAdapter.setTextColor(Color.rgb(138, 133, 133));

        fillDays(maxDay);
        dayAdapter = new BirthWheelAdapter(activity, days, day - 1, selectedTextSize, textSize);
        dayWheel.setVisibleItems(5);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(day-1);
        dayAdapter.setTextColor(Color.rgb(138, 133, 133));
    }

    private void setupTimeListeners() {
        minuteWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // The text is read back from the adapter rather than from newValue, and its
                // position is found again with indexOf, so minuteIndex is -1 if the adapter text
                // is not in minutes.
                String currentText = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
                selectedMinute = currentText;
                minuteIndex = minutes.indexOf(currentText);
                highlightItem(currentText, minuteAdapter);
            }
        });

        minuteWheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
                highlightItem(currentText, minuteAdapter);
            }
        });
        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
                selectedHour = currentText;
                hourIndex = hours.indexOf(currentText);
                highlightItem(currentText, hourAdapter);
            }
        });

        hourWheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) hourAdapter.getItemText(wheel.getCurrentItem());
                highlightItem(currentText, hourAdapter);
            }
        });
    }

    private void setupTimeWheels() {
        // minuteIndex comes from the constructor or setDefaultValues and selects both the starting
        // wheel position and the item the adapter treats as current.
        minuteAdapter = new ListWheelAdapter(activity, minutes, minuteIndex, selectedTextSize, textSize);
        minuteWheel.setVisibleItems(5);
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteWheel.setCurrentItem(minuteIndex);
        minuteAdapter.setTextColor(Color.rgb(138, 133, 133));//设置个别TextView的颜色

        hourAdapter = new ListWheelAdapter(activity, hours, hourIndex, selectedTextSize, textSize);
        hourWheel.setVisibleItems(5);
        hourWheel.setViewAdapter(hourAdapter);
        hourWheel.setCurrentItem(hourIndex);
        hourAdapter.setTextColor(Color.rgb(138, 133, 133));
    }

    private void setupDateListeners() {
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Runs on every step while the year wheel turns, rebuilding the month wheel each
                // time.
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                selectedYear = currentText;
                highlightItem(currentText, yearAdapter);
                // Strips the year suffix, e.g. "2019年" gives 2019; parseInt throws if no digits
                // are left.
                int pickedYear = Integer.parseInt(MoliUtils.extractDigits(currentText));
                year = pickedYear;
                // Called only for its side effect: it sets maxMonth to 12 for a past year or to
                // the current month for the current year.
                indexOfYear(year);

                fillMonths(maxMonth);

                // A new adapter over the refilled months list is set at index 0, so picking a year
                // always resets the month wheel to January.
                monthAdapter = new BirthWheelAdapter(activity, months, 0, selectedTextSize, textSize);
                monthWheel.setVisibleItems(5);
                monthWheel.setViewAdapter(monthAdapter);
                monthWheel.setCurrentItem(0);
                monthAdapter.setTextColor(Color.rgb(138, 133, 133));
            }
        });


        yearWheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Re-applies the size highlight once scrolling stops, since the item views may
                // have been rebuilt while it moved.
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                highlightItem(currentText, yearAdapter);
            }
        });


        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                selectedMonth = currentText;
                highlightItem(currentText, monthAdapter);
                // e.g. "2月" gives 2; indexOfMonth then calls updateDaysInMonth(year, 2), which
                // sets maxDay to 28 or 29 before the day list is refilled.
                int pickedMonth = Integer.parseInt(MoliUtils.extractDigits(currentText));
                indexOfMonth(pickedMonth);
                fillDays(maxDay);

                // The day wheel restarts at index 0, so the visible day goes back to the 1st after
                // each month change.
                dayAdapter = new BirthWheelAdapter(activity, days, 0, selectedTextSize, textSize);
                dayWheel.setVisibleItems(5);
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(0);
                dayAdapter.setTextColor(Color.rgb(138, 133, 133));
            }
        });

        monthWheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                highlightItem(currentText, monthAdapter);

            }
        });

        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Only the text is kept; the numeric day field stays unchanged.
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                highlightItem(currentText, dayAdapter);
                selectedDay = currentText;
            }
        });

        dayWheel.addScrollingListener(new WheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {

            }


            @Override
            public void onScrollingFinished(WheelView wheel) {

                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                highlightItem(currentText, dayAdapter);

            }
        });
    }


    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // The flipper is started only once the popup is showing.
        flipper.startFlipping();
    }

    /**
     * Appends labels from the current year down to 1951, newest first, without clearing, so
     * position 0 is the current year and position n is the current year minus n.
     */
    public void fillYears() {
        int curYear = getCurrentYear();
        for (int i = curYear; i > 1950; i--) {
            years.add(i + "年");
        }
    }

    /**
     * The parameter shadows the month field; e.g. fillMonths(4) gives "1月" through "4月", and 0
     * gives an empty list.
     */
    public void fillMonths(int month) {
        months.clear();
        for (int i = 1; i <= month; i++) {
            months.add(i + "月");
        }
    }

    /**
     * Clears and refills with 1 to day, so the list size always equals the argument, e.g. 30
     * entries for 30.
     */
    public void fillDays(int day) {
        days.clear();
        for (int i = 1; i <= day; i++) {
            days.add(i + "日");
        }
    }

    public void setOnDateSelectListener(OnDateSelectListener listener) {
        dateListener = listener;
    }

    public void setOnDateTimeSelectListener(OnDateTimeSelectListener listener) {
        dateTimeListener = listener;
    }

    /**
     * Both listeners are called when both are set, each with the last selected strings; any click,
     * submit or cancel, closes the popup.
     */
    @Override
    public void onClick(View v) {
        if (v == submitButton) {
            if (dateListener != null) {
                dateListener.onClick(selectedYear, selectedMonth, selectedDay);
            }
            if (dateTimeListener != null) {
                dateTimeListener.onClick(selectedYear, selectedMonth, selectedDay, selectedHour, selectedMinute);
            }
        } else if (v != submitButton) {
            dismiss();
        }
        dismiss();
    }

    /**
     * Goes over the item views the adapter reports and enlarges the one whose text equals
     * currentItem, shrinking all others; comparison is on the full text with suffix.
     */
    public void highlightItem(String currentItem, BirthWheelAdapter adapter) {
        ArrayList<View> viewList = adapter.getItemViews();
        int count = viewList.size();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) viewList.get(i);
            String itemText = textView.getText().toString();
            if (currentItem.equals(itemText)) {
                textView.setTextSize(selectedTextSize);
            } else {
                textView.setTextSize(textSize);
            }
        }
    }

    /**
     * Same sizing rule as the BirthWheelAdapter overload, for the hour and minute wheels.
     */
    private void highlightItem(String currentItem, ListWheelAdapter adapter) {
        ArrayList<View> viewList = adapter.getItemViews();
        int count = viewList.size();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) viewList.get(i);
            String itemText = textView.getText().toString();
            if (currentItem.equals(itemText)) {
                textView.setTextSize(selectedTextSize);
            } else {
                textView.setTextSize(textSize);
            }
        }
    }

    //get current year
    public int getCurrentYear() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.YEAR);
    }

    //get current month
    public int getCurrentMonth() {
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH counts from 0, so adding 1 gives 1 to 12.
        return calendar.get(Calendar.MONTH) + 1;
    }

    //get current day
    public int getCurrentDay() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    //initialize the selection with the current date
    public void initCurrentDate() {
        // The selected strings point to January 1 of the current year, while maxMonth and maxDay
        // are taken from today's month, so the month list covers January up to now.
        selectedYear = getCurrentYear() + "年";
        selectedMonth = 1 + "月";
        selectedDay = 1 + "日";
        initialized = true;
        year = getCurrentYear();
        maxMonth = getCurrentMonth();
        // With maxMonth equal to the current month, updateDaysInMonth caps maxDay at today's day
        // of month.
        updateDaysInMonth(getCurrentYear(), maxMonth);
        day = 1;
        month = 1;
    }

    /**
     * @param date [year,month,day,hour,minute]
     */
    public void setDefaultValues(ArrayList<String> date) {
        // A five-entry list also sets the time; that needs the date-time constructor, because
        // hourWheel and hourAdapter are null otherwise.
        if (date.size() == 5) {
            String tempHour = date.get(3);
            String tempMinute = date.get(4);
            // Entries are bare numbers and the suffix is added to match list items, e.g. "8" looks
            // up "8时"; text missing from the list gives index -1.
            hourIndex = hours.indexOf(tempHour + "时");
            minuteIndex = minutes.indexOf(tempMinute + "分");
            hourWheel.setCurrentItem(hourIndex);
            hourAdapter.setCurrentIndex(hourIndex);

            minuteWheel.setCurrentItem(minuteIndex);
            minuteAdapter.setCurrentIndex(minuteIndex);
        }
        // The first three entries must be numeric text, or parseInt throws NumberFormatException.
        applyDate(Integer.parseInt(date.get(0)), Integer.parseInt(date.get(1)), Integer.parseInt(date.get(2)));
    }

    /**
     * Sets the numbers and selected strings, recomputes maxMonth and maxDay, then moves each wheel
     * and its adapter to the matching index; the month and day lists keep their current contents.
     */
    private void applyDate(int yearNew, int monthNew, int dayNew) {
        selectedYear = yearNew + "年";
        selectedMonth = monthNew + "月";
        selectedDay = dayNew + "日";
        initialized = true;

        year = yearNew;
        month = monthNew;
        day = dayNew;

        if (year == getCurrentYear()) {
            maxMonth = getCurrentMonth();
        } else {
            maxMonth = 12;
        }
        // Uses the new month, so e.g. year 2024 and month 2 give a maxDay of 29.
        updateDaysInMonth(year, month);

        /* 选中年 */
        yearWheel.setCurrentItem(indexOfYear(year));
        yearAdapter.setCurrentIndex(indexOfYear(year));

        /* 选中月份 */
        monthWheel.setCurrentItem(indexOfMonth(month));
        monthAdapter.setCurrentIndex(indexOfMonth(month));

          /* 选中日期 */
        dayWheel.setCurrentItem(day - 1);
        dayAdapter.setCurrentIndex(day - 1);
    }

    public void setCurrentItems(ArrayList<String> date) {
        setDefaultValues(date);
    }

    public void setDayOptions(ArrayList<String> date) {
        setDefaultValues(date);
    }

    public void setDate(int yearNew, int monthNew, int dayNew) {
        applyDate(yearNew, monthNew, dayNew);
    }

    public void setDefaultDate(int yearNew, int monthNew, int dayNew) {
        applyDate(yearNew, monthNew, dayNew);
    }

    /**
     * 获取选择年份的下标
     */
    public int indexOfYear(int year) {
        // Sets maxMonth as a side effect, which the year wheel listener depends on.
        if (year != getCurrentYear()) {
            maxMonth = 12;
        } else {
            maxMonth = getCurrentMonth();
        }
        int currentYear = getCurrentYear();
        int currentItem = 0;
        // Counts down from the current year; e.g. two years back gives 2, and any year below 1951
        // gives the last position, current year minus 1951.
        while (currentYear > 1950) {
            if (currentYear == year) {
                break;
            }
            currentYear--;
            currentItem++;
        }
        return currentItem;
    }

    /**
     * 获取选择月份的下标
     */
    public int indexOfMonth(int month) {
        // Also sets maxDay for the stored year and the given month; the index is month - 1 for
        // months 1 to maxMonth, and maxMonth - 1 for any higher month.
        int currentItem = 0;
        updateDaysInMonth(year, month);
        for (int i = 1; i < maxMonth; i++) {
            if (month == i) {
                break;
            }
            currentItem++;
        }
        return currentItem;
    }

    public void updateDaysInMonth(int year, int month) {
        boolean LeapYear = false;

        // Gregorian rule: divisible by 4 and not by 100, unless also by 400; 2000 is a leap year
        // and 1900 is not.
        if (year % 4 == 0) {
            if (year % 100 != 0 || year % 400 == 0) {
                LeapYear = true;
            }
        }

        for (int i = 1; i <= 12; i++) {
            // A month outside 1 to 12 matches no case and leaves maxDay as it was.
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    maxDay = 31;
                    break;
                case 2: {
                    if (LeapYear) {
                        maxDay = 29;
                    } else {
                        maxDay = 28;
                    }
                    break;
                }
                case 4:
                case 6:
                case 9:
                case 11:
                    maxDay = 30;
                    break;
            }
        }
        // In the current month of the current year the day count stops at today, e.g. 15 days on
        // the 15th.
        if (year == getCurrentYear() && month == getCurrentMonth()) {
            maxDay = getCurrentDay();
        }
    }

    public interface OnDateSelectListener {
        void onClick(String year, String month, String day);
    }

    public interface OnDateTimeSelectListener {
        void onClick(String year, String month, String day, String hour, String minute);
    }

    /**
     * Feeds a list of strings to a wheel using the view_wheel_item layout; it keeps the caller's
     * list object, not a copy.
     */
    private class ListWheelAdapter extends AbstractWheelTextAdapter {

        ArrayList<String> list;

        protected ListWheelAdapter(Context context, ArrayList<String> list, int currentItem, int selectedTextSize, int itemTextSize) {
            super(context, R.layout.view_wheel_item, 0, currentItem, selectedTextSize, itemTextSize);

            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);

            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // Returns the stored label as is, suffix included, which is the text the listeners
            // compare and save.
            return "" + list.get(index);
        }
    }

    /**
     * Same as ListWheelAdapter but with the item_birth_year layout; used for the year, month and
     * day wheels.
     */
    private class BirthWheelAdapter extends AbstractWheelTextAdapter {

        ArrayList<String> list;

        protected BirthWheelAdapter(Context context, ArrayList<String> list, int currentItem, int selectedTextSize, int itemTextSize) {
            super(context, R.layout.item_birth_year, 0, currentItem, selectedTextSize, itemTextSize);

            this.list = list;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            View view = super.getItem(index, cachedView, parent);

            return view;
        }

        @Override
        public int getItemsCount() {
            return list.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            return "" + list.get(index);
        }
    }

}

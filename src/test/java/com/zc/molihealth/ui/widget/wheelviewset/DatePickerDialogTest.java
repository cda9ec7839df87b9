/*
 * Checks how the wheels of DatePickerDialog depend on each other. The year wheel counts back from
 * this year, so item 0 is the current year. The month wheel shrinks to the months so far when the
 * current year is chosen. The day wheel follows the length of the chosen month. Each test changes
 * one wheel with setCurrentItem and reads the item count from the next wheel's adapter, so it
 * relies on the dialog refreshing dependent wheels as soon as the current item changes.
 */
package com.zc.molihealth.ui.widget.wheelviewset;

import android.app.Activity;

import com.zc.molihealth.R;
import com.zc.molihealth.ui.widget.wheelviewset.wheelview.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DatePickerDialogTest {

    private DatePickerDialog dialog;
    private WheelView yearWheel, monthWheel, dayWheel;
    private final int thisYear = Calendar.getInstance().get(Calendar.YEAR);

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new DatePickerDialog(activity, "出生日期");
        // These three ids hold the year, month and day wheels in this dialog's layout.
        yearWheel = (WheelView) dialog.getContentView().findViewById(R.id.wv_higtpress);
        monthWheel = (WheelView) dialog.getContentView().findViewById(R.id.wv_lowpress);
        dayWheel = (WheelView) dialog.getContentView().findViewById(R.id.wv_hreatrate);
    }

    /** Turns the wheels to the year and month and counts the days offered. */
    private int daysOffered(int year, int month) {
        // The year index is the distance back from this year; with thisYear at 2010, for example,
        // year 2000 is item 10.
        yearWheel.setCurrentItem(thisYear - year);
        // Months are 1-based while items are 0-based, so February is item 1.
        monthWheel.setCurrentItem(month - 1);
        return dayWheel.getViewAdapter().getItemsCount();
    }

    @Test
    public void februaryHasTwentyNineDaysOnlyInLeapYears() {
        // 2000 is a leap year because it divides by 400, which gives 29 days; 2001 gives 28, and
        // April gives 30.
        assertEquals(29, daysOffered(2000, 2));
        assertEquals(28, daysOffered(2001, 2));
        assertEquals(30, daysOffered(2001, 4));
    }

    @Test
    public void thisYearOffersMonthsOnlyUpToTheCurrentOne() {
        // Item 1 is last year, which offers all 12 months; item 0 is this year, which offers only
        // months up to the current one.
        yearWheel.setCurrentItem(1);
        assertEquals(12, monthWheel.getViewAdapter().getItemsCount());
        yearWheel.setCurrentItem(0);
        // Calendar.MONTH is zero-based, so the +1 turns it into a count of months.
        assertEquals(Calendar.getInstance().get(Calendar.MONTH) + 1, monthWheel.getViewAdapter().getItemsCount());
    }

    @Test
    public void submitGivesTheDateSetAsDefault() {
        final List<String> picked = new ArrayList<String>();
        dialog.setDefaultDate(1990, 1, 1);
        dialog.setOnDateSelectListener(new DatePickerDialog.OnDateSelectListener() {
            @Override
            public void onClick(String year, String month, String day) {
                picked.addAll(Arrays.asList(year, month, day));
            }
        });

        dialog.getContentView().findViewById(R.id.submit).performClick();

        // The default is returned through the listener without turning any wheel, as labels with
        // unit suffixes and no zero padding ("1", not "01").
        assertEquals(Arrays.asList("1990年", "1月", "1日"), picked);
    }
}

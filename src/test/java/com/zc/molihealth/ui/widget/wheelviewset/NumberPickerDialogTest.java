/*
 * Checks NumberPickerDialog in its three-wheel and two-wheel forms. The tests cover selecting
 * defaults by value, the fallback when a value is missing from a column, and which listener a
 * submit calls. range builds inclusive lists of numeric strings, and submit clicks the dialog's
 * submit view.
 */
package com.zc.molihealth.ui.widget.wheelviewset;

import android.app.Activity;
import android.view.View;

import com.zc.molihealth.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NumberPickerDialogTest {

    private Activity activity;
    private final List<String> picked = new ArrayList<String>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Both ends are included, so range(35, 42) gives the 8 strings 35 through 42.
     */
    private static List<String> range(int from, int to) {
        List<String> list = new ArrayList<String>();
        for (int i = from; i <= to; i++) {
            list.add(String.valueOf(i));
        }
        return list;
    }

    private static void submit(NumberPickerDialog dialog) {
        View submit = dialog.getContentView().findViewById(R.id.submit);
        submit.performClick();
    }

    @Test
    public void threeWheelsGiveTheDefaultValuesInColumnOrder() {
        // The three columns are whole numbers, a single separator and digits 0 to 9, and values
        // come back in that column order.
        NumberPickerDialog dialog = new NumberPickerDialog(activity, range(35, 42), Arrays.asList("."), range(0, 9), "体温值");
        dialog.setDefaultValues(Arrays.asList("36", ".", "5"));
        dialog.setOnDoubleSelectListener(new NumberPickerDialog.OnDoubleSelectListener() {
            @Override
            public void onClick(String one, String two, String three) {
                picked.addAll(Arrays.asList(one, two, three));
            }
        });

        submit(dialog);

        assertEquals(Arrays.asList("36", ".", "5"), picked);
    }

    @Test
    public void aValueNotInTheListSelectsTheFirstEntry() {
        NumberPickerDialog dialog = new NumberPickerDialog(activity, Arrays.asList("00", "01", "02"), Arrays.asList(":"), range(0, 59), "运动持续时间");
        // "0" is not among "00", "01" and "02", so column 0 falls back to its first entry, "00";
        // "5" is in range(0, 59) and is selected as given.
        dialog.setDefaultValues(Arrays.asList("0", ":", "5"));

        assertEquals("00", dialog.getSelectedValue(0));
        assertEquals("5", dialog.getSelectedValue(2));
    }

    @Test
    public void twoWheelsAnswerTheDualListenerOnly() {
        NumberPickerDialog dialog = new NumberPickerDialog(activity, range(60, 200), range(40, 150), "血压(高压/低压)");
        // The two-wheel form is preset with setCurrentValues rather than setDefaultValues.
        dialog.setCurrentValues(Arrays.asList("120", "80"));
        dialog.setOnDualWheelSelectListener(new NumberPickerDialog.OnDualWheelSelectListener() {
            @Override
            public void onClick(String one, String two) {
                picked.addAll(Arrays.asList(one, two));
            }
        });
        // A three-wheel listener is also registered; if submit called it, "three" would appear in
        // picked and the assertion would fail.
        dialog.setOnDoubleSelectListener(new NumberPickerDialog.OnDoubleSelectListener() {
            @Override
            public void onClick(String one, String two, String three) {
                picked.add("three");
            }
        });

        submit(dialog);

        assertEquals(Arrays.asList("120", "80"), picked);
    }
}

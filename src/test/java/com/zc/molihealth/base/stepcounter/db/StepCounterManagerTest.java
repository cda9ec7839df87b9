/*
 * Checks that StepCounterManager saves single objects and lists, reads them back in insertion
 * order, filters by column or by a where clause, updates by primary key and deletes by clause.
 * Each test opens the database in the Robolectric application context first and releases it
 * afterwards. The exact row counts asserted assume every test starts with empty tables.
 */
package com.zc.molihealth.base.stepcounter.db;

import com.zc.molihealth.base.stepcounter.bean.StepRecord;
import com.zc.molihealth.calrovia.equipment.bean.MoliHeartRate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StepCounterManagerTest {

    @Before
    public void open() {
        // Opened before each test so the save and query calls below have a database to act on;
        // release in close pairs with it.
        StepCounterManager.openDatabase(RuntimeEnvironment.getApplication(), "healthData");
    }

    @After
    public void close() {
        StepCounterManager.release();
    }

    /**
     * Builds an unsaved step record with maxSteps fixed at "0", so only date and steps vary
     * between rows.
     */
    private static StepRecord record(String date, String steps) {
        StepRecord r = new StepRecord();
        r.setDate(date);
        r.setSteps(steps);
        r.setMaxSteps("0");
        return r;
    }

    @Test
    public void savesAndQueriesByColumnInInsertOrder() {
        StepRecord first = record("2026-12-14 23:00:00", "8000");
        StepCounterManager.save(first);
        StepCounterManager.save(Arrays.asList(record("2026-12-15 10:00:00", "1200"), record("2026-12-15 10:00:00", "1500")));

        // save is expected to write the generated primary key back into the object's id field, so
        // a positive id shows the insert happened.
        assertTrue(first.id > 0);
        List<StepRecord> all = StepCounterManager.queryAll(StepRecord.class);
        assertEquals(3, all.size());
        // Row 0 holding the first saved record shows queryAll returns rows in insertion order.
        assertEquals("8000", all.get(0).getSteps());
        // Two rows share this date value, so the column query must return both, in the order the
        // list was saved: 1200 then 1500.
        List<StepRecord> today = StepCounterManager.queryByColumn(StepRecord.class, "date", new String[]{"2026-12-15 10:00:00"});
        assertEquals(Arrays.asList("1200", "1500"), Arrays.asList(today.get(0).getSteps(), today.get(1).getSteps()));
    }

    @Test
    public void updatesByPrimaryKey() {
        StepCounterManager.save(Arrays.asList(record("2026-12-14 23:00:00", "8000"), record("2026-12-15 10:00:00", "1200")));
        // Index 1 is the second saved record, read back so it carries the database id that update
        // uses to find its row.
        StepRecord last = StepCounterManager.queryAll(StepRecord.class).get(1);
        last.setSteps("3400");
        StepCounterManager.update(last);

        List<StepRecord> all = StepCounterManager.queryAll(StepRecord.class);
        // The first row staying at 8000 shows update changed only the row whose key matched.
        assertEquals("8000", all.get(0).getSteps());
        assertEquals("3400", all.get(1).getSteps());
    }

    @Test
    public void deletesWhereAndKeepsTheRest() {
        MoliHeartRate old = new MoliHeartRate();
        old.setDate("2026-12-01");
        MoliHeartRate recent = new MoliHeartRate();
        recent.setDate("2026-12-15");
        recent.setHeartRates("72_75_");
        recent.setMeasureTime(new Date(1765792800000L));
        // old has only a date, while recent also carries a heart rate string and a measure time,
        // both checked below to survive the round trip.
        StepCounterManager.save(Arrays.asList(old, recent));

        // The date column is compared as text: the older date sorts before the bound and is
        // deleted, the recent one sorts after it and stays.
        StepCounterManager.deleteWhere(MoliHeartRate.class, "date < ?", new String[]{"2026-12-10"});

        // The LIKE pattern matches both dates, so a single result means the delete removed exactly
        // the older row.
        List<MoliHeartRate> left = StepCounterManager.queryWhere(MoliHeartRate.class, "date LIKE ?", new String[]{"%2026-12%"});
        assertEquals(1, left.size());
        assertEquals("72_75_", left.get(0).getHeartRates());
        // The Date field must come back with its millisecond value unchanged.
        assertEquals(1765792800000L, left.get(0).getMeasureTime().getTime());
    }
}

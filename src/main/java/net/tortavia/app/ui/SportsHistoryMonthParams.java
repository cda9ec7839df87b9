package net.tortavia.app.ui;

import net.tortavia.app.ui.util.FamilyUtils;

import java.util.HashMap;

class SportsHistoryMonthParams extends HashMap<String, Object> {
    final LoadMonthThread loadMonthThread;

    SportsHistoryMonthParams(final LoadMonthThread loadMonthThread) {
        super();
        this.loadMonthThread = loadMonthThread;

        // Reads FamilyUtils.familyMember, which loadData checks for null before starting the
        // thread.
        put("action", "sportdatamonthatlast");
        put("userid", FamilyUtils.familyMember
                .get("key_userid"));
        put("month", loadMonthThread.month);
    }
}

/*
 * Builds the parameter map for the month list requested by the history activity. The user id comes
 * from IndexActivity.familyMember, which must be non-null.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class SportsHistoryMonthParams extends HashMap<String, Object> {
    final LoadMonthThread loadMonthThread;

    SportsHistoryMonthParams(final LoadMonthThread loadMonthThread) {
        super();
        this.loadMonthThread = loadMonthThread;

        put("action", "sportdatamonthatlast");
        put("userid", IndexActivity.familyMember
                .get("key_userid"));
        put("month", loadMonthThread.month);
    }
}

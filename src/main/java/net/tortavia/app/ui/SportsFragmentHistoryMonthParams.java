/*
 * Builds the parameter map for one month of sport data requested by the history fragment. The user
 * id is read from IndexActivity.familyMember, which must be non-null when this runs.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class SportsFragmentHistoryMonthParams extends HashMap<String, Object> {
    final LoadHistoryThread loadHistoryThread;

    SportsFragmentHistoryMonthParams(final LoadHistoryThread loadHistoryThread) {
        super();
        this.loadHistoryThread = loadHistoryThread;

        put("action", "sportdatamonthatlast");
        put("userid", IndexActivity.familyMember.get("key_userid"));
        put("month", loadHistoryThread.month);
    }
}

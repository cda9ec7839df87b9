package net.tortavia.app.ui;

import net.tortavia.app.ui.util.FamilyUtils;

import java.util.HashMap;

class SportsFragmentHistoryMonthParams extends HashMap<String, Object> {
    final LoadHistoryThread loadHistoryThread;

    SportsFragmentHistoryMonthParams(final LoadHistoryThread loadHistoryThread) {
        super();
        this.loadHistoryThread = loadHistoryThread;

        // Reads FamilyUtils.familyMember, so it must only be built after loadData's null check.
        // Same action as SportsHistoryMonthParams.
        put("action", "sportdatamonthatlast");
        put("userid", FamilyUtils.familyMember.get("key_userid"));
        put("month", loadHistoryThread.month);
    }
}

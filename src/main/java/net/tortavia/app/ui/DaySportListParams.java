/*
 * Builds the parameter map for one day's sport list. The day comes from the fragment's sportsData
 * "uploadtime", which is empty when that key is missing.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class DaySportListParams extends HashMap<String, Object> {
    final LoadSportsThread loadSportsThread;

    DaySportListParams(final LoadSportsThread loadSportsThread) {
        super();
        this.loadSportsThread = loadSportsThread;

        put("action", "daysportlist");
        put("userid", "");
        put("day", loadSportsThread.fragment.sportsData
                .optString("uploadtime"));
    }
}

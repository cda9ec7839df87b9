/*
 * Builds the parameter map for saving a step target. The target and its date come from the
 * SaveTargetThread, the user id from the fragment's AppContext, and type is fixed at 1.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class SetSportTargetParams extends HashMap<String, Object> {
    final SaveTargetThread saveTargetThread;

    SetSportTargetParams(final SaveTargetThread saveTargetThread) {
        super();
        this.saveTargetThread = saveTargetThread;

        put("action", "setsporttarget");
        put("target", saveTargetThread.target);
        put("userid", saveTargetThread.fragment.appContext
                .getUserId());
        put("type", 1);
        put("target_time", saveTargetThread.targetTime);

    }
}

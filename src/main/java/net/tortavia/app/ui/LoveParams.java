/*
 * Builds the request parameters for the like action from the task's activity: the current user id
 * and that activity's article id.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class LoveParams extends HashMap<String, Object> {
    final LoveTask task;

    LoveParams(LoveTask task1) {
        super();
        task = task1;
        put("action", "addarticleclove");
        put("userid", task.activity.appContext.getUserId());
        put("fs_art_id", task.activity.artId);
    }
}

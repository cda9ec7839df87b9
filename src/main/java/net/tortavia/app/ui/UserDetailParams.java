/*
 * Request map for the user-detail call, holding the action name plus the user id and page size
 * read from the task's activity at construction.
 */
package net.tortavia.app.ui;

import java.util.HashMap;

class UserDetailParams extends HashMap<String, Object> {
    UserDetailParams(UserDetailTask userDetailTask) {
        this.userDetailTask = userDetailTask;
        put("action", "getUserDetail");
        put("userid", userDetailTask.activity.userId);
        put("pages", userDetailTask.activity.pageSize);
    }

    final UserDetailTask userDetailTask;
}

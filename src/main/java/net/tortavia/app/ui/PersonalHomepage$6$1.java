package net.tortavia.app.ui;

import java.util.HashMap;

class PersonalHomepage$6$1 extends HashMap<String, Object> {
    PersonalHomepage$6$1(UserDetailTask userDetailTask) {
        this.userDetailTask = userDetailTask;
        put("action", "getUserDetail");
        put("userid", userDetailTask.activity.userId);
        put("pages", userDetailTask.activity.pageSize);
    }

    final UserDetailTask userDetailTask;
}

/*
 * Receives broadcasts and compares the action with one custom alarm action string; a match and a
 * mismatch both end without any further work.
 */
package com.zc.molihealth.base.stepcounter.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The type Alarm receiver.
 *
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("android.alarm.molistep.action".equals(action)) {
        }

    }
}

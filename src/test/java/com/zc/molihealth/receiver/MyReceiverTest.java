/*
 * Calls the push receiver's onReceive directly with JPush custom-message intents and checks what
 * each message type leads to. A type 999 message is expected to start the login screen as a new
 * task and finish a screen that is open. A type 207 message is expected to post exactly two
 * notifications. One of those notifications has a content intent that opens the push box, and the
 * box built from it must show the message's title and text. Each test signs in with its own number
 * first.
 */
package com.zc.molihealth.receiver;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zc.molihealth.AppHost;
import com.zc.molihealth.R;
import com.zc.molihealth.ui.AppPushbox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyReceiverTest {

    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void forcedLogoutPushClosesTheScreensAndOpensLogin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn("13800001001");
        // MoliAbout is loaded by name and fully set up, so there is a live screen whose finishing
        // shows that the logout closed the screens that were open.
        Activity screen = Robolectric.buildActivity(
                Class.forName("com.zc.molihealth.ui.MoliAbout").asSubclass(Activity.class)).setup().get();
        new MyReceiver().onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "提示")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "您的账号已在其他设备登录")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":999}"));
        Intent login = shadowOf(app).getNextStartedActivity();
        assertEquals("com.zc.molihealth.ui.MoliStartLogin", login.getComponent().getClassName());
        // The receiver gets the application context rather than an activity, and Android needs
        // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context. This bit check also
        // accepts other flags set alongside it.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void pushMessageNotificationOpensThePushBoxWithItsTitleAndText() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppHost.signIn("13800001002");
        new MyReceiver().onReceive(app, new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .putExtra(JPushInterface.EXTRA_TITLE, "健康提醒")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "今天还没有测血压")
                .putExtra(JPushInterface.EXTRA_EXTRA, "{\"type\":207}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(2, shadowOf(nm).size());
        Intent open = null;
        // No order of the notifications is assumed: the loop keeps the saved intent of whichever
        // one targets AppPushbox, and the last one if several do.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            Intent i = shadowOf(n.contentIntent).getSavedIntent();
            if (i.getComponent().getClassName().equals(AppPushbox.class.getName())) {
                open = i;
            }
        }
        Activity box = Robolectric.buildActivity(AppPushbox.class, open).setup().get();
        assertEquals("健康提醒", ((TextView) box.findViewById(R.id.push_title)).getText().toString());
        assertEquals("今天还没有测血压", ((TextView) box.findViewById(R.id.push_notify)).getText().toString());
    }
}

/*
 * Checks that every screen listed in SCREENS is declared in the app's manifest under
 * net.tortavia.app.ui and survives a full lifecycle run under Robolectric. The test signs in and
 * shows the health host, then reads the declared activities from the package manager and keeps
 * only those whose simple name is in SCREENS. It builds each one with the extras from intentFor
 * and takes it from setup through destroy. Failures are collected instead of thrown, so one broken
 * screen does not hide the others.
 */
package net.tortavia.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import net.velsaro.app.bean.InboxMessage;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import com.zc.molihealth.AppHost;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OldCircleScreensTest {

    /**
     * Simple class names, compared with the text after the last dot of each manifest entry. The
     * final size check means that a screen missing from the manifest also fails the test.
     */
    static final List<String> SCREENS = Arrays.asList("IndexActivity", "AddTopicActivity", "PhotosGalleryActivity",
            "PostMoment", "Talk", "TweetDetailsNew", "PersonalHomepage", "SearchArticle", "SearchCircle", "SearchUser",
            "CelebrityList", "InviteFriend", "SterLabel", "SterMember", "SterNote", "SterSettings", "SystemMessage",
            "SystemMessage2", "SysmsgDetailsActivity", "MyFamily_Msg");

    @Rule
    public final ExternalResource server = AppHost.server();

    @Test
    public void everyScreenOfThisPartIsRegisteredAndOpens() throws Exception {
        OldHealthHost.show(OldCircleHost.signIn("13900002001", "小王"));
        StringBuilder failed = new StringBuilder();
        int registered = 0;
        for (ActivityInfo a : OldCircleHost.app().getPackageManager().getPackageInfo(OldCircleHost.app().getPackageName(),
                PackageManager.GET_ACTIVITIES).activities) {
            // For example, an entry of net.tortavia.app.ui.Talk yields the name Talk.
            String name = a.name.substring(a.name.lastIndexOf('.') + 1);
            if (!a.name.startsWith("net.tortavia.app.ui.") || !SCREENS.contains(name)) {
                continue;
            }
            registered++;
            try {
                Robolectric.buildActivity(Class.forName(a.name).asSubclass(Activity.class), intentFor(a.name)).setup()
                        .pause().stop().destroy();
                // Advancing the main looper by one second runs callbacks the screen posted while
                // opening, so errors they throw are caught by this iteration's catch.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            } catch (Throwable e) {
                // Throwable is caught so that errors such as a failed cast are reported alongside
                // exceptions, and the loop continues to the next screen.
                failed.append(a.name).append(": ").append(e).append('\n');
            }
        }
        // Empty text means no screen failed; otherwise the message lists each failing class with
        // its error, one per line.
        assertEquals("", failed.toString());
        assertEquals(SCREENS.size(), registered);
    }

    /** The extras that each screen's callers pass. */
    private static Intent intentFor(String name) {
        // The same intent, carrying every extra, goes to each screen, so the JSON strings and the
        // message object must be readable by whichever screen reads them.
        Intent intent = new Intent().setClassName(OldCircleHost.app(), name);
        String ster = "{\"fs_id\":1,\"fs_name\":\"健步走\",\"fs_tag\":[{\"tag_name\":\"走路\"}],\"is_guanliyuan\":1}";
        InboxMessage message = new InboxMessage();
        message.setTitle("加入圈子");
        message.setExtension2("1");
        message.setDate("2016-08-01 10:20:30");
        return intent.putExtra("tweet", "{\"art_id\":1}").putExtra("ster", ster).putExtra("message", message)
                .putExtra("label", "走路").putExtra("fsID", 1).putExtra("friendsterId", 1);
    }
}

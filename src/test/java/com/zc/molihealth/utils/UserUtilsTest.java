/*
 * Checks how UserUtils keeps the stored user and its login state. In these cases isLogin is true
 * with source "5" and false with source "1". Saving null turns the stored user into a guest with
 * source "1" but keeps its sign. SessionUtils.setLoginState(false) logs the user out but keeps the
 * id. checkLogin opens the given screen only when the user is logged out.
 */
package com.zc.molihealth.utils;

import android.app.Activity;
import android.content.Context;

import com.zc.molihealth.ui.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Id 42, a sign for an empty password, and source "5": the shape that reads back as logged in.
     */
    private static User signedUser() {
        User user = new User();
        user.setUserid(42);
        user.setSign(MoliUtils.buildSignature(42, ""));
        user.setSource("5");
        return user;
    }

    @Test
    public void savedAccountUserIsLoggedInGuestIsNotAndLogoutReturnsToTheGuest() {
        UserUtils.saveUser(context, signedUser());
        User read = UserUtils.getUser(context);
        assertEquals(42, read.getUserid());
        assertEquals(MoliUtils.buildSignature(42, ""), read.getSign());
        assertTrue(read.isLogin());

        // Changing only the source to "1" is enough to make isLogin false.
        read.setSource("1");
        UserUtils.saveUser(context, read);
        assertFalse(UserUtils.getUser(context).isLogin());

        read.setSource("5");
        UserUtils.saveUser(context, read);
        // Saving null after a signed user leaves a guest that still has the old sign, with its
        // source set to "1".
        UserUtils.saveUser(context, null);
        User guest = UserUtils.getUser(context);
        assertEquals("1", guest.getSource());
        assertEquals(MoliUtils.buildSignature(42, ""), guest.getSign());
        assertFalse(guest.isLogin());
    }

    @Test
    public void sessionExpiryLogsOutAndCheckLoginOpensLoginScreen() {
        UserUtils.saveUser(context, signedUser());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // While logged in, checkLogin returns true and starts nothing.
        assertTrue(UserUtils.checkLogin(Activity.class, activity, UserUtils.getUser(context)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        SessionUtils.setLoginState(context, false);
        User user = UserUtils.getUser(context);
        assertFalse(user.isLogin());
        assertEquals(42, user.getUserid());
        // Once logged out, checkLogin returns false and starts the class passed as its first
        // argument.
        assertFalse(UserUtils.checkLogin(Activity.class, activity, user));
        assertEquals(Activity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

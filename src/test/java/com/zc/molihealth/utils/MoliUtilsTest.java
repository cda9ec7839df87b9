/*
 * Checks three things in MoliUtils: the signature helpers against a locally computed MD5, the
 * phone and digit parsing helpers, and killIfSignMissing, which ends the process when the saved
 * user has no sign.
 */
package com.zc.molihealth.utils;

import android.app.Activity;
import android.os.Process;

import com.zc.molihealth.ui.bean.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowProcess;

import java.math.BigInteger;
import java.security.MessageDigest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MoliUtilsTest {

    private static String md5(String s) throws Exception {
        // Gives 32 lowercase hex characters; %032x restores the leading zeros that BigInteger
        // drops.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Test
    public void signatureIsMd5OfUseridAndPassword() throws Exception {
        // The signature is the MD5 of the decimal user id followed by the password. With an empty
        // password it is just md5("1234"), and all three helpers agree.
        assertEquals(md5("1234secret"), MoliUtils.buildSignature(1234, "secret"));
        assertEquals(md5("1234"), MoliUtils.makeSign(1234, ""));
        assertEquals(MoliUtils.buildSignature(1234, "secret"), MoliUtils.buildUserSign(1234, "secret"));
    }

    @Test
    public void phoneAndDigitRules() {
        // isMobileNumber rejects a second digit of 2 and a length of 10, while isElevenDigits
        // checks only for eleven digits, so "12812345678" fails the first but passes the second.
        assertTrue(MoliUtils.isMobileNumber("13812345678"));
        assertFalse(MoliUtils.isMobileNumber("12812345678"));
        assertFalse(MoliUtils.isMobileNumber("1381234567"));
        assertTrue(MoliUtils.isElevenDigits("12812345678"));
        assertFalse(MoliUtils.isElevenDigits("1281234567a"));
        // extractDigits keeps only the digits and keeps their leading zeros, so " 07" with its
        // suffix gives "07".
        assertEquals("2016", MoliUtils.extractDigits("2016年"));
        assertEquals("07", MoliUtils.extractDigits(" 07日"));
    }

    @Test
    public void appEndsWhenStoredUserHasNoSign() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The killed-process record is cleared before each half, so the second check does not see
        // the first kill.
        ShadowProcess.clearKilledProcesses();
        UserUtils.saveUser(activity, null);
        // Nothing was stored before saving null, so the saved user has no sign and the process is
        // killed.
        MoliUtils.killIfSignMissing(activity);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        ShadowProcess.clearKilledProcesses();
        User user = new User();
        user.setUserid(5);
        user.setSign(MoliUtils.buildSignature(5, ""));
        UserUtils.saveUser(activity, user);
        MoliUtils.killIfSignMissing(activity);
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}

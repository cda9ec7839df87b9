/*
 * Robolectric unit tests for the static builders and parsers in PedometerCommands. Each test
 * either builds a command from known inputs and compares chosen byte ranges with expected values,
 * or feeds fixed replies to the parsers. Together they pin the byte layout, the clamping of
 * out-of-range values, week-mask encoding, and the defaults for short replies. A changed encoding
 * therefore shows up as a failed array or value comparison.
 */
package com.calrovia.ble.command;

import com.calrovia.ble.bean.PedometerAlarmClock;
import com.calrovia.ble.bean.PedometerCallReminderInfo;
import com.calrovia.ble.bean.PedometerSedentaryInfo;
import com.calrovia.ble.bean.PedometerUserInfo;
import com.calrovia.ble.bean.PedometerVoltage;
import com.calrovia.ble.bean.constant.MessageType;
import com.calrovia.ble.bean.constant.PacketProfile;
import com.calrovia.ble.bean.constant.VibrationMode;
import com.calrovia.ble.bean.constant.WeekDay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Robolectric supplies the application context that buildPhoneCommandResponse takes.
 */
@RunWith(RobolectricTestRunner.class)
public class PedometerCommandsTest {

    @Test
    public void passwordIsXoredWithTheRandomNumber() {
        // The hex digits pair into bytes 11 22 33 44. XOR with 22 11 00 44 gives 33 33 33 00,
        // which follows one leading byte.
        byte[] command = PedometerCommands.buildEncryptedPasswordCommand("11223344", new byte[] { 0x22, 0x11, 0x00, 0x44 });
        assertArrayEquals(new byte[] { 0x20, 0x33, 0x33, 0x33, 0x00 }, command);
        // Text that is not hex yields null rather than an exception, whatever the random bytes
        // are.
        assertNull(PedometerCommands.buildEncryptedPasswordCommand("zz223344", new byte[4]));
        // Lowercase hex is accepted, and the four id bytes follow one leading byte unchanged.
        assertArrayEquals(new byte[] { 0x21, (byte) 0xA1, (byte) 0xB2, (byte) 0xC3, (byte) 0xD4 },
                PedometerCommands.buildBroadcastIdCommand("a1b2c3d4"));
    }

    @Test
    public void userInfoEncodesWeightHeightAndStepTarget() {
        byte[] bytes = PedometerCommands.buildUserInfoCommand(PedometerCommands.createDefaultUserInfo());
        // Byte 0 is masked with 0xff, so a command value above 127 still compares as a positive
        // int.
        assertEquals(PacketProfile.PUSH_USER_INFO_TO_PEDOMETER.getCommndValue(), bytes[0] & 0xff);
        // 70 kg as 700e-1, 1.75 m as 175e-2, target STEP, 100000 steps
        assertArrayEquals(new byte[] { (byte) 0xFF, 0x00, 0x02, (byte) 0xBC }, Arrays.copyOfRange(bytes, 2, 6));
        // Each measure takes four bytes: a signed power-of-ten byte (FF is -1, FE is -2) followed
        // by a three-byte big-endian value, so 00 00 AF is 175.
        assertArrayEquals(new byte[] { (byte) 0xFE, 0x00, 0x00, (byte) 0xAF }, Arrays.copyOfRange(bytes, 6, 10));
        assertEquals(1, bytes[10]);
        // 0x0186A0 is 100000, a four-byte big-endian count.
        assertArrayEquals(new byte[] { 0x00, 0x01, (byte) 0x86, (byte) 0xA0 }, Arrays.copyOfRange(bytes, 11, 15));

        PedometerUserInfo heavy = PedometerCommands.createDefaultUserInfo();
        // Weight above the cap is clamped before encoding. 0x0BB8 below is 3000 with exponent -1.
        heavy.setWeight(350f);
        // clamped to 300 kg = 3000e-1
        assertArrayEquals(new byte[] { (byte) 0xFF, 0x00, 0x0B, (byte) 0xB8 },
                Arrays.copyOfRange(PedometerCommands.buildUserInfoCommand(heavy), 2, 6));
    }

    @Test
    public void alarmAndSedentaryCarryTheirWeekMasks() {
        PedometerAlarmClock clock = new PedometerAlarmClock();
        clock.setSwitch1(1);
        // 0x11 sets bits 0 and 4, which getRepeatDay reads back as Monday and Friday.
        clock.setDay1(0x11);
        clock.setHour1(7);
        clock.setMinute1(30);
        clock.setVibrationMode(VibrationMode.INTERMITTENT);
        // 90 exceeds the limit and appears as 60 in the last compared byte.
        clock.setVibrationDuration(90);
        assertEquals(Arrays.asList(WeekDay.MONDAY, WeekDay.FRIDAY), clock.getRepeatDay());
        byte[] alarm = PedometerCommands.buildAlarmClockCommand(true, Collections.singletonList(clock));
        // Bytes 4 to 10 are alarm index 0, switch on, hour 7, minute 30, day mask 0x11, the
        // vibration mode byte, and the capped duration.
        assertArrayEquals(new byte[] { 0, 1, 7, 30, 0x11, 1, 60 }, Arrays.copyOfRange(alarm, 4, 11));

        PedometerSedentaryInfo sedentary = new PedometerSedentaryInfo();
        sedentary.setEnableSedentaryReminder(true);
        sedentary.setReminderStartTime("09:00");
        sedentary.setReminderEndTime("11:00");
        sedentary.setEnableSedentaryTime(60);
        // Sunday is listed twice, yet the mask is 0x60, so days are ORed: adding per day would
        // give 0x20 + 0x40 + 0x40 = 0xA0.
        sedentary.setRepeatDay(Arrays.asList(WeekDay.SATURDAY, WeekDay.SUNDAY, WeekDay.SUNDAY));
        sedentary.setVibrationMode(VibrationMode.CONTINUOUS);
        byte[] bytes = PedometerCommands.buildSedentaryCommand(Collections.singletonList(sedentary));
        // index, enable, 09:00, 11:00, duration capped at 60, Saturday + Sunday
        assertArrayEquals(new byte[] { 0, 1, 9, 0, 11, 0, 60, 0x60 }, Arrays.copyOfRange(bytes, 4, 12));
    }

    @Test
    public void utcReminderAndHeartRateZones() {
        // Taken before building the command, in seconds since the epoch, so the encoded time can
        // only be equal or slightly later.
        long now = System.currentTimeMillis() / 1000;
        byte[] utc = PedometerCommands.buildUtcCommand();
        assertEquals(PedometerCommands.DOWNLOAD_INFORMATION_UTC_COMMAND, utc[0]);
        // Bytes 1 to 4 hold the timestamp, decoded by BleUtils.readIntFromBytes. The 2-second
        // tolerance absorbs a clock tick between the two reads.
        assertTrue(Math.abs(BleUtils.readIntFromBytes(Arrays.copyOfRange(utc, 1, 5)) - now) <= 2);

        PedometerCallReminderInfo info = new PedometerCallReminderInfo();
        info.setRemindType(1);
        info.setVibrationMode(VibrationMode.STRONG_TO_WEAK);
        // Above the cap: reminder[5] holds 60.
        info.setVibrationTime(90);
        byte[] reminder = PedometerCommands.buildCallReminderCommand(true, info);
        // Remind type 1 is written as 2 at byte 4.
        assertEquals(2, reminder[4]);
        assertEquals(60, reminder[5]);

        // ages outside 1..70 count as 40: maximum rate 180
        byte[] zones = PedometerCommands.buildHeartRateRangeForAge(90);
        // Index 1 holds 40. The next five bytes are 50%, 60%, 70%, 80% and 90% of 180: 90, 108,
        // 126, 144 and 162.
        assertArrayEquals(new byte[] { 40, 90, 108, 126, (byte) 144, (byte) 162 }, Arrays.copyOfRange(zones, 1, 7));
    }

    @Test
    public void repliesAreParsed() {
        // Byte 6 is the flag, 100. Bytes 7 and 8 form 0x0E74 = 3700, which reads as 3.7 after
        // dividing by 1000.
        PedometerVoltage voltage = PedometerCommands.parseVoltage(new byte[] { 0, 0, 0, 0, 0, 0, 100, 0x0E, 0x74 });
        assertEquals(100, voltage.getFlag());
        assertEquals(3.7f, voltage.getValue(), 0.0001f);
        assertTrue(voltage.isValid());
        // A three-byte reply is too short to reach the flag and gives an invalid result rather
        // than an exception.
        assertFalse(PedometerCommands.parseVoltage(new byte[3]).isValid());

        // Replies are parsed as hex strings. The reply starting with AA01 counts as success, while
        // 330400 does not.
        assertTrue(PedometerCommands.isSuccessResponse("AA01330401"));
        assertFalse(PedometerCommands.isSuccessResponse("330400"));
        assertEquals(MessageType.SMS, PedometerCommands.parseMessageType("AA013304"));
    }

    @Test
    public void voltageReplyWithoutBothValueBytesKeepsTheDefaults() {
        // Eight bytes reach the flag byte but only one of the two voltage bytes. The parser then
        // sets nothing, so even the flag keeps its -1 default.
        PedometerVoltage voltage = PedometerCommands.parseVoltage(new byte[] { 0, 0, 0, 0, 0, 0, 100, 0x0E });
        assertEquals(-1, voltage.getFlag());
        assertFalse(voltage.isValid());
    }

    @Test
    public void phoneCommandChecksumAboveOneByteIsAccepted() {
        // C0 + 01 + 40 = 0x101: the high byte of the checksum is 1
        byte[] response = PedometerCommands.buildPhoneCommandResponse(
                new byte[] { 0x01, 0x05, (byte) 0xC0, 0x01, 0x40, 0x01, 0x01 }, RuntimeEnvironment.getApplication());
        // Byte 4 of the built response is the high byte of a checksum that overflowed one byte.
        assertEquals(1, response[4]);
    }
}

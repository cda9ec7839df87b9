/*
 * Static hub for a Bluetooth LE wearable link. It binds BluetoothLeService and keeps the
 * connection flags that BleServiceConnection, BluetoothStateReceiver and UpdateRunnable read and
 * write. It also builds 20-byte command frames and parses 20-token reply strings into maps. Init
 * must run first, because it stores the Context that every broadcast, bind and unbind goes
 * through. The command methods hand their frame to BLEWriteThreadStart, which schedules
 * UpdateRunnable on handlerUpdate to resend it every 2 seconds until BLECommandFinished marks it
 * done or the retries run out. AntiLostThread and ConnectThread poll the link in the background
 * and rebind the service, and results leave as broadcasts on BTLINKER_UTILS_RECEIVER with an
 * "Action" extra.
 */
package com.veltedor.lib.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.util.Log;

import com.veltedor.lib.util.XrzUtils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Every member is static, so all callers share one binding, one pending frame and one set of
 * flags.
 */
public class BTLinkerUtils {
    static final String Tag = "Lam";
    /**
     * Stays null until Init runs on API 18 or later; broadcasts, binding and unbinding all
     * dereference it.
     */
    static Context m_context = null;
    /**
     * True when no frame is pending. BLEWriteThreadStart clears it; BLECommandFinished and Init
     * set it, and UpdateRunnable stops resending once it sees true.
     */
    public static boolean m_bCommandFinished = true;
    /**
     * Intent action for every broadcast sent here. The "Action" extra is one of "UpdateFinished",
     * "updateRSSI", "connected", "disconnected" or "unbinded".
     */
    public static String BTLINKER_UTILS_RECEIVER = "BtLinker_utils_receiver";
    public static int m_iUpdateRSSIInt = 0;
    /**
     * Set to true before each bindService call, whatever that call returns; unbind calls here are
     * guarded by it.
     */
    public static boolean m_bBoundService = false;
    /**
     * When true, a repeated Init drops the current binding and binds again; BLECommandTestMode
     * clears it.
     */
    public static boolean m_bNewDevice = false;
    /**
     * Number of UpdateRunnable passes for the current frame; reset by BLEWriteThreadStart, and
     * once it exceeds 10 the frame is abandoned.
     */
    static int m_iRunTimes = 0;
    /**
     * Loop condition of AntiLostThread: RSSIStart clears it and RSSIStop sets it. The loop only
     * notices after its current sleep of m_iSleepTime.
     */
    public static boolean m_bAntiLostThreadStop = true;
    /**
     * False while a frame is being resent; AntiLostThread only polls and rebinds while it is true,
     * so it does not unbind under a pending write.
     */
    static boolean m_bThreadUpdateStop = true;
    /**
     * True when no ConnectThread loop is running; BluetoothStateReceiver checks it before starting
     * another.
     */
    public static boolean m_bThreadConnectStop = true;
    /**
     * Set from ACL events for the saved address; ConnectThread keeps rebinding until it becomes
     * true.
     */
    public static boolean m_bConnected;
    /**
     * Published by BleServiceConnection on bind, cleared on service loss and in Destroy; null
     * means no service to talk to.
     */
    public static BluetoothLeService m_btsBluetoothLeService;
    /**
     * AntiLostThread poll interval in milliseconds, set by RSSIStart.
     */
    static int m_iSleepTime = 2000;
    /**
     * Copy of the frame UpdateRunnable writes on each pass.
     */
    static byte[] m_BLEValue = new byte[20];
    /**
     * Delays in milliseconds that callers pass as the delay before the first send attempt.
     */
    public final static int DELAY_NO = 0;
    public final static int DELAY_SHORT = 1000;
    public final static int DELAY_LONG = 2000;
    // Code to manage Service lifecycle.
    private static final ServiceConnection mServiceConnection = new BleServiceConnection();

    private static Intent gattServiceIntent;

    /**
     * The no-argument Handler binds to the Looper of the thread that first loads this class, so
     * that thread needs a Looper (the main thread has one), and UpdateRunnable runs on it.
     */
    static Handler handlerUpdate = new Handler();
    /**
     * A single shared instance, so removeCallbacks can cancel whatever was posted earlier.
     */
    static Runnable updateRunable = new UpdateRunnable();

    private static BroadcastReceiver mBlueToothStateReceiver = new BluetoothStateReceiver();

    /**
     * Covers A2DP state changes, ACL connect, disconnect and disconnect-request, plus two actions
     * given as literal strings.
     */
    private static IntentFilter makeBlueToothStateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECT_REQUESTED);
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_OFF");
        intentFilter.addAction("android.bluetooth.BluetoothAdapter.STATE_ON");
        return intentFilter;
    }

    /**
     * Below API 18 the method does nothing and m_context stays null. The first call binds the
     * service; later calls rebind only when m_bNewDevice is set. Binding leads to
     * BleServiceConnection.onServiceConnected, which connects to the saved address.
     */
    public static void Init(Context context) {
        if (XrzUtils.getAndroidSDKVersion() >= 18) {

            // On a repeat call, the receiver registered on the previous Context is removed first
            // so it is not registered twice; the IllegalArgumentException raised when it was not
            // registered is ignored.
            if (m_context != null) {
                try {
                    m_context.unregisterReceiver(mBlueToothStateReceiver);
                } catch (IllegalArgumentException e) {
                }
            }
            m_context = context;
            // 注册蓝牙状态监听事件
            m_context.registerReceiver(mBlueToothStateReceiver,
                    makeBlueToothStateIntentFilter());

            if (!m_bBoundService) {
                Log.e(Tag, "Not Bounded");
                // The flag is set before the bind result is known, so it stays true even when the
                // bind fails.
                m_bBoundService = true;
                gattServiceIntent = new Intent(m_context,
                        BluetoothLeService.class);
                if (m_context.bindService(gattServiceIntent,
                        mServiceConnection, Context.BIND_AUTO_CREATE)) {
                    Log.e(Tag, "bindservice success");
                } else {
                    Log.e(Tag, "bindservice fail");
                }
            } else if (m_bNewDevice) {

                Log.e(Tag, " Bounded");
                // The old binding is only dropped when a service instance exists; the fresh bind
                // then reconnects through onServiceConnected.
                if (m_btsBluetoothLeService != null) {
                    m_btsBluetoothLeService.disconnect();
                    m_context.unbindService(mServiceConnection);
                }

                m_bBoundService = true;
                gattServiceIntent = new Intent(m_context,
                        BluetoothLeService.class);
                m_context.bindService(gattServiceIntent, mServiceConnection,
                        Context.BIND_AUTO_CREATE);
            }
            // Any frame still being resent is treated as finished, so UpdateRunnable stops on its
            // next pass.
            m_bCommandFinished = true;
        }
    }


    /**
     * Does nothing when no service is bound.
     */
    public static void diconnect() {
        if (m_btsBluetoothLeService != null) {
            m_btsBluetoothLeService.disconnect();
        }
    }

    public static void SetConnectState(boolean value) {
        m_bConnected = value;
    }

    public static boolean GetConnectState() {
        return m_bConnected;
    }


    /**
     * Stops the retry flag, the state receiver and the binding. m_bBoundService is left true, and any exception
     * from unbindService, such as unbinding a connection that is not bound, is ignored.
     */
    public static void Destroy() {
        m_bThreadUpdateStop = true;

        try {
            m_context.unregisterReceiver(mBlueToothStateReceiver);
        } catch (Exception e) {
        }

        try {
            if (m_bBoundService) {
                m_context.unbindService(mServiceConnection);
            }
        } catch (Exception e) {
        }

        // Explicit unbinding does not trigger onServiceDisconnected, so the reference is cleared
        // here; UpdateRunnable and UpdadeRSSI then treat the link as down.
        m_btsBluetoothLeService = null;
    }

    public static void BLECommandBeep(int delay) {
        Log.e(Tag, "BLECommandBeep");
        BLECommand((byte) 0xa0, delay);
    }

    /**
     * Each int is cast to a byte, so values above 255 keep only their low 8 bits. stepsteps is
     * split high byte first: 1000 gives 3 and 232 (0x03, 0xE8).
     */
    public static void BLECommandPersonal(int height, int weight, int gender,
                                          int age, int bmi, int stepkm, int stepsteps, int delay) {
        Log.e(Tag, "BLECommandPersonal");
        byte[] value = new byte[]{(byte) 0x80, 0x11, (byte) 0xa2, 0x01, 0x01,
                (byte) height, (byte) weight, (byte) gender, (byte) age,
                (byte) bmi, (byte) stepkm, (byte) (stepsteps / 256),
                (byte) (stepsteps % 256), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00};
        BLEWriteThreadStart(value, delay);
    }

    public static void BLECommandSport(int delay) {
        Log.e(Tag, "BLECommandSport");
        BLECommand((byte) 0xa5, delay);
    }

    public static void BLECommandCurrentTime(int delay) {
        // Produces "yyyy-MM-dd HH:mm:ss", the exact layout BLECommandTime slices by position.
        String timestr = DateTime2String(new Date());
        BLECommandTime(timestr, delay);
    }

    /**
     * Reads fixed character positions: year at 0-3, month 5-6, day 8-10, hour 11-13, minute 14-16
     * and seconds from 17 on. A time of 13:05:09 gives bytes 13, 5 and 9. A string in any other
     * layout throws NumberFormatException or StringIndexOutOfBoundsException.
     */
    private static void BLECommandTime(String timestr, int delay) {
        Log.e(Tag, "BLECommandTime=" + timestr);

        byte[] bts = new byte[]{
                (byte) 0x80,
                0x11,
                (byte) 0xa7,
                0x01,
                0x01,
                (byte) (Integer.parseInt(timestr.substring(0, 4)) / 256),
                (byte) (Integer.parseInt(timestr.substring(0, 4)) % 256),
                (byte) Integer.parseInt(timestr.substring(5, 7)),
                (byte) Integer.parseInt(timestr.substring(8, 10)),
                (byte) Integer.parseInt(timestr.substring(11, 13)),
                (byte) Integer.parseInt(timestr.substring(14, 16)),
                (byte) Integer.parseInt(timestr.substring(17)), 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(bts, delay);
    }

    /**
     * The caller's bytes fill slots 3 and 4, where the other commands put 0x01 0x01.
     */
    public static void BLECommandSleep(byte first, byte second, int delay) {
        Log.e(Tag, "BLECommandSleep");
        byte[] value = new byte[]{(byte) 0x80, 0x11, (byte) 0xa9, first, second,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(value, delay);
    }

    public static void BLECommandAlarm(boolean alarm1Enabled, byte alarm1Data1, byte alarm1Data2, byte alarm1Data3,
                                       boolean alarm2Enabled, byte alarm2Data1, byte alarm2Data2, byte alarm2Data3,
                                       boolean alarm3Enabled, byte alarm3Data1, byte alarm3Data2, byte alarm3Data3,
                                       int delay) {
        Log.e(Tag, "BLECommandAlarm");
        byte[] bts = new byte[20];
        bts[0] = (byte) 0x80;
        bts[1] = 0x11;
        bts[2] = (byte) 0xab;
        bts[3] = 0x01;
        bts[4] = 0x01;
        // bit mask of the enabled alarms
        int flags = 0;
        if (alarm1Enabled)
            flags += 1;
        if (alarm2Enabled)
            flags += 2;
        if (alarm3Enabled)
            flags += 4;
        bts[5] = (byte) flags;
        bts[6] = alarm1Data1;
        bts[7] = alarm1Data2;
        bts[8] = alarm1Data3;
        bts[9] = alarm2Data1;
        bts[10] = alarm2Data2;
        bts[11] = alarm2Data3;
        bts[12] = alarm3Data1;
        bts[13] = alarm3Data2;
        bts[14] = alarm3Data3;
        BLEWriteThreadStart(bts, delay);
    }

    /**
     * Strips a leading "+86"; numbers longer than 13 characters are not sent.
     */
    public static void BLECommandCallMsg(byte type, String number, int delay) {
        Log.e(Tag, "BLECommandCallMsg");
        // A null number sends nothing.
        if (number != null) {
            if (number.startsWith("+86"))
                number = number.substring(3);
            int iLen = number.length();
            // The digits start at byte 7, so 13 characters fill the 20-byte frame exactly.
            if (iLen > 13) {
                return;
            }
            byte[] bts = new byte[20];
            bts[0] = (byte) 0x80;
            bts[1] = 0x11;
            bts[2] = (byte) 0xac;
            bts[3] = 0x01;
            bts[4] = 0x01;
            bts[5] = type;
            bts[6] = (byte) iLen;
            for (int i = 0; i < iLen; i++) {
                // Each char is cast to a byte, keeping its low 8 bits, so ASCII digits pass
                // through unchanged.
                bts[i + 7] = (byte) number.charAt(i);
            }
            BLEWriteThreadStart(bts, delay);
        }
    }

    public static void BLECommandVersion(int delay) {
        Log.e(Tag, "BLECommandVersion");
        BLECommand((byte) 0xae, delay);
    }

    public static void BLECommandUV(int delay) {
        Log.e(Tag, "BLECommandUV");
        BLECommand((byte) 0xaf, delay);
    }

    /**
     * The caller splits the year into year1 and year2; with month and day, they take bytes 3 to 6
     * instead of the usual 0x01 0x01 slots.
     */
    public static void BLECommandTempByDay(int year1, int year2, int month,
                                           int day, int delay) {
        Log.e(Tag, "BLECommandTempByDay");
        byte[] value = new byte[]{(byte) 0x80, 0x11, (byte) 0xc0,
                (byte) year1, (byte) year2, (byte) month, (byte) day, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00};
        BLEWriteThreadStart(value, delay);
    }

    public static void BLECommandTemp(int delay) {
        Log.e(Tag, "BLECommandTemp");
        BLECommand((byte) 0xc1, delay);

    }

    public static void BLECommandSleepByDay(byte year, byte month, byte day,
                                            int delay) {
        Log.e(Tag, "BLECommandSleepByDay");
        // year, month and day fill bytes 3 to 5 directly.
        byte[] value = new byte[]{(byte) 0x80, 0x11, (byte) 0xc3, year, month,
                day, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(value, delay);
    }

    public static void BLECommandSportByDay(byte day, int sendDelay) {
        Log.e(Tag, "BLECommandSportByDay");
        BLECommandByDay((byte) 0xc4, day, sendDelay);
    }

    /**
     * Needs a bound service and a prior Init, since both are dereferenced unconditionally. It
     * drops and rebinds the service before queuing the frame; UpdateRunnable keeps retrying every
     * 2 seconds while the new binding connects.
     */
    public static void BLECommandTestMode(int d) {
        Log.e(Tag, "BLECommandTestMode");
        m_bNewDevice = false;
        m_btsBluetoothLeService.disconnect();
        m_context.unbindService(mServiceConnection);
        m_bBoundService = true;
        gattServiceIntent = new Intent(m_context, BluetoothLeService.class);
        m_context
                .bindService(gattServiceIntent, mServiceConnection,
                        Context.BIND_AUTO_CREATE);
        Log.e(Tag, "BLECommandTestMode");
        BLECommand((byte) 0xc5, d);
    }

    public static void BLECommandDeviceName(String name, int delay) {
        Log.e(Tag, "BLECommandDeviceName");
        byte[] value = new byte[20];
        value[0] = (byte) 0x80;
        value[1] = 0x11;
        value[2] = (byte) 0xc6;
        value[3] = 0x01;
        value[4] = 0x01;
        // Copies at most 15 characters into bytes 5 to 19; a shorter name leaves the rest zero.
        // name must not be null.
        for (int i = 0; i < name.length() && i < 15; i++) {
            value[5 + i] = (byte) name.charAt(i);
        }
        BLEWriteThreadStart(value, delay);
    }

    public static void BLECommandSmokeMouthByDay(byte day, int delay) {
        Log.e(Tag, "BLECommandSmokeMouthByDay");
        BLECommandByDay((byte) 0xc5, day, delay);
    }

    public static void BLECommandAtmosphericPressure(int delay) {
        Log.e(Tag, "BLECommandAtmosphericPressure");
        BLECommand((byte) 0xcb, delay);
    }

    public static void BLECommandSmokeMouthWeek(int delay) {
        Log.e(Tag, "BLECommandSmokeMouthWeek");
        BLECommand((byte) 0xcc, delay);
    }

    /**
     * Base frame: 0x80 0x11, the command byte, 0x01 0x01, then fifteen zero bytes.
     */
    public static void BLECommand(byte cmd, int delay) {
        Log.e(Tag, "BLECommand");
        byte[] bts = new byte[]{(byte) 0x80, 0x11, cmd, 0x01, 0x01, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(bts, delay);
    }

    /**
     * Same layout as BLECommand, with the day in byte 5.
     */
    public static void BLECommandByDay(byte cmd, byte day, int delay) {
        Log.e(Tag, "BLECommandByDay");
        byte[] bts = new byte[]{(byte) 0x80, 0x11, cmd, 0x01, 0x01, day,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00};
        BLEWriteThreadStart(bts, delay);
    }

    public static void BLECommandeDetailStepbyDay(byte day, int delay) {
        Log.e(Tag, "BLECommandeDetailStepbyDay");
        BLECommandByDay((byte) 0xc8, day, delay);
    }

    /**
     * Marks the pending frame as done, so UpdateRunnable stops on its next pass. Broadcasting
     * needs m_context to be set.
     */
    public static void BLECommandFinished(boolean busingBroadcast) {
        Log.e(Tag, "BLECommandFinished");
        m_bCommandFinished = true;
        if (busingBroadcast) {
            Intent intent = new Intent(BTLINKER_UTILS_RECEIVER);
            intent.putExtra("Action", "UpdateFinished");
            m_context.sendBroadcast(intent);
        }
    }

    public static boolean isUpdateFinished() {
        return m_bCommandFinished;
    }

    public static String DateTime2String(Date date) {
        // A new formatter per call, because SimpleDateFormat is not thread-safe; it uses the
        // default locale and time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return formatter.format(date);
    }

    public static String PreDateTime2String(Date date) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // In "yyyy-MM-dd HH:mm", index 11 is the tens digit of the hour, so incrementing that
        // character turns 08:15 into 18:15.
        byte[] bts = formatter.format(date).getBytes();
        bts[11] = ++bts[11];
        return new String(bts);
    }

    /**
     * Broadcasts the negated value from GetRSSI (-70 becomes 70), or 1000 when no service is
     * bound.
     */
    static void UpdadeRSSI() {
        int rssi = 1000;
        if (m_btsBluetoothLeService != null)
            rssi = -m_btsBluetoothLeService.GetRSSI();
        Intent intent = new Intent(BTLINKER_UTILS_RECEIVER);
        intent.putExtra("Action", "updateRSSI");
        intent.putExtra("RSSI", rssi);
        m_context.sendBroadcast(intent);
    }

    static void ConnectStateBroadcast(boolean bConnected) {
        Intent intent = new Intent(BTLINKER_UTILS_RECEIVER);
        if (bConnected)
            intent.putExtra("Action", "connected");
        else
            intent.putExtra("Action", "disconnected");
        m_context.sendBroadcast(intent);
    }


    /**
     * Every call starts a new thread and antiLostThread holds only the latest one; RSSIStop stops
     * all of them, because they share one flag.
     */
    public static void RSSIStart(int msleep) {
        m_iSleepTime = msleep;
        m_bAntiLostThreadStop = false;
        if (m_btsBluetoothLeService != null) {
            m_btsBluetoothLeService.InitRSSI();
        }
        antiLostThread = new Thread(new AntiLostThread());
        antiLostThread.start();
    }

    public static void RSSIStop() {
        m_bAntiLostThreadStop = true;
    }


    /**
     * Starts a new loop on every call; BluetoothStateReceiver only calls it while
     * m_bThreadConnectStop is true.
     */
    public static void ConnectThreadStart() {
        connectThread = new Thread(new ConnectThread());
        connectThread.start();
    }


    static Thread antiLostThread;

    /**
     * Acts only while no frame is pending. If the link is down, it broadcasts RSSI, does a full
     * disconnect and unbind on every 10th pass (counts 0, 10, 20 …), and rebinds on every pass. If
     * the link is up, it only broadcasts RSSI. With m_iSleepTime at 2000, a full unbind happens
     * about every 20 seconds.
     */
    static class AntiLostThread implements Runnable {

        @Override
        public void run() {
            Log.e(Tag, "AntiLostThread started");
            long iCount = 0;
            while (!m_bAntiLostThreadStop) {

                if (m_bThreadUpdateStop) {
                    if (m_btsBluetoothLeService == null
                            || !m_bConnected
                            || !m_btsBluetoothLeService.isConnected()) {
                        if (m_btsBluetoothLeService != null) {
                            UpdadeRSSI();
                            if (iCount % 10 == 0) {
                                if (m_bBoundService) {
                                    try {
                                        m_btsBluetoothLeService.disconnect();
                                        m_context.unbindService(mServiceConnection);
                                    } catch (Exception e) {
                                        Log.e(Tag, "m_bBoundService");
                                    }
                                }
                            }
                        }

                        // Rebinding needs a service instance, so after onServiceDisconnected
                        // clears it, this loop stops rebinding.
                        if (m_context != null
                                && m_btsBluetoothLeService != null) {
                            m_bBoundService = true;
                            gattServiceIntent = new Intent(m_context,
                                    BluetoothLeService.class);
                            if (!m_context.bindService(gattServiceIntent,
                                    mServiceConnection, Context.BIND_AUTO_CREATE)) {
                                Log.e(Tag, "bindservice fail");
                            }

                        }
                    } else {
                        UpdadeRSSI();
                    }
                }
                try {
                    Thread.sleep(m_iSleepTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Keeps the counter small; a reset to 0 then 1 shifts the 10-pass rhythm but
                // causes no other change.
                if (iCount > 100000)
                    iCount = 0;
                iCount++;
            }
        }
    }

    static Thread connectThread;

    /**
     * Loops every 2 seconds until BluetoothStateReceiver sets m_bConnected. Every 10th pass, the
     * first included, disconnects and unbinds before binding again; the other passes only call
     * bindService again. The m_bThreadConnectStop flag stays false for the lifetime of the loop.
     */
    static class ConnectThread implements Runnable {

        @Override
        public void run() {
            Log.e(Tag, "ConnectThread started");
            m_bThreadConnectStop = false;
            long iCount = 0;
            while (!m_bConnected) {
                if (m_context != null && m_btsBluetoothLeService != null) {

                    if (iCount % 10 == 0) {
                        if (m_bBoundService) {
                            try {
                                m_btsBluetoothLeService.disconnect();
                                m_context.unbindService(mServiceConnection);
                            } catch (Exception e) {
                                Log.e(Tag, "m_bBoundService fail");
                            }
                        }
                    }
                    m_bBoundService = true;
                    gattServiceIntent = new Intent(m_context,
                            BluetoothLeService.class);
                    m_context.bindService(gattServiceIntent,
                            mServiceConnection, Context.BIND_AUTO_CREATE);
                    Log.e(Tag, "m_bBoundService");
                }
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (iCount > 100000)
                    iCount = 0;
                iCount++;
            }
            m_bThreadConnectStop = true;
        }
    }


    /**
     * Delegates to the service, so a service must be bound or a NullPointerException is thrown.
     */
    public static int ConvertRSSI2Distance(int rssi, int rssiAt1m, int path_loss) {
        return m_btsBluetoothLeService.ConvertRSSI2Distance(rssi, rssiAt1m, path_loss);
    }


    /**
     * Only the latest frame is retried: the copy stops later changes to the caller's array from
     * reaching m_BLEValue, and removeCallbacks drops any earlier pending frame. The first attempt
     * runs after delay milliseconds on handlerUpdate's thread.
     */
    public static void BLEWriteThreadStart(byte[] value, int delay) {
        Log.e(Tag, "BLEWriteThreadStart");
        m_BLEValue = Arrays.copyOf(value, value.length);
        m_iRunTimes = 0;
        m_bCommandFinished = false;
        m_bThreadUpdateStop = false;
        handlerUpdate.removeCallbacks(updateRunable);
        handlerUpdate.postDelayed(updateRunable, delay);
    }

    /**
     * Expects exactly 20 space-separated tokens. The head is the first three tokens joined and
     * compared against upper-case strings. Null, empty input, any other token count or an unknown
     * head returns null. Values are the raw tokens joined, not converted: for "8111B5", tokens
     * "01" and "F4" give steps "01F4".
     */
    public static Map<String, String> DataToInfo(String data) {
        if (data != null && data.length() > 0) {
            Map<String, String> thisMap = new HashMap<String, String>();
            String sCutData[] = data.split(" ");
            if (sCutData.length == 20) {
                String sHead = sCutData[0] + sCutData[1] + sCutData[2];
                Log.e(Tag, "head=" + sHead);
                thisMap.put("head", sHead);
                if (sHead.equals("8111B1")) {
                    String sBatLevel = sCutData[4];
                    thisMap.put("battery", sBatLevel);
                } else if (sHead.equals("811101") || sHead.equals("8111B0") || sHead.equals("8111B2")
                        || sHead.equals("8111D6") || sHead.equals("8111BB")) {
                    // these replies only carry the header
                } else if (sHead.equals("8111B5") || sHead.equals("8111D4")) {
                    String sSteps = sCutData[3] + sCutData[4];
                    String sDistance = sCutData[5] + sCutData[6];
                    String sCalories = sCutData[7] + sCutData[8];
                    String sSleep = sCutData[9] + sCutData[10];
                    String sWalk = sCutData[11] + sCutData[12];
                    String sJog = sCutData[13] + sCutData[14];
                    String sRun = sCutData[15] + sCutData[16];
                    String sRest = sCutData[17] + sCutData[18];

                    thisMap.put("walk", sWalk);
                    thisMap.put("jog", sJog);
                    thisMap.put("run", sRun);
                    thisMap.put("rest", sRest);
                    thisMap.put("sleep", sSleep);

                    thisMap.put("steps", sSteps);
                    thisMap.put("distance", sDistance);
                    thisMap.put("calories", sCalories);

                } else if (sHead.equals("8111B7")) {
                    // Tokens 3 and 4 are skipped; the year is tokens 5 and 6 joined.
                    String sYear = sCutData[5] + sCutData[6];
                    String sMonth = sCutData[7];
                    String sDay = sCutData[8];
                    String sHour = sCutData[9];
                    String sMin = sCutData[10];
                    thisMap.put("year", sYear);
                    thisMap.put("month", sMonth);
                    thisMap.put("day", sDay);
                    thisMap.put("hour", sHour);
                    thisMap.put("min", sMin);
                } else if (sHead.equals("8111B9")) {
                    String sPackageNum = sCutData[3];
                    String sPackageIndex = sCutData[4];
                    thisMap.put("PackageNum", sPackageNum);
                    thisMap.put("PackageIndex", sPackageIndex);
                    // The index is parsed as decimal, so "01" and "02" work, while a hex token
                    // such as "0A" throws NumberFormatException. Only indexes 1 and 2 add
                    // SleepAnalize.
                    if (Integer.parseInt(sPackageIndex) == 1) {
                        // Package 1 carries 15 tokens (5 to 19); package 2 carries 9 tokens (5 to
                        // 13) followed by start and end hour and minute.
                        String sSleepAnalize = sCutData[5];
                        for (int i = 6; i < 20; i++)
                            sSleepAnalize = sSleepAnalize + sCutData[i];
                        thisMap.put("SleepAnalize", sSleepAnalize);
                    } else if (Integer.parseInt(sPackageIndex) == 2) {
                        String sSleepAnalize = sCutData[5];
                        for (int i = 6; i < 14; i++)
                            sSleepAnalize = sSleepAnalize + sCutData[i];
                        thisMap.put("SleepAnalize", sSleepAnalize);
                        String startHour = sCutData[14];
                        String startMin = sCutData[15];
                        thisMap.put("StartHour", startHour);
                        thisMap.put("StartMin", startMin);
                        String endHour = sCutData[16];
                        String endMin = sCutData[17];
                        thisMap.put("EndHour", endHour);
                        thisMap.put("EndMin", endMin);
                        Log.e(Tag, "SleepAnalize put2=" + sSleepAnalize + "Put end");
                    }
                } else if (sHead.equals("8111D3")) {
                    String sPackageNum = sCutData[3];
                    String sPackageIndex = sCutData[4];
                    thisMap.put("PackageNum", sPackageNum);
                    thisMap.put("PackageIndex", sPackageIndex);
                    Log.e(Tag, "8111D3 put1 sPackageNum=" + sPackageNum + "sPackageIndex=" + sPackageIndex);
                    if (Integer.parseInt(sPackageIndex) == 1) {
                        String sSleepAnalize = sCutData[5];
                        for (int i = 6; i < 20; i++)
                            sSleepAnalize = sSleepAnalize + sCutData[i];
                        thisMap.put("SleepAnalize", sSleepAnalize);
                        Log.e(Tag, "SleepAnalizeyesterday put1=" + sSleepAnalize + "Put end");
                    } else if (Integer.parseInt(sPackageIndex) == 2) {
                        String sSleepAnalize = sCutData[5];
                        for (int i = 6; i < 14; i++)
                            sSleepAnalize = sSleepAnalize + sCutData[i];
                        thisMap.put("SleepAnalize", sSleepAnalize);
                        String startHour = sCutData[14];
                        String startMin = sCutData[15];
                        thisMap.put("StartHour", startHour);
                        thisMap.put("StartMin", startMin);
                        String endHour = sCutData[16];
                        String endMin = sCutData[17];
                        thisMap.put("EndHour", endHour);
                        thisMap.put("EndMin", endMin);
                        Log.e(Tag, "SleepAnalizeyesterday put2=" + sSleepAnalize + "Put end");
                    }


                } else if (sHead.equals("8111B6")) {
                    String sPackageNum = sCutData[3];
                    String sPackageIndex = sCutData[4];
                    String sSleepAnalize = sCutData[5];
                    for (int i = 6; i < 20; i++)
                        sSleepAnalize = sSleepAnalize + sCutData[i];
                    thisMap.put("PackageNum", sPackageNum);
                    thisMap.put("PackageIndex", sPackageIndex);
                    thisMap.put("SleepAnalize", sSleepAnalize);

                } else if (sHead.equals("8111B8")) {
                    // Tokens 3 to 6 are not read for this head.
                    String sWalk = sCutData[7] + sCutData[8];
                    String sJog = sCutData[9] + sCutData[10];
                    String sRun = sCutData[11] + sCutData[12];
                    String sRest = sCutData[13] + sCutData[14];
                    String sSleep = sCutData[15] + sCutData[16];
                    thisMap.put("walk", sWalk);
                    thisMap.put("jog", sJog);
                    thisMap.put("run", sRun);
                    thisMap.put("rest", sRest);
                    thisMap.put("sleep", sSleep);
                } else if (sHead.equals("8111BF")) {
                    String sUV = sCutData[5] + sCutData[6];
                    thisMap.put("uv", sUV);
                } else if (sHead.equals("8111BE")) {
                    // Tokens 5, 7 and 9 are joined with dots, so "01", "02", "03" gives
                    // "01.02.03".
                    String sFWVersion = sCutData[5] + "." + sCutData[7] + "." + sCutData[9];
                    String sSensorVersion = sCutData[10] + sCutData[11] + sCutData[12] + sCutData[13];
                    String sBatteryLevel = sCutData[14];
                    // Hour and minute are parsed as hex and not zero-padded: "0C" and "05" give
                    // "12:5".
                    String sTime = Integer.parseInt(sCutData[15], 16) + ":" + Integer.parseInt(sCutData[16], 16);
                    thisMap.put("fwversion", sFWVersion);
                    thisMap.put("sensorversion", sSensorVersion);
                    thisMap.put("batlevel", sBatteryLevel);
                    thisMap.put("time", sTime);
                } else if (sHead.equals("8111D5")) {

                    String sTemp = sCutData[5] + sCutData[6];
                    String sUV = sCutData[7] + sCutData[8];
                    String sSteps = sCutData[9] + sCutData[10];
                    String sDistance = sCutData[11] + sCutData[12];
                    String sFWVersion = sCutData[13] + "." + sCutData[15] + "." + sCutData[17];
                    String batLevel = sCutData[18];
                    thisMap.put("temp", sTemp);
                    thisMap.put("uv", sUV);
                    // This head stores steps under "step", not "steps".
                    thisMap.put("step", sSteps);
                    thisMap.put("distance", sDistance);
                    thisMap.put("fwversion", sFWVersion);
                    thisMap.put("batlevel", batLevel);
                } else if (sHead.equals("8111D8")) {

                    String todaywalk = sCutData[5] + sCutData[6];
                    String todayjog = sCutData[7] + sCutData[8];
                    String todayrun = sCutData[9] + sCutData[10];
                    String yesterdaywalk = sCutData[11] + sCutData[12];
                    String yesterdayjog = sCutData[13] + sCutData[14];
                    String yesterdayrun = sCutData[15] + sCutData[16];

                    thisMap.put("todaywalk", todaywalk);
                    thisMap.put("todayjog", todayjog);
                    thisMap.put("todayrun", todayrun);
                    thisMap.put("yesterdaywalk", yesterdaywalk);
                    thisMap.put("yesterdayjog", yesterdayjog);
                    thisMap.put("yesterdayrun", yesterdayrun);
                } else {
                    return null;
                }
                return thisMap;
            }
        }
        return null;
    }

}

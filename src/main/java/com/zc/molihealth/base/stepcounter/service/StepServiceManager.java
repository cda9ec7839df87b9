/*
 * Binds to and starts StepService from a single shared instance and talks to it through
 * Messengers. On connection it sends MSG_REGISTER; the service answers with MSG_UPDATE carrying
 * the step total, which handleMessage passes to the callback and follows with a delayed MSG_STOP
 * that sends MSG_REGISTER again, so a poll repeats about every 500 ms while running is true.
 * setRunning(true) starts that loop, requestSteps asks the service to refresh its notification,
 * and reportSteps makes it zero its live count. Replies and the delayed polls both arrive in
 * handleMessage.
 */
package com.zc.molihealth.base.stepcounter.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.zc.molihealth.CalroviaDeviceManager;

/**
 * Service管理类
 * <p/>
 * 使用方法：
 * <p/>
 * <p/>
 * StepServiceManager.getInstance(this).bindService();
 */
public class StepServiceManager implements Handler.Callback {

    private static StepServiceManager instance = null;
    /**
     * Delay in milliseconds between a reply and the next poll.
     */
    private long intervalMs = 500;
    /**
     * Handler(this) binds to the constructing thread's Looper, so the manager must be created on a
     * thread that has one, such as the main thread.
     */
    private Messenger replyMessenger = new Messenger(new Handler(this));
    private Messenger serviceMessenger;
    private StepCallback callback;
    private boolean running = false;
    /**
     * Mirrors the device connection state and is sent as isShowNoti, which makes the service
     * remove its notification when true.
     */
    private boolean shouldShowNotification = false;
    private Handler handler;
    private Context context;
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            try {
                serviceMessenger = new Messenger(service);
                Message message = Message.obtain(null, StepService.MSG_REGISTER);
                message.replyTo = replyMessenger;
                serviceMessenger.send(message);

            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public StepServiceManager(Context context) {
        this.handler = new Handler(this);
        // The application context is kept so the shared instance does not hold the caller.
        this.context = context.getApplicationContext();
    }

    /**
     * Only the first caller's context is used; later arguments are ignored.
     */
    public static synchronized StepServiceManager getInstance(Context context) {
        if (instance == null) {
            instance = new StepServiceManager(context);
        }
        return instance;
    }

    public static StepServiceManager peekInstance() {
        return instance;
    }

    /**
     * 绑定到服务
     */
    public void bindService() {
        Intent intent = new Intent(context, StepService.class);
        // Starting as well as binding keeps the service running after clients unbind.
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        context.startService(intent);
    }

    public void stopService() {
        Intent intent = new Intent(context, StepService.class);
        context.stopService(intent);
    }

    @Override
    public boolean handleMessage(Message message) {
        switch (message.what) {
            case StepService.MSG_UPDATE:
                // With running false the reply is dropped and no further poll is scheduled, so the
                // loop stops; callback must be set before running is turned on.
                if (running) {
                    String value = "" + message.getData().getInt("step");

                    callback.onStepUpdate(value);
                    handler.sendEmptyMessageDelayed(StepService.MSG_STOP, intervalMs);
                }
                break;
            // This is the poll step. MSG_REGISTER makes the service reply with MSG_UPDATE, which
            // schedules the next MSG_STOP. While a device is connected, the service is also
            // stopped and told to cancel its notification. CalroviaDeviceManager must already
            // have an instance.
            case StepService.MSG_STOP:
                try {
                    shouldShowNotification = CalroviaDeviceManager.peekInstance().isConnected();
                    if (shouldShowNotification)stopService();
                    Message stopMessage = Message.obtain(null, StepService.MSG_REGISTER);
                    stopMessage.replyTo = replyMessenger;
                    // Until onServiceConnected sets serviceMessenger nothing is sent, no reply
                    // comes back, and the poll chain ends.
                    if (serviceMessenger != null && stopMessage != null && replyMessenger != null) {
                        Bundle data = new Bundle();
                        data.putBoolean("isShowNoti",shouldShowNotification);
                        stopMessage.setData(data);
                        serviceMessenger.send(stopMessage);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }
        // Returning false lets the Handler run its own handleMessage, which does nothing by
        // default.
        return false;
    }

    public void setCallback(StepCallback callback) {
        this.callback = callback;
    }

    public void setRunning(boolean running) {
        this.running = running;
        // Each call with true schedules another poll, so two such calls run two chains side by
        // side.
        if (running) {
            handler.sendEmptyMessageDelayed(StepService.MSG_STOP, intervalMs);
        }
    }

    public void requestSteps() {
        try {
            // The service only refreshes or removes its notification; no reply is sent.
            Message message = Message.obtain(null, StepService.MSG_NOTIFY);
            message.replyTo = replyMessenger;

            if (serviceMessenger != null && message != null && replyMessenger != null) {
                serviceMessenger.send(message);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void reportSteps() {
        try {
            // The service zeroes its live count and saves; it sends nothing back.
            Message pauseMessage = Message.obtain(null, StepService.MSG_UPDATE);
            pauseMessage.replyTo = replyMessenger;

            if (serviceMessenger != null && pauseMessage != null && replyMessenger != null) {
                serviceMessenger.send(pauseMessage);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public interface StepCallback {
        void onStepUpdate(String stepText);
    }
}

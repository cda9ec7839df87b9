/*
 * Keeps one process-wide forwarder that hands band data to a single listener, and only while
 * receiving is on. init stores the application context once; getInstance creates an instance with
 * a null context if init has not run. The listener and flag setters each come in two names that do
 * the same thing.
 */
package com.zc.molihealth;

import android.content.Context;

/**
 * 把手环同步到的步数和心率转发给正在显示的动态页面
 */
public class BandDataForwarder {
    private static BandDataForwarder instance;
    private Context context;
    private BluetoothListener listener;
    private boolean receiving;

    public interface BluetoothListener {
        void onDataReceived(Object data);
    }

    private BandDataForwarder(Context context) {
        this.context = context;
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            // The application context is kept so the static instance holds no activity.
            instance = new BandDataForwarder(context.getApplicationContext());
        }
    }

    public static synchronized BandDataForwarder getInstance() {
        if (instance == null) {
            instance = new BandDataForwarder(null);
        }
        return instance;
    }

    /** 只保留最近注册的页面 */
    public void addListener(BluetoothListener listener) {
        // A later page replaces the earlier one, and passing null stops delivery.
        this.listener = listener;
    }

    public void setListener(BluetoothListener listener) {
        addListener(listener);
    }

    public void setReceiving(boolean receiving) {
        this.receiving = receiving;
    }

    public void setSyncEnabled(boolean enabled) {
        setReceiving(enabled);
    }

    /** type: 1 步数，2 心率 */
    public void sendData(Object data, int type) {
        // The field is read once into a local, so a listener cleared between the check and the
        // call can't turn into a null call.
        BluetoothListener current = listener;
        if (receiving && current != null) {
            // type is not passed on; the listener gets only the data.
            current.onDataReceived(data);
        }
    }
}

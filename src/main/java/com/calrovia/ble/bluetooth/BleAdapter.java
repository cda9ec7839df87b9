/*
 * Keeps process-wide Bluetooth state behind one lazily created instance: the adapter, at most one
 * running LE scan, and maps of GATT links and BluetoothObjects keyed by MAC address. initialize
 * must run first, because connect and isSupportLowEnergy do nothing useful while the stored
 * context is null. A broadcast receiver forwards adapter on/off and ACL connect/disconnect events
 * to one BluetoothEventListener. When the adapter turns on, the receiver also asks the
 * ConnectionCheckListener to recheck links. Many public methods are plain aliases that delegate to
 * another method here.
 */
package com.calrovia.ble.bluetooth;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.gatt.BluetoothObject;
import com.calrovia.ble.log.BleLog;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The SDK's one view of the phone's Bluetooth: adapter state, LE scanning and the GATT links per
 * device. Only this class calls connectGatt.
 */
@SuppressLint("MissingPermission")
public class BleAdapter {
    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static BleAdapter instance;
    private Context context;
    /**
     * May be null; adapter() refills it from getDefaultAdapter on next use, and resetAdapter
     * clears it.
     */
    private BluetoothAdapter adapter;
    /**
     * Only read and written through isAvailable and setAvailable; nothing here ties it to the
     * adapter's real state.
     */
    private boolean available = true;
    /**
     * Volatile so isScanning, which is not synchronized, sees the value written by startScan and
     * stopScan.
     */
    private volatile boolean scanning;
    /**
     * The platform callback of the running scan; stopScan must pass this same object to stop it.
     */
    private ScanCallback platformScanCallback;
    private BluetoothEventListener eventListener;
    private ConnectionCheckListener connectionCheckListener;
    /**
     * Links from connect or setGatt, keyed by device address; disconnectAll closes every entry.
     */
    private final Map<String, BluetoothGatt> gattMap = new ConcurrentHashMap<String, BluetoothGatt>();
    private final Map<String, BluetoothObject> objectMap = new ConcurrentHashMap<String, BluetoothObject>();
    /**
     * The link last passed to setGatt; cleared when that link is closed or all links are dropped.
     */
    private BluetoothGatt currentGatt;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            String action = intent.getAction();
            // Read once into a local so an unregister between the null check and the call cannot
            // null it mid-use.
            BluetoothEventListener listener = eventListener;
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (listener != null) {
                    listener.onBluetoothStateChanged(state);
                }
                // Only turning on triggers a connection check; other states just reach the
                // listener.
                if (state == BluetoothAdapter.STATE_ON) {
                    onConnectionCheck();
                }
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action) || BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // ACL_CONNECTED maps to CONNECTED_SUCCESS and ACL_DISCONNECTED to DISCONNECTED.
                DeviceConnectState state = BluetoothDevice.ACTION_ACL_CONNECTED.equals(action) ? DeviceConnectState.CONNECTED_SUCCESS : DeviceConnectState.DISCONNECTED;
                if (listener != null && device != null) {
                    listener.onDeviceConnectStateChanged(device, state);
                }
            }
        }
    };

    private BleAdapter() {
    }

    public static synchronized BleAdapter getInstance() {
        if (instance == null) {
            instance = new BleAdapter();
        }
        return instance;
    }

    public void initialize(Context ctx) {
        // Keeps the application context when there is one, falling back to the given context.
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        // Falls back to the default adapter when the system service is unavailable.
        adapter = manager != null ? manager.getAdapter() : BluetoothAdapter.getDefaultAdapter();
    }

    private BluetoothAdapter adapter() {
        if (adapter == null) {
            adapter = BluetoothAdapter.getDefaultAdapter();
        }
        return adapter;
    }

    public void registerReceiver(Context ctx, BluetoothEventListener listener) {
        eventListener = listener;
        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        ctx.registerReceiver(receiver, filter);
    }

    public void unregisterReceiver(Context ctx) {
        eventListener = null;
        try {
            ctx.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            BleLog.log(this, "receiver not registered", 1);
        }
    }

    public boolean isSupportLowEnergy() {
        // False until initialize has set the context.
        return context != null && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) && adapter() != null;
    }

    public boolean isBluetoothEnabled() {
        return adapter() != null && adapter().isEnabled();
    }

    public boolean isEnabled() {
        return isBluetoothEnabled();
    }

    public boolean isBluetoothAvailable() {
        return isBluetoothEnabled();
    }

    public boolean canConnect() {
        return isBluetoothAvailable();
    }

    public boolean isAvailable() {
        return available;
    }

    public void setAvailable(boolean available) {
        this.available = available;
    }

    /** Drops every link after the adapter was switched off or lost. */
    public void resetAdapter() {
        // Scanning and links are torn down first; the next adapter() call then fetches the default
        // adapter afresh.
        stopScan();
        disconnectAll();
        adapter = null;
    }

    // ---- scanning ----

    public boolean isScanning() {
        return scanning;
    }

    public synchronized boolean startScan(final BaseScanCallback callback) {
        BluetoothLeScanner scanner = isBluetoothEnabled() ? adapter().getBluetoothLeScanner() : null;
        // No scan starts when Bluetooth is off, there is no LE scanner, or the callback is null.
        if (scanner == null || callback == null) {
            return false;
        }
        // Stops any earlier scan first so only one platform callback is active at a time.
        stopScan();
        platformScanCallback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                BluetoothDevice device = result.getDevice();
                // An advertisement without a scan record reaches the callback as null bytes.
                byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
                callback.onScanResult(device.getName(), device.getAddress(), record, result.getRssi());
            }
        };
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        // A null filter list reports every advertiser; low-latency mode trades power for faster
        // results.
        scanner.startScan(null, settings, platformScanCallback);
        scanning = true;
        return true;
    }

    public synchronized void stopScan() {
        // When Bluetooth is already off the platform stop is skipped, but the local state below is
        // still reset.
        if (platformScanCallback != null && isBluetoothEnabled() && adapter().getBluetoothLeScanner() != null) {
            adapter().getBluetoothLeScanner().stopScan(platformScanCallback);
        }
        platformScanCallback = null;
        scanning = false;
    }

    // ---- GATT links ----

    public BluetoothDevice getBluetoothDevice(String mac) {
        // Returns null for an off adapter or malformed address, which getRemoteDevice would reject
        // with an exception.
        if (!isBluetoothEnabled() || mac == null || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            return null;
        }
        return adapter().getRemoteDevice(mac);
    }

    public BluetoothDevice getSystemDevice(String mac) {
        return getBluetoothDevice(mac);
    }

    public BluetoothGatt connect(BluetoothDevice device, BluetoothGattCallback callback) {
        if (device == null || callback == null || context == null) {
            return null;
        }
        // autoConnect false asks for one direct connection attempt; a new link replaces any map
        // entry for that address.
        BluetoothGatt gatt = device.connectGatt(context, false, callback);
        if (gatt != null) {
            gattMap.put(device.getAddress(), gatt);
        }
        return gatt;
    }

    public BluetoothGatt connectDevice(BluetoothDevice device, BluetoothGattCallback callback) {
        return connect(device, callback);
    }

    public BluetoothGatt connectDevice(String mac, BluetoothGattCallback callback) {
        return connect(getBluetoothDevice(mac), callback);
    }

    public boolean discoverServices(BluetoothGatt gatt, String mac) {
        BleLog.log(this, "discover services of " + mac, 3);
        // False when gatt is null or the platform refuses to start; the services arrive on the
        // gatt callback.
        return gatt != null && gatt.discoverServices();
    }

    public boolean startServiceDiscovery(BluetoothGatt gatt, String mac) {
        return discoverServices(gatt, mac);
    }

    public void disconnectGatt(BluetoothGatt gatt, String mac) {
        if (gatt != null) {
            // Only disconnects; the link stays in gattMap until closeGatt or releaseGatt.
            gatt.disconnect();
        }
    }

    public void disconnect(BluetoothGatt gatt, String mac) {
        disconnectGatt(gatt, mac);
    }

    public void closeGatt(BluetoothGatt gatt, String mac) {
        if (gatt == null) {
            return;
        }
        // Without a mac, the link's own device address is the key.
        String key = mac != null ? mac : gatt.getDevice().getAddress();
        // Removes the entry only if it is this very link, so closing an old link keeps a newer one
        // for the same device.
        if (gattMap.get(key) == gatt) {
            gattMap.remove(key);
        }
        if (currentGatt == gatt) {
            currentGatt = null;
        }
        // Frees the platform client; this gatt object cannot be used again.
        gatt.close();
    }

    public void closeGatt(BluetoothGatt gatt) {
        closeGatt(gatt, null);
    }

    /** Forgets a link that is already closed or that the caller keeps itself. */
    public void releaseGatt(BluetoothGatt gatt, String mac) {
        if (gatt != null) {
            // Unlike closeGatt, removes whatever link sits under the key and never closes
            // anything.
            gattMap.remove(mac != null ? mac : gatt.getDevice().getAddress());
        }
    }

    public void releaseGatt(BluetoothGatt gatt) {
        releaseGatt(gatt, null);
    }

    public void releaseDevice(String mac) {
        if (mac != null) {
            // Drops both map entries without disconnecting or closing the link.
            gattMap.remove(mac);
            objectMap.remove(mac);
        }
    }

    public void clearDevice(String sourceMac, String targetMac) {
        releaseDevice(sourceMac);
        releaseDevice(targetMac);
    }

    public void setGatt(BluetoothGatt gatt) {
        currentGatt = gatt;
        if (gatt != null) {
            // Also stored under its address so disconnectAll covers it.
            gattMap.put(gatt.getDevice().getAddress(), gatt);
        }
    }

    public void onServicesReady(BluetoothGatt gatt) {
        setGatt(gatt);
    }

    public BluetoothObject getBluetoothObject(String mac) {
        return mac == null ? null : objectMap.get(mac);
    }

    public void addBluetoothObject(BluetoothObject object) {
        if (object != null && object.getMacAddress() != null) {
            objectMap.put(object.getMacAddress(), object);
        }
    }

    public void removeBluetoothObject(String mac) {
        if (mac != null) {
            objectMap.remove(mac);
        }
    }

    public void disconnectAll() {
        // Each link is disconnected and then closed.
        for (Map.Entry<String, BluetoothGatt> entry : gattMap.entrySet()) {
            entry.getValue().disconnect();
            entry.getValue().close();
        }
        gattMap.clear();
        // The current link was among those closed, so it is cleared too.
        currentGatt = null;
    }

    // ---- connection check ----

    public void addConnectionCheckListener(ConnectionCheckListener listener) {
        connectionCheckListener = listener;
    }

    public void removeConnectionCheckListener() {
        connectionCheckListener = null;
    }

    /**
     * Called by the receiver when the adapter turns on; the listener is read once into a local
     * before the call.
     */
    void onConnectionCheck() {
        ConnectionCheckListener listener = connectionCheckListener;
        if (listener != null) {
            listener.onConnectionCheck();
        }
    }
}

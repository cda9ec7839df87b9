/*
 * Tracks each BLE connection attempt per device to judge whether Bluetooth links are stable, and
 * arms a delayed stability check when they are not. A connect request stores a record keyed by the
 * normalized MAC address. Later gatt state changes arrive as a parameter map; they classify the
 * attempt by its outcome and elapsed time, then keep or drop the record and either mark the status
 * stable or arm the check timer. Work for the detector's own thread goes as messages to a handler
 * there, picked by arg1. init must run before the tracking methods, because it creates the maps,
 * the thread and the handler.
 */
package com.calrovia.ble.connection;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.calrovia.ble.OnStabilityDetectListener;
import com.calrovia.ble.bluetooth.BleAdapter;
import com.calrovia.ble.bluetooth.ConnectionCheckListener;
import com.calrovia.ble.gatt.ReportPeriod;
import com.calrovia.ble.bean.constant.ConnectionStableStatus;
import com.calrovia.ble.bean.constant.DeviceConnectState;
import com.calrovia.ble.command.BleUtils;
import com.calrovia.ble.connection.action.ActionType;
import com.calrovia.ble.connection.action.BluetoothGattAction;
import com.calrovia.ble.connection.action.TimePeriodClassifier;
import com.calrovia.ble.connection2.DeviceManager;
import com.calrovia.ble.connection2.PedometerProtocol;
import com.calrovia.ble.core.BleConstants;
import com.calrovia.ble.gatt.callback.BaseBleWorker;
import com.calrovia.ble.log.ActionReporter;
import com.calrovia.ble.log.BaseLogger;
import com.calrovia.ble.log.report.bean.BleActionEventType;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentSkipListMap;

/**
 * 设备连接检测
 */
public class ConnectionDetector extends BaseLogger {

    /**
     * The ble connection with gatt,manager callback
     */
    private ConnectionCallback protocolCallback;
    /**
     * Registered with BleAdapter by resetConnections and removed by stopDetection, in each case
     * only while a stability listener is set.
     */
    private ConnectionCheckListener connectionCheckListener;
    /**
     * ble connection records
     */
    private Map connections;

    /**
     * The setter for {@link #setStabilityListener(com.calrovia.ble.OnStabilityDetectListener)}
     */
    OnStabilityDetectListener stabilityListener;
    /**
     * Posted with a delay by scheduleConnectionCheck and removed by cancelConnectionCheck and
     * stopDetection.
     */
    private Runnable connectionCheckTask;
    /**
     * True while the check task is pending. scheduleConnectionCheck returns early when it is set,
     * so repeated failures keep the first deadline instead of pushing it back.
     */
    boolean checkScheduled;

    /**
     * The reconnect count of each device
     */
    Map retryCounts;

    /**
     * The setter for {@link #setStabilityCallback}
     */
    StabilityCallback stabilityCallback;

    /**
     * The thread that runs {@link #detectHandler}
     */
    private HandlerThread detectThread;

    /**
     * handler bound to {@link #detectThread}
     */
    Handler detectHandler;

    /**
     * connection stable status
     */
    private ConnectionStableStatus stableStatus;

    private static ConnectionDetector instance;

    /**
     * A new factory for {@link ConnectionDetector} , get a single instance only <br>
     *
     * @return ConnectionDetector instance
     */
    public static ConnectionDetector getInstance() {
        // The whole null check runs under the class lock, so concurrent first calls still build
        // only one instance.
        synchronized (ConnectionDetector.class) {
            if (instance == null) {
                instance = new ConnectionDetector();
            }
        }
        return instance;
    }

    /**
     * Only the three helper objects are built here, each holding a reference back to this
     * detector; the maps, thread and handler stay null until init.
     */
    private ConnectionDetector() {
        super();

        connectionCheckListener = new ConnectionCheckCallback(this);
        protocolCallback = new GattEventForwarder(this);
        connectionCheckTask = new ConnectionStabilityChecker(this);
    }

    /**
     * 校验蓝牙连接是否是合法的
     *
     * @param macAddress mac address,Examples : <code>00:11:22:33:44:55</code>
     * @return bluetooth connection action object <br>
     * {@link BluetoothGattAction}
     */
    BluetoothGattAction findConnection(String macAddress) {
        // The address goes through the same BleUtils.toUpperOrNull call that handleConnectRequest
        // uses for its key, so lookups and stores agree.
        String address = BleUtils.toUpperOrNull(macAddress);
        if (address == null) {
            return null;
        }
        if (connections == null || connections.size() == 0) {
            return null;
        }
        if (!connections.containsKey(address)) {
            return null;
        }
        return (BluetoothGattAction) connections.get(address);
    }

    /**
     * 校验蓝牙断开状态,并记录错误码(见{@link android.bluetooth.BluetoothGattCallback#onConnectionStateChange(BluetoothGatt, int, int)})
     * 或者在特定时间段内的连接状态检测
     *
     * @param deviceAddress mac address .
     * @param gattStatus gatt status
     * @param connectState ble connection status
     * @param serviceList discovery service result
     * @param protocolHandler The worker of ble protocol
     */
    private void handleGattStatus(String deviceAddress, int gattStatus, int connectState, List serviceList, BaseBleWorker protocolHandler) {

        // check action is valid
        BluetoothGattAction action = findConnection(deviceAddress);
        // Only devices whose record from handleConnectRequest is still held are classified; state
        // changes for any other address are ignored.
        if (action == null) {
            return;
        }

        // A successful connect stamps the success time and resets the type to UNKNOWN, which
        // updateConnectionRecord keeps in the map so the later disconnect can be classified.
        if (gattStatus == BluetoothGatt.GATT_SUCCESS && BluetoothProfile.STATE_CONNECTED == connectState) {
            action.setConnectSuccessTime(System.currentTimeMillis());
            action.setActionType(ActionType.UNKNOWN);
            this.updateConnectionRecord(deviceAddress, action);
            return;
        }

        action.setDisconnectTime(System.currentTimeMillis());
        // The period is computed from the original request time, not from the success time.
        ReportPeriod reportPeriod = TimePeriodClassifier.classifyPeriod(action.getConnectRequestTime());
        // check the exception is thrown at the time of connection
        if (action.getConnectSuccessTime() == 0) {
            // report gatt ERROR code 133/0
            if (gattStatus == 133 || gattStatus == BluetoothGatt.GATT_SUCCESS) {
                // With no recorded success, status 133 or 0 counts as a timeout only in PERIOD_60;
                // any other status or period becomes CONNECTION_ERROR.
                if (ReportPeriod.PERIOD_60 == reportPeriod) {
                    action.setActionType(ActionType.CONNECTION_TIMEOUTS);
                } else {
                    action.setActionType(ActionType.CONNECTION_ERROR);
                }
            } else {
                action.setActionType(ActionType.CONNECTION_ERROR);
            }
            action.setTimePeriod(reportPeriod);
            updateConnectionRecord(deviceAddress, action);
            return;

        }

        // The link had connected. A null or empty service list means discovery failed; otherwise
        // the period picks the kind: PERIOD_MAX is a success, PERIOD_5 an instant disconnect and
        // any other period a short disconnect.
        if (serviceList == null || serviceList.size() == 0) {
            action.setActionType(ActionType.DISCOVER_SERVICE_FAILURE);
        } else {
            // disconnect time period
            if (ReportPeriod.PERIOD_MAX == reportPeriod) {
                action.setActionType(ActionType.CONNECTION_SUCCESS);
            } else if (ReportPeriod.PERIOD_5 == reportPeriod) {
                action.setActionType(ActionType.INSTANT_DISCONNECT);
            } else {
                action.setActionType(ActionType.SHORT_DISCONNECT);
            }
        }
        // set time period
        action.setTimePeriod(reportPeriod);
        this.updateConnectionRecord(deviceAddress, action);
    }

    /**
     * 蓝牙连接成功时的校验
     *
     * @param deviceAddress mac address,Examples : <code>00:11:22:33:44:55</code>
     * @param action ble connection succeeded
     */
    void updateConnectionRecord(String deviceAddress, BluetoothGattAction action) {
        // The outer lock guards the map reference and the timer flag, and the inner lock on the
        // map itself serializes the remove-then-put steps.
        synchronized (this) {
            if (connections == null || connections.size() == 0)
                return;
            // If tracking has stopped or Bluetooth is off, the record is dropped without touching
            // the status or the timer.
            if (!DeviceManager.getInstance().isStarted()) {
                connections.remove(deviceAddress);
                return;
            }
            if (!BleAdapter.getInstance().isBluetoothEnabled()) {
                connections.remove(deviceAddress);
                return;
            }

            synchronized (this.connections) {
                if (action == null) {
                    return;
                }
                // UNKNOWN marks an attempt that is still in progress or has just connected, so the
                // record stays for the next change.
                if (action.getActionType() == ActionType.UNKNOWN) {
                    connections.remove(deviceAddress);
                    this.connections.put(deviceAddress, action);
                    return;
                }
                // Every other type ends the attempt, so its record is removed. Error types arm the
                // check timer if none is pending. The rest, including CONNECTION_TIMEOUTS and the
                // disconnect kinds, mark the link stable; cancelling first clears the flag so the
                // timer restarts from now.
                connections.remove(deviceAddress);
                if (action.getActionType() == ActionType.CONNECTION_ERROR || action.getActionType() == ActionType.DISCOVER_SERVICE_FAILURE || action.getActionType() == ActionType.CONNECTION_BLOCKING) {
                    scheduleConnectionCheck();
                } else {
                    updateStableStatus(ConnectionStableStatus.CONNECTION_STABLE);
                    cancelConnectionCheck();
                    scheduleConnectionCheck();
                }
            }
        }
    }

    /**
     * Adjust retry times when has continuous disconnections
     *
     * @param deviceAddress mac address,Examples : <code>00:11:22:33:44:55</code>
     */
    private void adjustRetryCount(String deviceAddress, boolean isFirst) {
        synchronized (this) {
            // Returns quietly before init, when the map does not exist yet.
            if (retryCounts == null) {
                return;
            }

            // Worked numbers: the first call for an address stores 0. After that, isFirst=true
            // raises 0 to 1 and leaves any other count alone, while isFirst=false raises a
            // non-zero count by one (1 becomes 2) and leaves 0 as it is.
            if (retryCounts.containsKey(deviceAddress)) {
                int count = ((Integer) retryCounts.get(deviceAddress)).intValue();
                if (isFirst) {
                    if (count == 0)
                        retryCounts.put(deviceAddress, count + 1);
                } else if (count != 0)
                    retryCounts.put(deviceAddress, count + 1);
            } else {
                retryCounts.put(deviceAddress, Integer.valueOf(0));
            }
        }
    }

    /**
     * the ble connection change state <br>
     * 蓝牙gatt回调onConnectionStateChanged,该方法进行回调,返回该蓝牙连接的参数
     *
     * @param params gatt callback parameters
     *               <ul>
     *               The bluetooth gatt callback parameters
     *               	<li>The gatt.{@link android.bluetooth.BluetoothGatt} key="Bluetooth Gatt"</li><br>
     *               	<li>The gatt status.{@link java.lang.Integer} key="Gatt Status"</li><br>
     *               	<li>The connection status.{@link java.lang.Integer} key="Connect Status"</li><br>
     *               	<li>The gatt services.{@link java.util.List} key="Gatt Service"</li><br>
     *               	<li>The ble protocol handler.{@link BaseBleWorker} key="Protocol Handler"</li><br>
     *               </ul>
     */
    @SuppressLint("NewApi")
    void handleGattStatusChange(Map params) {
        synchronized (this) {
            if (params == null || connections.size() == 0) {
                return;
            }
            // Parameters arrive under string keys; a missing gatt, device or address is logged and
            // the change is dropped.
            BluetoothGatt bluetoothGatt = (BluetoothGatt) params.get("Bluetooth Gatt");
            if (bluetoothGatt == null || bluetoothGatt.getDevice() == null || bluetoothGatt.getDevice().getAddress() == null) {
                print(createInfoLogInfo(null, "failed to handle gatt status change,is null ? gatt=" + bluetoothGatt, BleActionEventType.Warning_Message, null, true));
                return;
            }

            // A missing status entry fails on unboxing; the catch logs it with the current records
            // instead of letting it reach the caller.
            try {
                String address = BleUtils.toUpperOrNull(bluetoothGatt.getDevice().getAddress());
                // status
                int gattStatus = (Integer) params.get("Gatt Status");
                // connect state
                int connectStatus = (Integer) params.get("Connect Status");
                // services
                List gattServices = (List) params.get("Gatt Service");
                // protocol
                BaseBleWorker protocolHandler = (BaseBleWorker) params.get("Protocol Handler");

                // Only pedometer protocol connections are classified; state changes from other
                // workers are ignored.
                if (protocolHandler instanceof PedometerProtocol)
                    handleGattStatus(address, gattStatus, connectStatus, gattServices, protocolHandler);
            } catch (Exception e) {
                print(createVerboseLogInfo(null, "failed to handle gatt status change,has exception..." + connections, BleActionEventType.Warning_Message, null, false));
                e.printStackTrace();
            }
        }
    }

    /**
     * one new connect request <br>
     * 记录gatt连接状态
     *
     * @param deviceAddress mac address,Examples : <code>00:11:22:33:44:55</code>
     */
    final void handleConnectRequest(String deviceAddress) {
        synchronized (this) {
            try {
                String address = BleUtils.toUpperOrNull(deviceAddress);
                if (!DeviceManager.getInstance().isStarted()) {//判断ble连接有没有停止
                    return;
                }
                if (address == null) {
                    return;
                }
                // For a new address this creates a count of 0, and that entry is what lets
                // onConnectStateChanged react to the device.
                adjustRetryCount(address, false);
                long requestTime = System.currentTimeMillis();
                // Any earlier record for this address is discarded, so only the latest attempt is
                // classified.
                if (connections.containsKey(address)) {
                    connections.remove(address);
                }
                // The action keeps the address as passed, while the map key is the normalized
                // form.
                BluetoothGattAction action = new BluetoothGattAction(deviceAddress);
                action.setConnectRequestTime(requestTime);
                action.setActionType(ActionType.UNKNOWN);
                // A zero success time is what handleGattStatus reads as never connected.
                action.setConnectSuccessTime(0);
                this.connections.put(address, action);
            } catch (Exception e) {
                print(createVerboseLogInfo(deviceAddress, "failed to handle gatt connect request,has exception..." + connections, BleActionEventType.Warning_Message, null, false));
                e.printStackTrace();
            }
        }
    }

    /**
     * stop connection check
     */
    private void cancelConnectionCheck() {
        // The flag is cleared even when no handler exists, so the next schedule call is not
        // blocked.
        if (this.checkScheduled) {
            this.checkScheduled = false;
            if (this.detectHandler == null)
                return;
            this.detectHandler.removeCallbacks(this.connectionCheckTask);
        }

    }

    /**
     * 用于检测蓝牙连接状态.
     */
    private void scheduleConnectionCheck() {
        // Nothing is armed while tracking is stopped, Bluetooth is off, a check is already
        // pending, or init has not created the handler.
        if (!DeviceManager.getInstance().isStarted()) {
            return;
        }
        if (!BleAdapter.getInstance().isBluetoothEnabled()) {
            return;
        }
        if (this.checkScheduled)
            return;

        if (this.detectHandler == null)
            return;

        print(createInfoLogInfo(null, "init connection check timer for 10 minute...", BleActionEventType.Warning_Message, null, true));

        this.checkScheduled = true;
        // Removing before posting keeps at most one copy of the task queued.
        this.detectHandler.removeCallbacks(this.connectionCheckTask);
        this.detectHandler.postDelayed(this.connectionCheckTask, BleConstants.CONNECTION_STABLE_TIME);
    }

    /**
     * the device ble connection and disconnect state change
     *
     * @param device {@link android.bluetooth.BluetoothDevice}
     * @param state  {@link com.calrovia.ble.bean.constant.DeviceConnectState}
     */
    public void onConnectStateChanged(BluetoothDevice device, DeviceConnectState state) {
        // Only addresses with a retry count, that is devices seen by handleConnectRequest, are
        // followed here.
        if (retryCounts == null || retryCounts.size() == 0) {
            return;
        }
        if (device == null) {
            return;
        }

        String address = BleUtils.toUpperOrNull(device.getAddress());
        if (!retryCounts.containsKey(address)) {
            return;
        }
        // A disconnect arms the check. A successful connect counts as stable only when the
        // device's worker is a pedometer protocol that itself reports CONNECTED_SUCCESS.
        if (DeviceConnectState.DISCONNECTED == state) {
            scheduleConnectionCheck();
        } else if (DeviceConnectState.CONNECTED_SUCCESS == state) {
            BaseBleWorker bleHandler = DeviceManager.getInstance().getProtocolHandler(address);
            if (bleHandler != null && bleHandler instanceof PedometerProtocol && DeviceConnectState.CONNECTED_SUCCESS == bleHandler.getConnectState()) {
                cancelConnectionCheck();
                updateStableStatus(ConnectionStableStatus.CONNECTION_STABLE);
            }
        }
    }

    /**
     * The init method
     *
     * @param context {@link android.content.Context}
     */
    @SuppressLint("NewApi")
    public void init(Context context) {
        // The status starts as stable only if Bluetooth is already on; otherwise it is UNKNOWN.
        stableStatus = ConnectionStableStatus.UNKNOWN;
        if (BleAdapter.getInstance().isBluetoothEnabled()) {
            stableStatus = ConnectionStableStatus.CONNECTION_STABLE;
        }
        // Skip-list maps allow concurrent access and reject null keys, which is why addresses are
        // checked for null before use.
        connections = new ConcurrentSkipListMap<String, BluetoothGattAction>();
        retryCounts = new ConcurrentSkipListMap<String, Integer>();
        stabilityListener = null;
        checkScheduled = false;
        // A dedicated handler thread runs the check task and the arg1-coded messages. Calling init
        // again starts another thread and replaces both maps, dropping the existing records.
        detectThread = new HandlerThread("ConnectionDetectCentreThread");
        detectThread.start();
        detectHandler = new CentreMessageHandler(this, detectThread.getLooper());
        detectThread.setPriority(Thread.MAX_PRIORITY);
    }

    public void setStabilityListener(OnStabilityDetectListener stabilityListener) {
        this.stabilityListener = stabilityListener;
    }

    /**
     * update bluetooth connection stable status.
     *
     * @param connectionStableStatus {@link ConnectionStableStatus}
     */
    public void updateStableStatus(ConnectionStableStatus connectionStableStatus) {
        synchronized (this) {
            // Only a change to a non-null status is logged. The arg1 20 message carrying the new
            // value is queued whenever it differs, and the field is updated after posting.
            if (connectionStableStatus != null && connectionStableStatus != stableStatus) {
                print(createMessageLogInfo(null, "update bluetooth status,oldStatus = " + stableStatus.getStatusStringValue() + " ;newStatus >> " + connectionStableStatus.getStatusStringValue(), BleActionEventType.Bluetooth_Status, null, true));
            }
            if (stableStatus != connectionStableStatus) {
                Message message = this.detectHandler.obtainMessage();
                message.arg1 = 20;
                message.obj = connectionStableStatus;
                this.detectHandler.sendMessage(message);
            }
            stableStatus = connectionStableStatus;
        }
    }

    public void setStabilityCallback(StabilityCallback stabilityCallback) {
        synchronized (this) {
            this.stabilityCallback = stabilityCallback;
        }
    }

    /**
     * send message to update bluetooth connection list and status.
     */
    public void requestUpdate() {
        synchronized (this) {
            // The update itself runs on the handler thread; this call only queues a message with
            // arg1 17 and returns.
            Message message = this.detectHandler.obtainMessage();
            message.arg1 = 17;
            this.detectHandler.sendMessage(message);
        }
    }

    /**
     * reset all ble connection record
     */
    public void resetConnections() {
        synchronized (this) {
            // Replacing the map drops every record at once; the check listener is then registered
            // with BleAdapter only if a stability listener is set.
            this.connections = new ConcurrentSkipListMap<String, BluetoothGattAction>();
            if (this.stabilityListener != null) {
                BleAdapter.getInstance().addConnectionCheckListener(connectionCheckListener);
            }
        }
    }

    @SuppressLint("NewApi")
    public void stopDetection() {
        synchronized (this) {
            // Clearing the flag and removing the pending task let a later schedule call arm a
            // fresh timer. As in resetConnections, the listener is removed only when a stability
            // listener is set.
            checkScheduled = false;
            if (this.detectHandler != null) {
                this.detectHandler.removeCallbacks(this.connectionCheckTask);
            }
            if (this.stabilityListener != null) {
                BleAdapter.getInstance().removeConnectionCheckListener();
            }
        }
    }

    /**
     * getter
     *
     * @return instance of ConnectionCallback
     */
    public ConnectionCallback getProtocolCallback() {
        synchronized (this) {
            return protocolCallback;
        }
    }

    public void clearStabilityCallback() {
        synchronized (this) {
            stabilityCallback = null;
        }
    }

    /**
     * getter
     * <br>{@link #stableStatus}
     *
     * @return ConnectionStableStatus
     * @see ConnectionStableStatus
     */
    public ConnectionStableStatus getStableStatus() {
        synchronized (this) {
            return stableStatus;
        }
    }

    public void clearStabilityListener() {
        stabilityListener = null;
    }

    public void cancelAllConnections() {
        // Logs the cancel, then has DeviceManager cancel its connections before BleAdapter
        // disconnects all links.
        ActionReporter.getInstance().logActionEvent(null, BleActionEventType.Warning_Message, true, "cancel all connection obj..", null);
        DeviceManager.getInstance().cancelAllConnections();
        BleAdapter.getInstance().disconnectAll();
    }
}

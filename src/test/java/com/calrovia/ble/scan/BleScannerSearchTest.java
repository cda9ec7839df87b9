/*
 * Runs a pedometer search through LsBleManager against the shadow Bluetooth LE scanner. It enables
 * the shadow adapter, starts a search and waits for the manager to register a scan callback. It
 * then hands that callback a ScanResult built from a fixed advertisement. The device reported to
 * SearchCallback is checked field by field, and stopping the search must return the manager to
 * FREE.
 */
package com.calrovia.ble.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;

import com.calrovia.ble.LsBleManager;
import com.calrovia.ble.SearchCallback;
import com.calrovia.ble.bean.LsDeviceInfo;
import com.calrovia.ble.bean.constant.BroadcastType;
import com.calrovia.ble.bean.constant.DeviceType;
import com.calrovia.ble.bean.constant.ManagerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BleScannerSearchTest {

    /** flags, a 16-bit service UUID (0xA500, the A5 pedometer), a name and the device's data. */
    private static final byte[] ADVERTISEMENT = {
            0x02, 0x01, 0x06,
            0x03, 0x03, 0x00, (byte) 0xA5,
            0x06, 0x09, 'M', 'a', 'm', 'b', 'o',
            0x09, (byte) 0xFF, 0x5D, 0x00, 0x04, 0x01, 0x12, 0x34, 0x56, 0x78};

    /**
     * Each advertisement structure is a length byte counting the type byte and data, then the AD
     * type: 0x01 flags, 0x03 the complete 16-bit UUID list, 0x09 the local name and 0xFF
     * manufacturer data.
     */
    @Test
    public void searchReportsTheAdvertisedPedometer() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter is enabled on the shadow before initialize, since a disabled adapter would
        // not start a scan.
        shadowOf(adapter).setEnabled(true);
        LsBleManager manager = LsBleManager.getInstance();
        manager.initialize(context);

        final CountDownLatch found = new CountDownLatch(1);
        final AtomicReference<LsDeviceInfo> result = new AtomicReference<LsDeviceInfo>();
        // searchLsDevice returns true once the search is accepted, and the status moves to
        // DEVICE_SEARCH straight away.
        assertTrue(manager.searchLsDevice(new SearchCallback() {
            @Override
            public void onSearchResults(LsDeviceInfo device) {
                result.set(device);
                found.countDown();
            }
        }, Collections.singletonList(DeviceType.PEDOMETER), BroadcastType.ALL));
        assertEquals(ManagerStatus.DEVICE_SEARCH, manager.getLsBleManagerStatus());

        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        Set<ScanCallback> callbacks = null;
        // The scan callback is registered asynchronously, so this polls up to 100 times at 20 ms,
        // about two seconds, until one appears.
        for (int i = 0; i < 100 && (callbacks == null || callbacks.isEmpty()); i++) {
            Thread.sleep(20);
            callbacks = scanner.getScanCallbacks();
        }
        assertEquals(1, callbacks.size());
        BluetoothDevice device = adapter.getRemoteDevice("AA:BB:CC:DD:EE:01");
        // RSSI -60 and timestamp 0 go in with the parsed advertisement, and the RSSI must come
        // back unchanged in the device info.
        ScanResult scanResult = new ScanResult(device, ScanRecord.parseFromBytes(ADVERTISEMENT), -60, 0L);
        callbacks.iterator().next().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, scanResult);

        // The result may be delivered on another thread, hence the latch and the AtomicReference.
        // The wait is capped at five seconds.
        assertTrue(found.await(5, TimeUnit.SECONDS));
        LsDeviceInfo info = result.get();
        assertNotNull(info);
        assertEquals("AA:BB:CC:DD:EE:01", info.getMacAddress());
        // Protocol A5 matches the advertised 0xA500 service. Device type, broadcast ID and pair
        // status are expected from the manufacturer data.
        assertEquals("A5", info.getProtocolType());
        assertEquals("04", info.getDeviceType());
        assertEquals("12345678", info.getBroadcastID());
        assertEquals(1, info.getPairStatus());
        assertEquals(-60, info.getRssi());

        manager.stopSearch();
        assertEquals(ManagerStatus.FREE, manager.getLsBleManagerStatus());
    }
}

/*
 * Tests BleDevice end to end against Robolectric's Bluetooth shadows. The helpers play the lock:
 * they inject scan results, accept the gatt connection with a discoverable service, and notify
 * replies. Each test builds a BleDevice whose listeners append event names to one shared list and
 * starts it with sendText. It then checks the events, the written frames and the responses.
 */
package com.cyvivan.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.cyvivan.sdk.ble.response.BleResponse;
import com.cyvivan.sdk.ble.response.ErrorCode;
import com.cyvivan.sdk.callback.ConnectionListener;
import com.cyvivan.sdk.callback.ResponseCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HexFormat;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

/**
 * The lock is played on Robolectric's Bluetooth shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BleDeviceTest {
    /**
     * The three lock UUIDs differ only in the last hex digit added to this prefix: 7 for the
     * service, 8 for notify, a for write.
     */
    private static final String UUID_BASE = "0783b03e-8535-b5a0-7140-a304d2495cb";
    private static final UUID SERVICE = UUID.fromString(UUID_BASE + "7");
    private static final UUID NOTIFY = UUID.fromString(UUID_BASE + "8");
    /**
     * The MAC in the form the SDK takes. LOCK is the same address in colon form, as
     * formatMacAddress would print it.
     */
    private static final String MAC = "A1B2C3D4E5F6";
    private static final String LOCK = "A1:B2:C3:D4:E5:F6";
    /**
     * Shared by every BleDevice a test builds, so events from all of them land here in order.
     */
    private final List<String> events = new ArrayList<>();
    private Activity activity;
    private BluetoothAdapter adapter;

    @Before
    public void setUp() {
        // A started Activity is needed because the SDK may call startActivityForResult on it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        adapter = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth starts on so that sendText can scan; one test turns it off.
        shadowOf(adapter).setEnabled(true);
    }

    @Test
    public void sendTextConnectsTheLockByAddressOrAdvertisedMac() {
        BleDevice device = build();
        device.sendText(MAC);
        // Neither the address nor the advertised MAC matches, so no gatt is opened and accept
        // gives null. The state listener still hears of the result.
        assertNull(accept(advertise("11:22:33:44:55:66", advertisement("112233445566"))));
        // There is no manufacturer data here, so the match is by address.
        assertNotNull(accept(advertise(LOCK, advertisement(null))));
        assertEquals(List.of("result 11:22:33:44:55:66", "result " + LOCK, "onConnect", "onDeviceReady"), events);

        events.clear();
        build().sendText(MAC);
        // The address differs, but the advertised MAC matches.
        assertNotNull(accept(advertise("12:34:56:78:9A:BC", advertisement(MAC))));
        assertEquals(List.of("result 12:34:56:78:9A:BC", "onConnect", "onDeviceReady"), events);
    }

    @Test
    public void sendTextWithBluetoothOffAsksToEnableItAndDoesNotScan() {
        BleDevice device = build();
        // Fetched before Bluetooth is turned off, since with it off there is no scanner to
        // inspect.
        BluetoothLeScanner scanner = adapter.getBluetoothLeScanner();
        shadowOf(adapter).setEnabled(false);
        device.sendText(MAC);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(20019, request.requestCode);
        assertTrue(shadowOf(scanner).getScanCallbacks().isEmpty());
    }

    @Test
    public void commandsWriteFramesAndGetTheLocksReply() throws Exception {
        BleDevice device = build();
        List<BleResponse> early = new ArrayList<>();
        device.queryStatus(early::add);
        // Before any connection, the callback runs at once, inside queryStatus, with ERR_UNKNOWN.
        assertEquals(ErrorCode.ERR_UNKNOWN, early.get(0).getCode());

        device.sendText(MAC);
        BluetoothGatt gatt = accept(advertise(LOCK, advertisement(null)));
        // The reply bytes come back unchanged as the response data.
        assertReply(device::queryStatus, gatt, "0A0A0505280105", "0A0A0505280100");
        // The byte argument, 7, ends the frame as 07.
        assertReply(c -> device.sendCommandWithByte(7, c), gatt, "0A0A0505280107", "0A0A05052801");
        assertReply(c -> device.setSwitch(true, c), gatt, "0A0A0505200101", "0A01");
        assertReply(c -> device.setAlarm(true, c), gatt, "0A0A0505240101", "0A00");
        // Reply 5501 ends the command with ERR_TIMEOUT instead of SUCCESS.
        assertEquals(ErrorCode.ERR_TIMEOUT, exchange(device::queryStatus, gatt, "0A0A0505280105", "5501").getCode());
    }

    @Test
    public void disconnectReportsItAndCloseStopsTheScan() {
        BleDevice device = build();
        device.sendText(MAC);
        accept(advertise(LOCK, advertisement(null)));
        device.disconnect();
        assertEquals("onDisConnect", events.get(events.size() - 1));

        BleDevice scanning = build();
        scanning.sendText(MAC);
        ShadowBluetoothLeScanner scanner = shadowOf(adapter.getBluetoothLeScanner());
        assertEquals(1, scanner.getScanCallbacks().size());
        scanning.close(true);
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    /**
     * Listener events are recorded by method name, and scan results as "result " plus the address.
     */
    private BleDevice build() {
        return new BleDevice.Builder(activity).setListener(listener(events::add))
                .setStateListener(result -> events.add("result " + result.getDevice().getAddress()))
                .build();
    }

    /**
     * Fails unless the command writes frame and returns SUCCESS with exactly the reply bytes.
     */
    private static void assertReply(Consumer<ResponseCallback> command, BluetoothGatt gatt, String frame, String reply)
            throws InterruptedException {
        BleResponse response = exchange(command, gatt, frame, reply);
        assertEquals(ErrorCode.SUCCESS, response.getCode());
        assertEquals(reply, hex(response.getData()));
    }

    /**
     * Reports each event by its method name, e.g. "onConnect".
     */
    static ConnectionListener listener(Consumer<String> out) {
        // Every ConnectionListener method returns void, so the handler can return null.
        return (ConnectionListener) Proxy.newProxyInstance(ConnectionListener.class.getClassLoader(),
                new Class<?>[]{ConnectionListener.class}, (proxy, method, args) -> {
                    out.accept(method.getName());
                    return null;
                });
    }

    /**
     * The lock's advertisement: flags, the 16-bit service UUID 0x5841 (productId 22593) and, when
     * mac is given, manufacturer data: company id 0xFFFF, then the 6 MAC bytes.
     */
    static byte[] advertisement(String mac) {
        // Structure lengths 02 and 03 count the type plus the data. Length 09 is the type, a
        // 2-byte company id and 6 MAC bytes, which is what parseMacAddress needs. The UUID bytes
        // 41 58 are 0x5841 in little-endian order.
        return hex("020106" + "03034158" + (mac == null ? "" : "09FFFFFF" + mac));
    }

    /**
     * Hands the advertisement to every scan whose platform filters pass it.
     */
    static BluetoothDevice advertise(String address, byte[] record) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ScanResult result = new ScanResult(adapter.getRemoteDevice(address), ScanRecord.parseFromBytes(record), -60, 0);
        // Iterates over a copy, so a scan stopped from inside a callback does not disturb the
        // loop.
        for (ShadowBluetoothLeScanner.ScanParams scan : new ArrayList<>(shadowOf(adapter.getBluetoothLeScanner()).getActiveScans())) {
            // Only scans whose platform filters match get the result, so the record must carry the
            // service UUID the SDK filters on.
            if (scan.scanFilters().stream().anyMatch(filter -> filter.matches(result))) {
                scan.scanCallback().onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }
        return result.getDevice();
    }

    /**
     * The lock accepts the SDK's connection, if any, and offers its service.
     */
    static BluetoothGatt accept(BluetoothDevice device) {
        // No gatt means the SDK never called connectGatt for this device.
        if (shadowOf(device).getBluetoothGatts().isEmpty()) {
            return null;
        }
        BluetoothGatt gatt = shadowOf(device).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        // The write characteristic is write-only. The notify one has only PROPERTY_NOTIFY, so
        // BleGattManager routes its changes to the notified hook.
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(UUID_BASE + "a"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(NOTIFY,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        shadowOf(gatt).addDiscoverableService(service);
        // Services are added first because the connected state makes BleGattManager start
        // discovery.
        shadowOf(gatt).notifyConnection(device.getAddress());
        return gatt;
    }

    /**
     * Sends a command; the lock checks the frame and notifies the reply.
     */
    static BleResponse exchange(Consumer<ResponseCallback> command, BluetoothGatt gatt, String frame, String reply)
            throws InterruptedException {
        BlockingQueue<BleResponse> responses = new LinkedBlockingQueue<>();
        // The frame is written synchronously, so it is checked right after the command.
        command.accept(responses::add);
        assertEquals(frame, hex(shadowOf(gatt).getLatestWrittenBytes()));
        // Calls the byte[] form, which BleGattManager copies into the characteristic before
        // routing it.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt,
                gatt.getService(SERVICE).getCharacteristic(NOTIFY), hex(reply));
        // Gives null after 5 seconds without a response, and the caller's getCode then throws.
        return responses.poll(5, TimeUnit.SECONDS);
    }

    static byte[] hex(String text) {
        return HexFormat.of().parseHex(text);
    }

    static String hex(byte[] bytes) {
        // Upper case to match the frame and reply literals; parseHex above accepts either case.
        return HexFormat.of().withUpperCase().formatHex(bytes);
    }
}

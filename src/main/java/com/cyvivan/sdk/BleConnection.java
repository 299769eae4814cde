/*
 * Connects to one BLE device found by scanning, then sends command packets and pairs each with a
 * reply from a notification. setDeviceAddress stores the target address and, if Bluetooth is on,
 * starts a low-latency scan filtered by a service UUID built from the product id. A matching scan
 * result connects and stops the scan. Once the service is found, notifications are turned on, and
 * every notified or indicated value goes into a shared queue of at most ten entries. sendCommand
 * writes the bytes, then a pooled task waits up to 60 seconds for the next queued reply and checks
 * its first byte against the command's first byte.
 */
package com.cyvivan.sdk;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.content.Intent;
import android.os.ParcelUuid;
import android.text.TextUtils;

import com.cyvivan.sdk.ble.manager.BleCommand;
import com.cyvivan.sdk.ble.manager.BleGattManager;
import com.cyvivan.sdk.ble.response.BleResponse;
import com.cyvivan.sdk.ble.response.ErrorCode;
import com.cyvivan.sdk.ble.scanner.BleScanManager;
import com.cyvivan.sdk.ble.scanner.ScanCallback;
import com.cyvivan.sdk.ble.scanner.ScanFilter;
import com.cyvivan.sdk.ble.scanner.ScanResult;
import com.cyvivan.sdk.ble.scanner.ScanSettings;
import com.cyvivan.sdk.callback.ResponseCallback;
import com.cyvivan.sdk.log.LogUtils;
import com.cyvivan.sdk.utils.BleUtils;
import com.cyvivan.sdk.utils.UuidUtils;

import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class BleConnection extends BleGattManager<BleCallback> {
    private Context context;
    /**
     * Both characteristics are looked up in isRequiredServiceSupported and cleared on disconnect;
     * sendCommand fails at once while writeCharacteristic is null.
     */
    BluetoothGattCharacteristic writeCharacteristic;
    BluetoothGattCharacteristic notifyCharacteristic;

    BleDevice bleDevice;

    /**
     * Target compared with each scan result, either as a whole formatted address or through its
     * trailing 12-character MAC.
     */
    private String deviceAddress = "";
    /**
     * Shared between the GATT callbacks, which add replies, and CommandTask, which takes them;
     * replies are not tied to a command, so any unread reply goes to the next waiting task.
     */
    ArrayBlockingQueue<byte[]> responseQueue = new ArrayBlockingQueue<byte[]>(10);

    /**
     * Runs one CommandTask per sent command, so the wait for a reply does not block the caller.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    public BleConnection(Context context, BleDevice bleDevice) {
        super(context);
        this.context = context;
        this.bleDevice = bleDevice;


        // With debugging on, the string returned by LogUtils.init becomes the device address,
        // which also starts the scan from the constructor.
        if (bleDevice.debugEnabled) {
            setDeviceAddress(LogUtils.init(context.getApplicationContext(), null, "blemanager : ", "blemanager : "));
        }

    }

    /**
     * Nothing happens without an adapter. If Bluetooth is off, the user is asked to enable it and
     * no scan starts here; the request code depends on isConnect. In that case context must be an
     * Activity or the cast throws.
     */
    private void enableAndScan(boolean isConnect) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                Intent enableIntent = new Intent(
                        BluetoothAdapter.ACTION_REQUEST_ENABLE);
                ((Activity) context).startActivityForResult(enableIntent, isConnect ? 20019 : 20018);
            } else {
                startScan();
            }
        }

    }

    private BleGattManager.GattCallback gattCallback = new GattCallback() {

        @Override
        protected void onDeviceDisconnected() {
            writeCharacteristic = null;
            notifyCharacteristic = null;
        }

        @Override
        protected void onStatusChanged(int state) {
            super.onStatusChanged(state);
        }

        @Override
        protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
            // If the service is missing, both fields keep whatever they held before.
            BluetoothGattService service = gatt.getService(bleDevice.serviceUuid);
            if (service != null) {
                writeCharacteristic = service.getCharacteristic(bleDevice.writeUuid);
                notifyCharacteristic = service.getCharacteristic(bleDevice.notifyUuid);
            }
            // Both characteristics must exist for the service to count as supported.
            return writeCharacteristic != null && notifyCharacteristic != null;
        }

        @Override
        protected Deque<BleCommand> initGatt(BluetoothGatt gatt) {
            if (notifyCharacteristic != null) {
                // Only the local notification flag is set here; the method returns no BleCommand
                // queue.
                gatt.setCharacteristicNotification(notifyCharacteristic, true);
            }
            return null;
        }

        @Override
        protected void onDeviceReady() {
            super.onDeviceReady();
        }

        @Override
        protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicRead(gatt, characteristic);
        }

        @Override
        protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicWrite(gatt, characteristic);
        }

        @Override
        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicNotified(gatt, characteristic);
            byte[] data = characteristic.getValue();
            try {
                // put blocks this callback thread while ten replies are unread; on interrupt the
                // value is dropped.
                responseQueue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            super.onCharacteristicIndicated(gatt, characteristic);
            byte[] data = characteristic.getValue();
            try {
                // Indications go to the same queue as notifications, so CommandTask cannot tell
                // them apart.
                responseQueue.put(data);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    };

    private void startScan() {
        BleScanManager bleScanManager = BleScanManager.getInstance();
        ScanSettings settings = new ScanSettings.Builder().setLegacy(false)
                .setScanMode(android.bluetooth.le.ScanSettings.SCAN_MODE_LOW_LATENCY)
                .setUseHardwareBatchingIfSupported(false)
                .build();
        List<ScanFilter> filters = new ArrayList<>();
        // Only devices advertising the UUID derived from productId are reported.
        filters.add(new ScanFilter.Builder()
                .setServiceUuid(new ParcelUuid(UuidUtils.toUuid(bleDevice.productId)))
                .build());
        bleScanManager.startScan(filters, settings, scanCallback);
    }

    private ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanFailed(int errorCode) {
            super.onScanFailed(errorCode);
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            super.onScanResult(callbackType, result);
            if (bleDevice.stateListener != null) {
                // Every reported result reaches the state listener before the address check.
                bleDevice.stateListener.onResult(result);
            }
            String macAddress = null;
            if (result.getScanRecord() != null) {
                byte[] macBytes = result.getScanRecord().getBytes();
                // The MAC comes from the raw advertising bytes and the device name; it is used
                // only when it is exactly 12 characters long.
                macAddress = BleUtils.parseMacAddress(macBytes,result.getDevice().getName());
            }

            // 按完整地址或广播数据中的 12 位 MAC 匹配目标设备
            if (BleUtils.formatMacAddress(deviceAddress).equals(result.getDevice().getAddress()) ||
                    (!TextUtils.isEmpty(macAddress) && macAddress.length() == 12 && deviceAddress.endsWith(macAddress))) {
                // The scan is stopped only after connect is called on the match.
                connect(result.getDevice());
                BleScanManager bleScanManager = BleScanManager.getInstance();
                if (bleScanManager != null) {
                    bleScanManager.stopScan(scanCallback);
                }
            }
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            super.onBatchScanResults(results);
        }
    };

    @Override
    protected BleGattManager<BleCallback>.GattCallback getGattCallback() {
        return gattCallback;
    }

    /**
     * Each call replaces the target and starts a new scan, or the enable request if Bluetooth is
     * off.
     */
    public void setDeviceAddress(String address) {
        this.deviceAddress = address;
        enableAndScan(true);
    }

    /**
     * active also stops the scan. shutdownNow interrupts tasks still waiting, which then report
     * ERR_UNKNOWN, and the pool is not recreated afterwards.
     */
    public void close(boolean active) {
        if (active) {
            stopScan();
        }
        close();
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /**
     * bytes must hold at least one byte, since bytes[0] keys the reply match; e.g. a packet
     * starting 0x0A is answered only by a reply whose first byte is 0x0A.
     */
    public void sendCommand(byte[] bytes, ResponseCallback callback) {
        if (writeCharacteristic == null) {
            if (callback != null) {
                callback.onResponse(new BleResponse(ErrorCode.ERR_UNKNOWN));
            }
            return;
        }
        // The write is issued before the task starts waiting; a reply that arrives first stays in
        // the queue until polled.
        write(writeCharacteristic, bytes);
        CommandTask task = new CommandTask(bytes[0], callback);
        executor.submit(task);
    }

    /**
     * Waits for one reply on a pool thread and hands the result to the callback.
     */
    class CommandTask implements Runnable {
        private byte command;
        private ResponseCallback callback;

        public CommandTask(byte command, ResponseCallback callback) {
            this.command = command;
            this.callback = callback;
        }

        @Override
        public void run() {

            // Without a callback no reply is taken from the queue.
            if (callback != null) {
                //获取响应
                try {
                    // Takes the next reply of any kind; one whose first byte differs is consumed
                    // and reported as ERR_TIMEOUT, not put back.
                    byte[] data = responseQueue.poll(60, TimeUnit.SECONDS);
                    if (data != null && data[0] == command) {
                        callback.onResponse(new BleResponse(data));
                    } else {
                        callback.onResponse(new BleResponse(ErrorCode.ERR_TIMEOUT));
                    }

                } catch (InterruptedException e) {
                    callback.onResponse(new BleResponse(ErrorCode.ERR_UNKNOWN));
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reports only whether the adapter is turned on, not whether a GATT link exists.
     */
    public boolean isBluetoothEnabled() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return (bluetoothAdapter != null && bluetoothAdapter.isEnabled());
    }

    /**
     * Stops only the scan started with this object's scanCallback.
     */
    public void stopScan() {
        BleScanManager bleScanManager = BleScanManager.getInstance();
        if (bleScanManager != null) {
            bleScanManager.stopScan(scanCallback);
        }
    }
}

/*
 * Public entry point for one BLE device. A Builder fills in protocol defaults (packet header,
 * product id and three GATT UUIDs) and creates a BleConnection and a PacketBuilder for it. The
 * command methods wrap a one-byte payload with a command byte through PacketBuilder and pass the
 * packet to the connection, whose replies reach the given ResponseCallback. Connection events
 * arrive on bleCallback, which forwards them to the ConnectionListener and, when rssiInterval is
 * positive, keeps polling signal strength on a dedicated handler thread. sendText sets the target
 * address and starts the scan, so it has to come before any command.
 */
package com.cyvivan.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import com.cyvivan.sdk.callback.ConnectionListener;
import com.cyvivan.sdk.callback.DeviceStateListener;
import com.cyvivan.sdk.callback.ResponseCallback;
import com.cyvivan.sdk.utils.PacketBuilder;

import java.util.UUID;

public class BleDevice {
    /**
     * The Builder starts from these values for header and UUIDs.
     */
    private static final byte[] defaultHeader = {0x0A, 0x0A, 0x05, 0x05};
    private static final UUID defaultServiceUuid = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb7");
    private static final UUID defaultWriteUuid = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cba");
    private static final UUID defaultNotifyUuid = UUID.fromString("0783b03e-8535-b5a0-7140-a304d2495cb8");
    /**
     * Milliseconds between RSSI reads, as passed to postDelayed; zero turns polling off. The
     * Builder passes its own field, which starts at 0.
     */
    private int rssiInterval = 0;
    private ConnectionListener listener = null;
    protected DeviceStateListener stateListener = null;
    protected boolean debugEnabled = false;
    protected Long productId;
    protected UUID serviceUuid;
    protected UUID writeUuid;
    protected UUID notifyUuid;
    protected byte[] header;
    /**
     * Created on the rssi thread once its looper is ready, so it can still be null just after
     * construction; every use checks for null.
     */
    private Handler rssiHandler;
    private PacketBuilder packetBuilder;
    private BleCallback bleCallback = new BleCallback() {
        @Override
        public void onError(BluetoothDevice device, String errMsg, int errCode) {
            if (listener != null) {
                listener.onError(device, errMsg, errCode);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            if (listener != null) {
                listener.onReadRemoteRssi(rssi);
            }
            //延迟轮询信号
            if (rssiHandler != null && rssiInterval > 0) {
                // Clearing pending posts first keeps only one poll scheduled; e.g. with 1000 ms,
                // each reading schedules the next about one second later until disconnect.
                rssiHandler.removeCallbacksAndMessages(null);
                rssiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        gatt.readRemoteRssi();
                    }
                }, rssiInterval);
            }
        }

        @Override
        public void onDeviceConnected(BluetoothGatt gatt, BluetoothDevice device) {
            // The first read starts the polling chain; later reads are scheduled in
            // onReadRemoteRssi.
            if (rssiInterval > 0 && gatt != null) {
                if (rssiHandler != null) {
                    rssiHandler.removeCallbacksAndMessages(null);
                }
                gatt.readRemoteRssi();
            }
            if (listener != null) {
                listener.onConnect(device);
            }
        }

        @Override
        public void onDeviceDisconnected(BluetoothGatt gatt, BluetoothDevice device) {
            if (listener != null) {
                listener.onDisConnect(device);
            }
            //关闭信号查询
            if (rssiHandler != null) {
                // A read already in flight can still schedule one more poll after this.
                rssiHandler.removeCallbacksAndMessages(null);
            }
        }

        @Override
        public void onDeviceConnecting(BluetoothDevice device) {

        }

        @Override
        public void onDeviceDisconnecting(BluetoothDevice device) {

        }

        @Override
        public void onServicesDiscovered(BluetoothDevice device) {

        }

        @Override
        public void onDeviceReady(BluetoothDevice device) {
            if (listener != null) {
                listener.onDeviceReady(device);
            }
        }

        @Override
        public void onBondingRequired(BluetoothDevice device) {

        }

        @Override
        public void onBonded(BluetoothDevice device) {

        }

        @Override
        public void onSignalLost(BluetoothDevice device, boolean signLost) {

        }

        @Override
        public boolean shouldEnableNotifications(BluetoothDevice device) {
            return false;
        }

        @Override
        public void onBatteryValueReceived(BluetoothDevice device, int battery) {
        }

        @Override
        public void onDeviceNotSupported(BluetoothDevice device) {

        }
    };
    private BleConnection connection;

    /**
     * Only the low byte of command is sent, e.g. 0x105 becomes 0x05, the same payload queryStatus
     * sends under command type 0x28.
     */
    public void sendCommandWithByte(int command, ResponseCallback callback) {
        byte[] bytes = packetBuilder.build((byte) 0x28, new byte[]{(byte) command});
        connection.sendCommand(bytes, callback);
    }

    public void queryStatus(ResponseCallback callback) {
        byte[] bytes = packetBuilder.build((byte) 0x28, new byte[]{0x05});
        connection.sendCommand(bytes, callback);
    }

    /**
     * The text becomes the target device address; it starts a scan, and a connection follows a
     * match.
     */
    public void sendText(String text) {
        connection.setDeviceAddress(text);
    }

    /**
     * Quitting the looper ends the rssi thread, so RSSI polling cannot resume on this object.
     */
    public void close(boolean active) {
        connection.close(active);
        if(rssiHandler != null)
        {
            rssiHandler.removeCallbacksAndMessages(null);
            rssiHandler.getLooper().quit();
        }
    }

    public void setSwitch(boolean isOn, ResponseCallback callback) {
        byte[] bytes = packetBuilder.build((byte) 0x20, new byte[]{isOn ? (byte) 0x01 : (byte) 0x00});
        connection.sendCommand(bytes, callback);
    }

    /**
     * Returns whether Bluetooth is turned on, not whether the device is connected.
     */
    public boolean isConnected() {
        return connection.isBluetoothEnabled();
    }

    public void stopScan() {
        connection.stopScan();
    }

    public void setAlarm(boolean isOn, ResponseCallback callback) {
        byte[] bytes = packetBuilder.build((byte) 0x24, new byte[]{isOn ? (byte) 0x01 : (byte) 0x00});
        connection.sendCommand(bytes, callback);
    }

    public void disconnect() {
        connection.disconnect();
    }

    /**
     * Only the two listeners can be set here; header, product id, UUIDs, rssiInterval and the
     * debug flag keep their initial values.
     */
    public static final class Builder {
        private int defaultTimeout = 30;
        private ConnectionListener listener = null;
        private byte[] header = defaultHeader;
        private Long productId = 22593L;
        private UUID serviceUuid = defaultServiceUuid;
        private UUID writeUuid = defaultWriteUuid;
        private UUID notifyUuid = defaultNotifyUuid;
        private boolean debugEnabled = false;
        private DeviceStateListener stateListener = null;
        private Context context;
        private int rssiInterval = 0;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(ConnectionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setStateListener(DeviceStateListener stateListener) {
            this.stateListener = stateListener;
            return this;
        }


        public BleDevice build() {
            BleDevice device = new BleDevice(context, rssiInterval, header, productId, serviceUuid, writeUuid,
                    notifyUuid, listener, stateListener, debugEnabled);
            // BleConnection reads the device's UUIDs and product id, so the device must exist
            // before its connection is created.
            device.connection = new BleConnection(context, device);
            device.connection.setCallbacks(device.bleCallback);

            device.packetBuilder = new PacketBuilder(device.header);
            return device;
        }
    }

    private BleDevice(Context context, int rssiInterval, byte[] header, long productId, UUID serviceUuid,
                      UUID writeUuid, UUID notifyUuid, final ConnectionListener listener,
                      DeviceStateListener stateListener, boolean debugEnabled) {
        this.rssiInterval = rssiInterval;
        this.header = header;
        this.productId = productId;
        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.notifyUuid = notifyUuid;
        this.listener = listener;
        this.stateListener = stateListener;
        this.debugEnabled = debugEnabled;

        //初始化信号轮询HandlerThread
        HandlerThread handlerThread = new HandlerThread("rssi") {
            @Override
            protected void onLooperPrepared() {
                rssiHandler = new Handler(getLooper());
            }
        };
        // start returns before onLooperPrepared runs, so rssiHandler is assigned asynchronously.
        handlerThread.start();
    }
}

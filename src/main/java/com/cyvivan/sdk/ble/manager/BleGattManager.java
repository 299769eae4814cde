/*
 * Wraps one BluetoothGatt connection. connect opens it with an internal platform callback, and
 * each of that callback's events checks the status, then calls the subclass's GattCallback hooks
 * and the BleEventListener. A connected state starts service discovery. Discovery checks the
 * required services, runs the initGatt commands in order, then reports ready to the hooks and the
 * listener. setCallbacks must come before connect, because state changes, discovery, RSSI reads
 * and any failed status call the listener without a null check.
 */
package com.cyvivan.sdk.ble.manager;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import java.util.Deque;

/**
 * Owns one BluetoothGatt; its callbacks drive the GattCallback hooks and the listener.
 */
public abstract class BleGattManager<E extends BleEventListener> {
    private final Context context;
    private E callbacks;
    /**
     * Set by connect and cleared by close; write needs it set.
     */
    private BluetoothGatt gatt;

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        // A failed status is reported but does not stop the new state from being handled. States
        // other than connected and disconnected reach only onStatusChanged.
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            failed(gatt, status, "connection");
            getGattCallback().onStatusChanged(newState);
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                callbacks.onDeviceConnected(gatt, gatt.getDevice());
                // Its result arrives in onServicesDiscovered below.
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // The hooks hear of the disconnect before the listener does.
                getGattCallback().onDeviceDisconnected();
                callbacks.onDeviceDisconnected(gatt, gatt.getDevice());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            GattCallback hooks = getGattCallback();
            if (failed(gatt, status, "discovery")) {
                return;
            }
            // An unsupported device gets no set-up commands and never reaches ready.
            if (!hooks.isRequiredServiceSupported(gatt)) {
                callbacks.onDeviceNotSupported(gatt.getDevice());
                return;
            }
            // Commands run synchronously in the Deque's iteration order, head first. A null Deque
            // runs nothing, and the device still becomes ready.
            Deque<BleCommand> commands = hooks.initGatt(gatt);
            if (commands != null) {
                for (BleCommand command : commands) {
                    command.run(gatt);
                }
            }
            // Ready goes to the hooks first, then to the listener.
            hooks.onDeviceReady();
            callbacks.onDeviceReady(gatt.getDevice());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!failed(gatt, status, "read")) {
                getGattCallback().onCharacteristicRead(gatt, characteristic);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (!failed(gatt, status, "write")) {
                getGattCallback().onCharacteristicWrite(gatt, characteristic);
            }
        }

        /** Android 13+ calls only this form; the hooks read the value from the characteristic. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Storing the value first lets both forms share the routing below.
            characteristic.setValue(value);
            onCharacteristicChanged(gatt, characteristic);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only an indicate-only characteristic counts as indicated. One with both
            // PROPERTY_NOTIFY (0x10) and PROPERTY_INDICATE (0x20), properties 0x30, goes to the
            // notified hook.
            int properties = characteristic.getProperties();
            if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                    && (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0) {
                getGattCallback().onCharacteristicIndicated(gatt, characteristic);
            } else {
                getGattCallback().onCharacteristicNotified(gatt, characteristic);
            }
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            // The listener gets the RSSI and the status whether or not the read failed.
            failed(gatt, status, "RSSI");
            callbacks.onReadRemoteRssi(gatt, rssi, status);
        }
    };

    public BleGattManager(Context context) {
        this.context = context;
    }

    public void setCallbacks(E callbacks) {
        this.callbacks = callbacks;
    }

    public void connect(BluetoothDevice device) {
        // autoConnect is false, so the platform attempts one direct connection. Each call replaces
        // the stored gatt.
        gatt = device.connectGatt(context, false, gattCallback);
    }

    /**
     * The value is set on the characteristic before the write is queued; the write's outcome
     * arrives in onCharacteristicWrite.
     */
    public void write(BluetoothGattCharacteristic characteristic, byte[] value) {
        characteristic.setValue(value);
        gatt.writeCharacteristic(characteristic);
    }

    public void disconnect() {
        if (gatt != null) {
            // The gatt stays open, and the disconnected state comes back through
            // onConnectionStateChange.
            gatt.disconnect();
        }
    }

    public void close() {
        if (gatt != null) {
            gatt.close();
            // Clearing the field makes a second close, or a later disconnect, do nothing.
            gatt = null;
        }
    }

    /** Asked each time: subclasses set it after this constructor. */
    protected abstract BleGattManager<E>.GattCallback getGattCallback();

    /**
     * Reports a non-success status to the listener and returns true for it, so callers can stop
     * early.
     */
    private boolean failed(BluetoothGatt gatt, int status, String operation) {
        if (status != BluetoothGatt.GATT_SUCCESS) {
            callbacks.onError(gatt.getDevice(), "GATT " + operation + " failed", status);
        }
        return status != BluetoothGatt.GATT_SUCCESS;
    }

    /**
     * Inner rather than static, so each set of hooks belongs to one manager.
     */
    protected abstract class GattCallback {
        /**
         * False makes discovery report onDeviceNotSupported and stop.
         */
        protected abstract boolean isRequiredServiceSupported(BluetoothGatt gatt);

        /** Commands to run before the device is ready, or null. */
        protected abstract Deque<BleCommand> initGatt(BluetoothGatt gatt);

        protected abstract void onDeviceDisconnected();

        /** Gets the new BluetoothProfile state. */
        protected void onStatusChanged(int state) {
        }

        protected void onDeviceReady() {
        }

        protected void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicNotified(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }

        protected void onCharacteristicIndicated(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        }
    }
}

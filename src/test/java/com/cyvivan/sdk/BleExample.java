/*
 * Drives a BleDevice against a simulated lock under Robolectric and prints what each command
 * returns. The device is built with two listeners: one prints each event, the other prints the
 * address of the device it finds. sendText then starts the search. The lock side uses
 * BleDeviceTest's helpers to advertise under the matching address and accept the connection. After
 * that, each exchange runs one command against the accepted gatt with two hex frames. The commands
 * run one at a time in the order written, and the device is disconnected and then closed at the
 * end.
 */
package com.cyvivan.sdk;

import static com.cyvivan.sdk.BleDeviceTest.accept;
import static com.cyvivan.sdk.BleDeviceTest.advertise;
import static com.cyvivan.sdk.BleDeviceTest.advertisement;
import static com.cyvivan.sdk.BleDeviceTest.exchange;
import static com.cyvivan.sdk.BleDeviceTest.hex;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;

import com.cyvivan.sdk.ble.response.BleResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Connects to a simulated lock and prints each response. Run with
 * mvn -q test -Dtest=BleExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class BleExample {
    @Test
    public void run() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The default adapter is switched on through its shadow before the device is built, so
        // Bluetooth already reads as enabled when the device starts.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);

        // The app: find the lock by the MAC printed on it.
        BleDevice device = new BleDevice.Builder(activity)
                .setListener(BleDeviceTest.listener(System.out::println))
                .setStateListener(result -> System.out.println("found " + result.getDevice().getAddress()))
                .build();
        // The text is the same twelve hex digits as the address advertised below, without the
        // colons.
        device.sendText("A1B2C3D4E5F6");

        // The lock: advertise, accept the connection, answer each frame.
        BluetoothGatt gatt = accept(advertise("A1:B2:C3:D4:E5:F6", advertisement(null)));
        // Each exchange gets a method taking the callback, the accepted gatt and two hex frames,
        // and its BleResponse goes to print.
        print("queryStatus", exchange(device::queryStatus, gatt, "0A0A0505280105", "0A0A0505280100"));
        print("setSwitch(true)", exchange(c -> device.setSwitch(true, c), gatt, "0A0A0505200101", "0A0A0505200100"));
        print("setAlarm(false)", exchange(c -> device.setAlarm(false, c), gatt, "0A0A0505240100", "0A0A0505240100"));
        // This case is labelled a wrong reply, so its printed code shows what the device reports
        // when the lock's answer is not the expected one.
        print("sendCommandWithByte(7), wrong reply", exchange(c -> device.sendCommandWithByte(7, c), gatt,
                "0A0A0505280107", "5501"));

        device.disconnect();
        device.close(true);
    }

    /**
     * The code is always printed, but the reply only when the response carries data, so a null
     * data prints just the command and its code.
     */
    private static void print(String command, BleResponse response) {
        System.out.println(command + " -> code " + response.getCode()
                + (response.getData() == null ? "" : ", reply " + hex(response.getData())));
    }
}

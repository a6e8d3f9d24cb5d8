/*
 * Gives each RFCOMM socket the device creates from StandInPrinters.socketFor, so the printer
 * registered at the device's address takes the bytes. The UUID and channel arguments are ignored,
 * so secure, insecure and channel-numbered sockets all reach the same printer.
 */
package com.fenrolin.example;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.util.UUID;

/**
 * Robolectric's Bluetooth device, with each RFCOMM socket leading to the stand-in printer at the
 * device's address (robolectric.properties installs it).
 */
@Implements(BluetoothDevice.class)
public class PrinterDeviceShadow extends ShadowBluetoothDevice {
    @RealObject
    private BluetoothDevice device;

    @Implementation
    @Override
    protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) {
        return StandInPrinters.socketFor(device);
    }

    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
        return StandInPrinters.socketFor(device);
    }

    @Implementation
    protected BluetoothSocket createRfcommSocket(int channel) {
        return StandInPrinters.socketFor(device);
    }
}

/*
 * Sends raw bytes to a printer over a Bluetooth LE GATT link. open calls connectGatt and then
 * blocks on a latch; the callback discovers services, picks the write characteristic from the
 * printer's service and releases the latch. write splits the data into 20-byte packets and sends
 * the next one only after a permit on a semaphore, which each onCharacteristicWrite adds. close
 * drops the GATT handle and clears the characteristic and name, so write works only between a
 * successful open and close.
 */
package com.zebra.sdk.btleComm;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.zebra.sdk.btleComm.internal.BluetoothLeHelper;
import com.zebra.sdk.comm.Connection;
import com.zebra.sdk.comm.ConnectionException;

import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The raw (document) channel to a Zebra printer over Bluetooth LE: a GATT link to the printer's
 * service, whose write characteristic takes the document in packets.
 */
public class BluetoothLeConnection implements Connection {
    /**
     * Both UUIDs are matched by value: open succeeds only when discovery finds this service and it
     * holds this characteristic.
     */
    static final UUID ZEBRA_SERVICE_UUID = UUID.fromString("38EB4A80-C570-11E3-9507-0002A5D5C51B");
    static final UUID ZEBRA_WRITE_CHAR_UUID = UUID.fromString("38EB4A82-C570-11E3-9507-0002A5D5C51B");
    /** The payload of one packet at the default MTU of 23. */
    private static final int PACKET = 20;

    protected String macAddress;
    protected String friendlyName = "";
    /**
     * In milliseconds, and open uses it as the limit for the whole connect-and-discover sequence.
     */
    private final int maxTimeoutForRead;
    /**
     * In milliseconds, the wait in write for each packet's acknowledgement.
     */
    private final int timeToWaitForMoreData;
    private final Context context;
    private BluetoothGatt gatt;
    /**
     * Set on a GATT callback thread and read by write, hence volatile; null until discovery finds
     * the characteristic and again after close.
     */
    private volatile BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Made anew on each open and counted down once, either when the link does not come up or when
     * discovery ends.
     */
    private CountDownLatch linkReady;
    /**
     * Starts with no permits, so write blocks until one write callback arrives for each packet.
     */
    private final Semaphore written = new Semaphore(0);

    private final BluetoothGattCallback callback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            // Any other state change, such as a failed connect, releases the latch at once;
            // writeCharacteristic is still null then, so open fails without waiting out the
            // timeout.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                gatt.discoverServices();
            } else {
                linkReady.countDown();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            // The latch opens whether or not the service is found; open tells the cases apart only
            // by writeCharacteristic.
            BluetoothGattService service = gatt.getService(ZEBRA_SERVICE_UUID);
            if (status == BluetoothGatt.GATT_SUCCESS && service != null) {
                writeCharacteristic = service.getCharacteristic(ZEBRA_WRITE_CHAR_UUID);
            }
            linkReady.countDown();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            written.release();
        }
    };

    public BluetoothLeConnection(String macAddress, Context context) {
        this(macAddress, BluetoothLeStatusConnection.DEFAULT_MAX_TIMEOUT_FOR_READ,
                BluetoothLeStatusConnection.DEFAULT_TIME_TO_WAIT_FOR_MORE_DATA, context);
    }

    /**
     * The address is stored as BluetoothLeHelper.formatMacAddress returns it, and getMACAddress
     * gives back that form.
     */
    public BluetoothLeConnection(String macAddress, int maxTimeoutForRead, int timeToWaitForMoreData, Context context) {
        this.macAddress = BluetoothLeHelper.formatMacAddress(macAddress);
        this.maxTimeoutForRead = maxTimeoutForRead;
        this.timeToWaitForMoreData = timeToWaitForMoreData;
        this.context = context;
    }

    /** Connects and finds the write characteristic within maxTimeoutForRead ms. */
    @Override
    public void open() throws ConnectionException {
        BluetoothLeHelper.cancelBluetoothDiscovery();
        BluetoothDevice device;
        try {
            // getRemoteDevice rejects a malformed address with IllegalArgumentException, which
            // becomes a ConnectionException here.
            device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress);
        } catch (IllegalArgumentException e) {
            throw new ConnectionException("Invalid Bluetooth LE address: " + macAddress);
        }
        // Created before connectGatt so the callback never counts down a latch from an earlier
        // open.
        linkReady = new CountDownLatch(1);
        gatt = device.connectGatt(context, false, callback, BluetoothDevice.TRANSPORT_LE);
        boolean answered;
        try {
            // Example: with maxTimeoutForRead 5000, a printer that connects but never finishes
            // discovery makes await return false after 5 s.
            answered = linkReady.await(maxTimeoutForRead, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set and treats the wait as timed out.
            Thread.currentThread().interrupt();
            answered = false;
        }
        if (!answered || writeCharacteristic == null) {
            // Releases the half-open GATT handle before reporting the failure.
            close();
            throw new ConnectionException("Could not connect to the printer's Zebra service at " + macAddress);
        }
        friendlyName = device.getName();
    }

    /** Sends data in packets, each acknowledged within timeToWaitForMoreData ms. */
    public void write(byte[] data) throws ConnectionException {
        // Copied once so the whole loop uses one characteristic even if close clears the field
        // meanwhile.
        BluetoothGattCharacteristic characteristic = writeCharacteristic;
        if (gatt == null || characteristic == null) {
            throw new ConnectionException("The connection is not open");
        }
        // Example: 45 bytes go as packets of 20, 20 and 5 at offsets 0, 20 and 40; empty data
        // sends nothing and returns at once.
        for (int offset = 0; offset < data.length; offset += PACKET) {
            byte[] packet = java.util.Arrays.copyOfRange(data, offset, Math.min(data.length, offset + PACKET));
            boolean acknowledged;
            try {
                boolean sent;
                // From API 33 the value travels with the call and the result is a status code;
                // older levels set the value on the characteristic and get a boolean.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    sent = gatt.writeCharacteristic(characteristic, packet, BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT)
                            == BluetoothGatt.GATT_SUCCESS;
                } else {
                    characteristic.setValue(packet);
                    characteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    sent = gatt.writeCharacteristic(characteristic);
                }
                // A send the stack refuses skips the wait and fails at once.
                acknowledged = sent && written.tryAcquire(timeToWaitForMoreData, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                acknowledged = false;
            }
            if (!acknowledged) {
                // Bytes before this offset were all acknowledged.
                throw new ConnectionException("Error writing to connection at byte " + offset);
            }
        }
    }

    @Override
    public void close() {
        // Calling close again, or before open, only resets the fields.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
        writeCharacteristic = null;
        friendlyName = "";
    }

    public String getMACAddress() {
        return macAddress;
    }

    public String getFriendlyName() {
        return friendlyName;
    }

    /** The MAC address and the friendly name, e.g. 00:11:22:33:44:55:ZD421. */
    public String getSimpleConnectionName() {
        return getMACAddress() + ":" + getFriendlyName();
    }
}

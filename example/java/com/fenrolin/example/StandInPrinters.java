package com.fenrolin.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in Bluetooth printers on Robolectric's adapter. Each records the bytes that reach it over
 * an RFCOMM socket and answers the requests it was given replies for.
 */
public final class StandInPrinters {
    private static final Map<String, Printer> printers = new ConcurrentHashMap<>();
    /** The application of the run the printers belong to; a new run starts with none. */
    private static Object run;

    private StandInPrinters() {
    }

    public static final class Printer {
        public final BluetoothDevice device;
        public final boolean le;
        /** Sizes of the packets received, in order. */
        public final List<Integer> packets = new CopyOnWriteArrayList<>();
        /** Whether an LE printer's service has a characteristic that takes writes. */
        public boolean writable = true;
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
        /** Each takes in what the app has written to a line and the printer has not read yet. */
        final List<Runnable> lines = new CopyOnWriteArrayList<>();
        private int answeredUpTo;

        Printer(BluetoothDevice device, boolean le) {
            this.device = device;
            this.le = le;
        }

        /** After the printer receives request, it sends reply back. */
        public void reply(byte[] request, byte[] reply) {
            replies.put(new String(request, StandardCharsets.ISO_8859_1), reply);
        }

        /** All that the app has written to the printer so far. */
        public synchronized byte[] received() {
            for (Runnable line : lines) {
                line.run();
            }
            return received.toByteArray();
        }

        /** The received bytes as ISO-8859-1 text. */
        public String text() {
            return new String(received(), StandardCharsets.ISO_8859_1);
        }

        synchronized byte[] take(byte[] chunk, int length) {
            received.write(chunk, 0, length);
            packets.add(length);
            String unanswered = new String(received.toByteArray(), StandardCharsets.ISO_8859_1).substring(answeredUpTo);
            for (Map.Entry<String, byte[]> entry : replies.entrySet()) {
                int at = unanswered.indexOf(entry.getKey());
                if (at >= 0) {
                    answeredUpTo += at + entry.getKey().length();
                    return entry.getValue();
                }
            }
            return null;
        }
    }

    /** Switches the adapter on and puts a printer at mac; le: reachable over BLE only. */
    public static Printer add(String mac, String name, boolean le, boolean bonded) {
        reset();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        shadowOf(device).setName(name);
        shadowOf(device).setType(le ? BluetoothDevice.DEVICE_TYPE_LE : BluetoothDevice.DEVICE_TYPE_CLASSIC);
        shadowOf(device).setBondState(bonded ? BluetoothDevice.BOND_BONDED : BluetoothDevice.BOND_NONE);
        Printer printer = new Printer(device, le);
        if (le) {
            shadowOf(device).setGattConnectionInterceptor(gatt -> {
                shadowOf(gatt).addDiscoverableService(zebraService(printer.writable));
                shadowOf(gatt).setGattCallback(new Recorder(shadowOf(gatt).getGattCallback(), printer));
                gatt.connect();
            });
        }
        printers.put(mac, printer);
        Set<BluetoothDevice> bondedDevices = new HashSet<>();
        for (Printer each : printers.values()) {
            if (each.device.getBondState() == BluetoothDevice.BOND_BONDED) {
                bondedDevices.add(each.device);
            }
        }
        shadowOf(adapter).setBondedDevices(bondedDevices);
        return printer;
    }

    public static Iterable<Printer> all() {
        return printers.values();
    }

    /**
     * The printers make themselves seen: an unbonded classic printer answers the app's discovery
     * with ACTION_FOUND, an LE printer advertises to the app's running BLE scans.
     */
    public static void advertise(Context context) {
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        for (Printer printer : printers.values()) {
            if (printer.le) {
                ScanResult result = new ScanResult(printer.device, null, -55, System.nanoTime());
                for (ScanCallback callback : shadowOf(scanner).getScanCallbacks()) {
                    callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
                }
            } else if (printer.device.getBondState() != BluetoothDevice.BOND_BONDED) {
                context.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                        .putExtra(BluetoothDevice.EXTRA_DEVICE, printer.device)
                        .putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
            }
        }
    }

    /** Forgets the printers of an earlier run. */
    static synchronized void reset() {
        if (run != RuntimeEnvironment.getApplication()) {
            printers.clear();
            run = RuntimeEnvironment.getApplication();
        }
    }

    /** The Zebra printer service: notifications come on 38EB4A81, writes go to 38EB4A82. */
    private static BluetoothGattService zebraService(boolean writable) {
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString("38EB4A80-C570-11E3-9507-0002A5D5C51B"), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(
                UUID.fromString("38EB4A81-C570-11E3-9507-0002A5D5C51B"),
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        read.addDescriptor(new BluetoothGattDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"),
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(read);
        if (writable) {
            service.addCharacteristic(new BluetoothGattCharacteristic(
                    UUID.fromString("38EB4A82-C570-11E3-9507-0002A5D5C51B"),
                    BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        return service;
    }

    /** Passes the GATT events on to the app's callback; each write reaching it lands at the printer. */
    private static final class Recorder extends BluetoothGattCallback {
        private final BluetoothGattCallback app;
        private final Printer printer;

        Recorder(BluetoothGattCallback app, Printer printer) {
            this.app = app;
            this.printer = printer;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            app.onConnectionStateChange(gatt, status, newState);
        }

        @Override
        public void onMtuChanged(BluetoothGatt gatt, int mtu, int status) {
            app.onMtuChanged(gatt, mtu, status);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            app.onServicesDiscovered(gatt, status);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(gatt, descriptor, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            byte[] value = characteristic.getValue();
            printer.take(value, value.length);
            app.onCharacteristicWrite(gatt, characteristic, status);
        }
    }

    /** A socket to the printer at the device's address; with none there, or LE only, connect fails. */
    static BluetoothSocket socketFor(BluetoothDevice device) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        Printer printer = printers.get(device.getAddress());
        if (printer == null || printer.le) {
            // Robolectric's shadow throws the set exception only from a closed socket.
            shadow.setConnectException(new IOException("read failed, socket might closed or timeout"));
            try {
                socket.close();
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            return socket;
        }
        // The printer takes each write as the app makes it; replies go back on the printer's own thread.
        ExecutorService answers = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task, "printer " + device.getAddress());
            thread.setDaemon(true);
            return thread;
        });
        shadow.setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] bytes, int offset, int length) {
                byte[] reply = printer.take(Arrays.copyOfRange(bytes, offset, offset + length), length);
                if (reply != null) {
                    answers.execute(() -> {
                        try {
                            shadow.getInputStreamFeeder().write(reply);
                            shadow.getInputStreamFeeder().flush();
                        } catch (IOException e) {
                            // The app no longer reads this socket.
                        }
                    });
                }
            }
        });
        return socket;
    }
}

package com.fenrolin.example;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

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
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private final Map<String, byte[]> replies = new ConcurrentHashMap<>();
        private int answeredUpTo;

        Printer(BluetoothDevice device, boolean le) {
            this.device = device;
            this.le = le;
        }

        /** After the printer receives request, it sends reply back. */
        public void reply(byte[] request, byte[] reply) {
            replies.put(new String(request, StandardCharsets.ISO_8859_1), reply);
        }

        public synchronized byte[] received() {
            return received.toByteArray();
        }

        /** The received bytes as ISO-8859-1 text. */
        public String text() {
            return new String(received(), StandardCharsets.ISO_8859_1);
        }

        synchronized byte[] take(byte[] chunk, int length) {
            received.write(chunk, 0, length);
            String unanswered = text().substring(answeredUpTo);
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

    public static Printer get(String mac) {
        return printers.get(mac);
    }

    public static Iterable<Printer> all() {
        return printers.values();
    }

    /** Forgets the printers of an earlier run. */
    static synchronized void reset() {
        if (run != RuntimeEnvironment.getApplication()) {
            printers.clear();
            run = RuntimeEnvironment.getApplication();
        }
    }

    /** A socket to the printer at the device's address; with none there, or LE only, connect fails. */
    static BluetoothSocket socketFor(BluetoothDevice device) {
        BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
        ReflectionHelpers.setField(socket, "mDevice", device);
        ShadowBluetoothSocket shadow = shadowOf(socket);
        Printer printer = printers.get(device.getAddress());
        if (printer == null || printer.le) {
            shadow.setConnectException(new IOException("read failed, socket might closed or timeout"));
            return socket;
        }
        Thread link = new Thread(() -> {
            InputStream fromApp = shadow.getOutputStreamSink();
            byte[] chunk = new byte[4096];
            while (true) {
                try {
                    int length = fromApp.read(chunk);
                    if (length < 0) {
                        return;
                    }
                    byte[] reply = printer.take(chunk, length);
                    if (reply != null) {
                        shadow.getInputStreamFeeder().write(reply);
                        shadow.getInputStreamFeeder().flush();
                    }
                } catch (IOException e) {
                    // The app's writing thread has ended; wait for the next one.
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException stop) {
                        return;
                    }
                }
            }
        }, "printer " + device.getAddress());
        link.setDaemon(true);
        link.start();
        return socket;
    }
}

/*
 * connect drops any old port, then opens an RFCOMM socket on its own thread and publishes a
 * PortManager in a volatile static field only after the socket connects. Print jobs read that
 * field through getPortManager and write through it. close clears the field before closing the
 * socket. The listener gets onConnecting first, then onSuccess or onFailure, all posted to the
 * main looper.
 */
package com.fenrolin.fenrolin_print;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Looper;

import com.gprinter.bean.PrinterDevices;
import com.gprinter.utils.CallbackListener;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;
import java.util.Vector;

/**
 * The label printer's link: a Bluetooth SPP port, opened off the main thread. The devices'
 * CallbackListener hears the outcome on the main thread.
 */
public class Printer {
    /**
     * The standard Serial Port Profile service UUID.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Printer INSTANCE = new Printer();
    /**
     * Volatile, so a port published by the connect thread is seen by print-job threads without
     * locking.
     */
    private static volatile PortManager portManager;

    public static Printer getInstance() {
        return INSTANCE;
    }

    /** The open port, or null when no printer is connected. */
    public static PortManager getPortManager() {
        return portManager;
    }

    public static void connect(PrinterDevices devices) {
        // While the new link is being opened, getPortManager returns null.
        close();
        CallbackListener listener = devices.getCallbackListener();
        Handler main = new Handler(Looper.getMainLooper());
        // Posted before the thread starts, and the main handler runs posts in order, so
        // onConnecting always precedes the outcome.
        main.post(listener::onConnecting);
        new Thread(() -> {
            try {
                // A device without Bluetooth or a malformed MAC surfaces as a RuntimeException
                // here and is reported through onFailure.
                BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(devices.getMacAddress());
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                socket.connect();
                // Set before the listener hears success, so a job started from onSuccess finds the
                // port ready.
                portManager = new PortManager(socket);
                devices.setBlueName(device.getName());
                main.post(() -> listener.onSuccess(devices));
            } catch (IOException | RuntimeException e) {
                main.post(listener::onFailure);
            }
        }, "printer-connect").start();
    }

    public static void close() {
        // The field is nulled before the socket is closed, so new jobs stop picking up the port at
        // once.
        PortManager port = portManager;
        portManager = null;
        if (port != null) {
            try {
                port.socket.close();
            } catch (IOException ignored) {
                // The link is gone either way.
            }
        }
    }

    /** Writes to the open SPP socket. */
    public static class PortManager {
        private final BluetoothSocket socket;
        private final OutputStream out;

        PortManager(BluetoothSocket socket) throws IOException {
            this.socket = socket;
            this.out = socket.getOutputStream();
        }

        /**
         * true means the bytes were written and flushed into the stream, not that the printer
         * printed them; an IOException gives false instead of propagating.
         */
        public boolean writeDataImmediately(byte[] data) {
            try {
                out.write(data);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }

        public boolean writeDataImmediately(Vector<Byte> data) {
            // Copies into one array so that the whole command goes out in a single write; a null
            // element would throw when unboxed.
            byte[] bytes = new byte[data.size()];
            for (int i = 0; i < bytes.length; i++) {
                bytes[i] = data.get(i);
            }
            return writeDataImmediately(bytes);
        }
    }
}

package com.jallelin.printerlibrary;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.jallelin.api.RskApi;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The built-in printer's transport: the serial device at a path, or, after
 * PrinterManager.connectBle, a Bluetooth SPP socket. There is one printer, so the state is static.
 */
public class PrinterPort {
    private static final int PACKET = 1024;
    /** Bytes the printer buffers before the sender has to pause for full_sleep ms. */
    private static final int PRINTER_BUFFER = 16 * 1024;

    protected static BluetoothSocket socket;
    protected static InputStream bleIn;
    protected static OutputStream bleOut;
    protected static BluetoothDevice bondedDevice;
    /** 0: serial, 1: Bluetooth. */
    protected static int connectMode = 0;
    /** While set, sendCtl gathers the bytes in buf instead of sending them. */
    protected static boolean isOneCtl = false;
    protected static final ByteArrayOutputStream buf = new ByteArrayOutputStream();
    /** ms to pause when the printer's buffer is full. */
    protected static int full_sleep = 60;
    /** ms to pause between the packets of a large block. */
    protected static int largeFileDelay = 5;

    private static FileInputStream serialIn;
    private static FileOutputStream serialOut;
    private static final ByteArrayOutputStream bleReceived = new ByteArrayOutputStream();
    private static Thread bleReader;

    /** Opens the serial device at path; 0 on success, -1 when it cannot be opened. */
    public static synchronized int open(String path, int baud) {
        close();
        try {
            serialIn = new FileInputStream(path);
            serialOut = new FileOutputStream(path, true);
            return 0;
        } catch (IOException e) {
            close();
            return -1;
        }
    }

    public static synchronized int close() {
        try {
            if (serialIn != null) {
                serialIn.close();
            }
            if (serialOut != null) {
                serialOut.close();
            }
        } catch (IOException ignored) {
            // The device is gone either way.
        }
        serialIn = null;
        serialOut = null;
        return 0;
    }

    /** Drops what the printer has sent and not been read. */
    public static int clear() {
        byte[] drain = new byte[PACKET];
        while (readData(drain, drain.length) > 0) {
            // keep draining
        }
        return 0;
    }

    public static int openPower() {
        return RskApi.PrinterOpenPower();
    }

    public static int closePower() {
        return RskApi.PrinterClosePower();
    }

    /**
     * Sends len bytes of data, never more than data holds, in packets; returns the count sent, or
     * -1 when nothing is connected or the write fails. While isOneCtl is set the bytes go to buf.
     */
    public static int sendCtl(byte[] data, int len) {
        int length = Math.min(len, data.length);
        if (isOneCtl) {
            buf.write(data, 0, length);
            return length;
        }
        OutputStream out = connectMode == 1 ? bleOut : serialOut;
        if (out == null) {
            return -1;
        }
        try {
            for (int offset = 0; offset < length; offset += PACKET) {
                if (offset > 0) {
                    Thread.sleep(offset % PRINTER_BUFFER == 0 ? full_sleep : largeFileDelay);
                }
                out.write(data, offset, Math.min(PACKET, length - offset));
                out.flush();
            }
            return length;
        } catch (IOException e) {
            return -1;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return -1;
        }
    }

    /** Copies what the printer has sent, up to len bytes; 0 when nothing waits, -1 when not open. */
    public static int readData(byte[] buffer, int len) {
        if (connectMode == 1) {
            synchronized (bleReceived) {
                byte[] received = bleReceived.toByteArray();
                int count = Math.min(Math.min(len, buffer.length), received.length);
                System.arraycopy(received, 0, buffer, 0, count);
                bleReceived.reset();
                bleReceived.write(received, count, received.length - count);
                return count;
            }
        }
        FileInputStream in = serialIn;
        if (in == null) {
            return -1;
        }
        try {
            int available = in.available();
            return available > 0 ? in.read(buffer, 0, Math.min(Math.min(len, buffer.length), available)) : 0;
        } catch (IOException e) {
            return -1;
        }
    }

    /** The bytes gathered while isOneCtl was set. */
    public static byte[] getBuf() {
        return buf.toByteArray();
    }

    /** Reads the Bluetooth link in the background, keeping what arrives for readData. */
    public static synchronized void startReadBle() {
        if (bleReader != null) {
            bleReader.interrupt();
        }
        InputStream in = bleIn;
        bleReader = new Thread(() -> {
            byte[] chunk = new byte[PACKET];
            try {
                int count;
                while (!Thread.currentThread().isInterrupted() && (count = in.read(chunk)) >= 0) {
                    synchronized (bleReceived) {
                        bleReceived.write(chunk, 0, count);
                    }
                }
            } catch (IOException e) {
                // The link has closed.
            }
        }, "printer-ble-read");
        bleReader.setDaemon(true);
        bleReader.start();
    }

    /** Stops reading and closes the Bluetooth link. */
    public static synchronized void stopReadBle() {
        if (bleReader != null) {
            bleReader.interrupt();
            bleReader = null;
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
            // Already closed.
        }
        socket = null;
        bleIn = null;
        bleOut = null;
        synchronized (bleReceived) {
            bleReceived.reset();
        }
    }
}

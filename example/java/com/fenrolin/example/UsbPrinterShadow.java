package com.fenrolin.example;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Robolectric's USB connection with a stand-in printer on the port (robolectric.properties
 * installs it): OUT transfers reach the printer, IN transfers return its replies.
 */
@Implements(UsbDeviceConnection.class)
public class UsbPrinterShadow extends ShadowUsbDeviceConnection {
    private static volatile StandInPrinters.Printer printer = new StandInPrinters.Printer(null, false);
    private static final Queue<byte[]> replies = new ConcurrentLinkedQueue<>();

    /** A new printer on the USB port. */
    public static StandInPrinters.Printer plugIn() {
        replies.clear();
        printer = new StandInPrinters.Printer(null, false);
        return printer;
    }

    @Implementation
    @Override
    protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
        if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
            byte[] reply = replies.poll();
            if (reply == null) {
                return -1;
            }
            System.arraycopy(reply, 0, buffer, 0, reply.length);
            return reply.length;
        }
        byte[] reply = printer.take(buffer, length);
        if (reply != null) {
            replies.add(reply);
        }
        return length;
    }
}

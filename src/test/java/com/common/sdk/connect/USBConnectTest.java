/*
 * Checks USBConnect against a printer-class USB device that the test registers with Robolectric's
 * UsbManager shadow, with the printer from UsbPrinterShadow.plugIn recording every byte written
 * and answering queued replies. The single test runs the calls in order: connect, write, read and
 * disconnect. It checks that a large job arrives whole across bulk transfers, that a reply can be
 * read once and then reads as empty, and that a very short read timeout still returns.
 */
package com.common.sdk.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import com.common.sdk.PrinterHelper;
import com.fenrolin.example.StandInPrinters;
import com.fenrolin.example.UsbPrinterShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class USBConnectTest {

    /**
     * The device has one configuration holding one interface of class 7, the USB printer class.
     * That interface has a bulk IN endpoint (0x81, direction bit set) and a bulk OUT endpoint
     * (0x01), each with a 64-byte maximum packet size.
     */
    private static UsbDevice printerClassDevice() {
        UsbInterface printerInterface = new UsbInterface(0, 0, "printer", 7, 1, 2);
        printerInterface.setEndpoints(new Parcelable[]{
                new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "printer", 0, 0);
        configuration.setInterfaces(new Parcelable[]{printerInterface});
        // The serial reader given to build returns the same serial as the builder, so either
        // lookup gives "SN1".
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5720, 0, 0, 0,
                "maker", "label printer", "1.0", new UsbConfiguration[]{configuration}, "SN1",
                false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
        UsbManager manager = (UsbManager) RuntimeEnvironment.getApplication().getSystemService(Context.USB_SERVICE);
        // The second argument grants permission for the device, so connectUSB can open it without
        // a permission request.
        shadowOf(manager).addOrUpdateUsbDevice(device, true);
        return device;
    }

    @Test
    public void writesAndReadsBulkTransfers() throws Exception {
        PrinterHelper.init(RuntimeEnvironment.getApplication());
        StandInPrinters.Printer printer = UsbPrinterShadow.plugIn();
        // The trigger 1B 68 is split across the two writes below, because the job ends in 0x1B and
        // the next write is 0x68. The reply can only match after both writes have landed.
        printer.reply(new byte[]{0x1B, 0x68}, new byte[]{0x00, 0x04});
        USBConnect connection = new USBConnect();

        assertEquals(0, connection.connectUSB(printerClassDevice()));
        assertTrue(connection.isConnect());
        // 25000 bytes spans hundreds of 64-byte packets; the total of 25001 received bytes shows
        // nothing was dropped between transfers.
        byte[] job = new byte[25000];
        job[24999] = 0x1B;
        assertTrue(connection.writeData(job));
        assertTrue(connection.writeData(new byte[]{0x68}));
        assertEquals(25001, printer.received().length);
        assertArrayEquals(new byte[]{0x00, 0x04}, connection.readData(100));
        // The queued reply was used up by the first read, so a second read times out and yields an
        // empty array rather than null.
        assertArrayEquals(new byte[0], connection.readData(100));
        // A timeout under 10 ms still polls, in 1 ms steps, and ends.
        assertArrayEquals(new byte[0], Executors.newSingleThreadExecutor()
                .submit(() -> connection.readData(5)).get(2, TimeUnit.SECONDS));

        assertTrue(connection.disConnect());
        assertFalse(connection.isConnect());
    }
}

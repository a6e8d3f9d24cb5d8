package com.common.sdk.command.tspl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.sdk.PrinterHelper;
import com.common.sdk.command.cpcl.PrinterCPCLHelperTest;
import com.common.sdk.connect.BTConnection;
import com.fenrolin.example.DartHost;
import com.fenrolin.example.StandInPrinters;

import io.airlift.compress.lzo.LzoDecompressor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterTSPLHelperTest {
    private static final String MAC = "00:11:22:33:44:66";
    private static final byte[] STATUS_QUERY = {0x1B, 0x21, 0x3F, 0x0D, 0x0A};

    private StandInPrinters.Printer printer;

    private PrinterTSPLHelper connect() {
        PrinterHelper.init(RuntimeEnvironment.getApplication());
        printer = StandInPrinters.add(MAC, "GP-3120TU", false, true);
        BTConnection connection = new BTConnection();
        assertEquals(0, connection.connectBT(MAC));
        return new PrinterTSPLHelper(connection);
    }

    @Test
    public void printsALabelAndReadsTheStatus() throws Exception {
        PrinterTSPLHelper helper = connect();
        assertTrue(helper.isOpened());
        assertTrue(helper.gap("2 mm", "0"));
        assertTrue(helper.printText("10", "10", "3", "0", "1", "1", "Hi"));
        assertTrue(helper.printBarcode("10", "40", "128", "48", "1", "0", "2", "2", "123"));
        assertTrue(helper.printQRCode("10", "100", "H", "4", "A", "0", "QR"));
        assertTrue(helper.printImage("0", "0", PrinterCPCLHelperTest.halfBlack(), false, false));
        assertTrue(helper.print("1", "1"));
        assertTrue(DartHost.waitUntil(() -> printer.text().endsWith("PRINT 1,1\r\n"), 3000));

        assertEquals("GAP 2 mm,0\r\nTEXT 10,10,\"3\",0,1,1,\"Hi\"\r\nBARCODE 10,40,\"128\",48,1,0,2,2,\"123\"\r\n"
                + "QRCODE 10,100,H,4,A,0,\"QR\"\r\nBITMAP 0,0,2,2,0,\u00FF\u0000\u00FF\u0000PRINT 1,1\r\n", printer.text());
        printer.reply(STATUS_QUERY, new byte[]{0x04});
        assertEquals(PrinterTSPLHelper.STATUS_NOPAPER, helper.getPrinterStatus());
        assertTrue(helper.portClose());
        assertFalse(helper.isOpened());
    }

    @Test
    public void compressedBitmapCarriesItsLengthAndTheLzoRaster() throws Exception {
        PrinterTSPLHelper helper = connect();
        assertTrue(helper.printImage("0", "0", PrinterCPCLHelperTest.halfBlack(), false, true));
        String header = "BITMAP 0,0,2,2,16,";
        assertTrue(DartHost.waitUntil(() -> printer.text().length() > header.length() + 4, 3000));
        byte[] sent = printer.text().getBytes(StandardCharsets.ISO_8859_1);
        int length = (sent[header.length()] & 0xff) | (sent[header.length() + 1] & 0xff) << 8;
        assertTrue(DartHost.waitUntil(() -> printer.received().length == header.length() + 4 + length, 3000));

        assertEquals(header, printer.text().substring(0, header.length()));
        byte[] compressed = Arrays.copyOfRange(printer.received(), header.length() + 4, header.length() + 4 + length);
        byte[] raster = new byte[4];
        new LzoDecompressor().decompress(compressed, 0, compressed.length, raster, 0, raster.length);
        assertArrayEquals(new byte[]{(byte) 0xFF, 0, (byte) 0xFF, 0}, raster);
    }

    @Test
    public void statusBitsAreReportedInPriorityOrder() {
        PrinterTSPLHelper helper = connect();
        // A six-byte reply carries the status in its fifth byte; cover open outranks no paper.
        printer.reply(STATUS_QUERY, new byte[]{0, 0, 0, 0, 0x05, 0});
        assertEquals(PrinterTSPLHelper.STATUS_COVER_OPENED, helper.getPrinterStatus());
        printer.reply(STATUS_QUERY, new byte[]{(byte) 0xA0});
        assertEquals(PrinterTSPLHelper.STATUS_OVER_HEATING, helper.getPrinterStatus());
        printer.reply(STATUS_QUERY, new byte[]{0x20});
        assertEquals(PrinterTSPLHelper.STATUS_PRINTING, helper.getPrinterStatus());
        printer.reply(STATUS_QUERY, new byte[0]);
        assertEquals(PrinterTSPLHelper.STATUS_TIMEOUT, helper.getPrinterStatus());
    }
}

package com.common.sdk.command.cpcl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.common.sdk.PrinterHelper;
import com.common.sdk.connect.BTConnection;
import com.common.sdk.constant.CPCLBarcodeEnum;
import com.common.sdk.constant.CPCLTextEnum;
import com.common.sdk.constant.ImageTypeEnum;
import com.common.sdk.data.TaskResult;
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
public class PrinterCPCLHelperTest {
    private static final String MAC = "00:11:22:33:44:55";

    /** 16 x 2 dots, the left half black: each raster row is FF 00. */
    public static Bitmap halfBlack() {
        Bitmap bitmap = Bitmap.createBitmap(16, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 8; x++) {
                bitmap.setPixel(x, y, Color.BLACK);
            }
        }
        return bitmap;
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.ISO_8859_1);
    }

    private StandInPrinters.Printer printer;

    private PrinterCPCLHelper connect() {
        PrinterHelper.init(RuntimeEnvironment.getApplication());
        printer = StandInPrinters.add(MAC, "HM-A300", false, true);
        BTConnection connection = new BTConnection();
        assertEquals(0, connection.connectBT(MAC));
        return new PrinterCPCLHelper(connection);
    }

    private boolean receivedEnds(String tail) {
        return DartHost.waitUntil(() -> printer.text().endsWith(tail), 3000);
    }

    @Test
    public void printsALabelOverBluetoothAndReadsThePrintersReplies() {
        PrinterCPCLHelper helper = connect();
        assertTrue(helper.writeData(bytes("! 0 200 200 240 1\r\n")));
        assertTrue(helper.text(CPCLTextEnum.TEXT, "4", "0", "10", "10", "Hello"));
        // Font 1 cells are 17 dots: two of them centred on 384 dots start at 175.
        assertTrue(helper.autCenter(CPCLTextEnum.TEXT, "0", "10", 384, 1, true, "AB"));
        assertTrue(helper.barcode(CPCLBarcodeEnum.BARCODE, "128", "1", "1", "50", "10", "60", "12345", null));
        assertTrue(helper.printQR(CPCLBarcodeEnum.BARCODE, "10", "120", "2", "6", "QR-DATA"));
        assertTrue(helper.printBitmapCPCL(halfBlack(), 0, 0, ImageTypeEnum.THRESHOLD, 0, 0));
        assertTrue(helper.form());
        printer.reply(bytes("PRINT\r\n"), new byte[]{(byte) 0xCC, 0x02, 7, 0, 0, 0});
        assertTrue(helper.print());
        assertTrue(receivedEnds("PRINT\r\n"));

        assertEquals("! 0 200 200 240 1\r\nTEXT 4 0 10 10 Hello\r\nTEXT 1 0 175 10 AB\r\nBARCODE 128 1 1 50 10 60 12345\r\n"
                + "BARCODE10 12026QR-DATA2 2 0 0 \u00FF\u0000\u00FF\u0000FORM \r\nPRINT\r\n", printer.text());
        TaskResult result = helper.getPrintResult(2000);
        assertEquals(7, result.getId());
        assertEquals(2, result.getStatus());

        printer.reply(new byte[]{0x1B, 0x68}, new byte[]{0x04});
        assertEquals(4, helper.getPrinterStatus());
    }

    @Test
    public void lzoImageCarriesTheCompressedRaster() {
        PrinterCPCLHelper helper = connect();
        assertTrue(helper.printBitmapCPCL(halfBlack(), 5, 6, ImageTypeEnum.THRESHOLD, 1, 0));
        assertTrue(DartHost.waitUntil(() -> printer.text().contains("\r\n"), 3000));
        String header = printer.text().substring(0, printer.text().indexOf("\r\n") + 2);
        String[] fields = header.trim().split(" ");
        int length = header.length() + Integer.parseInt(fields[4]) + 2;
        assertTrue(DartHost.waitUntil(() -> printer.text().length() == length, 3000));

        String text = printer.text();
        assertEquals("2 2 5 6", String.join(" ", Arrays.copyOf(fields, 4)));
        byte[] compressed = bytes(text.substring(header.length(), text.length() - 2));
        assertEquals(Integer.parseInt(fields[4]), compressed.length);
        byte[] raster = new byte[4];
        new LzoDecompressor().decompress(compressed, 0, compressed.length, raster, 0, raster.length);
        assertArrayEquals(new byte[]{(byte) 0xFF, 0, (byte) 0xFF, 0}, raster);
    }

    @Test
    public void rasterDithersAndMatrixChecksAMidGreyThatTheThresholdLeavesWhite() {
        PrinterCPCLHelper helper = connect();
        Bitmap grey = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.rgb(140, 140, 140));
        int rasterLength = "4 32 0 0 ".length() + 4 * 32;
        for (ImageTypeEnum type : ImageTypeEnum.values()) {
            int before = printer.received().length;
            assertTrue(helper.printBitmapCPCL(grey, 0, 0, type, 0, 0));
            assertTrue(DartHost.waitUntil(() -> printer.received().length == before + rasterLength, 3000));
            int dark = 0;
            for (int i = before + rasterLength - 4 * 32; i < before + rasterLength; i++) {
                dark += Integer.bitCount(printer.received()[i] & 0xff);
            }
            if (type == ImageTypeEnum.THRESHOLD) {
                assertEquals(0, dark);
            } else if (type == ImageTypeEnum.RASTERMONO) {
                assertTrue(type + ": " + dark, dark > 32 * 32 * 3 / 10 && dark < 32 * 32 * 6 / 10);
            } else {
                // The 4x4 matrix turns this grey into a checkerboard: rows of 55 and AA in turn.
                byte[] rows = Arrays.copyOfRange(printer.received(), before + rasterLength - 4 * 32, before + rasterLength);
                for (int i = 0; i < rows.length; i++) {
                    assertEquals(i / 4 % 2 == 0 ? 0x55 : 0xAA, rows[i] & 0xff);
                }
            }
        }
    }

    @Test
    public void printResultMapsTheStatusByteAndNothingIsSentWhenDisconnected() {
        PrinterCPCLHelper helper = connect();
        printer.reply(bytes("PRINT\r\n"), new byte[]{0x00, (byte) 0xCC, 0x03, 1, 0, 0, 0});
        helper.print();
        assertEquals(2, helper.getPrintResult(2000).getStatus());
        printer.reply(bytes("FORM \r\n"), new byte[]{(byte) 0xCC, 0x01});
        helper.form();
        assertEquals(1, helper.getPrintResultNullID(2000));
        printer.reply(bytes("BEEP 1\r\n"), new byte[]{(byte) 0xCC, 0x10});
        helper.beep("1");
        assertEquals(3, helper.getPrintResultNullID(2000));
        assertEquals(-1, helper.getPrintResultNullID(100));
        // The end status follows the CC marker, also when the marker is the reply's first byte.
        printer.reply(bytes("FORM \r\n"), new byte[]{(byte) 0xCC, 0x05});
        helper.form();
        assertEquals(5, helper.getEndStatus(2000));

        PrinterCPCLHelper disconnected = new PrinterCPCLHelper(new BTConnection());
        assertFalse(disconnected.print());
        assertEquals(-1, disconnected.getPrinterStatus());
    }
}

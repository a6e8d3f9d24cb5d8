package com.fenrolin.fenrolin_print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.graphics.Bitmap;
import android.util.Base64;

import com.common.sdk.command.cpcl.PrinterCPCLHelperTest;
import com.fenrolin.example.DartHost;
import com.fenrolin.example.SerialPrinter;
import com.fenrolin.example.StandInPrinters;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sunmi.printerx.PrinterSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FenrolinPrintPluginTest {
    private static final String CHANNEL = "fenrolin_print";
    private static final String GP = "00:19:0E:A0:00:01";
    private static final String GP_FOUND = "00:19:0E:A0:00:02";
    private static final String ZEBRA = "AC:3F:A4:00:00:01";
    private static final String ZEBRA_LE = "AC:3F:A4:00:00:02";

    private final DartHost host = new DartHost();

    private static Map<String, Object> args(Object... pairs) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put((String) pairs[i], pairs[i + 1]);
        }
        return map;
    }

    private String call(String method, Map<String, Object> arguments) {
        return host.call(CHANNEL, method, arguments, 3000).toString();
    }

    private boolean heard(String line) {
        return DartHost.waitUntil(() -> host.received.contains(line), 5000);
    }

    private long count(String line) {
        return host.received.stream().filter(line::equals).count();
    }

    /** The half-black image, w x h dots, as base64 PNG. */
    private static String image(int width, int height) {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(PrinterCPCLHelperTest.halfBlack(), width, height, false)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        return Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
    }

    private static String connected(String mac, String name) {
        return "invoke " + CHANNEL + " connect {\"blueName\":\"" + name + "\",\"connect\":1,\"blueAddress\":\"" + mac + "\"}";
    }

    private StandInPrinters.Printer connect(String mac, String name, boolean le) {
        StandInPrinters.Printer printer = StandInPrinters.add(mac, name, le, true);
        assertEquals("success true", call("connect", args("blueAddress", mac)));
        assertTrue(heard(connected(mac, name)));
        return printer;
    }

    private Map<String, Object> item(int type, int sizeType) {
        return args("type", type, "sizeType", sizeType, "config", "", "name", "Green tea", "quantity", 2,
                "price", "3.50", "barcode", "6901234567892", "promotePrice", "2.99", "remark", "500ml");
    }

    @Test
    public void startListsBondedFoundAndAdvertisingPrintersAndConnectsTheGivenOne() {
        StandInPrinters.add(GP, "GP-3120TU", false, true);
        StandInPrinters.add(GP_FOUND, "GP-2120", false, false);
        StandInPrinters.add(ZEBRA_LE, "ZD421", true, false);

        assertEquals("success true", call("start", args("blueAddress", GP_FOUND)));
        StandInPrinters.advertise(host.activity);
        assertTrue(heard(connected(GP_FOUND, "GP-2120")));
        String all = "[{\"bluetoothName\":\"GP-3120TU\",\"bluetoothMac\":\"" + GP + "\",\"bluetoothStrength\":\"0\"},"
                + "{\"bluetoothName\":\"ZD421\",\"bluetoothMac\":\"" + ZEBRA_LE + "\",\"bluetoothStrength\":\"-55\"},"
                + "{\"bluetoothName\":\"GP-2120\",\"bluetoothMac\":\"" + GP_FOUND + "\",\"bluetoothStrength\":\"-60\"}]";
        assertTrue(heard("invoke " + CHANNEL + " bluetooth_list " + all));
        StandInPrinters.advertise(host.activity);
        assertEquals("success " + all, call("list", null));

        // With the link up, start only announces it again.
        assertEquals("success true", call("start", args("blueAddress", GP_FOUND)));
        assertTrue(DartHost.waitUntil(() -> count(connected(GP_FOUND, "GP-2120")) == 2, 3000));
        // Another printer's address switches to it; a bonded one connects from the bonded list.
        assertEquals("success true", call("start", args("blueAddress", GP)));
        assertTrue(heard(connected(GP, "GP-3120TU")));
        assertEquals(2, count(connected(GP_FOUND, "GP-2120")));

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        assertEquals("success false", call("start", args("blueAddress", null)));
    }

    @Test
    public void connectUsesSppForZebrasFallsBackToBleAndReportsAnAbsentPrinter() {
        StandInPrinters.Printer unnamed = StandInPrinters.add(ZEBRA, null, false, true);
        assertEquals("success true", call("connect", args("blueAddress", "00:19:0E:B3:00:99")));
        assertTrue(heard("invoke " + CHANNEL + " connect {\"connect\":0}"));

        // Listed as "Unknown" before its name came: connect looks the name up again.
        assertEquals("success true", call("start", args("blueAddress", null)));
        shadowOf(unnamed.device).setName("ZD420");
        assertEquals("success true", call("connect", args("blueAddress", ZEBRA)));
        assertTrue(heard(connected(ZEBRA, "ZD420")));
        assertTrue(ZebraSppManager.getInstance().isConnected());
        connect(GP, "GP-3120TU", false);
        connect(ZEBRA_LE, "ZD421", true);
        assertTrue(ZebraBleManager.getInstance().isConnected());
    }

    @Test
    public void printTypesOneToFiveSendTscLabels() {
        call("close", null);
        assertEquals("success true", call("print", item(1, 0)));
        assertTrue(heard("invoke " + CHANNEL + " print_result false"));

        StandInPrinters.Printer printer = connect(GP, "GP-3120TU", false);
        for (int type = 1; type <= 5; type++) {
            call("print", item(type, type % 2));
        }
        assertTrue(DartHost.waitUntil(() -> count("invoke " + CHANNEL + " print_result 1") == 5, 5000));
        String labels = printer.text();
        assertEquals(6, labels.split("PRINT 1,2\r\n").length);
        assertTrue(labels.startsWith("\r\nSIZE 40 mm,30 mm\r\nGAP 5 mm,0 mm\r\nDENSITY 15\r\nREFERENCE 0,0\r\n"
                + "DIRECTION 0,0\r\nSET TEAR ON\r\nCLS\r\nTEXT 16,16,\"TSS24.BF2\",0,1,1,\"Green tea\"\r\n"));
        assertTrue(labels.contains("SIZE 60 mm,38 mm\r\n"));
        assertTrue(labels.contains("BARCODE 16,120,\"128\",80,1,0,2,2,\"6901234567892\"\r\n"));
        assertTrue(labels.contains("QRCODE 300,56,M,4,A,0,\"6901234567892\"\r\n"));
    }

    @Test
    public void printTypesSevenToTwelveAndPrintBitmapMiGoToTheSunmiPrinter() {
        connect(GP, "GP-3120TU", false);
        PrinterSdk.Printer[] sunmi = new PrinterSdk.Printer[1];
        PrinterSdk.getInstance().getPrinter(host.activity, printer -> sunmi[0] = printer);
        int before = sunmi[0].lineApi().printed().size();

        for (int type = 7; type <= 12; type++) {
            call("print", item(type, type % 2));
        }
        call("printBitmapMI", args("base64Image", image(16, 8), "config", "", "quantity", 1, "width", 4, "height", 2));
        assertTrue(DartHost.waitUntil(() -> count("invoke " + CHANNEL + " print_result 1") == 7, 3000));
        List<List<String>> printed = sunmi[0].lineApi().printed();
        assertEquals(before + 6 * 2 + 1, printed.size());
        assertEquals("[text 24 Green tea, text 36 3.50, barcode 48 6901234567892, text 24 500ml]", printed.get(before).toString());
        assertEquals("[bitmap 32x16]", printed.get(printed.size() - 1).toString());
    }

    @Test
    public void printBitmapXmlRendersThePageLayoutIntoATscBitmap() throws Exception {
        StandInPrinters.Printer printer = connect(GP, "GP-3120TU", false);
        Map<String, Object> item = item(1, 0);
        item.put("config", "{\"gap\":2,\"horizontalIndex\":14,\"verticalIndex\":10}");
        call("printBitmapXml", item);
        assertTrue(heard("invoke " + CHANNEL + " print_result 1"));

        assertTrue(printer.text().contains("REFERENCE 32,0\r\n"));
        byte[] sent = printer.received();
        Matcher header = Pattern.compile("BITMAP 0,0,(\\d+),(\\d+),0,").matcher(printer.text());
        assertTrue(header.find());
        int widthBytes = Integer.parseInt(header.group(1));
        int height = Integer.parseInt(header.group(2));
        int[] pixels = new int[widthBytes * 8 * height];
        for (int i = 0; i < pixels.length; i++) {
            int b = sent[header.end() + i / 8];
            // TSC bitmaps mark black dots with 0 bits.
            pixels[i] = (b & (0x80 >> (i % 8))) == 0 ? 0 : 0xFFFFFF;
        }
        String code = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(widthBytes * 8, height, pixels)))).getText();
        assertEquals("6901234567892", code);
    }

    @Test
    public void printBitmapSendsZplToZebrasCpclToCpclOnlyZebrasAndTscToOthers() {
        StandInPrinters.Printer zebra = connect(ZEBRA, "ZD420", false);
        Map<String, Object> job = args("width", 2, "height", 1, "config", "",
                "base64Image", image(16, 8), "quantity", 1);
        call("printBitmap", job);
        assertTrue(heard("invoke " + CHANNEL + " print_result 1"));
        assertTrue(zebra.text().startsWith("^XA\n"));
        assertTrue(zebra.text().contains("^GFA,16,16,2," + "FF00".repeat(8)));

        StandInPrinters.Printer cpcl = connect(ZEBRA_LE, "ZQ110", true);
        call("printBitmap", job);
        assertTrue(DartHost.waitUntil(() -> count("invoke " + CHANNEL + " print_result 1") == 2, 5000));
        assertEquals("! 0 200 200 8 1\r\nPAGE-WIDTH 16\r\nGAP-SENSE\r\nEG 2 8 0 0 " + "FF00".repeat(8)
                + "\r\nFORM\r\nPRINT\r\n", cpcl.text());

        call("close", null);
        StandInPrinters.Printer tsc = connect(GP, "GP-3120TU", false);
        call("printBitmap", job);
        assertTrue(DartHost.waitUntil(() -> count("invoke " + CHANNEL + " print_result 1") == 3, 5000));
        assertTrue(tsc.text().contains("BITMAP 0,0,2,8,0," + "\u0000\u00FF".repeat(8)));
    }

    @Test
    public void printBitmapHmSendsACpclImageLabel() {
        StandInPrinters.Printer printer = connect(GP, "HM-A300", false);
        call("printBitmapHM", args("base64Image", image(16, 8), "config", "{\"pagerType\":0}", "quantity", 1, "width", 2, "height", 1));
        assertTrue(heard("invoke " + CHANNEL + " print_result 1"));
        assertEquals("! 0 200 200 8 1\r\nPAGE-WIDTH 16\r\nGAP-SENSE\r\nCG 2 8 0 0 " + "\u00FF\u0000".repeat(8)
                + "\r\nFORM\r\nPRINT\r\n", printer.text());
    }

    @Test
    public void printBitmapSpdaRastersTheImageOnTheBuiltInPrinter() {
        try (SerialPrinter serial = new SerialPrinter()) {
            System.setProperty("com.jallelin.printer.port", serial.path());
            assertEquals("success true", call("printBitmapSPDA",
                    args("base64Image", image(16, 8), "pagerIndex", 1, "quantity", 1, "config", "")));
            String raster = "\u001D\u0076\u0030\u0000\u0002\u0000\u0008\u0000" + "\u00FF\u0000".repeat(8);
            assertTrue(DartHost.waitUntil(() -> serial.printer.text().contains(raster + "\u001B@\u001Bd\u0004"), 3000));
        } finally {
            System.clearProperty("com.jallelin.printer.port");
        }
    }

    @Test
    public void blueWriteSendsBytesAndCloseEndsEveryLink() {
        StandInPrinters.Printer printer = connect(GP, "GP-3120TU", false);
        connect(ZEBRA, "ZD420", false);
        assertEquals("success true", call("blue_write", args("data", "SELFTEST\r\n".getBytes(StandardCharsets.US_ASCII))));
        assertTrue(DartHost.waitUntil(() -> printer.text().equals("SELFTEST\r\n"), 3000));

        assertEquals("success true", call("close", null));
        assertEquals(null, Printer.getPortManager());
        assertTrue(!ZebraSppManager.getInstance().isConnected());
        assertEquals("success false", call("blue_write", args("data", "SELFTEST\r\n".getBytes(StandardCharsets.US_ASCII))));
    }
}

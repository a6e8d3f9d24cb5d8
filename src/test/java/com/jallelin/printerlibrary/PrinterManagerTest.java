/*
 * Drives PrinterManager and ESC against a serial printer peer and a bonded Bluetooth printer,
 * checking the exact bytes sent and the values parsed from replies. serial.printer.reply maps a
 * command byte sequence to the answer the peer sends back. Writes arrive asynchronously, so checks
 * poll with DartHost.waitUntil. PrinterManager.getInstance returns one shared manager, so every
 * test ends by disconnecting Bluetooth and closing both ports.
 */
package com.jallelin.printerlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.common.sdk.command.cpcl.PrinterCPCLHelperTest;
import com.fenrolin.example.DartHost;
import com.fenrolin.example.SerialPrinter;
import com.fenrolin.example.StandInPrinters;
import com.jallelin.printerlibrary.common.Printer_Params;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterManagerTest {
    private final SerialPrinter serial = new SerialPrinter();
    private final PrinterManager manager = PrinterManager.getInstance();

    @After
    public void closePort() {
        manager.disConnectBle();
        manager.closePort();
        serial.close();
    }

    /** Bytes as ISO-8859-1 text. */
    static String text(int... bytes) {
        StringBuilder text = new StringBuilder();
        for (int b : bytes) {
            text.append((char) b);
        }
        return text.toString();
    }

    private void open() {
        // Power must be switched on before the port opens; openPort then opens the serial path at
        // 115200 baud.
        assertEquals(0, manager.powerOn());
        assertTrue(manager.openPort(serial.path(), 115200));
    }

    @Test
    public void printsTextBarcodesQrCodeBitmapAndBlackLabelCommands() {
        open();
        manager.PrintInit();
        manager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
        manager.PrintFontMagnify(Printer_Params.TEXT_ENLARGE.DOUBLE_WIDTH);
        manager.PrintChars("Hi\n");
        manager.PrintCode128("12345");
        manager.printUPCA("03600029145");
        manager.PrintQR("QR");
        manager.PrintBitmap(PrinterCPCLHelperTest.halfBlack());
        manager.OpenBlackSearch();
        manager.closeBlackSearch();
        manager.PrintBlackSearch();
        manager.PrintLines(2);

        // The expected bytes in order are ESC @, ESC a 1 and GS ! 0x10, then Code 128 as GS k 73
        // with length 5. UPC-A follows as GS k 0 with check digit 2 appended and a NUL. The QR
        // code is stored with pL 5 (3 + 2 data bytes) and then printed, the bitmap goes out as a
        // 2-byte-wide, 2-row GS v 0 raster, and the stream ends with GS FF and ESC d 2.
        String expected = text(0x1B, 0x40, 0x1B, 0x61, 1, 0x1D, 0x21, 0x10) + "Hi\n"
                + text(0x1D, 0x6B, 73, 5) + "12345" + text(0x1D, 0x6B, 0) + "036000291452" + text(0)
                + text(0x1D, 0x28, 0x6B, 5, 0, 0x31, 0x50, 0x30) + "QR" + text(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x51, 0x30)
                + text(0x1D, 0x76, 0x30, 0x30, 2, 0, 2, 0, 0xFF, 0, 0xFF, 0) + text(0x1D, 0x0C, 0x1B, 0x64, 2);
        assertTrue(DartHost.waitUntil(() -> serial.printer.text().length() >= expected.length(), 3000));
        assertEquals(expected, serial.printer.text());
        // A barcode the printer cannot take is refused before anything is sent.
        assertEquals(-1, manager.printUPCA("0360002914"));
        // UPC-E takes number systems 0 and 1 only.
        assertEquals(-1, ESC.getInstance().UPCE_auto("2123456"));
        // Recording the current length lets the check below start matching where the UPC-E bytes
        // begin.
        int upcE = serial.printer.text().length();
        ESC.getInstance().UPCE_auto("1234565");
        assertTrue(DartHost.waitUntil(() -> serial.printer.text().startsWith(text(0x1D, 0x6B, 1) + "1234565", upcE), 3000));
        // Setting the error-correction level sends GS ( k function 0x45 with the level byte 0x31.
        ESC.getInstance().setQR_ecc(0x31);
        assertTrue(DartHost.waitUntil(() -> serial.printer.text().endsWith(text(0x1D, 0x28, 0x6B, 3, 0, 0x31, 0x45, 0x31)), 3000));

        // Without the folder for its copy, an image is still sent.
        File copies = new File("sdcard");
        // The sdcard folder is renamed away for the PrintBitmap call and restored in finally, so a
        // failed assertion still puts it back.
        File aside = new File("sdcard-aside");
        assertTrue(copies.renameTo(aside));
        try {
            int sent = serial.printer.text().length();
            assertEquals(0, manager.PrintBitmap(PrinterCPCLHelperTest.halfBlack()));
            assertTrue(DartHost.waitUntil(() -> serial.printer.text().length() > sent, 3000));
        } finally {
            assertTrue(aside.renameTo(copies));
        }
    }

    @Test
    public void readsVersionDensitySpeedAndStatusFromThePrinter() {
        open();
        // Each reply is sent only when the peer receives that exact command, here GS I A for the
        // version.
        serial.printer.reply(new byte[]{0x1D, 0x49, 0x41}, "V2.1.0\r\n".getBytes(StandardCharsets.US_ASCII));
        serial.printer.reply(new byte[]{0x1D, 0x67, 0x31}, "level: 2".getBytes(StandardCharsets.US_ASCII));
        serial.printer.reply(new byte[]{0x1D, 0x67, 0x32}, "speed: 3".getBytes(StandardCharsets.US_ASCII));
        // These three status bytes must report both overheating and lack of paper.
        serial.printer.reply(new byte[]{0x1D, 0x61, 0x00}, new byte[]{0x00, 0x40, 0x0C});

        // The trailing CRLF is stripped from the version text.
        assertEquals("V2.1.0", manager.getVersion());
        assertEquals(2, manager.getConcentrationLevel());
        assertEquals(3, manager.getSpeed());
        Map<String, Boolean> status = new HashMap<>();
        status.put("overheating", true);
        status.put("lackOfPaper", true);
        assertEquals(status, manager.getStatus());

        serial.printer.reply(new byte[]{0x1D, 0x61, 0x00}, new byte[]{0x00, 0x00, 0x00});
        status.put("overheating", false);
        status.put("lackOfPaper", false);
        assertEquals(status, manager.getStatus());
        serial.printer.reply(new byte[]{0x1D, 0x67, 0x32}, "speed: fast".getBytes(StandardCharsets.US_ASCII));
        // A speed reply without a number gives -1.
        assertEquals(-1, manager.getSpeed());
    }

    @Test
    public void printsOverABondedBluetoothPrinterFoundByName() {
        StandInPrinters.Printer printer = StandInPrinters.add("66:55:44:33:22:11", "BT Printer 58", false, true);

        // connectBle finds the bonded printer by a part of its name, "Printer" within "BT Printer
        // 58".
        assertTrue(manager.connectBle("Printer"));
        manager.PrintChars("over bluetooth\n");
        assertTrue(DartHost.waitUntil(() -> printer.text().equals("over bluetooth\n"), 3000));
        assertTrue(manager.disConnectBle());
        // A name that no bonded device contains gives false.
        assertFalse(manager.connectBle("Nothing like it"));
    }

    @Test
    public void billPrinterSendsOneTicketAndReportsThePrintersAnswer() {
        open();
        ESC esc = ESC.getInstance();
        int[] reported = new int[2];
        // onInput writes the ticket through the manager and returns 7; billPrinter passes the
        // status it works out to onPrintStatus.
        IPrinterCall ticket = new IPrinterCall() {
            @Override
            public int onInput() {
                manager.PrintChars("TICKET-1\n");
                manager.PrintLines(1);
                return 7;
            }

            @Override
            public void onPrintStatus(int status, int handle, String message) {
                reported[0] = status;
                reported[1] = handle;
            }
        };
        // The peer answers the ticket's ESC d 1 feed with GS B E 0, which billPrinter reports as
        // status 0 and a return of 1.
        serial.printer.reply(text(0x1B, 0x64, 1).getBytes(StandardCharsets.ISO_8859_1), new byte[]{0x1D, 0x42, 0x45, 0x00});

        assertEquals(1, esc.billPrinter(ticket, 2000));
        assertEquals(0, reported[0]);
        // The reported handle packs the characters 'K', 'E', 'T' and '-' big-endian into one int.
        assertEquals(('K' << 24) + ('E' << 16) + ('T' << 8) + '-', reported[1]);
        assertTrue(DartHost.waitUntil(() -> serial.printer.text().equals("TICKET-1\n" + text(0x1B, 0x64, 1)), 2000));

        // A different four-byte answer to the same feed makes billPrinter report -3.
        serial.printer.reply(text(0x1B, 0x64, 1).getBytes(StandardCharsets.ISO_8859_1), new byte[]{0x14, 0x00, 0x0C, 0x0F});
        esc.billPrinter(ticket, 2000);
        assertEquals(-3, reported[0]);
        // When onInput returns 8, the overload without a timeout returns -1 and reports -1.
        assertEquals(-1, esc.billPrinter(new IPrinterCall() {
            @Override
            public int onInput() {
                return 8;
            }

            @Override
            public void onPrintStatus(int status, int handle, String message) {
                reported[0] = status;
            }
        }));
        assertEquals(-1, reported[0]);
    }
}

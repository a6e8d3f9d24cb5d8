/*
 * Checks the exact ZPL text that ZPLCommand builds for a full ^XA…^XZ label and for a downloaded
 * ~DG graphic. text turns the command bytes into a String with ISO-8859-1, so each byte becomes
 * one character.
 */
package com.gprinter.command;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;

import com.common.sdk.command.cpcl.PrinterCPCLHelperTest;
import com.zebra.sdk.graphics.ZebraImageFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ZPLCommandTest {

    static String text(ZPLCommand zpl) {
        byte[] bytes = new byte[zpl.getCommand().size()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = zpl.getCommand().get(i);
        }
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void buildsALabelFromXaToXz() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // The half-black test bitmap is saved as PNG because ZebraImageFactory.getImage reads an
        // image stream, not a Bitmap.
        PrinterCPCLHelperTest.halfBlack().compress(Bitmap.CompressFormat.PNG, 100, png);
        ZPLCommand zpl = new ZPLCommand();
        zpl.addStart();
        zpl.addFont(10, 20, "Hello");
        zpl.addSelectFont(ZPLCommand.Font.FONT_0, ZPLCommand.Rotation.ROTATION_0, 30, 20, 10, 40, "Big");
        zpl.addBox(5, 5, 300, 200, 3);
        zpl.addUserCommand("^FO10,60");
        zpl.addCode128(ZPLCommand.Rotation.ROTATION_0, 0, ZPLCommand.CodeMark.Mark_Y,
                ZPLCommand.CodeMark.Mark_N, ZPLCommand.CodeMark.Mark_N, ZPLCommand.Code128Mode.N);
        zpl.addUserCommand("^FD12345^FS\r\n^FO200,60^BQN,2,4^FDQA,QR-DATA^FS\r\n");
        zpl.printImage(ZebraImageFactory.getImage(new ByteArrayInputStream(png.toByteArray())),
                0, 100, 16, 2, true);
        zpl.addEnd();

        // The expected text keeps addFont's "^Fo" exactly as emitted. addSelectFont puts its 30
        // and 20 into ^A0N and its 10 and 40 into the origin, and the image becomes ^GFA with 4
        // bytes in total, 2 per row.
        assertEquals("^XA\r\n^Fo10,20^FDHello^FS\r\n^A0N,30,20^Fo10,40^FDBig^FS\r\n^FO5,5^GB300,200,3^FS\r\n^FO10,60^BCN,1,Y,N,N,N^FD12345^FS\r\n"
                + "^FO200,60^BQN,2,4^FDQA,QR-DATA^FS\r\n^FO0,100^GFA,4,4,2,FF00FF00^XZ\r\n", text(zpl));
    }

    @Test
    public void downloadedBitmapIsHexWithOneBitPerDarkDot() {
        ZPLCommand zpl = new ZPLCommand();
        // An empty name still produces a download, under Test.GRF, while the null bitmap adds
        // nothing, so the expected text holds a single ~DG line.
        zpl.addDownloadBitmap(PrinterCPCLHelperTest.halfBlack(), "", 16);
        zpl.addDownloadBitmap(null, "LOGO.GRF", 16);

        assertEquals("~DGTest.GRF,4,2,FF00FF00\r\n", text(zpl));
    }
}

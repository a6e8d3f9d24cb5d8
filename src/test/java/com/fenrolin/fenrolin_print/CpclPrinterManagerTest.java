package com.fenrolin.fenrolin_print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.common.sdk.command.cpcl.PrinterCPCLHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CpclPrinterManagerTest {

    private static String text(byte[] bytes) {
        return new String(bytes, StandardCharsets.ISO_8859_1);
    }

    @Test
    public void helpersBuildCpclAndZplForABitmap() {
        Bitmap image = Bitmap.createScaledBitmap(PrinterCPCLHelperTest.halfBlack(), 16, 8, false);

        assertEquals("! 0 200 200 8 3\r\nPAGE-WIDTH 16\r\nEG 2 8 8 0 " + "FF00".repeat(8) + "\r\nFORM\r\nPRINT\r\n",
                text(CpclPrinterManager.getPrintImageCommand(image, 2, 1, 1, 0, 3)));
        assertEquals("! 0 200 200 8 1\r\nPAGE-WIDTH 16\r\nCG 2 8 0 0 " + "\u00FF\u0000".repeat(8) + "\r\nFORM\r\nPRINT\r\n",
                text(CpclPrinterManager.getPrintImageCommandCompressed(image, 2, 1, 0, 0, 1)));
        assertTrue(text(CpclPrinterManager.getTestCommand(50, 30, 1)).contains("PRINT\r\n"));
        String zpl = text(CpclPrinterManager.getZplPrintImageCommand(image, 2, 1, 0, 0, 1, 0, 5, 3, 8));
        assertTrue(zpl, zpl.startsWith("^XA") && zpl.contains("^XZ"));
    }
}

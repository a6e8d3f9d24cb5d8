package com.fenrolin.fenrolin_print;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.util.Base64;

import com.common.sdk.command.cpcl.PrinterCPCLHelperTest;
import com.common.sdk.connect.BTConnection;
import com.fenrolin.example.DartHost;
import com.fenrolin.example.StandInPrinters;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HanPrintTest {
    private static final String MAC = "00:11:22:33:44:77";

    @Test
    public void printsAnImageLabelInEachPaperMode() throws Exception {
        HanPrint.initPrinter(RuntimeEnvironment.getApplication());
        StandInPrinters.Printer printer = StandInPrinters.add(MAC, "HM-A300", false, true);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createScaledBitmap(PrinterCPCLHelperTest.halfBlack(), 16, 8, false).compress(Bitmap.CompressFormat.PNG, 100, png);
        String image = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
        BlockingQueue<Boolean> results = new ArrayBlockingQueue<>(3);
        String raster = "2 8 0 0 " + "\u00FF\u0000".repeat(8);

        HanPrint.printBitmap(MAC, image, 2, 1, 1, "", results::add);
        assertEquals(Boolean.TRUE, results.poll(5, TimeUnit.SECONDS));
        HanPrint.printBitmap(MAC, image, 2, 1, 2, "{\"pagerType\":1}", results::add);
        assertEquals(Boolean.TRUE, results.poll(5, TimeUnit.SECONDS));
        HanPrint.printBitmap(MAC, image, 2, 1, 3, "{\"pagerType\":2}", results::add);
        assertEquals(Boolean.TRUE, results.poll(5, TimeUnit.SECONDS));

        String expected = "! 0 200 200 8 1\r\nGAP-SENSE\r\n" + raster + "FORM \r\nPRINT\r\n"
                + "! 0 200 200 8 2\r\nJOURNAL\r\n" + raster + "PRINT\r\n"
                + "! 0 200 200 8 3\r\nBAR-SENSE\r\n" + raster + "PRINT\r\n";
        assertTrue(DartHost.waitUntil(() -> printer.text().length() == expected.length(), 3000));
        assertEquals(expected, printer.text());

        // A job that fails closes the link it used.
        BTConnection used = ReflectionHelpers.getStaticField(HanPrint.class, "cachedConnection");
        HanPrint.printBitmap(MAC, "bm90IGFuIGltYWdl", 2, 1, 1, "", results::add);
        assertEquals(Boolean.FALSE, results.poll(5, TimeUnit.SECONDS));
        assertFalse(used.isConnect());
    }
}

/*
 * Checks that Ditherer.writeDitheredContents reads an image stream and writes a size header
 * followed by packed one-bit rows.
 */
package com.gprinter.zb;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Bitmap;

import com.common.sdk.command.cpcl.PrinterCPCLHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DithererTest {

    @Test
    public void writesTheSizeHeaderThenOneBitPerDarkDot() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 12 × 2 crop of the half-black bitmap gives a width that is not a multiple of 8, so the
        // row padding is exercised.
        Bitmap.createBitmap(PrinterCPCLHelperTest.halfBlack(), 0, 0, 12, 2)
                .compress(Bitmap.CompressFormat.PNG, 100, png);
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        // The first four bytes are two 16-bit big-endian values: the padded width, 16, then the
        // height, 2.
        Ditherer.writeDitheredContents(new ByteArrayInputStream(png.toByteArray()), out);

        // 12 dots wide rounds to 16; rows: 8 dark dots, 4 light ones, 4 padding bits left clear.
        assertArrayEquals(new byte[]{0, 16, 0, 2, (byte) 0xFF, 0x00, (byte) 0xFF, 0x00}, out.toByteArray());
    }
}

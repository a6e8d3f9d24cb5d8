/*
 * Checks how DotCommandUtil turns a bitmap into printer dots, with and without dithering, and how
 * the 58 mm and 80 mm menu helpers lay out receipt columns. The dot checks use the shared
 * half-black bitmap; the dithering check uses a flat grey square and a two-dot row.
 */
package com.gprinter.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.common.sdk.command.cpcl.PrinterCPCLHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DotCommandUtilTest {

    @Test
    public void darkDotsBecomeOneBits() {
        assertArrayEquals(new byte[]{(byte) 0xFF, 0, (byte) 0xFF, 0},
                DotCommandUtil.toDotBytes(PrinterCPCLHelperTest.halfBlack(), false));
        assertArrayEquals(new byte[]{0, (byte) 0xFF, 0, (byte) 0xFF},
                DotCommandUtil.encodeBitmapBytes(PrinterCPCLHelperTest.halfBlack(), false, false));
    }

    @Test
    public void ditheringSpreadsAMidGreyOverHalfTheDots() {
        Bitmap grey = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        // A grey of 132 lies just above the midpoint, so plain thresholding leaves every dot
        // white, as the first assertion shows.
        grey.eraseColor(Color.rgb(132, 132, 132));

        int plainDots = countBits(DotCommandUtil.toDotBytes(grey, false));
        int ditheredDots = countBits(DotCommandUtil.toDotBytes(grey, true));
        assertEquals(0, plainDots);
        // The dithered count must fall strictly between 409 and 614 of the 1024 dots, that is, 40
        // % to 60 % after integer division.
        assertTrue("dithered dots: " + ditheredDots, ditheredDots > 32 * 32 * 4 / 10 && ditheredDots < 32 * 32 * 6 / 10);

        // A near-white dot that takes a dark neighbour's error above 255 stays white.
        Bitmap pair = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        pair.setPixel(0, 0, Color.rgb(120, 120, 120));
        pair.setPixel(1, 0, Color.rgb(250, 250, 250));
        // The 120 grey dot is below the midpoint and prints black, and its error pushed onto the
        // 250 dot must leave that one white. Both come back opaque, with alpha 0xFF.
        assertArrayEquals(new int[]{0xFF000000, 0xFFFFFFFF}, DotCommandUtil.toBinaryPixels(pair, true));
    }

    private static int countBits(byte[] bytes) {
        int count = 0;
        for (byte b : bytes) {
            count += Integer.bitCount(b & 0xff);
        }
        return count;
    }

    @Test
    public void receiptLinesFillTheRollWidth() {
        // The 58 mm line comes to 32 characters before the newline and the 80 mm line to 48, with
        // "Tea" on the left and "3.50" on the right.
        assertEquals("Tea                         3.50\n", Menu58Utils.printTwoData("Tea", "3.50"));
        assertEquals("Tea                                         3.50\n", Menu80Utils.printTwoData("Tea", "3.50"));
        // Eight characters fit the first column; the rest go on lines below.
        assertEquals("Green te             2 3.5  7.00\na\n", Menu58Utils.printFourData("Green tea", "2", "3.5", "7.00"));
    }
}

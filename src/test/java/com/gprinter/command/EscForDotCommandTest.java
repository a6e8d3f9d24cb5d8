/*
 * Checks that the ESC * output of EscForDotCommand for a Code 128 barcode, a QR code and a bitmap
 * still scans as the text it was built from. decode walks the command one band at a time, checks
 * each ESC * header and the ESC J feed after it, and rebuilds the dots into an image. ZXing then
 * reads that image, and each assertion compares the result with the input string.
 */
package com.gprinter.command;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.gprinter.bean.BarCodeType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EscForDotCommandTest {

    /** Draws the ESC * bands back into pixels (black 0, white 255) and reads them with ZXing. */
    static String decode(Vector<Byte> command) throws Exception {
        // Bands are kept in order, and height adds up their rows so the final image can stack them
        // top to bottom.
        List<int[][]> bands = new ArrayList<>();
        int width = 0;
        int height = 0;
        int i = 0;
        while (i < command.size()) {
            // Every band must open with ESC * (0x1B 0x2A); any other byte here fails the test
            // instead of being parsed as dots.
            assertEquals(0x1B, (int) command.get(i));
            assertEquals(0x2A, (int) command.get(i + 1));
            // Only the 24-bit mode gives 24 dot rows per band; every other mode byte is read as 8
            // rows.
            int mode = command.get(i + 2);
            // nL nH count the dots across; each column takes rows / 8 bytes.
            int columns = (command.get(i + 3) & 0xff) | (command.get(i + 4) & 0xff) << 8;
            int rows = mode == EscForDotCommand.BITMAP_MODE_24_BITS ? 24 : 8;
            int[][] band = new int[rows][columns];
            for (int x = 0; x < columns; x++) {
                for (int y = 0; y < rows; y++) {
                    // Column x starts rows / 8 bytes after the one before it, and bit 0x80 >> (y %
                    // 8) holds the top row. In 24-row mode, row 10 of column 3 is byte 5 + 9 + 1 =
                    // 15 from the band start, bit 0x20.
                    int b = command.get(i + 5 + x * (rows / 8) + y / 8);
                    band[y][x] = (b & (0x80 >> (y % 8))) != 0 ? 0 : 255;
                }
            }
            bands.add(band);
            // Width is taken from the last band read, so the bands are expected to share one
            // width.
            width = columns;
            height += rows;
            i += 5 + columns * (rows / 8);
            // ESC J feeds the band height twice minus one.
            assertEquals(0x1B, (int) command.get(i));
            assertEquals(0x4A, (int) command.get(i + 1));
            // For example, a 24-row band must be followed by a feed of 47 dots and an 8-row band
            // by 15.
            assertEquals(rows * 2 - 1, command.get(i + 2) & 0xff);
            i += 3;
        }
        // Sixteen extra white rows, with drawing starting at row 8, leave an 8-row quiet zone
        // above and below the code for ZXing.
        int[] pixels = new int[width * (height + 16)];
        java.util.Arrays.fill(pixels, 0xFFFFFF);
        int top = 8;
        for (int[][] band : bands) {
            for (int[] row : band) {
                for (int x = 0; x < width; x++) {
                    pixels[top * width + x] = row[x] == 0 ? 0 : 0xFFFFFF;
                }
                top++;
            }
        }
        RGBLuminanceSource source = new RGBLuminanceSource(width, height + 16, pixels);
        // TRY_HARDER makes ZXing search the image more thoroughly.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source)),
                Collections.singletonMap(DecodeHintType.TRY_HARDER, true)).getText();
    }

    @Test
    public void barcodeQrCodeAndBitmapReadBack() throws Exception {
        EscForDotCommand barcode = new EscForDotCommand();
        barcode.addBarcode(BarCodeType.BARCODE_CODE128, 300, 60, false, 0, "GP-12345");
        assertEquals("GP-12345", decode(barcode.getCommand()));

        EscForDotCommand qr = new EscForDotCommand();
        qr.addQrcode(160, 160, "https://example.com/item/42");
        assertEquals("https://example.com/item/42", decode(qr.getCommand()));

        // The bitmap case encodes its QR code with ZXing itself, then copies it dot by dot into an
        // Android Bitmap, so only addBitmap's conversion is under test.
        BitMatrix matrix = new MultiFormatWriter().encode("BITMAP-7", BarcodeFormat.QR_CODE, 120, 120);
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 120; y++) {
            for (int x = 0; x < 120; x++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        EscForDotCommand image = new EscForDotCommand();
        // 24-bit mode makes decode check the three-byte columns and the 47-dot feeds.
        image.addBitmap(bitmap, true, EscForDotCommand.BITMAP_MODE_24_BITS);
        assertEquals("BITMAP-7", decode(image.getCommand()));
    }
}

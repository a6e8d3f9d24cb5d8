/*
 * Turns barcodes, QR codes and bitmaps into raster bit-image bytes appended to the inherited
 * command buffer. addBarcode and addQrcode render the symbol to a bitmap with JzInt.create,
 * flatten it onto white and pass it to addBitmap. addBitmap pads the width to whole bytes, splits
 * tall images into bands of 8 or 24 rows by calling itself, and emits one ESC * block plus a feed
 * for each band. drawImageDo is a separate path that writes its own header and a packed-byte
 * encoding straight into Command. Every call appends, so the order of calls is the order of
 * output.
 */
package com.gprinter.command;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;

import com.gainscha.jzint.JzInt;
import com.gainscha.jzint.JzintSymbol;
import com.gprinter.bean.BarCodeType;
import com.gprinter.utils.BitmapUtils;
import com.gprinter.utils.DotCommandUtil;

public class EscForDotCommand extends EscCommand {

    private static final byte ESC = 0x1b;// Escape
    /**
     * Sent as the ESC * mode byte; addBitmap uses 24-row bands for 32 and 33 and 8-row bands for
     * every other value.
     */
    public static final int BITMAP_MODE_8_BITS = 0;
    public static final int BITMAP_MODE_8_BITS_DUAL = 1;
    public static final int BITMAP_MODE_24_BITS = 32;
    public static final int BITMAP_MODE_24_BITS_DUAL = 33;

    /**
     * Marks the mode parameter of addBitmap; it has no members, so it does not limit which int is
     * passed.
     */
    public @interface BitmapMode {
    }

    public void addBarcode(BarCodeType codeType, int width, int height, boolean
            isHumanReadable,

            int font_size,
            final String content_bar_code) {
        JzintSymbol symbol = new JzintSymbol();
        symbol.width = width;
        symbol.height = height;
        symbol.show_hrt = isHumanReadable ? 1 : 0;
        symbol.fontsize = font_size;
        symbol.input_mode = 0;
        // EAN13 and EAN8 map to the same symbology value, and every BarCodeType not listed here
        // takes the default value.
        switch (codeType) {
            case BARCODE_UPC_A:
                symbol.symbology = 34;
                break;
            case BARCODE_UPC_E:
                symbol.symbology = 37;
                break;
            case BARCODE_EAN13:
            case BARCODE_EAN8:
                symbol.symbology = 13;
                break;
            case BARCODE_CODE39:
                symbol.symbology = 8;
                break;
            case BARCODE_ITF:
                symbol.symbology = 89;
                break;
            case BARCODE_CODABAR:
                symbol.symbology = 18;
                break;
            case BARCODE_CODE93:
                symbol.symbology = 25;
                break;
            default:
                symbol.symbology = 20;
                break;
        }

        Bitmap bitmap = JzInt.create(symbol, content_bar_code, Typeface.DEFAULT, true, true,
                isHumanReadable ? 2 : 0, 1);

        // RGB_565 has no alpha channel, so drawing the rendered symbol over a white fill turns any
        // transparent pixels white before addBitmap converts them to dots.
        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth() ,bitmap.getHeight(),
                Bitmap
                        .Config.RGB_565);
        Canvas c = new Canvas(bitmap2);
        c.drawColor(Color.WHITE);
        c.drawBitmap(bitmap, 0, (float) 0 , null);
        addBitmap(bitmap2, false, BITMAP_MODE_8_BITS);
    }

    /**
     * A null, recycled or zero-sized bitmap adds nothing. The recursion ends on a band that is at
     * most heightPart rows tall; that band goes through the else branch and is sent.
     */
    public void addBitmap(Bitmap b, boolean binarization, @BitmapMode int mode) {
        if (b == null || b.isRecycled() || b.getWidth() <= 0 || b.getHeight() <= 0) return;

        // Pads the width to whole bytes. For example, 300 dots gives widthBytes 38 and width 304.
        final int widthBytes = (int) Math.ceil(b.getWidth() / 8f);
        final int width = widthBytes * 8;
        int heightPart;// rows per band: 24 for the 24-dot modes, 8 otherwise
        if (mode == BITMAP_MODE_24_BITS || mode == BITMAP_MODE_24_BITS_DUAL) {
            heightPart = 24;
        } else if (mode == BITMAP_MODE_8_BITS || mode == BITMAP_MODE_8_BITS_DUAL) {
            heightPart = 8;
        } else {
            heightPart = 8;
        }
        // Rounds the height up to a multiple of 8, e.g. 30 rows becomes 32. In the 24-dot modes
        // the last band can then be shorter than 24; it is padded with white to 24 on its own
        // pass.
        final int height = (int) Math.ceil(b.getHeight() / 8f) * 8;
        // A taller image is scaled once to width by height and cut into bands, and each band
        // re-enters this method. An image no taller than one band is instead brought to width by
        // heightPart, so 5 rows become 8 in the 8-dot modes.
        if (b.getHeight() > heightPart) {
            Bitmap bitmap = DotCommandUtil.scaleBitmap(b, width, height, false);

            for (Bitmap part : BitmapUtils.cutBitmapByHeight(bitmap, heightPart)) {
                addBitmap(part, binarization, mode);
            }
            return;
        } else {
            b = DotCommandUtil.scaleBitmap(b, width, heightPart, false);
        }
        // Thresholding runs only when binarization is true, and the same flag is also passed to
        // the dot conversion.
        if (binarization) {
            b = BitmapUtils.thresholdBitmap(b, binarization);
        }

        byte[] imageBytes = BitmapUtils.getDotMatrixOfBitmapForPrintVertical(b, binarization);

        // This is the width after the scaling above, so it is the padded width, such as 304 for a
        // 300-dot image.
        int n = b.getWidth();

        // ESC * with the mode byte, then the dots across as low byte and high byte. For example, n
        // = 300 is sent as 0x2C, 0x01. Widths above 65535 lose their upper bits.
        byte[] arrayOfByte = new byte[]{ESC, 0x2A, (byte) mode, (byte) n, (byte) (n >> 8)};
        addArrayToCommand(arrayOfByte);
        addArrayToCommand(imageBytes);
        // Feeds 2*heightPart-1 units after each band: 15 for 8-row bands and 47 for 24-row bands.
        printAndFeedUnits(heightPart*2-1);
    }

    /**
     * The scale grows with width. For example, width 84 gives 2 + 84/42 = 4.0 and width 0 gives
     * 2.0. The QR symbol is then sent as 8-dot bands, as addBarcode does.
     */
    public void addQrcode(int width, int height, final String content_QR_code) {
        JzintSymbol symbol = new JzintSymbol();
        symbol.width = width;
        symbol.height = height;
        symbol.scale = (float) (2 + (float) width / 42);
        symbol.input_mode = 0;
        symbol.symbology = 58;

        Bitmap bitmap = JzInt.create(symbol, content_QR_code, Typeface.DEFAULT, true, true,
                 0, 1);

        Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth() ,bitmap.getHeight(),
                Bitmap
                        .Config.RGB_565);
        Canvas c = new Canvas(bitmap2);
        c.drawColor(Color.WHITE);
        c.drawBitmap(bitmap, 0, (float) 0 , null);
        addBitmap(bitmap2,false,BITMAP_MODE_8_BITS);
    }

    /**
     * Unlike addBitmap, this method does no null check, scaling or banding. The header is ESC,
     * 0x2A, the mode, a zero byte, then bytes per row and row count, each as low byte then high
     * byte. For example, a 300-by-20 bitmap gives w = 38, sent as 38, 0, and h sent as 20, 0.
     */
    public void drawImageDo(Bitmap b, int mode) {
        int w = b.getWidth() % 8 == 0 ? b.getWidth() / 8 : b.getWidth() / 8 + 1;
        int h = b.getHeight();
        byte[] data = DotCommandUtil.encodeBitmapBytes(b, false, true);
        byte[] tempData = new byte[8 + (data.length)];
        tempData[0] = ESC;
        tempData[1] = 0x2A;
        tempData[2] = (byte) mode;
        tempData[3] = 0;
        tempData[4] = (byte) (w % 256);
        tempData[5] = (byte) (w / 256);
        tempData[6] = (byte) (h % 256);
        tempData[7] = (byte) (h / 256);
        // The data follows the 8-byte header, and every byte is then added to Command one at a
        // time.
        for (int i = 0; i < data.length; i++) {
            tempData[i + 8] = data[i];
        }
        for (int i = 0; i < tempData.length; i++) {
            Command.add(tempData[i]);
        }
    }

    /**
     * ESC J takes a single count byte, so only the low 8 bits of nL are sent; 15 and 47 pass
     * through unchanged.
     */
    public void printAndFeedUnits(int nL) {
        addArrayToCommand(new byte[]{ESC, 0x4a, (byte) nL});
    }
}

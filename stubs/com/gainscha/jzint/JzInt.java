// Stand-in for the printer maker's zint barcode renderer (com.gainscha.jzint): renders the symbol
// with ZXing core into a black on white bitmap.
package com.gainscha.jzint;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

public final class JzInt {

    private JzInt() {
    }

    /**
     * The symbol at symbol.width x symbol.height dots or the smallest size that holds it, with a
     * quiet zone when asked, scaled by moduleScale, and the text textGap dots under the bars when
     * show_hrt is 1. Returns null when the content does not fit the symbology.
     */
    public static Bitmap create(JzintSymbol symbol, String content, Typeface typeface, boolean quietZone,
                                boolean opaque, int textGap, int moduleScale) {
        BitMatrix matrix;
        try {
            matrix = new MultiFormatWriter().encode(content, formatOf(symbol.symbology, content),
                    symbol.width * moduleScale, symbol.height * moduleScale,
                    Collections.singletonMap(EncodeHintType.MARGIN, quietZone ? 4 : 0));
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
        int textHeight = symbol.show_hrt == 1 ? symbol.fontsize + textGap : 0;
        Bitmap bitmap = Bitmap.createBitmap(matrix.getWidth(), matrix.getHeight() + textHeight, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(opaque ? Color.WHITE : Color.TRANSPARENT);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    bitmap.setPixel(x, y, Color.BLACK);
                }
            }
        }
        if (textHeight > 0) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTypeface(typeface);
            paint.setTextSize(symbol.fontsize);
            paint.setTextAlign(Paint.Align.CENTER);
            new Canvas(bitmap).drawText(content, bitmap.getWidth() / 2f, bitmap.getHeight() - paint.descent(), paint);
        }
        return bitmap;
    }

    private static BarcodeFormat formatOf(int symbology, String content) {
        switch (symbology) {
            case 8:
                return BarcodeFormat.CODE_39;
            case 13:
                return content.length() <= 8 ? BarcodeFormat.EAN_8 : BarcodeFormat.EAN_13;
            case 18:
                return BarcodeFormat.CODABAR;
            case 25:
                return BarcodeFormat.CODE_93;
            case 34:
                return BarcodeFormat.UPC_A;
            case 37:
                return BarcodeFormat.UPC_E;
            case 58:
                return BarcodeFormat.QR_CODE;
            case 89:
                return BarcodeFormat.ITF;
            default:
                return BarcodeFormat.CODE_128;
        }
    }
}

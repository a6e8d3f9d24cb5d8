// Stand-in for the Zebra Link-OS SDK's image factory (com.zebra.sdk.graphics), which
// com.gprinter.zb.ReflectionUtil loads by name: decodes an image file or stream with Android's
// BitmapFactory into a ZebraImageInternal.
package com.zebra.sdk.graphics;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.gprinter.zb.ZebraImageInternal;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unlike the public Zebra factory, whose getImage methods return the SDK's ZebraImageI, this stub
 * returns the program's own ZebraImageInternal.
 */
public class ZebraImageFactory {

    public static ZebraImageInternal getImage(String path) throws IOException {
        return imageOf(BitmapFactory.decodeFile(path));
    }

    public static ZebraImageInternal getImage(InputStream stream) throws IOException {
        return imageOf(BitmapFactory.decodeStream(stream));
    }

    private static ZebraImageInternal imageOf(Bitmap decoded) throws IOException {
        if (decoded == null) {
            throw new IOException("Unsupported image format");
        }
        return new ZebraImageInternal() {
            private Bitmap bitmap = decoded;

            @Override
            public int getWidth() {
                return bitmap.getWidth();
            }

            @Override
            public int getHeight() {
                return bitmap.getHeight();
            }

            @Override
            public int[] getRow(int y) {
                int[] row = new int[bitmap.getWidth()];
                for (int x = 0; x < row.length; x++) {
                    int pixel = y < bitmap.getHeight() ? bitmap.getPixel(x, y) : Color.WHITE;
                    // Transparent dots count as white paper.
                    row[x] = Color.alpha(pixel) < 128 ? 0xFFFFFF : pixel & 0xFFFFFF;
                }
                return row;
            }

            @Override
            public void scaleImage(int width, int height) {
                bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            }
        };
    }
}

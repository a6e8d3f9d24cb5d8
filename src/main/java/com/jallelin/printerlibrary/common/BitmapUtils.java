package com.jallelin.printerlibrary.common;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * Raster data for GS v 0.
 */
public class BitmapUtils {

    /** Rows of bytesPerLine bytes, most significant bit first, 1 where the grey level is below 128. */
    public static byte[] getPrintImg(Bitmap bitmap, int bytesPerLine) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        byte[] bitmapData = new byte[bytesPerLine * height];
        
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixel = bitmap.getPixel(x, y);
                // 转换为灰度值
                int gray = (int) (0.299 * Color.red(pixel) + 
                                0.587 * Color.green(pixel) + 
                                0.114 * Color.blue(pixel));
                // 使用阈值128进行二值化（黑白转换）
                if (gray < 128) {
                    // 设置对应的位
                    int byteIndex = y * bytesPerLine + x / 8;
                    int bitIndex = 7 - (x % 8);
                    bitmapData[byteIndex] |= (1 << bitIndex);
                }
            }
        }
        return bitmapData;
    }
}

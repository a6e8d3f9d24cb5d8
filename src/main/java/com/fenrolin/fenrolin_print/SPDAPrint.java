/*
 * Prints a Base64 image on a printer reached through PrinterManager and PrinterPort, building the
 * ESC/POS raster bytes itself. printerImage reads mm offsets from the optional JSON config. For
 * each copy it then resets the printer, enables black-mark search, sets concentration and centre
 * alignment, decodes the image and hands it to printBitmapDirectly. printBitmapDirectly pads the
 * bitmap onto a white canvas by the positive offsets, thresholds each pixel to black or white, and
 * sends one GS v 0 command. After each copy, the flag chooses between feeding to the next black
 * mark and printing blank lines.
 */
package com.fenrolin.fenrolin_print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.jallelin.printerlibrary.ESC;
import com.jallelin.printerlibrary.PrinterManager;
import com.jallelin.printerlibrary.PrinterPort;
import com.jallelin.printerlibrary.common.BitmapUtils;
import com.jallelin.printerlibrary.common.Printer_Params;
import com.sunmi.printerx.PrinterSdk;

import java.io.ByteArrayOutputStream;

public class SPDAPrint {
    private static final String TAG = "SPDAPrint";
    

    /**
     * Packs the bitmap with the library converter, passing the row width in bytes rounded up, so
     * 385 pixels need 49 bytes.
     */
    private static byte[] bitmapToEscPos(Bitmap bitmap) {
        return BitmapUtils.getPrintImg(bitmap, (bitmap.getWidth() + 7) / 8); // 每行字节数（向上取整）
    }

    /**
     * Offsets arrive in mm, already relative to the index-10 baseline, and become 8 dots per mm.
     * Only positive offsets move the image: a negative one neither grows the canvas nor shifts the
     * draw position, so the image stays at the left or top edge.
     */
    private static void printBitmapDirectly(PrinterManager manager, Bitmap bitmap, int horizontalIndex, int verticalIndex) {
        try {
            // 获取原始尺寸
            int originalWidth = bitmap.getWidth();
            int originalHeight = bitmap.getHeight();
            android.util.Log.d(TAG, "printBitmapDirectly - 原始尺寸: " + originalWidth + "x" + originalHeight + 
                ", 偏移: X=" + horizontalIndex + ", Y=" + verticalIndex);
            
            // 调整后的尺寸（包含偏移）
            int adjustedWidth = originalWidth;
            int adjustedHeight = originalHeight;

            // 转换偏移值为像素点（1mm约等于8像素点）
            int offsetXDots = horizontalIndex * 8;
            int offsetYDots = verticalIndex * 8;
            
            // 如果有偏移，扩展画布
            if (offsetXDots > 0) {
                adjustedWidth += offsetXDots;
            }
            if (offsetYDots > 0) {
                adjustedHeight += offsetYDots;
            }
            
            // 确保宽度是8的倍数
            adjustedWidth = ((adjustedWidth + 7) / 8) * 8;
            
            android.util.Log.d(TAG, "printBitmapDirectly - 调整后尺寸: " + adjustedWidth + "x" + adjustedHeight);
            
            // 创建调整后的bitmap
            Bitmap adjustedBitmap = Bitmap.createBitmap(adjustedWidth, adjustedHeight, Bitmap.Config.ARGB_8888);
            android.graphics.Canvas canvas = new android.graphics.Canvas(adjustedBitmap);
            
            // 填充白色背景
            canvas.drawColor(android.graphics.Color.WHITE);
            
            // 计算绘制位置（确保不为负）
            int drawX = Math.max(0, offsetXDots);
            int drawY = Math.max(0, offsetYDots);
            
            // 将原始bitmap绘制到新画布的指定位置
            android.graphics.Rect srcRect = new android.graphics.Rect(0, 0, originalWidth, originalHeight);
            // Source and destination rectangles are the same size, so the image is only moved,
            // never scaled.
            android.graphics.Rect dstRect = new android.graphics.Rect(drawX, drawY, drawX + originalWidth, drawY + originalHeight);
            canvas.drawBitmap(bitmap, srcRect, dstRect, null);
            
            // 使用调整后的bitmap
            Bitmap printBitmap = adjustedBitmap;
            int width = adjustedWidth;
            int height = adjustedHeight;
            
            // 获取ESC指令实例
            ESC esc = ESC.getInstance();
            
            // 计算每行需要的字节数（每个像素1位，8个像素一个字节）
            int widthBytes = (width + 7) / 8;
            
            // 构建ESC/POS指令
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            
            // GS v 0 m xL xH yL yH d1...dk
            baos.write(0x1D); // GS
            baos.write(0x76); // v
            baos.write(0x30); // 0
            baos.write(0x00); // m (0 = 正常密度)
            // Width goes out as bytes per row and height as rows, each split low byte first, so a
            // height of 300 rows is sent as 0x2C then 0x01.
            baos.write(widthBytes & 0xFF); // xL
            baos.write((widthBytes >> 8) & 0xFF); // xH
            baos.write(height & 0xFF); // yL
            baos.write((height >> 8) & 0xFF); // yH

            // 将bitmap转换为点阵数据
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < widthBytes; x++) {
                    int byteValue = 0;
                    for (int bit = 0; bit < 8; bit++) {
                        int pixelX = x * 8 + bit;
                        if (pixelX < width) {
                            int pixel = printBitmap.getPixel(pixelX, y);
                            int red = Color.red(pixel);
                            int green = Color.green(pixel);
                            int blue = Color.blue(pixel);
                            
                            // 灰度化处理
                            int gray = (int)(0.299 * red + 0.587 * green + 0.114 * blue);
                            
                            // 如果灰度值小于阈值，则打印黑点
                            if (gray < 128) {
                                byteValue |= (1 << (7 - bit));
                            }
                        }
                    }
                    baos.write(byteValue);
                }
            }
            
            // 发送图片数据
            byte[] imageData = baos.toByteArray();
            android.util.Log.d(TAG, "printBitmapDirectly - 发送数据长度: " + imageData.length + " 字节");
            // The whole command, header and all rows together, goes to the port in one call.
            PrinterPort.sendCtl(imageData, imageData.length);
            
            android.util.Log.d(TAG, "printBitmapDirectly - 完成, 尺寸: " + width + "x" + height);
            
            // 清理内存
            if (printBitmap != bitmap) {
                printBitmap.recycle();
            }
            
        } catch (Exception e) {
            android.util.Log.e(TAG, "Error in printBitmapDirectly: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * 打印图片
     *
     * @param base64Data base64
     * @param flag        1:打印空行走纸，其他:寻找黑标
     */
    public static void printerImage(String base64Data, int flag, int times, String mConfig) {
        PrinterSdk.getInstance().log(true, "test");
        // The manager is fetched and the printer utility initialised once, before any copy.
        PrinterManager manager = PrinterUtils.getManager();
        PrinterUtils.getInstance().init();
        
        // 读取偏移参数
        int offsetXmm = 0;
        int offsetYmm = 0;
        
        // A missing, malformed or null-parsing config leaves both offsets at 0. Index 10 means no
        // shift, so horizontalIndex 12 becomes 2 mm, which printBitmapDirectly turns into 16 dots.
        if (!TextUtils.isEmpty(mConfig)) {
            try {
                PrintConfig config = new Gson().fromJson(mConfig, PrintConfig.class);
                if (config != null) {
                    // 获取偏移值（单位：mm，基准是10mm）
                    offsetXmm = config.getHorizontalIndex() - 10;
                    offsetYmm = config.getVerticalIndex() - 10;
                    android.util.Log.d(TAG, "SPA打印偏移: X=" + offsetXmm + "mm, Y=" + offsetYmm + "mm");
                }
            } catch (Exception e) {
                android.util.Log.e(TAG, "解析config失败: " + e.getMessage());
            }
        }
        
        // 确保 times 至少为 1
        if (times < 1) {
            times = 1;
        }
        Log.d(TAG, "打印数量: " + times);
        
        for (int i = 0; i < times; i++) {
            // Setup is sent again before every copy because the flag-1 feed step ends with
            // PrintInit, which would otherwise leave later copies without these settings.
            manager.PrintInit();
            manager.OpenBlackSearch();
            manager.printConcentration(0x25);
            manager.PrintSetLayout(Printer_Params.ALIGN.CENTER);
            try {
                // 解码base64图片数据
                byte[] imageData = Base64.decode(base64Data, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
                
                // When the data is not a decodable image, nothing is printed for this copy but the
                // feed step below still runs.
                if (bitmap != null) {
                    // 使用直接图片打印方式（传入偏移参数，单位mm）
                    printBitmapDirectly(manager, bitmap, offsetXmm, offsetYmm);
                    bitmap.recycle();
                } else {
                    Log.e(TAG, "Failed to decode bitmap from base64");
                }
            } catch (Exception e) {
                Log.e(TAG, "Error printing image: " + e.getMessage());
                e.printStackTrace();
            }
            
            // Any flag other than 1 prints a newline, then searches for the next black mark; flag
            // 1 resets the printer and feeds 4 blank lines instead.
            if (flag != 1) {
                manager.PrintChars("\n");
                PrinterUtils.getManager().PrintBlackSearch();
            } else {
                manager.PrintInit();
                PrinterUtils.getInstance().printBlankLine(4);
            }
        }
    }
    
}

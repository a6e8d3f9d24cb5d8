/*
 * Turns an Android bitmap into a Zebra ZPL label job at 8 dots per millimetre.
 * getPrintImageCommand scales the bitmap to the label size in dots. convertImageToZPLData reduces
 * it to 1-bit rows with Floyd-Steinberg dithering. generateZPLCommand then hex-encodes those rows
 * into a ^GFA field placed at an offset and repeated by a print quantity. No state is kept between
 * calls, and each call returns a new byte array holding the finished command.
 */
package com.fenrolin.fenrolin_print;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.charset.StandardCharsets;

/**
 * Zebra 打印机管理器
 * 负责将图片转换为 Zebra ZPL 格式并生成打印命令
 * 图形数据使用 ^GFA（ASCII 十六进制图形字段）格式
 */
public class ZebraPrinterManager {
    private static final String TAG = "ZebraPrinterManager";

    /**
     * Returns packed rows of (width + 7) / 8 bytes each, with one bit per pixel and 1 meaning
     * black, in top-to-bottom order. generateZPLCommand relies on this layout matching the
     * widthBytes it declares in ^GFA.
     */
    private static byte[] convertImageToZPLData(
            Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 提取图片像素数据
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] grayData = new int[width * height];

        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int red = pixel >> 16 & 0xFF;
            int green = pixel >> 8 & 0xFF;
            int blue = pixel & 0xFF;

            // 转为灰度
            int gray = (int) (red * 0.299 + green * 0.587 + blue * 0.114);

            grayData[i] = gray;
        }

        // 应用弗洛伊德-斯坦伯格抖动算法 (Floyd-Steinberg)
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int pixelIndex = y * width + x;
                int grayValue = grayData[pixelIndex];

                // 判断是黑色还是白色
                int monoPixel = grayValue < 128 ? 0 : 255;
                grayData[pixelIndex] = monoPixel;

                // 计算量化误差
                int error = grayValue - monoPixel;

                // 将误差分散到相邻像素
                if (x + 1 < width) {
                    grayData[pixelIndex + 1] += error * 7 / 16;
                }
                if (y + 1 < height) {
                    if (x > 0) {
                        grayData[pixelIndex + width - 1] += error * 3 / 16;
                    }
                    grayData[pixelIndex + width] += error * 5 / 16;
                    if (x + 1 < width) {
                        grayData[pixelIndex + width + 1] += error / 16;
                    }
                }
            }
        }

        // 打包位数据（8像素为一字节）
        int imageWidthInBytes = (width + 7) / 8;
        byte[] result = new byte[imageWidthInBytes * height];
        int resultIndex = 0;

        for (int y = 0; y < height; y++) {
            for (int byteIndex = 0; byteIndex < imageWidthInBytes; byteIndex++) {
                byte mergedByte = 0;
                for (int bitPos = 0; bitPos < 8; bitPos++) {
                    int x = byteIndex * 8 + bitPos;
                    if (x < width && grayData[y * width + x] == 0) {
                        // 写入黑点
                        mergedByte |= (1 << (7 - bitPos));
                    }
                }
                result[resultIndex++] = mergedByte;
            }
        }

        return result;
    }

    /**
     * totalWidth and totalHeight must be the dimensions the components were packed from, because
     * the byte count and bytes per row are recomputed here rather than read from the array. For
     * example, 400 x 240 dots gives ^GFA,12000,12000,50 followed by 24000 hex characters.
     */
    private static String generateZPLCommand(byte[] components, int totalWidth,
                                             int totalHeight, int offsetX, int offsetY,
                                             int printCount) {
        int widthBytes = (totalWidth + 7) / 8;
        int totalBytes = widthBytes * totalHeight;

        // 将图形数据转为十六进制字符串
        StringBuilder hexString = new StringBuilder();
        for (byte component : components) {
            hexString.append(String.format("%02X", component));
        }

        // 构建 ZPL 命令
        StringBuilder zplCommand = new StringBuilder();

        // ZPL 初始化命令
        zplCommand.append("^XA\n"); // 开始标签
        zplCommand.append("^LH0,0\n"); // 设置标签原点
        zplCommand.append("^LS0\n"); // 标签偏移
        zplCommand.append("^LT0\n"); // 标签顶部偏移

        // 应用偏移（毫米转换为 dots，按 8 dots/mm 计算）
        int xDots = offsetX * 8;
        int yDots = offsetY * 8;

        // 确保坐标值有效
        if (xDots < 0) xDots = 0;
        if (yDots < 0) yDots = 0;

        Log.d(TAG, String.format(
                "ZPL偏移设置: X=%dmm(%d dots), Y=%dmm(%d dots)",
                offsetX, xDots, offsetY, yDots));

        // 图形起始位置
        zplCommand.append(String.format("^FO%d,%d\n", xDots, yDots));

        // 图形字段数据
        zplCommand.append(
                String.format(
                        "^GFA,%d,%d,%d,%s\n",
                        totalBytes, totalBytes, widthBytes,
                        hexString));

        zplCommand.append("^FS\n"); // 字段分隔符

        // 打印数量（支持多份打印）
        int actualPrintCount = Math.max(1, printCount);
        zplCommand.append(String.format("^PQ%d,0,1,Y\n", actualPrintCount));
        Log.d(TAG, "打印数量: " + actualPrintCount);

        zplCommand.append("^XZ\n"); // 结束标签

        return zplCommand.toString();
    }

    /**
     * Label sizes and the x, y offsets are in millimetres. The image is stretched to exactly
     * labelWidthMm*8 by labelHeightMm*8 dots, so its aspect ratio is not kept; for example, a 50 x
     * 30 mm label yields a 400 x 240 dot image.
     */
    public static byte[] getPrintImageCommand(
            Bitmap bitmap, int labelWidthMm, int labelHeightMm, int x, int y,
            int printCount) {
        Log.d(TAG, "开始转换图片为ZPL");
        Log.d(TAG,
              String.format("原始图片: %d x %d pixels", bitmap.getWidth(),
                            bitmap.getHeight()));
        Log.d(TAG,
              String.format("标签尺寸: %d x %d mm", labelWidthMm,
                            labelHeightMm));

        // 根据指定的标签尺寸调整图片大小（8 dots/mm）
        int targetWidth = labelWidthMm * 8;
        int targetHeight = labelHeightMm * 8;
        Log.d(TAG,
              String.format("目标分辨率: %d x %d dots", targetWidth,
                            targetHeight));

        Bitmap resizedBitmap = resizeImage(bitmap, targetWidth, targetHeight);

        // 将图片转换为 ZPL 数据
        byte[] zplData = convertImageToZPLData(resizedBitmap);

        if (zplData == null) {
            Log.e(TAG, "图片转换失败");
            return null;
        }

        // 生成 ZPL 命令（包含偏移和打印数量）
        String zplCommand = generateZPLCommand(zplData, targetWidth,
                                               targetHeight,
                                               x, y, printCount);
        // The command is all ASCII, so this length equals the number of UTF-8 bytes returned.
        Log.d(TAG, "ZPL命令长度: " + zplCommand.length());

        // 返回 UTF-8 编码的 ZPL 命令
        return zplCommand.getBytes(StandardCharsets.UTF_8);
    }

    private static Bitmap resizeImage(Bitmap originalBitmap, int targetWidth, int targetHeight) {
        return Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
    }
}

/*
 * Turns an Android Bitmap into label-printer command bytes, in either CPCL or ZPL. Each public
 * image builder takes these steps: convert label millimetres to printer dots, stretch the bitmap
 * to that dot grid, and pass it to convertToBitmap. That method dithers the image and packs it
 * into 1-bit rows. The builder then wraps the rows in CPCL EG (hex), CPCL CG (binary) or ZPL ^GFA
 * (hex) commands. Every method is static and keeps no state between calls, so the builders can be
 * called in any order. An exception inside a builder's try block is logged and returned as null,
 * so callers must check for null.
 */
package com.fenrolin.fenrolin_print;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Has only static members, so no call depends on an earlier one.
 */
public class CpclPrinterManager {
    private static final String TAG = "CpclPrinterManager";
    private static final boolean DEBUG = true;
    
    /**
     * 压缩ZPL数据（Run-Length Encoding）
     */
    private static String compressZplData(byte[] data, int rowSize) {
        // Hex-encodes each row of rowSize bytes and run-length encodes each row on its own, then
        // appends the rows with no separator. Integer division drops trailing bytes that do not
        // fill a whole row, and a rowSize of 0 throws ArithmeticException. Example: row bytes 00
        // 00 FF give "0000FF"; the run of four '0' becomes "J0" and the pair "FF" stays literal,
        // so the result is "J0FF".
        StringBuilder result = new StringBuilder();
        int height = data.length / rowSize;
        
        for (int y = 0; y < height; y++) {
            // 将该行数据转换为十六进制字符串
            StringBuilder hexRow = new StringBuilder();
            for (int x = 0; x < rowSize; x++) {
                // Masking with 0xFF keeps a negative byte such as (byte)0x80 printing as "80"
                // rather than a sign-extended "FFFFFF80".
                int byteValue = data[y * rowSize + x] & 0xFF;
                hexRow.append(String.format("%02X", byteValue));
            }
            String hexString = hexRow.toString();
            
            // 对该行进行RLE压缩
            StringBuilder compressed = new StringBuilder();
            int i = 0;
            while (i < hexString.length()) {
                char currentChar = hexString.charAt(i);
                // A run stops at 400 because encodeRepeatCount's largest single letter stands for
                // 400. A longer run of the same character simply starts a fresh run on the next
                // pass of the outer loop.
                int count = 1;
                
                // 统计相同字符的重复次数（最多400个）
                while (i + count < hexString.length() && 
                       hexString.charAt(i + count) == currentChar && 
                       count < 400) {
                    count++;
                }
                
                // 使用ZPL特定的压缩格式
                if (count > 2) { // 仅在重复字符超过2个时才进行压缩，避免增加长度
                    // A run of exactly 2 stays literal because its encoded form ("H" plus the
                    // character) would be just as long.
                    String repeatCode = encodeRepeatCount(count);
                    compressed.append(repeatCode).append(currentChar);
                } else {
                    // 直接输出（不压缩）
                    for (int j = 0; j < count; j++) {
                        compressed.append(currentChar);
                    }
                }
                
                // Skipping ahead by the full run length means each character is encoded exactly
                // once.
                i += count;
            }
            
            // 将当前行的压缩数据添加到结果中
            result.append(compressed);
        }
        
        return result.toString();
    }
    
    /**
     * 将位图数据（像素）转换为1位黑白位图数据
     */
    private static byte[] convertToBitmap(Bitmap bitmap) {
        // Reads the ARGB pixels, converts them to grey, thresholds them with error diffusion in
        // place, then packs 8 pixels per byte. Color.red/green/blue ignore alpha, so a fully
        // transparent pixel is judged by its stored RGB: transparent black (0x00000000) prints as
        // black.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        
        // 获取像素数据（ARGB）
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        
        // 转换为灰度（使用标准RGB转灰度公式）
        int[] grayPixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int pixel = pixels[i];
            int r = Color.red(pixel);
            int g = Color.green(pixel);
            int b = Color.blue(pixel);
            // Example: pure red (255,0,0) gives 0.299*255 = 76, which is below 128 and so prints
            // black.
            grayPixels[i] = (int)(0.299 * r + 0.587 * g + 0.114 * b);
        }
        
        // 二值化（Floyd–Steinberg抖动）
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int idx = y * width + x;
                // Diffused errors from earlier pixels can push a value outside 0..255, so it is
                // clamped before thresholding. This keeps the error within -127..127: a value
                // below 128 yields its own value as error, and any other value yields value minus
                // 255.
                int oldPixel = Math.max(0, Math.min(255, grayPixels[idx]));
                int threshold = 0;
                
                // 小于128为黑色，否则为白色
                if (oldPixel < 128) {
                    threshold = 0; // 黑色
                } else {
                    threshold = 255; // 白色
                }
                
                // After this write every visited pixel is exactly 0 or 255. The packing loop below
                // relies on that when it tests for 0.
                grayPixels[idx] = threshold;
                
                // 计算量化误差
                int error = oldPixel - threshold;
                
                // 将误差传递至相邻像素
                if (x + 1 < width) {
                    // Error only flows right and down, into pixels the row-major scan has not
                    // reached yet, so no finished pixel is changed again.
                    grayPixels[idx + 1] = spreadError(error, 7, 16, grayPixels[idx + 1]);
                }
                if (y + 1 < height) {
                    // Without the x > 0 guard, idx + width - 1 at column 0 would hit the last
                    // pixel of the current row instead of a pixel in the next row.
                    if (x > 0) {
                        grayPixels[idx + width - 1] = spreadError(error, 3, 16, grayPixels[idx + width - 1]);
                    }
                    grayPixels[idx + width] = spreadError(error, 5, 16, grayPixels[idx + width]);
                    // Without this guard, at the last column idx + width + 1 would land on the
                    // first pixel of the row after next.
                    if (x + 1 < width) {
                        // This is the 1/16 share. Java integer division truncates toward zero, so
                        // an error of -100 adds -6.
                        grayPixels[idx + width + 1] = error / 16 + grayPixels[idx + width + 1];
                    }
                }
            }
        }
        
        // 转换为位图数据（1位/像素）
        // 每行字节数（向上取整到字节边界）
        int bytesPerRow = (width + 7) / 8;
        // Example: width 10 gives (10+7)/8 = 2 bytes per row, and the last 6 bits of each row are
        // padding.
        byte[] bitmapData = new byte[bytesPerRow * height];
        
        for (int y = 0; y < height; y++) {
            for (int xByte = 0; xByte < bytesPerRow; xByte++) {
                byte byteValue = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = xByte * 8 + bit;
                    // Bits past the image width stay 0, which the printer reads as white padding.
                    if (x < width) {
                        int pixel = grayPixels[y * width + x];
                        // 黑色像素(0)置位(1)，白色像素(255)置位(0)
                        // 注意：位图中1表示黑色，0表示白色
                        if (pixel == 0) { // 黑色
                            // Pixels are packed most-significant bit first. Example: black at x=0
                            // and x=2 gives 0x80 | 0x20 = 0xA0.
                            byteValue |= (1 << (7 - bit));
                        }
                    }
                }
                bitmapData[y * bytesPerRow + xByte] = byteValue;
            }
        }
        
        Log.d(TAG, String.format("位图数据: %d bytes (%d x %d)", bitmapData.length, width, height));
        return bitmapData;
    }
    
    /**
     * Floyd–Steinberg误差扩散：按比例把误差加到相邻像素上
     */
    private static int spreadError(int error, int multiplier, int divisor, int pixel) {
        // Multiplying before dividing keeps small shares. For error 10 at 7/16, 70/16 = 4, whereas
        // 7/16 evaluated first would be 0.
        return error * multiplier / divisor + pixel;
    }
    
    /**
     * 编码重复次数（ZPL RLE压缩格式）
     */
    private static String encodeRepeatCount(int goal) {
        // Letters 'g'..'z' (103..122) stand for 20..400 in steps of 20, and 'G'..'Y' (71..89)
        // stand for 1..19. Example: 45 takes multiplier 2 ('h', i.e. 40) and leaves 5 ('K'),
        // giving "hK". A goal of 0 or less returns an empty string.
        StringBuilder result = new StringBuilder();
        
        // 使用g-z表示20-400的重复次数
        while (goal >= 20) {
            // The cap of 20 keeps the letter at or below 'z'. A goal above 400 therefore emits
            // several high letters that add up.
            int multiplier = Math.min(goal / 20, 20);
            char repeatChar = (char)(multiplier + 102); // 'g'表示20, 'h'表示40, ..., 'z'表示400
            result.append(repeatChar);
            goal -= multiplier * 20;
        }
        
        // 对于小于20的重复次数，使用其他字符表示
        if (goal > 0) {
            // 使用G-Y表示1-19个重复
            char upperCaseChar = (char)(goal + 70); // 'G'表示1, 'H'表示2, ..., 'Y'表示19
            result.append(upperCaseChar);
        }
        
        return result.toString();
    }
    
    /**
     * 获取图片打印命令（CPCL的EG格式，适配Zebra机型）
     * 
     * @param bitmap 要打印的位图
     * @param labelWidthMm 标签宽度（毫米）
     * @param labelHeightMm 标签高度（毫米）
     * @param copies 打印份数
     * @param mediaType 纸张类型：0=间隙纸，1=连续纸，2=黑标纸
     * @param offsetXMm 打印偏移X（毫米）
     * @param offsetYMm 打印偏移Y（毫米）
     * @param blackMarkOffsetMm 黑标偏移（毫米，仅黑标模式）
     * @return CPCL命令字节数组
     */
    public static byte[] getCpclLabelImageCommand(Bitmap bitmap, int labelWidthMm, int labelHeightMm, int copies, int mediaType, int offsetXMm, int offsetYMm, int blackMarkOffsetMm) {
        // Scales the image to the label, optionally shifts it on a white canvas, dithers it, and
        // emits a CPCL label with one EG hex graphic at origin 0,0. An optional UTILITIES block
        // for black-mark paper comes first. Paper type decides the width trim, the sense command
        // and whether FORM is sent.
        Log.d(TAG, "=== 开始生成CPCL标签命令（CPCL-only Zebra机型）===");
        Log.d(TAG, String.format("原始图片: %d x %d pixels", bitmap.getWidth(), bitmap.getHeight()));
        Log.d(TAG, String.format("标签尺寸: %d x %d mm, 数量: %d, 纸张类型: %d", labelWidthMm, labelHeightMm, copies, mediaType));
        Log.d(TAG, String.format("用户偏移: X=%dmm, Y=%dmm", offsetXMm, offsetYMm));
        
        // 配置尺寸 → dots（8 dots/mm，203dpi 标准）
        int labelWidthDots = labelWidthMm * 8;
        // At 8 dots per mm, a 50 x 30 mm label becomes 400 x 240 dots.
        int labelHeightDots = labelHeightMm * 8;
        
        try {
            // 打印区域宽度（连续纸减去60点）
            int printWidth = labelWidthDots;
            if (mediaType == 1) {
                // Example: a 50 mm continuous label gives 400 - 60 = 340 dots of image width.
                printWidth = labelWidthDots - 60;
            }
            
            // 避免宽度过小
            if (printWidth < 8) {
                // Example: a 7 mm continuous label would give 56 - 60 = -4, so the full 56 dots
                // are used instead.
                printWidth = labelWidthDots;
            }
            
            Log.d(TAG, String.format("目标分辨率: %d x %d dots", printWidth, labelHeightDots));
            
            // 1. 缩放到目标分辨率
            Bitmap processedBitmap = Bitmap.createScaledBitmap(bitmap, printWidth, labelHeightDots, true);
            
            // 2. 应用打印偏移（X, Y）
            int offsetXPx = offsetXMm * 8;
            int offsetYPx = offsetYMm * 8;
            
            // The shift is drawn onto a canvas the same size as the scaled image. Content pushed
            // past an edge is cut off, and negative offsets move the image left or up. Example:
            // offsetXMm 2 moves it 16 dots to the right.
            if (offsetXPx != 0 || offsetYPx != 0) {
                Bitmap shiftedBitmap = Bitmap.createBitmap(printWidth, labelHeightDots, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(shiftedBitmap);
                // The uncovered area is white (grey 255), so it dithers to blank paper.
                canvas.drawColor(Color.WHITE);
                
                // 在偏移后的位置绘制原始位图
                canvas.drawBitmap(processedBitmap, offsetXPx, offsetYPx, null);
                
                Log.d(TAG, String.format("已应用偏移: X=%d dots, Y=%d dots", offsetXPx, offsetYPx));
                
                // 使用偏移后的图片
                processedBitmap = shiftedBitmap;
            }
            
            // 3. 转换为1位位图数据
            byte[] bitmapData = convertToBitmap(processedBitmap);
            
            if (bitmapData == null) {
                Log.e(TAG, "图片转换失败");
                return null;
            }
            
            // 4. 计算每行字节数（8点/字节）
            int bytesPerRow = (printWidth + 7) / 8;
            
            // 5. 构建CPCL命令字节流
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            
            // 黑标纸：用 ! UTILITIES 的 SETFF + SET-TOF 配置黑标偏移
            if (mediaType == 2 && blackMarkOffsetMm != 0) {
                // This block goes out before the "! 0" label header and ends with its own PRINT. A
                // negative offset skips SETFF but still sends a negative SET-TOF, and a zero
                // offset skips the whole block.
                int gapToBlackDots = blackMarkOffsetMm * 8; // mm → dots（0.125mm/dot，标准203dpi）
                StringBuilder cfg = new StringBuilder();
                cfg.append("! UTILITIES\r\n");
                cfg.append("IN-DOTS\r\n");
                if (gapToBlackDots > 0) {
                    cfg.append(String.format("SETFF 800 %d\r\n", gapToBlackDots));
                }
                cfg.append(String.format("SET-TOF %d\r\n", gapToBlackDots));
                cfg.append("PRINT\r\n");
                byte[] cfgBytes = cfg.toString().getBytes(StandardCharsets.US_ASCII);
                outputStream.write(cfgBytes);
                Log.d(TAG, String.format("黑标偏移补偿: SETFF/SET-TOF %d dots (%dmm)", gapToBlackDots, blackMarkOffsetMm));
            }
            
            // ! 0 [px/inch] [py/inch] [height_dots] [qty]
            int qty = copies > 0 ? copies : 1;
            // The height field in dots matches the image height, so the graphic fills the label
            // length.
            String labelCmd = String.format("! 0 200 200 %d %d\r\n", labelHeightDots, qty);
            outputStream.write(labelCmd.getBytes(StandardCharsets.US_ASCII));
            
            // PAGE-WIDTH
            String widthCmd = String.format("PAGE-WIDTH %d\r\n", labelWidthDots);
            // PAGE-WIDTH takes the full label width even when the image is trimmed for continuous
            // paper. The image then sits in the leftmost printWidth dots.
            outputStream.write(widthCmd.getBytes(StandardCharsets.US_ASCII));
            
            // 标签布局使用CPCL原生指令，不拼接ZPL外壳
            
            // 间隙纸检测（GAP-SENSE 是 CPCL 定义，不带 ^XA/^XZ 外壳）
            if (mediaType == 0) { // 间隙纸
                // Type 0 sends GAP-SENSE, type 2 sends BAR-SENSE and type 1 sends neither. Any
                // other value gets no sense command, no FORM and no 60-dot trim.
                String gapSense = "GAP-SENSE\r\n";
                outputStream.write(gapSense.getBytes(StandardCharsets.US_ASCII));
            }
            
            if (mediaType == 2) {
                String blackMark = "BAR-SENSE\r\n";
                outputStream.write(blackMark.getBytes(StandardCharsets.US_ASCII));
            }

            // The height argument equals the number of packed rows. The hex data follows the
            // trailing space on the same line.
            String egCommand = String.format("EG %d %d %d %d ", bytesPerRow, labelHeightDots, 0, 0);
            outputStream.write(egCommand.getBytes(StandardCharsets.US_ASCII));

            // 6. 输出转换为十六进制字符串
            StringBuilder hexBuilder = new StringBuilder(bitmapData.length * 2);
            for (byte b : bitmapData) {
                hexBuilder.append(String.format("%02X", b & 0xFF));
            }
            
            // 7. 写入图像数据（十六进制格式）
            outputStream.write(hexBuilder.toString().getBytes(StandardCharsets.US_ASCII));
            // The CRLF ends the EG line so that FORM and PRINT are read as separate commands.
            outputStream.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            
            // FORM 仅间隙纸/黑标纸需要：进入下一张标签
            if (mediaType == 0 || mediaType == 2) {
                outputStream.write("FORM\r\n".getBytes(StandardCharsets.US_ASCII));
            }
            // Continuous paper (type 1) ends with PRINT alone.
            outputStream.write("PRINT\r\n".getBytes(StandardCharsets.US_ASCII));
            
            byte[] result = outputStream.toByteArray();
            
            Log.i(TAG, String.format("CPCL标签命令生成完成: %d 字节 (图像 %d bytes → hex %d chars)",
                result.length, bitmapData.length, hexBuilder.length()));
            return result;
        } catch (Exception e) {
            // Reached through IOException from the stream's write signature, or through the
            // IllegalArgumentException Android throws when a bitmap dimension is 0 or less (e.g.
            // labelHeightMm 0).
            Log.e(TAG, "生成CPCL标签命令异常: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 获取图片打印命令（使用EG格式）
     */
    public static byte[] getPrintImageCommand(Bitmap bitmap, int labelWidthMm, int labelHeightMm, int offsetXMm, int offsetYMm, int copies) {
        // Unlike the label builder, this trims a fixed 35 dots and sends no paper-sense command.
        // It always emits FORM, passes copies through unchanged, and places the offsets in the EG
        // origin instead of redrawing the image.
        Log.d(TAG, "开始生成CPCL命令（EG格式）");
        Log.d(TAG, String.format("原始图片: %d x %d pixels", bitmap.getWidth(), bitmap.getHeight()));
        Log.d(TAG, String.format("标签尺寸: %d x %d mm", labelWidthMm, labelHeightMm));
        Log.d(TAG, String.format("偏移: X=%d, Y=%d mm", offsetXMm, offsetYMm));
        Log.d(TAG, String.format("打印数量: %d", copies));
        
        // 转换尺寸到dots（203dpi）
        int labelWidthDots = labelWidthMm * 8;
        int labelHeightDots = labelHeightMm * 8;
        int offsetXDots = offsetXMm * 8;
        int offsetYDots = offsetYMm * 8;
        // 不允许负偏移
        offsetXDots = Math.max(0, offsetXDots);
        offsetYDots = Math.max(0, offsetYDots);
        
        try {
            // 先缩小图片（减少35点像素）
            int printWidth = labelWidthDots - 35; // 打印区域
            int printHeight = labelHeightDots; // 打印区域
            
            // 避免宽度过小
            if (printWidth < 100) {
                // Example: a 12 mm label gives 96 - 35 = 61, which is under 100, so the full 96
                // dots are used.
                printWidth = labelWidthDots;
            }
            
            Log.d(TAG, String.format("目标分辨率: %d x %d dots", printWidth, printHeight));
            
            // 先只转成二进制，没有偏移
            byte[] bitmapData = convertToBitmap(Bitmap.createScaledBitmap(bitmap, printWidth, printHeight, true));
            
            if (bitmapData == null) {
                Log.e(TAG, "图片转换失败");
                return null;
            }
            
            // 计算每行字节数（8点/字节）
            int bytesPerRow = (printWidth + 7) / 8;
            String pageWidthCommand = String.format("PAGE-WIDTH %d\r\n", labelWidthDots);
            // 偏移在 EG 命令中应用
            String egCommand = String.format("EG %d %d %d %d ", bytesPerRow, labelHeightDots, offsetXDots, offsetYDots);
            
            // 构建CPCL命令字节流
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            
            // 标签参数和打印数量
            // ! 0 200 200 [height] [quantity]
            String labelParams = String.format("! 0 200 200 %d %d\r\n", labelHeightDots, copies);
            outputStream.write(labelParams.getBytes(StandardCharsets.US_ASCII));
            
            // PAGE-WIDTH 和 EG格式图片数据
            outputStream.write(pageWidthCommand.getBytes(StandardCharsets.US_ASCII));
            outputStream.write(egCommand.getBytes(StandardCharsets.US_ASCII));
            
            // 输出十六进制图片数据
            StringBuilder hexBuilder = new StringBuilder();
            for (byte b : bitmapData) {
                hexBuilder.append(String.format("%02X", b & 0xFF));
            }
            outputStream.write(hexBuilder.toString().getBytes(StandardCharsets.US_ASCII));

            // FORM和PRINT
            outputStream.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            // FORM is sent for every call, whatever the paper.
            outputStream.write("FORM\r\n".getBytes(StandardCharsets.US_ASCII));
            outputStream.write("PRINT\r\n".getBytes(StandardCharsets.US_ASCII));
            
            byte[] result = outputStream.toByteArray();
            
            Log.i(TAG, "CPCL命令生成完成，大小: " + result.length + " 字节（EG十六进制格式）");
            Log.d(TAG, String.format("图像数据: %d bytes, 十六进制: %d chars", 
                bitmapData.length, hexBuilder.length()));
            
            return result;
        } catch (Exception e) {
            // Reached through write's IOException or through bitmap creation throwing on a
            // dimension of 0 or less.
            Log.e(TAG, "生成CPCL命令异常: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
    
    /**
     * 获取压缩版本的图片打印命令（使用CG格式）
     */
    public static byte[] getPrintImageCommandCompressed(Bitmap bitmap, int labelWidthMm, int labelHeightMm, int offsetXMm, int offsetYMm, int copies) {
        // Sizing, offset clamping and the header match getPrintImageCommand. The image rows are
        // sent raw, bytesPerRow * height bytes, half the size of the hex form, so the output is no
        // longer pure ASCII text.
        Log.d(TAG, "开始生成压缩CPCL命令");
        
        int labelWidthDots = labelWidthMm * 8;
        int labelHeightDots = labelHeightMm * 8;
        // 不允许负偏移
        int offsetXDots = Math.max(0, offsetXMm * 8);
        int offsetYDots = Math.max(0, offsetYMm * 8);
        int printWidth = labelWidthDots - 35;
        int printHeight = labelHeightDots;
        
        if (printWidth < 100) {
            printWidth = labelWidthDots;
        }
        
        try {
            // 转换为1位位图数据
            byte[] bitmapData = convertToBitmap(Bitmap.createScaledBitmap(bitmap, printWidth, printHeight, true));
            
            if (bitmapData == null) {
                return null;
            }
            
            // 计算每行字节数
            int bytesPerRow = (printWidth + 7) / 8;
            
            // 构建CPCL命令
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            
            // 标签参数
            String labelParams = String.format("! 0 200 200 %d %d\r\n", labelHeightDots, copies);
            outputStream.write(labelParams.getBytes(StandardCharsets.US_ASCII));
            
            // PAGE-WIDTH
            String pageWidth = String.format("PAGE-WIDTH %d\r\n", labelWidthDots);
            outputStream.write(pageWidth.getBytes(StandardCharsets.US_ASCII));
            
            // CG格式命令
            String cgCommand = String.format("CG %d %d %d %d ", bytesPerRow, labelHeightDots, offsetXDots, offsetYDots);
            // CG takes the row bytes in binary, where EG takes them as hex.
            outputStream.write(cgCommand.getBytes(StandardCharsets.US_ASCII));
            // These raw bytes may include values such as 0x0D or 0x0A, which sit in the stream as
            // pixel data.
            outputStream.write(bitmapData);
            
            // 结束
            outputStream.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            outputStream.write("FORM\r\n".getBytes(StandardCharsets.US_ASCII));
            outputStream.write("PRINT\r\n".getBytes(StandardCharsets.US_ASCII));
            
            byte[] result = outputStream.toByteArray();
            Log.i(TAG, "压缩CPCL命令生成完成，大小: " + result.length + " 字节");
            
            return result;
        } catch (Exception e) {
            // Only the message is logged here; no stack trace is printed.
            Log.e(TAG, "生成压缩CPCL命令异常: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * 生成简单的测试打印命令（文本和条码）
     */
    public static byte[] getTestCommand(int labelWidthMm, int labelHeightMm, int copies) {
        // Sends fixed sample content, so the label size only affects the header height and
        // PAGE-WIDTH. copies is written unchanged.
        Log.i(TAG, "生成CPCL测试命令");
        
        int labelWidthDots = labelWidthMm * 8;
        int labelHeightDots = labelHeightMm * 8;
        
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            
            // 标签参数
            String labelParams = String.format("! 0 200 200 %d %d\r\n", labelHeightDots, copies);
            outputStream.write(labelParams.getBytes(StandardCharsets.US_ASCII));
            
            // PAGE-WIDTH (与画图命令保持一致)
            String pageWidth = String.format("PAGE-WIDTH %d\r\n", labelWidthDots);
            outputStream.write(pageWidth.getBytes(StandardCharsets.US_ASCII));
            
            // 简单的文本测试
            String textCmd = "TEXT 4 0 50 50 Test Print\r\n";
            // In CPCL this places font 4, size 0, at x=50, y=50.
            outputStream.write(textCmd.getBytes(StandardCharsets.US_ASCII));
            
            // 简单的条码测试
            String barcodeCmd = "BARCODE 128 1 1 50 50 100 123456789\r\n";
            // A Code 128 barcode with narrow width 1, ratio 1 and height 50, at x=50, y=100, below
            // the text.
            outputStream.write(barcodeCmd.getBytes(StandardCharsets.US_ASCII));
            
            // 结束
            outputStream.write("FORM\r\n".getBytes(StandardCharsets.US_ASCII));
            outputStream.write("PRINT\r\n".getBytes(StandardCharsets.US_ASCII));
            
            byte[] result = outputStream.toByteArray();
            Log.i(TAG, "测试命令生成完成，大小: " + result.length + " 字节");
            // The output is all ASCII text, so the whole command can be logged readably.
            Log.d(TAG, "测试命令内容:\n" + new String(result, StandardCharsets.US_ASCII));
            
            return result;
        } catch (Exception e) {
            Log.e(TAG, "生成测试命令异常: " + e.getMessage());
            return null;
        }
    }
    
    /**
     * 获取ZPL图片打印命令（默认8 dots/mm）
     * 
     * @param bitmap 图片
     * @param labelWidthMm 标签宽度（毫米）
     * @param labelHeightMm 标签高度（毫米）
     * @param offsetXMm 横向偏移（毫米）
     * @param offsetYMm 纵向偏移（毫米）
     * @param copies 打印数量
     * @param mediaType 纸张类型：0=间隙纸，1=连续纸，2=黑标纸
     * @param gapMm 间隙距离（毫米，间隙纸）
     * @param blackMarkMm 黑标高度（毫米，黑标纸）
     * @return ZPL命令字节数组
     */
    public static byte[] getZplPrintImageCommand(Bitmap bitmap, int labelWidthMm, int labelHeightMm, 
                                                   int offsetXMm, int offsetYMm, int copies, 
                                                   int mediaType, int gapMm, int blackMarkMm) {
        // Delegates with 8 dots per mm.
        return getZplPrintImageCommand(bitmap, labelWidthMm, labelHeightMm, offsetXMm, offsetYMm, 
                                       copies, mediaType, gapMm, blackMarkMm, 8);  // 默认8 dots/mm (203 DPI)
    }
    
    /**
     * 获取ZPL图片打印命令（支持自定义点密度）
     * 
     * @param bitmap 图片
     * @param labelWidthMm 标签宽度（毫米）
     * @param labelHeightMm 标签高度（毫米）
     * @param offsetXMm 横向偏移（毫米）
     * @param offsetYMm 纵向偏移（毫米）
     * @param copies 打印数量
     * @param mediaType 纸张类型：0=间隙纸，1=连续纸，2=黑标纸
     * @param gapMm 间隙距离（毫米，间隙纸）
     * @param blackMarkMm 黑标高度（毫米，黑标纸）
     * @param dotsPerMm 点密度：8=203DPI, 12=300DPI
     * @return ZPL命令字节数组
     */
    public static byte[] getZplPrintImageCommand(Bitmap bitmap, int labelWidthMm, int labelHeightMm, 
                                                   int offsetXMm, int offsetYMm, int copies, 
                                                   int mediaType, int gapMm, int blackMarkMm, int dotsPerMm) {
        // Scales the image to the full label with no trim, dithers it, and emits one ZPL ^XA..^XZ
        // job. It sets media tracking, a horizontal shift through ^LS, and a vertical offset
        // through ^LT or ^FO. The graphic is an uncompressed ^GFA field followed by a copy count.
        Log.d(TAG, "=== 开始生成ZPL命令（与iOS一致）===");
        Log.d(TAG, String.format("原始图片: %d x %d pixels", bitmap.getWidth(), bitmap.getHeight()));
        Log.d(TAG, String.format("标签尺寸: %d x %d mm", labelWidthMm, labelHeightMm));
        Log.d(TAG, String.format("打印偏移: X=%d, Y=%d", offsetXMm, offsetYMm));
        Log.d(TAG, String.format("打印数量: %d", copies));
        Log.d(TAG, String.format("纸张类型: %d (0=间隙纸, 1=连续纸, 2=黑标纸)", mediaType));
        // This log runs before the fallback below, so it shows the raw dotsPerMm. Any value other
        // than 12 is labelled 203dpi.
        Log.d(TAG, String.format("点密度: %d dots/mm (%s)", dotsPerMm, dotsPerMm == 12 ? "300dpi" : "203dpi"));
        
        // 默认8 dots/mm
        if (dotsPerMm <= 0) dotsPerMm = 8;
        
        try {
            // 配置尺寸 → dots（按打印机DPI）
            int widthDots = labelWidthMm * dotsPerMm;
            // Example: a 50 x 30 mm label at 12 dots per mm becomes 600 x 360 dots.
            int heightDots = labelHeightMm * dotsPerMm;
            
            Log.d(TAG, String.format("目标分辨率: %d x %d dots", widthDots, heightDots));
            
            // 缩放并转换图片
            Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, widthDots, heightDots, true);
            byte[] bitmapData = convertToBitmap(scaledBitmap);
            
            if (bitmapData == null) {
                Log.e(TAG, "图片转换失败");
                return null;
            }
            
            // 计算每行字节数
            int bytesPerRow = (widthDots + 7) / 8;
            // This uses the same formula as convertToBitmap on the same size, so it equals
            // bitmapData.length.
            int totalBytes = bytesPerRow * heightDots;
            
            // 转换为十六进制
            StringBuilder hexBuilder = new StringBuilder();
            for (byte b : bitmapData) {
                hexBuilder.append(String.format("%02X", b & 0xFF));
            }
            
            Log.d(TAG, String.format("位图数据大小: %d 字节 (%d x %d)", bitmapData.length, widthDots, heightDots));
            
            // 构建ZPL命令
            StringBuilder zplBuilder = new StringBuilder();
            // Each command ends with "\n". The job opens with ^XA and closes with ^XZ.
            zplBuilder.append("^XA\n");
            
            // 根据纸张类型设置媒体模式（^MN - 媒体跟踪命令，Media Tracking）
            if (mediaType == 0) {
                // 间隙纸模式
                zplBuilder.append("^MNW\n");
                Log.d(TAG, String.format("ZPL设置间隙纸模式, 间隙: %dmm", gapMm));
            } else if (mediaType == 1) {
                // 连续纸模式，并设置标签长度
                zplBuilder.append("^MNN\n");
                // A label length is set only for continuous paper.
                zplBuilder.append(String.format("^LL%d\n", heightDots));
                Log.d(TAG, String.format("ZPL设置连续纸模式, 标签长度: %d dots", heightDots));
            } else if (mediaType == 2) {
                // 黑标纸模式
                zplBuilder.append("^MNM\n");
                
                // 黑标高度也需要转换为dots
                int blackMarkDots = blackMarkMm * dotsPerMm;
                // For black-mark paper this ^LT carries the mark height. The vertical offset then
                // goes to ^FO so that no second ^LT is emitted.
                zplBuilder.append(String.format("^LT%d\n", blackMarkDots));
                Log.d(TAG, String.format("ZPL设置黑标纸模式, 黑标高度: %dmm (%d dots)", blackMarkMm, blackMarkDots));
            }
            
            // 打印偏移 mm → dots（按打印机DPI）
            int totalOffsetXDots = offsetXMm * dotsPerMm;
            int totalOffsetYDots = dotsPerMm * offsetYMm;
            Log.d(TAG, String.format("ZPL偏移设置: 自定义(X=%dmm,Y=%dmm) = (X=%d dots, Y=%d dots)",
                offsetXMm, offsetYMm, totalOffsetXDots, totalOffsetYDots));
            
            // 横向偏移：^LS（Label Shift）
            zplBuilder.append(String.format("^LS%d\n", totalOffsetXDots));

            // 纵向偏移
            int fieldOriginY;
            if (mediaType != 2) { // 间隙(0)/连续(1)：走 ^LT
                // 限制在合理范围内
                int maxAllowedOffset = 120;
                // Example at 8 dots per mm: 20 mm gives 160 dots, which is clamped to 120, and -20
                // mm becomes -120.
                int clampedOffsetYDots = Math.max(-maxAllowedOffset, Math.min(maxAllowedOffset, totalOffsetYDots));
                
                zplBuilder.append(String.format("^LT%d\n", clampedOffsetYDots));
                
                // 如果原值超出范围，记录警告
                if (totalOffsetYDots != clampedOffsetYDots) {
                    Log.w(TAG, String.format("警告: 垂直偏移超出范围，已限制为 %d dots", clampedOffsetYDots));
                }
                fieldOriginY = 0;
            } else {
                // 黑标纸：纵向偏移通过 ^FO 实现，不支持负值
                fieldOriginY = Math.max(0, totalOffsetYDots);
                if (totalOffsetYDots < 0) {
                    Log.w(TAG, String.format("警告: 黑标纸垂直偏移不支持负值，已设为0 (原值: %d dots)", totalOffsetYDots));
                } else {
                    Log.d(TAG, String.format("黑标纸垂直偏移通过^FO实现: Y=%d dots", fieldOriginY));
                }
            }
            
            // 添加图片数据
            zplBuilder.append(String.format("^FO0,%d\n", fieldOriginY));
            // The fields are total bytes, total field bytes and bytes per row, then the hex data.
            // Example: 400 x 240 dots gives 50 * 240 = 12000 bytes, or 24000 hex characters.
            zplBuilder.append(String.format("^GFA,%d,%d,%d,%s\n", totalBytes, totalBytes, bytesPerRow, hexBuilder.toString()));
            zplBuilder.append("^FS\n");
            
            // 打印数量
            if (copies < 1) copies = 1;
            // The copy count comes first; the other three fields are fixed.
            zplBuilder.append(String.format("^PQ%d,0,1,Y\n", copies));
            Log.d(TAG, String.format("打印数量设置: %d", copies));
            
            // 结束命令
            String endXZ = "^XZ\n";
            zplBuilder.append(endXZ);
            
            // 转换为字节数组
            byte[] result = zplBuilder.toString().getBytes(StandardCharsets.US_ASCII);
            
            Log.i(TAG, "=== ZPL命令生成完成 ===");
            Log.i(TAG, String.format("ZPL命令长度: %d", result.length));
            // Math.min keeps substring in range when the command is shorter than 200 characters.
            Log.d(TAG, "ZPL命令预览（前200字符）: " + zplBuilder.substring(0, Math.min(200, zplBuilder.length())));
            
            return result;
        } catch (Exception e) {
            // Reached through bitmap creation throwing on a dimension of 0 or less, among other
            // failures, and reported as null.
            Log.e(TAG, "生成ZPL命令异常: " + e.getMessage());
            e.printStackTrace();
            return null;
        }
    }
}

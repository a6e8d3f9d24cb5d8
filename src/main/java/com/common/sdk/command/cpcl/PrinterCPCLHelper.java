/*
 * Builds CPCL printer commands through CommandData, writes them to a BaseConnection and reads
 * status replies back. Nearly every command method checks isConnected, asks CommandData for the
 * bytes and returns the result of writeData. The text methods share mLanguageEncode, which
 * encoding() replaces. That charset both encodes the text and gives the byte counts used for line
 * wrapping, centering and underline lengths. The composite helpers printCodepageTextCPCL, autLine
 * and autLinePlus send bold or magnification commands before their text and reset commands after
 * it, so the order of those calls matters. getEndStatus, getPrintResult and getPrintResultNullID
 * look for a CC marker in the reply and read the status byte after it, while getPrinterStatus
 * takes the last byte of its reply.
 */
package com.common.sdk.command.cpcl;

import LZO_Compress.LZOCompress;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.common.sdk.connect.BaseConnection;
import com.common.sdk.constant.CPCLAlignEnum;
import com.common.sdk.constant.CPCLBarcodeEnum;
import com.common.sdk.constant.CPCLTextEnum;
import com.common.sdk.constant.ImageTypeEnum;
import com.common.sdk.data.BarcodeUnderText;
import com.common.sdk.data.TaskResult;
import com.common.sdk.util.PrinterDataCore;
import com.common.sdk.util.Tools;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.collections.ArraysKt;

import kotlin.jvm.internal.Intrinsics;

/**
 * CPCL模式相关的数据操作
 */
public final class PrinterCPCLHelper implements Serializable {
    /**
     * Connection that every write and read goes through; it is private and assigned only in the
     * constructor, which rejects null through the Kotlin not-null check.
     */
    private BaseConnection mBaseConnection;
    /**
     * Charset name used to encode text for the text commands and to count bytes when wrapping,
     * centering and sizing underlines; it starts as gb2312 and only encoding() replaces it.
     */
    private String mLanguageEncode;

    public PrinterCPCLHelper(BaseConnection baseConnection) {
        Intrinsics.checkNotNullParameter(baseConnection, "baseConnection");
        this.mBaseConnection = baseConnection;
        this.mLanguageEncode = "gb2312";
    }

    /**
     * 判断连接状态
     */
    public final boolean isConnected() {
        // Needs both a connection object and a live link; the command methods return false here
        // before building any bytes.
        if (mBaseConnection != null && mBaseConnection.isConnect()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 写数据
     *
     * @param data 要发送的数据
     * @return 未连接对象时也返回 true，仅写入失败时返回 false
     */
    public final boolean writeData(byte[] data) {
        Intrinsics.checkNotNullParameter(data, "data");
        boolean bRet = true;
        // Command methods hand this result straight back to their callers, so their true or false
        // reflects the connection's write.
        if (mBaseConnection != null && !mBaseConnection.writeData(data)) {
            bRet = false;
        }
        return bRet;
    }

    /**
     * 读数据
     *
     * @param delayTime 读取数据的延时时间
     */
    public final byte[] readData(long delayTime) {
        byte[] data = null;
        if (mBaseConnection != null) {
            // The delay is passed straight to the connection; the readers below treat a
            // zero-length result as the end of the reply.
            data = mBaseConnection.readData(delayTime);
        }
        return data;
    }

    /**
     * 切刀指令
     *
     * @param position 切刀类型
     */
    public final boolean cut(int position) {
        if (!isConnected()) {
            return false;
        }
        // CommandData builds the bytes from position; the not-null check after it throws if the
        // builder returns null, so nothing is written in that case.
        byte[] cutCommand = CommandData.getCUTCommand(position);
        Intrinsics.checkNotNullExpressionValue(cutCommand, "getCUTCommand(...)");
        return writeData(cutCommand);
    }

    /**
     * 打印指令
     */
    public final boolean print() {
        if (!isConnected()) {
            return false;
        }
        // Sends only the print command; any drawing or text has to be written before this call.
        byte[] printCommand = CommandData.getPrintCommand();
        Intrinsics.checkNotNullExpressionValue(printCommand, "getPrintCommand(...)");
        return writeData(printCommand);
    }

    /**
     * 打印自检指令
     */
    public final boolean printSelf() {
        if (!isConnected()) {
            return false;
        }
        byte[] printSelfCommand = CommandData.getPrintSelfCommand();
        Intrinsics.checkNotNullExpressionValue(printSelfCommand, "getPrintSelfCommand(...)");
        return writeData(printSelfCommand);
    }

    /**
     * 走纸到最后一项标签离开打印机的位置
     */
    public final boolean form() {
        if (!isConnected()) {
            return false;
        }
        byte[] formCommand = CommandData.getFormCommand();
        Intrinsics.checkNotNullExpressionValue(formCommand, "getFormCommand(...)");
        return writeData(formCommand);
    }

    /**
     * 进纸并切纸指令
     */
    public final boolean poPrint() {
        if (!isConnected()) {
            return false;
        }
        byte[] poPrintCommand = CommandData.getPoPrintCommand();
        Intrinsics.checkNotNullExpressionValue(poPrintCommand, "getPoPrintCommand(...)");
        return writeData(poPrintCommand);
    }

    /**
     * 走纸指令
     *
     * @param back 走纸距离
     */
    public final boolean backFeed(String back) {
        // The distance is passed through as text without parsing; CommandData decides its format.
        Intrinsics.checkNotNullParameter(back, "backFeed");
        if (!isConnected()) {
            return false;
        }
        byte[] backFeedCommand = CommandData.getBackFeedCommand(back);
        Intrinsics.checkNotNullExpressionValue(backFeedCommand, "getBackFeedCommand(...)");
        return writeData(backFeedCommand);
    }

    /**
     * 开启剥离功能指令
     *
     * @param value true 剥离功能开启，false 剥离关闭
     */
    public final boolean openEndStatic(boolean value) {
        if (!isConnected()) {
            return false;
        }
        // The boolean alone picks between the on and off forms of the command.
        byte[] openEndStaticCommand = CommandData.getOpenEndStaticCommand(value);
        Intrinsics.checkNotNullExpressionValue(openEndStaticCommand, "getOpenEndStaticCommand(...)");
        return writeData(openEndStaticCommand);
    }

    /**
     * 设置国家字符集
     *
     * @param country 国家字符集代码
     */
    public final boolean country(String country) {
        Intrinsics.checkNotNullParameter(country, "country");
        if (!isConnected()) {
            return false;
        }
        // The country code string is passed to CommandData unchanged.
        byte[] countryCommand = CommandData.getCountryCommand(country);
        Intrinsics.checkNotNullExpressionValue(countryCommand, "getCountryCommand(...)");
        return writeData(countryCommand);
    }

    /*图形绘制*/

    /**
     * 空心矩形的绘制
     *
     * @param x0    起始点X轴的坐标
     * @param y0    起始点Y轴的坐标
     * @param x1    结束点X轴的坐标
     * @param y1    结束点Y轴的坐标
     * @param width 线条的宽度
     */
    public final boolean box(String x0, String y0, String x1, String y1, String width) {
        Intrinsics.checkNotNullParameter(x0, "x0");
        Intrinsics.checkNotNullParameter(y0, "y0");
        Intrinsics.checkNotNullParameter(x1, "x1");
        Intrinsics.checkNotNullParameter(y1, "y1");
        Intrinsics.checkNotNullParameter(width, "width");
        if (!isConnected()) {
            return false;
        }
        // All five values stay strings and are not parsed or range-checked here.
        byte[] boxCommand = CommandData.getBoxCommand(x0, y0, x1, y1, width);
        Intrinsics.checkNotNullExpressionValue(boxCommand, "getBoxCommand(...)");
        return writeData(boxCommand);
    }

    /**
     * 添加实心线段方盒
     *
     * @param x0    起始点X轴的坐标
     * @param y0    起始点Y轴的坐标
     * @param xEnd  结束点X轴的坐标
     * @param yEnd  结束点Y轴的坐标
     * @param width 线段的宽度
     */
    public final boolean inverseLine(String x0, String y0, String xEnd, String yEnd, String width) {
        Intrinsics.checkNotNullParameter(x0, "x0");
        Intrinsics.checkNotNullParameter(y0, "y0");
        // The not-null messages name xEnd and yEnd as x1 and y1, so an exception for a null end
        // point reports those names.
        Intrinsics.checkNotNullParameter(xEnd, "x1");
        Intrinsics.checkNotNullParameter(yEnd, "y1");
        Intrinsics.checkNotNullParameter(width, "width");
        if (!isConnected()) {
            return false;
        }
        byte[] inverseLineCommand = CommandData.getInverseLineCommand(x0, y0, xEnd, yEnd, width);
        Intrinsics.checkNotNullExpressionValue(inverseLineCommand, "getInverseLineCommand(...)");
        return writeData(inverseLineCommand);
    }

    /**
     * 绘制实心线
     *
     * @param x0    起始点X轴的坐标
     * @param y0    起始点Y轴的坐标
     * @param xEnd  终点X轴的坐标
     * @param yEnd  终点Y轴的坐标
     * @param width 线条粗细
     */
    public final boolean line(String x0, String y0, String xEnd, String yEnd, String width) {
        Intrinsics.checkNotNullParameter(x0, "x0");
        Intrinsics.checkNotNullParameter(y0, "y0");
        Intrinsics.checkNotNullParameter(xEnd, "x1");
        Intrinsics.checkNotNullParameter(yEnd, "y1");
        Intrinsics.checkNotNullParameter(width, "width");
        if (!isConnected()) {
            return false;
        }
        // Same checks and argument order as inverseLine; only the CommandData builder differs.
        byte[] lineCommand = CommandData.getLineCommand(x0, y0, xEnd, yEnd, width);
        Intrinsics.checkNotNullExpressionValue(lineCommand, "getLineCommand(...)");
        return writeData(lineCommand);
    }

    /*generating qrcode*/

    /**
     * 二维码
     *
     * @param barcodeEnum 条码指令类型
     * @param x           条码左上角 x坐标值
     * @param y           条码左上角 y坐标值
     * @param m           绘制模式
     * @param u           单元尺寸
     * @param data        欲打印的数据
     */
    public final boolean printQR(CPCLBarcodeEnum barcodeEnum, String x, String y, String m, String u, String data) {
        Intrinsics.checkNotNullParameter(barcodeEnum, "command");
        Intrinsics.checkNotNullParameter(x, "x");
        Intrinsics.checkNotNullParameter(y, "y");
        Intrinsics.checkNotNullParameter(m, "m");
        Intrinsics.checkNotNullParameter(u, "u");
        Intrinsics.checkNotNullParameter(data, "data");
        if (!isConnected()) {
            return false;
        }
        // Everything except the enum reaches CommandData as text, with no parsing or range checks.
        byte[] qrCodeCommand = CommandData.getQRCodeCommand(barcodeEnum, x, y, m, u, data);
        Intrinsics.checkNotNullExpressionValue(qrCodeCommand, "getQRCodeCommand(...)");
        return writeData(qrCodeCommand);
    }

    /**
     * PDF 417标签设定
     *
     * @param cpclctmmEnum 条码指令类型
     * @param x            条码左上角的x坐标值
     * @param y            条码左上角的y坐标值
     * @param xd           X轴方向的单元尺寸
     * @param yd           Y轴方向的单元尺寸
     * @param c            条码符号中数据栏数
     * @param s            错误纠正水平
     * @param data         欲列印的资料
     */
    public final boolean printPDF417(CPCLBarcodeEnum cpclctmmEnum, String x, String y, String xd, String yd, String c, String s, String data) {
        Intrinsics.checkNotNullParameter(cpclctmmEnum, "command");
        Intrinsics.checkNotNullParameter(x, "x");
        Intrinsics.checkNotNullParameter(y, "y");
        Intrinsics.checkNotNullParameter(xd, "xd");
        Intrinsics.checkNotNullParameter(yd, "yd");
        Intrinsics.checkNotNullParameter(c, "c");
        Intrinsics.checkNotNullParameter(s, "s");
        Intrinsics.checkNotNullParameter(data, "data");
        if (!isConnected()) {
            return false;
        }
        // The error correction level s and column count c are passed as strings without
        // validation.
        byte[] pdf417Command = CommandData.getPDF417Command(cpclctmmEnum, x, y, xd, yd, c, s, data);
        Intrinsics.checkNotNullExpressionValue(pdf417Command, "getPDF417Command(...)");
        return writeData(pdf417Command);
    }

    /**
     * 一维条码
     *
     * @param barcodeEnum 条码指令类型
     * @param type        条码类型
     * @param width       窄条宽度
     * @param ratio       宽窄比
     * @param height      条码高度
     * @param x           X轴的坐标
     * @param y           Y轴的坐标
     * @param data        条码数据
     * @param text        条码下方文字设置
     */
    public final boolean barcode(CPCLBarcodeEnum barcodeEnum, String type, String width, String ratio, String height, String x, String y, String data, BarcodeUnderText text) {
        Intrinsics.checkNotNullParameter(barcodeEnum, "command");
        Intrinsics.checkNotNullParameter(type, "type");
        Intrinsics.checkNotNullParameter(width, "width");
        Intrinsics.checkNotNullParameter(ratio, "ratio");
        Intrinsics.checkNotNullParameter(height, "height");
        Intrinsics.checkNotNullParameter(x, "x");
        Intrinsics.checkNotNullParameter(y, "y");
        Intrinsics.checkNotNullParameter(data, "data");
        if (!isConnected()) {
            return false;
        }
        // text is the only reference parameter that is not null-checked, so it can reach
        // CommandData as null.
        byte[] barcodeCommand = CommandData.getBarcodeCommand(barcodeEnum, type, width, ratio, height, x, y, data, text);
        Intrinsics.checkNotNullExpressionValue(barcodeCommand, "getBarcodeCommand(...)");
        return writeData(barcodeCommand);
    }

    /**
     * 多行文本打印
     *
     * @param x         X轴的坐标
     * @param y         Y轴的坐标
     * @param font      字体序号
     * @param lineHigh  行高
     * @param lineSpace 行间距
     * @param width     一行所打印之最大宽度
     * @param data      欲打印的数据
     */
    public final boolean printTL(String x, String y, String font, int lineHigh, String lineSpace, String width, String data) {
        Intrinsics.checkNotNullParameter(x, "x");
        Intrinsics.checkNotNullParameter(y, "y");
        Intrinsics.checkNotNullParameter(font, "font");
        Intrinsics.checkNotNullParameter(lineSpace, "lineSpace");
        Intrinsics.checkNotNullParameter(width, "width");
        Intrinsics.checkNotNullParameter(data, "data");
        if (!isConnected()) {
            return false;
        }
        // lineHigh is an int and so has no null check; the current charset is passed so
        // CommandData encodes data with it.
        byte[] tlCommand = CommandData.getTLCommand(lineHigh, font, x, y, lineSpace, width, data, mLanguageEncode);
        Intrinsics.checkNotNullExpressionValue(tlCommand, "getTLCommand(...)");
        return writeData(tlCommand);
    }

    /**
     * 文本打印
     *
     * @param textEnum                 文本指令类型
     * @param font                     字体的类型名称
     * @param horizontalMultiplication 横向放大倍数
     * @param verticalMultiplication   纵向放大倍数
     * @param x                        X轴的坐标
     * @param y                        Y轴的坐标
     * @param text                     欲打印的文字数据
     */
    public final boolean printTextPro(CPCLTextEnum textEnum, String font, int horizontalMultiplication, int verticalMultiplication, int x, int y, String text) {
        Intrinsics.checkNotNullParameter(textEnum, "command");
        Intrinsics.checkNotNullParameter(font, "fontName");
        Intrinsics.checkNotNullParameter(text, "data");
        if (!isConnected()) {
            return false;
        }
        // Unlike text(), coordinates and multipliers are ints here; the text is encoded with
        // mLanguageEncode.
        byte[] textFontCommand = CommandData.getTextFontCommand(textEnum, font, horizontalMultiplication, verticalMultiplication, x, y, text, mLanguageEncode);
        Intrinsics.checkNotNullExpressionValue(textFontCommand, "getTextFontCommand(...)");
        return writeData(textFontCommand);
    }

    /*set printer commands*/

    /**
     * 浓度指令
     *
     * @param contrast 浓度值
     */
    public final boolean contrast(String contrast) {
        Intrinsics.checkNotNullParameter(contrast, "contrast");
        if (!isConnected()) {
            return false;
        }
        // The density value goes to CommandData as given.
        byte[] contrastCommand = CommandData.getContrastCommand(contrast);
        Intrinsics.checkNotNullExpressionValue(contrastCommand, "getContrastCommand(...)");
        return writeData(contrastCommand);
    }

    /**
     * 蜂鸣器指令
     *
     * @param time 鸣叫时长
     */
    public final boolean beep(String time) {
        Intrinsics.checkNotNullParameter(time, "beep");
        if (!isConnected()) {
            return false;
        }
        // The beep duration is passed through as a string; its null-check message reads beep.
        byte[] beepCommand = CommandData.getBeepCommand(time);
        Intrinsics.checkNotNullExpressionValue(beepCommand, "getBeepCommand(...)");
        return writeData(beepCommand);
    }

    /**
     * 设置页面宽度
     *
     * @param value 页面宽度
     */
    public final boolean pageWidth(String value) {
        Intrinsics.checkNotNullParameter(value, "pw");
        if (!isConnected()) {
            return false;
        }
        // The null-check message for the width reads pw.
        byte[] pwCommand = CommandData.getPWCommand(value);
        Intrinsics.checkNotNullExpressionValue(pwCommand, "getPWCommand(...)");
        return writeData(pwCommand);
    }

    /**
     * 设置打印速度
     *
     * @param value 速度值
     */
    public final boolean speed(String value) {
        Intrinsics.checkNotNullParameter(value, "speed");
        if (!isConnected()) {
            return false;
        }
        // The speed value is not parsed or checked before CommandData builds the command.
        byte[] speedCommand = CommandData.getSpeedCommand(value);
        Intrinsics.checkNotNullExpressionValue(speedCommand, "getSpeedCommand(...)");
        return writeData(speedCommand);
    }

    /*set cpcl commands*/

    /**
     * 打印字符
     *
     * @param textEnum 文本指令类型
     * @param font     字体的类型名称
     * @param size     字体大小
     * @param x        X轴的坐标
     * @param y        Y轴的坐标
     * @param data     欲打印的文字数据
     */
    public final boolean text(CPCLTextEnum textEnum, String font, String size, String x, String y, String data) {
        Intrinsics.checkNotNullParameter(textEnum, "textEnum");
        Intrinsics.checkNotNullParameter(font, "font");
        Intrinsics.checkNotNullParameter(size, "size");
        Intrinsics.checkNotNullParameter(x, "x");
        Intrinsics.checkNotNullParameter(y, "y");
        Intrinsics.checkNotNullParameter(data, "data");
        if (!isConnected()) {
            return false;
        }
        // data is encoded with the current charset; font and size are passed as text.
        byte[] textCommand = CommandData.getTextCommand(textEnum, font, size, x, y, data, mLanguageEncode);
        Intrinsics.checkNotNullExpressionValue(textCommand, "getTextCommand(...)");
        return writeData(textCommand);
    }

    /**
     * 放大指令
     *
     * @param x 横向放大倍数
     * @param y 纵向放大倍数
     */
    public final boolean setMag(String x, String y) {
        Intrinsics.checkNotNullParameter(x, "width");
        Intrinsics.checkNotNullParameter(y, "height");
        if (!isConnected()) {
            return false;
        }
        // The helpers below send 1,1 after their text to undo a doubled magnification.
        byte[] magCommand = CommandData.getMagCommand(x, y);
        Intrinsics.checkNotNullExpressionValue(magCommand, "getMagCommand(...)");
        return writeData(magCommand);
    }

    /**
     * 水平对齐指令
     *
     * @param align 对齐方式
     */
    public final boolean align(CPCLAlignEnum align) {
        Intrinsics.checkNotNullParameter(align, "align");
        if (!isConnected()) {
            return false;
        }
        // The enum value alone selects the alignment command.
        byte[] alignCommand = CommandData.getAlignCommand(align);
        Intrinsics.checkNotNullExpressionValue(alignCommand, "getAlignCommand(...)");
        return writeData(alignCommand);
    }

    /**
     * 底纹打印
     *
     * @param x      X轴数值
     * @param y      Y轴数值
     * @param w      宽度
     * @param h      高度
     * @param format 底纹内容
     */
    public final boolean printBackground(int x, int y, int w, int h, String format) {
        Intrinsics.checkNotNullParameter(format, "data");
        if (!isConnected()) {
            return false;
        }
        // format is encoded with the current charset; the int geometry is passed as is.
        byte[] backgroundCommand = CommandData.getBackgroundCommand(x, y, w, h, format, mLanguageEncode);
        Intrinsics.checkNotNullExpressionValue(backgroundCommand, "getBackgroundCommand(...)");
        return writeData(backgroundCommand);
    }

    /**
     * CG打印图片
     *
     * @param bitmap    图片
     * @param x         起始位置
     * @param y         起始位置
     * @param type      图像处理方式
     * @param mode      0 不压缩直接发送
     *                  1 LZO压缩后发送
     *                  2 LZO压缩后发送，数据超过100K时只发送第一段
     * @param threshold 图像处理参数
     */
    public final boolean printBitmapCPCL(Bitmap bitmap, int x, int y, ImageTypeEnum type, int mode, int threshold) {
        Intrinsics.checkNotNullParameter(bitmap, "bitmap");
        Intrinsics.checkNotNullParameter(type, "type");
        if (!isConnected()) {
            return false;
        }
        // Rows are packed one bit per pixel, so each row takes (width + 7) / 8 bytes: a
        // 100-pixel-wide bitmap gives 13 bytes per row.
        int nWidth = bitmap.getWidth();
        int nHeight = bitmap.getHeight();
        int imageWidth = (nWidth + 7) / 8;
        PrinterDataCore core = new PrinterDataCore();
        byte halftoneMode;
        // THRESHOLD maps to halftone mode 0, RASTERMONO to 1 and every other type to 2; the mode
        // is set before printDataFormat runs, so it shapes the returned bits.
        if (type == ImageTypeEnum.THRESHOLD) {
            halftoneMode = 0;
        } else if (type == ImageTypeEnum.RASTERMONO) {
            halftoneMode = 1;
        } else {
            halftoneMode = 2;
        }
        core.HalftoneMode = halftoneMode;
        byte[] bitmapData = core.printDataFormat(bitmap, threshold);
        // The LZO output buffer is twice the raw size, and destLenPtr is a one-slot array that the
        // compressor fills with the compressed length.
        byte[] compressData = new byte[bitmapData.length * 2];
        int[] destLenPtr = new int[1];

        // Mode 0 puts the getCGCommand header and the raw rows in one array and sends them in a
        // single write.
        if (mode == 0) {
            byte[] cpclCommandData = CommandData.getCGCommand(imageWidth, nHeight, x, y);
            int AfterSize = bitmapData.length + cpclCommandData.length;
            byte[] command = Arrays.copyOf(cpclCommandData, AfterSize);
            System.arraycopy(bitmapData, 0, command, cpclCommandData.length, bitmapData.length);
            return writeData(command);
        } else if (mode == 2 && bitmapData.length > 100 * 1024) {
            // Rows per slice are 102400 divided by the row byte count, rounded down, so each slice
            // holds whole rows: at 72 bytes per row that is 1422 rows, or 102384 bytes.
            int width = 100 * 1024 / imageWidth;
            List<byte[]> bys = Tools.addBytesToList(bitmapData, width * imageWidth);
            // If the split yields no slices, the branch ends without writing and the method
            // returns false below.
            if (bys.size() > 0) {
                LZOCompress lzoCompress = new LZOCompress();
                lzoCompress.lzoCompressData(bys.get(0), bys.get(0).length, compressData, destLenPtr, new byte[64000]);
                // Only the first destLenPtr[0] bytes of the large buffer are compressed data, so
                // they are copied out before the command is built.
                byte[] compressdate = new byte[destLenPtr[0]];
                System.arraycopy(compressData, 0, compressdate, 0, destLenPtr[0]);
                // The height sent is the slice's row count, not the bitmap's, so the printer
                // receives only the top of the image.
                byte[] LZOCommandData = CommandData.getCGLZOCommand(imageWidth, bys.get(0).length / imageWidth, x, y, destLenPtr[0], compressdate);
                return writeData(LZOCommandData);
            }
        } else if (mode == 1 || mode == 2) {
            // Mode 1, and mode 2 when the data is 102400 bytes or less, compress the whole image
            // and send it with the full height.
            LZOCompress lzoCompress = new LZOCompress();
            lzoCompress.lzoCompressData(bitmapData, bitmapData.length, compressData, destLenPtr, new byte[64000]);
            byte[] compressdate = new byte[destLenPtr[0]];
            System.arraycopy(compressData, 0, compressdate, 0, destLenPtr[0]);
            byte[] LZOCommandData = CommandData.getCGLZOCommand(imageWidth, nHeight, x, y, destLenPtr[0], compressdate);
            return writeData(LZOCommandData);
        }
        // Any other mode value returns false without writing anything.
        return false;
    }

    /**
     * 按当前编码打印文本，可设置加粗、下划线及放大
     *
     * @param textEnum  文本指令类型
     * @param h         字体，1 为小号字体
     * @param x         X轴的坐标
     * @param y         Y轴的坐标
     * @param str       欲打印的文字数据
     * @param fontStyle 位标志：1 加粗，2 下划线，4 横向放大，8 纵向放大
     */
    public final boolean printCodepageTextCPCL(CPCLTextEnum textEnum, int h, String x, String y, String str, int fontStyle) {
        Intrinsics.checkNotNullParameter(textEnum, "command");
        Intrinsics.checkNotNullParameter(x, "x");
        Intrinsics.checkNotNullParameter(y, "y");
        Intrinsics.checkNotNullParameter(str, "data");
        if (!isConnected()) {
            return false;
        }
        // widthPix is the cell width in dots used only for the underline geometry. With h == 1 it
        // is 17, or 24 under windows-874, and any other h gives 24, or 48 under windows-874. type
        // is 1 when h is 1 and 0 otherwise, and it becomes the font passed to text().
        int widthPix = 24;
        /*Windows-874 泰语的字符按半个字宽计算*/
        int type = 0;
        if (h == 1) {
            type = 1;
            widthPix = !mLanguageEncode.equals("windows-874") ? 17 : 24;
        } else {
            widthPix = mLanguageEncode.equals("windows-874") ? 48 : 24;
        }
        // fontStyle bits: bit 0 is bold, bit 1 underline, bit 2 horizontal doubling and bit 3
        // vertical doubling; 13 (binary 1101) means bold with both doublings and no underline.
        boolean valBold = ((fontStyle & 0x1) == 1);
        boolean valUnderLine = ((fontStyle & 0x2) == 2);
        boolean valXWidth = ((fontStyle & 0x4) == 4);
        boolean valYWidth = ((fontStyle & 0x8) == 8);
        if (valBold) {
            setBold(String.valueOf(1));
        }
        // When both doublings are set, three magnification commands go out in turn, (1,2), (2,1)
        // and finally (2,2), so the last one sent doubles both directions.
        if (valYWidth) {
            setMag("1", String.valueOf(2));
        }
        if (valXWidth) {
            setMag(String.valueOf(2), "1");
        }
        if (valXWidth & valYWidth) {
            setMag(String.valueOf(2), String.valueOf(2));
        }

        text(textEnum, CommandFormat.formatCount("", type), "0", x, y, str);

        // Magnification is reset to 1,1 right after the text and before any underline command is
        // sent.
        if (valYWidth | valXWidth) {
            setMag(String.valueOf(1), String.valueOf(1));
        }

        if (valUnderLine) {
            // For TEXT the underline runs along y from x to locationX. Each encoded byte counts
            // widthPix dots, or half that under windows-874, halved again when the text is not
            // widened. With gb2312, h = 0, x = "10" and a 4-byte string, the line ends at 10 + 24
            // / 2 * 4 = 58, or at 10 + 4 * 24 = 106 when widened.
            if (textEnum == CPCLTextEnum.TEXT) {
                float locationX;
                if (valXWidth) {
                    locationX = Float.parseFloat(x) + CommandData.getBytes(str, mLanguageEncode).length * (Float) (mLanguageEncode.equals("windows-874") ? widthPix / 2f : widthPix);
                } else {
                    locationX = Float.parseFloat(x) + (Float) (mLanguageEncode.equals("windows-874") ? widthPix / 2f : widthPix) / 2f * CommandData.getBytes(str, mLanguageEncode).length;
                }
                // The bar thickness is widthPix, doubled for vertically doubled text, and is sent
                // as the inverseLine width.
                if (valYWidth) {
                    inverseLine(x, y, locationX + "", y, widthPix * 2 + "");
                } else {
                    inverseLine(x, y, locationX + "", y, CommandFormat.formatCount("", widthPix));
                }
            } else {
                // Other text commands get a vertical bar that runs from y to locationY, computed
                // like locationX but from y. It sits widthPix to the left of x, or twice that when
                // vertically doubled. Here x must parse as an integer, while the TEXT branch
                // accepts decimals.
                float locationY;
                if (valXWidth) {
                    locationY = Float.parseFloat(y) + CommandData.getBytes(str, mLanguageEncode).length * (Float) (mLanguageEncode.equals("windows-874") ? widthPix / 2F : widthPix);
                } else {
                    locationY = Float.parseFloat(y) + (Float) (mLanguageEncode.equals("windows-874") ? widthPix / 2F : widthPix) / 2f * CommandData.getBytes(str, mLanguageEncode).length;
                }
                if (valYWidth) {
                    inverseLine(CommandFormat.formatCount("", Integer.parseInt(x) - widthPix * 2), y, CommandFormat.formatCount("", Integer.parseInt(x) - widthPix * 2), locationY + "", CommandFormat.formatCount("", widthPix * 2));
                } else {
                    inverseLine(CommandFormat.formatCount("", Integer.parseInt(x) - widthPix), y, CommandFormat.formatCount("", Integer.parseInt(x) - widthPix), locationY + "", CommandFormat.formatCount("", widthPix));
                }
            }
        }

        // Bold is turned off last, after the underline, and the method returns true whatever the
        // individual writes returned.
        if (valBold) {
            setBold(String.valueOf(0));
        }

        return true;
    }

    /**
     * 加粗打印
     *
     * @param x 0取消加粗，1加粗
     */
    public final boolean setBold(String x) {
        Intrinsics.checkNotNullParameter(x, "bold");
        if (!isConnected()) {
            return false;
        }
        byte[] boldCommand = CommandData.getBoldCommand(x);
        Intrinsics.checkNotNullExpressionValue(boldCommand, "getBoldCommand(...)");
        return writeData(boldCommand);
    }

    /**
     * 下划线模式
     *
     * @param enable true 开启下划线，false 关闭下划线
     */
    public final boolean underLine(boolean enable) {
        if (!isConnected()) {
            return false;
        }
        byte[] underLineCommand = CommandData.getUnderLineCommand(enable);
        Intrinsics.checkNotNullExpressionValue(underLineCommand, "getUnderLineCommand(...)");
        return writeData(underLineCommand);
    }

    /**
     * 自动换行打印
     * 按打印宽度把文字拆成多行，逐行打印
     *
     * @param x            起始位置的x坐标
     * @param y            起始位置的y坐标
     * @param printWidth   打印的幅面宽度,单位像素
     * @param cpclTextSize 字体
     * @param slant        是否加粗
     * @param magnifier    是否放大两倍
     * @param data         欲列印资料
     */
    public final boolean autLine(String x, String y, int printWidth, int cpclTextSize, boolean slant, boolean magnifier, String data) {
        Intrinsics.checkNotNullParameter(x, "x");
        Intrinsics.checkNotNullParameter(y, "y");
        Intrinsics.checkNotNullParameter(data, "str");
        ArrayList<String> stringList = new ArrayList<>();
        int pixSet = 0;
        // 只有 3、4、8、55 号字体直接使用，其余都用 8 号字体
        int font = cpclTextSize != 3 && cpclTextSize != 4 && cpclTextSize != 8 && cpclTextSize != 55 ? 8 : cpclTextSize;
        // pixSet, the cell size in dots, comes from cpclTextSize itself rather than from font.
        // Sizes 0, 1 and 2 therefore keep their own pixSet (24 or 48, 17 or 24, and 8) while
        // printing with font 8, and unlisted sizes use 24.
        switch (cpclTextSize) {
            case 55:
                pixSet = 16;
                break;
            case 8:
                pixSet = 24;
                break;
            case 1:
                pixSet = 24;
                if (!mLanguageEncode.equals("windows-874")) {
                    pixSet = 17;
                }
                break;
            case 0:
                pixSet = 24;
                if (mLanguageEncode.equals("windows-874")) {
                    pixSet = 48;
                }
                break;
            case 2:
                pixSet = 8;
                break;
            case 3:
                pixSet = 20;
                break;
            case 4:
                pixSet = 32;
                break;
            default:
                pixSet = 24;
                break;
        }
        // printWidth is raised to at least one cell, or two when magnified, so the per-line budget
        // below is never below 2.
        if (magnifier) {
            if (printWidth < pixSet * 2) {
                printWidth = pixSet * 2;
            }
        } else {
            if (printWidth < pixSet) {
                printWidth = pixSet;
            }
        }
        // getWidth is the byte budget per line: the number of whole cells that fit, times two, so
        // single-byte characters count as half a cell. With printWidth 384 and pixSet 24 that is
        // 384 / 24 * 2 = 32 bytes, or 384 / 48 * 2 = 16 when magnified.
        int getWidth = (magnifier ? printWidth / (pixSet * 2) : printWidth / pixSet) * 2;

        String[] item = new String[data.length()];
        stringList.clear();
        int count = 0;
        String message = "";
        // Characters are taken one UTF-16 char at a time and their encoded byte lengths are
        // summed. A line closes once the count reaches the budget, so a two-byte character
        // arriving at 31 of 32 bytes makes a 33-byte line.
        for (int i = 0; i < data.length(); i++) {
            item[i] = "" + data.toCharArray()[i];
            count = count + CommandData.getBytes(item[i], mLanguageEncode).length;
            message = message + item[i];
            if (count >= getWidth) {
                stringList.add(message);
                message = "";
                count = 0;
            }
        }
        // Leftover characters become the last line; empty data produces no lines, though the
        // magnification and bold commands are still sent.
        if (!TextUtils.isEmpty(message)) {
            stringList.add(message);
        }

        if (magnifier) {
            setMag("2", "2");
        }

        if (slant) {
            setBold(String.valueOf(1));
        }

        for (int i = 0; i < stringList.size(); i++) {
            // Line i is printed at y + i * pixSet, doubled when magnified: with y "100", pixSet 24
            // and magnification, lines land at 100, 148 and 196. y must parse as an integer.
            text(CPCLTextEnum.TEXT, String.valueOf(font), "0", x, String.valueOf(i * pixSet * (magnifier ? 2 : 1) + Integer.parseInt(y)), stringList.get(i));
        }
        if (magnifier) {
            setMag("1", "1");
        }

        if (slant) {
            setBold(String.valueOf(0));
        }

        // autLine makes no connection check of its own and returns true even when the writes
        // inside fail or are skipped.
        return true;
    }

    /**
     * 多行打印
     *
     * @param x         坐标x
     * @param y         坐标y
     * @param width     一行所打印之最大宽度
     * @param height    行高
     * @param slant     是否加粗
     * @param magnifier 是否放大两倍
     * @param text      欲打印的文字数据
     */
    public final boolean autLinePlus(String x, String y, String width, int height, boolean slant, boolean magnifier, String text) {
        Intrinsics.checkNotNullParameter(x, "x");
        Intrinsics.checkNotNullParameter(y, "y");
        Intrinsics.checkNotNullParameter(width, "width");
        Intrinsics.checkNotNullParameter(text, "str");
        // Bold and 2x magnification wrap a single printTL call that uses font "0" and line spacing
        // "0", with width as the maximum line width; bold is cleared before magnification is
        // reset.
        if (slant) {
            setBold(String.valueOf(1));
        }
        if (magnifier) {
            setMag(String.valueOf(2), String.valueOf(2));
        }
        boolean printTL = printTL(x, y, "0", height, "0", width, text);
        if (slant) {
            setBold(String.valueOf(0));
        }

        if (magnifier) {
            setMag(String.valueOf(1), String.valueOf(1));
        }
        // Only printTL's result is returned; failed bold or magnification writes are not reported.
        return printTL;
    }

    /**
     * 居中打印
     *
     * @param maxWidth 指定使用宽度
     * @param w        字体
     * @param x_y      true 按整个字宽计算，false 按半个字宽计算
     */
    public final boolean autCenter(CPCLTextEnum textEnum, String x, String y, int maxWidth, int w, boolean x_y, String text) {
        Intrinsics.checkNotNullParameter(textEnum, "command");
        Intrinsics.checkNotNullParameter(x, "x");
        Intrinsics.checkNotNullParameter(y, "y");
        Intrinsics.checkNotNullParameter(text, "data");
        // locationYWidth is the assumed dots per cell for font w; 0 and any unlisted value keep
        // 24.
        int locationYWidth = 24;
        switch (w) {
            case 1:
                // As in autLine: 17 px, or 24 px for windows-874.
                locationYWidth = mLanguageEncode.equals("windows-874") ? 24 : 17;
                break;
            case 8:
                locationYWidth = 24;
                break;
            case 2:
                locationYWidth = 24;
                break;
            case 3:
                locationYWidth = 20;
                break;
            case 4:
                locationYWidth = 32;
                break;
            case 55:
                locationYWidth = 16;
                break;
        }

        if (textEnum == CPCLTextEnum.TEXT) {
            int locationX;
            if (x_y) {
                // Centering is (maxWidth - textDots) / 2 + x, where textDots is the byte count
                // times locationYWidth when x_y is true, or half that when false. For maxWidth
                // 576, a 6-byte string and width 24 this gives 216 + x or 252 + x. The cast
                // truncates toward zero, and text wider than maxWidth lands left of x.
                locationX = (int) ((maxWidth - CommandData.getBytes(text, mLanguageEncode).length * (float) locationYWidth) / 2 + Integer.parseInt(x));
            } else {
                locationX = (int) ((maxWidth - CommandData.getBytes(text, mLanguageEncode).length * (float) locationYWidth / 2) / 2 + Integer.parseInt(x));
            }

            // The font sent is w itself with size "0"; the result is text()'s, including false
            // when not connected.
            return text(textEnum, CommandFormat.formatCount("", w), "0", CommandFormat.formatCount("", locationX), y, text);
        } else {
            int locationY;
            // Other text commands are centered along y with the same formula, while x is kept as
            // given.
            if (x_y) {
                locationY = (int) ((maxWidth - CommandData.getBytes(text, mLanguageEncode).length * (float) locationYWidth) / 2 + Integer.parseInt(y));
            } else {
                locationY = (int) ((maxWidth - CommandData.getBytes(text, mLanguageEncode).length * (float) locationYWidth / 2) / 2 + Integer.parseInt(y));
            }
            return text(textEnum, CommandFormat.formatCount("", w), "0", x, CommandFormat.formatCount("", locationY), text);
        }
    }

    /**
     * 设置图层
     *
     * @param value 图层
     */
    public final boolean setLayer(int value) {
        if (!isConnected()) {
            return false;
        }
        // The int layer value goes to CommandData unchanged.
        byte[] layerCommand = CommandData.getLayerCommand(value);
        Intrinsics.checkNotNullExpressionValue(layerCommand, "getLayerCommand(...)");
        return writeData(layerCommand);
    }

    /**
     * 设置编码
     *
     * @param code 编码名称
     */
    public final boolean encoding(String code) {
        Intrinsics.checkNotNullParameter(code, "code");
        if (!isConnected()) {
            return false;
        }
        // The charset is replaced after the connection check but before the write, so it stays
        // changed even if the write fails; later text methods encode and measure with it.
        mLanguageEncode = code;
        byte[] encodingCommand = CommandData.getEncodingCommand(mLanguageEncode);
        Intrinsics.checkNotNullExpressionValue(encodingCommand, "getEncodingCommand(...)");
        return writeData(encodingCommand);
    }

    /**
     * 获取指令完成情况
     *
     * @param delayTime 读取数据的延时时间
     * @return 状态标记 CC 之后的字节，读不到时返回 -1
     */
    public final int getEndStatus(long delayTime) {
        String cc = null;
        int index = -1;
        byte[] data = null;
        // Keeps reading until the hex text of a read contains CC, with no time limit, so a
        // connection that keeps returning data without CC keeps the loop going. A zero-length read
        // returns -1 at once.
        while (index == -1) {
            data = readData(delayTime);
            if (data != null && data.length == 0) {
                return -1;
            }
            cc = Tools.byteToHex(data);
            index = cc.indexOf("CC");
        }
        // The status byte is returned sign-extended, so values of 0x80 and up come back negative.
        if (data != null && index >= 0) {
            // index is a position in the hex text, three characters per byte. CC found at index 6
            // is byte 2, and the byte after it, data[3], is returned.
            return data[index / 3 + 1];
        }
        return -1;
    }

    /**
     * 获取打印结果
     *
     * @param timeout 获取打印结果的超时时间
     */
    public final TaskResult getPrintResult(long timeout) {
        // Replies are gathered in errorList across reads until a complete record appears: the 0xCC
        // marker, one status byte and a four-byte task id.
        long startTime = System.currentTimeMillis();
        List<Byte> errorList = new ArrayList<>();
        while (System.currentTimeMillis() - startTime < timeout) {
            // Each read gets the whole timeout as its delay, and elapsed time is checked only
            // between reads; a null or empty read stops waiting at once.
            byte[] data = readData(timeout);
            if (data == null || data.length == 0) {
                break;
            }
            errorList.addAll(ArraysKt.toList(data));
            int errorIndex = errorList.indexOf((byte) 0xcc);
            // errorIndex is the first 0xCC in everything received so far, and parsing waits until
            // six bytes from it have arrived.
            if (errorIndex != -1 && errorList.size() - errorIndex >= 6) {
                byte error = errorList.get(errorIndex + 1);
                // The list is copied into a plain array so Tools.byteArray4ToInt can read the four
                // id bytes that follow the status byte.
                byte[] id = new byte[errorList.size()];
                int num = 0;
                for (byte b : errorList) {
                    id[num] = b;
                    num++;
                }
                int taskId = Tools.byteArray4ToInt(id, errorIndex + 2);
                int status;
                // A status byte of 0 maps to 0. Otherwise bit 1 wins over bit 0, so 0x03 maps to 2
                // and 0x01 to 1, and a nonzero byte with neither bit, such as 0x04, maps to 3.
                if (error == 0) {
                    status = 0;
                } else if ((error & 0x02) == 0x02) {
                    status = 2;
                } else if ((error & 0x01) == 0x01) {
                    status = 1;
                } else {
                    status = 3;
                }
                return new TaskResult(taskId, status);
            }
        }
        // A timeout, a null or empty read, or a timeout of zero or less gives taskId -1 and status
        // -1.
        return new TaskResult(-1, -1);
    }

    /**
     * 获取不带 taskId 的打印结果
     *
     * @param timeout 获取打印结果的超时时间
     * @return 打印状态，超时或读不到数据时返回 -1
     */
    public final int getPrintResultNullID(long timeout) {
        long startTime = System.currentTimeMillis();
        List<Byte> errorList = new ArrayList<>();
        while (System.currentTimeMillis() - startTime < timeout) {
            byte[] data = readData(timeout);
            if (data == null || data.length == 0) {
                break;
            }
            errorList.addAll(ArraysKt.toList(data));
            int errorIndex = errorList.indexOf((byte) 0xcc);
            // Bytes are gathered as in getPrintResult, but only the marker and the status byte are
            // needed, and the same mapping gives 0, 1, 2 or 3.
            if (errorIndex != -1 && errorList.size() - errorIndex >= 2) {
                byte error = errorList.get(errorIndex + 1);
                if (error == 0) {
                    return 0;
                }
                if ((error & 0x02) == 0x02) {
                    return 2;
                }
                if ((error & 0x01) == 0x01) {
                    return 1;
                }
                return 3;
            }
        }
        return -1;
    }

    /**
     * 为当前任务设置 taskId
     *
     * @param taskId 任务编号
     */
    public final boolean setTaskID(int taskId) {
        if (!isConnected()) {
            return false;
        }
        // CommandData turns the int id into the command bytes.
        byte[] setTaskID = CommandData.getSetTaskID(taskId);
        Intrinsics.checkNotNullExpressionValue(setTaskID, "getSetTaskID(...)");
        return writeData(setTaskID);
    }

    /**
     * 清空读取缓存剩余旧数据
     */
    public final void cleanReadBuffer() {
        // Reads with a delay of 50 and discards the bytes until a read returns zero bytes; a null
        // read fails the not-null check and throws instead of ending the loop.
        while (true) {
            byte[] bytes = readData(50);
            Integer valueOf = bytes != null ? bytes.length : null;
            Intrinsics.checkNotNull(valueOf);
            if (valueOf.intValue() <= 0) {
                return;
            }
        }
    }


    /**
     * 获取打印机状态
     *
     * @return 最后一个状态字节，失败返回 -1
     */
    public final int getPrinterStatus() {
        if (!isConnected()) {
            return -1;
        }
        // Old bytes are drained first so that the reply read below belongs to this status request.
        cleanReadBuffer();
        byte[] printerInformationCommand = CommandData.getPrinterStatusCommand();
        Intrinsics.checkNotNullExpressionValue(printerInformationCommand, "getPrinterStatusCommand(...)");
        if (!writeData(printerInformationCommand)) {
            return -1;
        }
        // A single read with a delay of 2000; the last byte is masked to 0 to 255, so a status of
        // 0xFF is not confused with the -1 failure value.
        byte[] data = readData(2000);
        if (data != null && data.length != 0) {
            return data[data.length - 1] & 0xff;
        }
        return -1;
    }
}

/*
 * Drives a TSPL label printer through a BaseConnection. Most public methods ask Command or
 * CommandBuilder for the bytes of one instruction and pass them to writeData, which returns false
 * when no connection object is held. Text, block and raw-string output are encoded with
 * languageEncode, which codepage and setLanguageEncode change, so the encoding has to be set
 * before text is sent. getPrinterSN and getPrinterStatus first drain pending input with
 * cleanReadBuff, then write a request and read one reply within a time limit. Images become packed
 * one-bit rows through PrinterDataCore and are sent as a BITMAP header followed by raw or
 * LZO-compressed data.
 */
package com.common.sdk.command.tspl;

import LZO_Compress.LZOCompress;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.common.sdk.command.cpcl.CommandBuilder;
import com.common.sdk.command.cpcl.CommandFormat;
import com.common.sdk.connect.BaseConnection;
import com.common.sdk.constant.ImageTypeEnum;
import com.common.sdk.constant.PublicFunction;
import com.common.sdk.util.Log;
import com.common.sdk.util.PrinterDataCore;
import com.common.sdk.util.Tools;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

/**
 * Each instance holds one connection and one encoding, while the port-type strings and the read
 * timeout are static and so shared by every instance.
 */
public class PrinterTSPLHelper implements Serializable {
    /**
     * Status codes returned by getPrinterStatus: negative values mean there was no usable reply,
     * and positive values name the first flag bit that matched.
     */
    public static final int STATUS_COVER_OPENED = 1;        // 开盖
    public static final int STATUS_DISCONNECT = -1;         // 未连接打印机
    public static final int STATUS_NOPAPER = 2;             // 缺纸
    public static final int STATUS_OK = 0;                  // 正常
    public static final int STATUS_OVER_HEATING = 3;        // 过热
    public static final int STATUS_TIMEOUT = -2;            // 连接超时
    public static final int STATUS_PRINTING = 4;			//打印中

    private static boolean isPortOpen = false;
    /**
     * Milliseconds getPrinterSN waits for its reply; getPrinterStatus uses its own fixed 2000
     * instead.
     */
    private static long timeout = 2000;

    // 集成连接操作对象变量
    private BaseConnection mBaseOperator = null;
    /**
     * Used by getContentBytes, printData and the BITMAP and TEXT header builders, so a change here
     * affects every later text write.
     */
    private String languageEncode = "GBK"; // 指定编码集
    private String printerTAG = "";

    private static String sPortType = "";
    private static String bluetooth = "Bluetooth";
    private static String wiFi = "WiFi";
    private static String usb = "USB";
    /**
     * codepage tests whether its argument is a substring of this text, so "Chinese Simplified" or
     * "Default" matches and no command is sent.
     */
    private static String mDefault = "Default,Chinese Simplified";

    // 构造函数
    public PrinterTSPLHelper(BaseConnection baseOperator) {
        // The connection is not opened here; isOpened reports its state, and portClose disconnects
        // it.
        this.mBaseOperator = baseOperator;
    }

    /**
     * An instance built this way holds no connection, so every writeData call on it returns false.
     */
    private PrinterTSPLHelper() {
    }

    public boolean bLine(String xstart, String ystart) {
        // Integer.valueOf throws NumberFormatException for non-numeric text; setBLine takes the
        // same values as ints.
        return writeData(Command.getBLineCMD(Integer.valueOf(xstart), Integer.valueOf(ystart)));
    }

    public boolean backFeed(int paperDots) {
        return writeData(Command.getBackFeedMD(paperDots));
    }

    public boolean bar(String x, String y, String width, String height) {
        return writeData(Command.getBarCMD(x, y, width, height));
    }

    public boolean bold(int boldStutas) {
        return writeData(Command.getBoldCMD(boldStutas));
    }

    public boolean box(String xstart, String ystart, String xend, String yend, String linewidth) {
        return writeData(Command.getBoxCMD(xstart, ystart, xend, yend, linewidth));
    }

    public void cleanReadBuff() {
        // Reads in 50 ms slices until a read gives null or nothing, discarding stale bytes so the
        // next reply is not mixed with old data; it keeps looping for as long as the device keeps
        // sending.
        for (; ; ) {
            byte[] buffer = readData(50);
            if (buffer == null || buffer.length <= 0)
                break;
        }
    }

    public boolean cls() {
        return writeData(Command.getClsCMD());
    }

    public boolean codepage(String pageCode) {
        // 存储编码集信息
        languageEncode = PublicFunction.getLanguageEncode(pageCode);
        if (mDefault.contains(pageCode)) {
            // Here false means no command was needed for the default code page, not that a write
            // failed.
            return false;
        }
        return writeData(Command.getCodepageCMD(pageCode));
    }

    public boolean cut() {
        return writeData(Command.getCutCMD());
    }

    public boolean dMatrix(String x, String y, String width_1, String height_2, String cellWidth, String mode, String shape, String data) {
        return writeData(Command.getDmatrixCMD(x, y, width_1, height_2, cellWidth, mode, shape, data));
    }

    public boolean density(String density) {
        return writeData(Command.geDensityCMD(density));
    }

    public boolean direction(String dire) {
        return writeData(Command.getDirectionCMD(dire));
    }

    public boolean erase(String xstart, String ystart, String xend, String yend) {
        return writeData(Command.getEraseCMD(xstart, ystart, xend, yend));
    }

    public boolean feed(String distance) {
        return writeData(Command.getFeedCMD(distance));
    }

    public boolean formFeed() {
        return writeData(Command.getFormfeedCMD());
    }

    public boolean gap(String xheight, String yheight) {
        return writeData(Command.getGapCMD(xheight, yheight));
    }

    /**
     * 获取当前编码集
     *
     * @return
     */
    public String getLanguageEncode() {
        return languageEncode;
    }

    /**
     * 使用KEY作为指令头方式获取打印机SN码
     *
     * @return sn为空表示获取失败
     */
    public String getPrinterSN() {
        try {
            cleanReadBuff();
            // Requests key 1, sent as two little-endian bytes, with the arguments 1 and 32; an
            // empty string means the write failed.
            if (!writeData(Command.getKey(Tools.intTo2BytesL(1), 1, 32))) {
                return "";
            }
            byte[] response = readData(timeout);
            if (response == null || response.length == 0) {
                return "";
            }
            // Decoded with the platform default charset rather than languageEncode; the \p{C}
            // pattern removes control and format characters, such as a trailing CR LF or NUL
            // padding.
            return new String(response).replaceAll("\\p{C}", "");
        } catch (Exception e) {
            Log.e("getPrinterSN error ->" + e.getMessage());
        }
        return "";
    }

    /**
     * 获取打印机当前状态, -2(打印机返回的数据为空) 1(开盖) 2(缺纸) 3(过热) 4(打印中) 0(正常)
     *
     * @return -1表示未连接或连接断开
     */
    public int getPrinterStatus() {
        try {
            cleanReadBuff();
            // Fixed query sequence, sent unchanged.
            byte[] keyBytes = new byte[]{0x1B, 0x21, 0x3F, 0x0D, 0x0A};
            if (!writeData(keyBytes)) {
                return STATUS_DISCONNECT;
            }
            // Waits a fixed 2000 ms rather than the timeout field; no reply at all maps to
            // STATUS_TIMEOUT.
            byte[] response = readData(2000);
            if (response == null || response.length == 0) {
                return STATUS_TIMEOUT;
            }
            // A six-byte reply keeps its status byte at index 4, while any other length uses byte
            // 0.
            int index = response.length == 6 ? 4 : 0;
            // Bits are tested in priority order cover, paper, heat, printing; for example a status
            // byte of 0x05 has both 0x01 and 0x04 set, but only STATUS_COVER_OPENED is returned.
            if ((response[index] & 0x01) == 0x01) {
                return STATUS_COVER_OPENED;
            }
            if ((response[index] & 0x04) == 0x04) {
                return STATUS_NOPAPER;
            }
            if ((response[index] & 0x80) == 0x80) {
                return STATUS_OVER_HEATING;
            }
            if ((response[index] & 0x20) == 0x20) {
            	return STATUS_PRINTING;
            }
            return STATUS_OK;
        } catch (Exception e) {

        }
        // An exception during the exchange is reported the same way as a failed write, as
        // STATUS_DISCONNECT.
        return STATUS_DISCONNECT;
    }

    public boolean home() {
        return writeData(Command.getHomeCMD());
    }

    public boolean isOpened() {
        // True only when a connection object is held and that object reports itself connected.
        return isBaseOperator() && mBaseOperator.isConnect();
    }

    public boolean limitFeed(String distance) {
        return writeData(Command.getLimitfeedCMD(distance));
    }

    public boolean maxiCode(String x, String y, String mode, String width_1, String height_2, String cellWidth, String shape, String data) {
        return writeData(Command.getMaxicodeCMD(x, y, mode, width_1, height_2, cellWidth, shape, data));
    }

    public boolean offset(String distance) {
        return writeData(Command.getOffsetCMD(distance));
    }

    /**
     * 关闭对象对应的端口
     * @return
     */
    public boolean portClose() {
        if (mBaseOperator != null) {
            // Returns the result of the disconnect; without a connection object the result is
            // false.
            return mBaseOperator.disConnect();
        }
        return false;
    }

    public String portType() {
        return sPortType;
    }

    public boolean print(String copy, String cut) {
        return writeData(Command.getPrintCMD(copy, cut));
    }

    public boolean printAreaSize(String pageWidth, String pageHeight) {
        return writeData(Command.getSizeCMD(pageWidth, pageHeight));
    }

    public boolean printBarcode(String barcodeData) {
        // Defaults: origin 0,0, type "128", height 48, human-readable "1", rotation 0, narrow and
        // wide widths 2.
        return printBarcode("0", "0", "128", "48", "1", "0", "2", "2", barcodeData);
    }

    public boolean printBarcode(String x, String y, String codeType, String barcodeHeight, String humanReadable, String rotation, String narrowWidth, String wideWidth, String barcodeData) {
        return writeData(Command.getBarcodeCMD(x, y, codeType, barcodeHeight, humanReadable, rotation, narrowWidth, wideWidth, barcodeData));
    }

    public boolean printBlock(int x, int y, int width, int height, int fixGrap, int rotation, int fontPt, int wideMulti, int heightMulti, int lineSpace, String data) {
        // The text is encoded with languageEncode; if that name is unsupported, getContentBytes
        // gives null and that null is what reaches Command.getPrintBlock.
        return writeData(Command.getPrintBlock(x, y, width, height, fixGrap, rotation, fontPt, wideMulti, heightMulti, lineSpace, getContentBytes(data)));
    }

    /**
     * 打印圆
     *
     * @param x           左上角X坐标
     * @param y           左上角Y坐标
     * @param diameter    直径
     * @param lineWidth   线宽
     * @return
     */
    public boolean printCircle(int x, int y, int diameter, int lineWidth) {
        return writeData(Command.getCircleCMD(x, y, diameter, lineWidth));
    }

    public boolean printData(String strData) throws UnsupportedEncodingException {
        // Throws when languageEncode is not a supported charset; the bytes go out with no command
        // framing, so strData has to hold complete command text.
        return writeData(strData.getBytes(languageEncode));
    }

    public boolean printEllipse(int x, int y, int width, int height, int lineWidth) {
        return writeData(Command.getEllipseCMD(x, y, width, height, lineWidth));
    }

    public boolean printImage(String x, String y, String imageData, boolean imageEdit) throws UnsupportedEncodingException {
        // A path that cannot be decoded gives null, and the method returns false before anything
        // is written.
        Bitmap image = BitmapFactory.decodeFile(imageData);
        if (image == null) {
            return false;
        }
        int imageWidth;
        // Width is counted in bytes of 8 dots, rounded up: 96 px gives 12 bytes, while 100 px
        // gives 12 plus 1, so 13.
        if (image.getWidth() % 8 == 0) {
            imageWidth = image.getWidth() / 8;
        } else {
            imageWidth = image.getWidth() / 8 + 1;
        }
        int imageHeight = image.getHeight();
        // The file is decoded a second time here, with halftone type 0 and scale mode 0, to
        // produce the dot data.
        byte[] printData = printImage(imageData, (byte) 0, (byte) 0);
        // The header is sent with mode "1".
        return printBitmap(x, y, CommandFormat.formatCount("", imageWidth), CommandFormat.formatCount("", imageHeight), "1", printData, imageEdit);
    }

    /**
     * The image must not be null, since getWidth would throw NullPointerException before anything
     * is written.
     */
    public boolean printImage(String x, String y, Bitmap image, boolean imageEdit) throws UnsupportedEncodingException {
        int imageWidth;
        if (image.getWidth() % 8 == 0) {
            imageWidth = image.getWidth() / 8;
        } else {
            imageWidth = image.getWidth() / 8 + 1;
        }
        int imageHeight = image.getHeight();
        byte[] printData = printBitmap(image, (byte) 0, (byte) 0);
        return printBitmap(x, y, CommandFormat.formatCount("", imageWidth), CommandFormat.formatCount("", imageHeight), "1", printData, imageEdit);
    }

    public boolean printPDF417(int x, int y, int width_1, int height_2, int cellWidth, ArrayList<String> param, String data) {
        // Options are joined with leading and trailing commas, so ["E4","R0"] yields ",E4,R0," and
        // cellWidth is appended with no separator of its own; without options the comma is
        // attached to cellWidth and the options string is empty.
        String peiz = ",";
        if (param != null && param.size() != 0) {
            for (int i = 0; i < param.size(); i++) {
                peiz += param.get(i) + ",";
            }
            return writeData(Command.getPDF417CMD(x, y, width_1, height_2, cellWidth + "", peiz, data));
        } else {
            return writeData(Command.getPDF417CMD(x, y, width_1, height_2, cellWidth + ",", "", data));
        }
    }

    /**
     * 默认起始坐标值及默认二维码参数
     *
     * @param printTxt
     * @return
     */
    public boolean printQRCode(String printTxt) {
        // Defaults: origin 0,0, error correction "H", cell width "4", mode "A", rotation "0".
        return printQRCode("0", "0", "H", "4", "A", "0", printTxt);
    }

    /**
     * 默认起始坐标值、默认字体及大小配置
     *
     * @param printTxt
     * @return
     */
    public boolean printText(String printTxt) {
        // Defaults: origin 0,0, font "0", rotation "0", multipliers 1 and 1, shadow 1.
        return printText("0", "0", "0", "0", "1", "1", 1, printTxt);
    }

    /**
     * 设置水印
     *
     * @param state
     * @return
     */
    public boolean printWaterMark(int state) {
        return writeData(Command.getWaterMarkCMD(state));
    }

    public boolean putPcx(String x, String y, String name) {
        return writeData(Command.getPutpcxCMD(x, y, name));
    }

    /**
     * Returns null when there is no connection object or the read throws; callers treat null and
     * an empty array alike.
     */
    public byte[] readData(long wait_ms) {
        try {
            if (isBaseOperator()) {
                return mBaseOperator.readData(wait_ms);
            }
        } catch (Exception e) {

        }
        return null;
    }

    public boolean reference(String x, String y) {
        return writeData(Command.getReferenceCMD(x, y));
    }

    public boolean reverse(String xbegin, String ybegin, String xend, String yend) {
        return writeData(Command.getReverseCMD(xbegin, ybegin, xend, yend));
    }

    public boolean selfTest() {
        return writeData(Command.getSelfTestCMD());
    }

    public boolean setBLine(int x, int y) {
        return writeData(Command.getBLineCMD(x, y));
    }

	/**
	 *设置打印机黑标准位置，
	 * @param position
	 * @return
	 */
	public boolean setBlackPosition(int position) {
		// Three writes run in order (unlock, set key 230, save) and the method stops at the first
		// failed one.
		if(!writeData(Command.commandDoString("unlock_para"))){
			return false;
		}
		int tmp =0;
		// Positions 1 to 4 map to fixed byte values that are passed through as they are; any other
		// position returns false after the unlock was already sent, without saving.
		switch (position) {
			case 1:
				tmp = 7;
				break;
			case 2:
				tmp = 8;
				break;
			case 3:
				tmp = 13;
				break;
			case 4:
				tmp = 14;
				break;
			default:
				return false;
		}
		// Key 230 is sent as two little-endian bytes, with a length of 1 and the single mapped
		// byte as its value.
		if(!writeData(Command.setKey(Tools.intTo2BytesL(230),1,new byte[]{(byte) tmp}))){
			return false;
		}
		if(!writeData(Command.commandDoString("save_param_zone"))){
			return false;
		}
		return true;
	}
    /**
     * 设置指定编码集，默认GBK编码集
     *
     * @param encode
     */
    public void setLanguageEncode(String encode) {
        // The name is not checked here; an unsupported one surfaces later as
        // UnsupportedEncodingException from printData or the TEXT builders, or as null from
        // getContentBytes.
        this.languageEncode = encode;
    }

    public boolean sound(String level, String interval) {
        return writeData(Command.getSoundCMD(level, interval));
    }

    public boolean speed(String level) {
        return writeData(Command.getSpeedCMD(level));
    }

    public boolean writeData(byte[] sendData) {
        if (!isBaseOperator()) {
            return false;
        }
        return mBaseOperator.writeData(sendData);
    }

    /**
     * 二维码字符串中禁止出现中文字符
     *
     * @param x         起始像素坐标值
     * @param y         起始像素坐标值
     * @param ecc       纠错等级
     * @param cellwidth 单元宽度
     * @param mode      模式
     * @param rotation  0：顺时针旋转0度  1：顺时针旋转90度 2：顺时针旋转180度 3：顺时针旋转270度
     * @param printTxt
     * @return
     */
    public boolean printQRCode(String x, String y, String ecc, String cellwidth, String mode, String rotation, String printTxt) {
        return writeData(Command.getQRCodeCMD(x, y, ecc, cellwidth, mode, rotation, printTxt));
    }

    /**
     * @param x
     * @param y
     * @param font        字体名 1,2,3,4,5,6,7,8,9,9:24x24
     * @param rotation    0：顺时针旋转0度  1：顺时针旋转90度 2：顺时针旋转180度 3：顺时针旋转270度
     * @param xmulti      x方向放大倍数
     * @param ymulti      y方向放大倍数
     * @param shadowWidth 阴影效果的偏移量
     * @param printTxt
     * @return
     */
    public boolean printText(String x, String y, String font, String rotation, String xmulti, String ymulti, int shadowWidth, String printTxt) {
        return writeData(Command.getTextCMD(x, y, font, rotation, xmulti, ymulti, shadowWidth, getContentBytes(printTxt)));
    }

    /**
     * @param x
     * @param y
     * @param font
     * @param rotation
     * @param scale     x、y方向上1-7级别放大
     * @param shadow
     * @param printTxt
     * @return
     */
    public boolean printText(String x, String y, String font, String rotation, int scale, int shadow, String printTxt) {
        // For fonts "0" and "9" the multiplier is 8 + 8 × scale, so scale 3 gives "32"; other
        // fonts use the scale itself, so font "3" at scale 3 gives "3". A scale outside 1 to 7
        // keeps "1", and the same value is used for both axes.
        String stretch = "1";
        switch (scale) {
            case 1:
                stretch = (font.equals("0") || font.equals("9")) ? "16" : "1";
                break;
            case 2:
                stretch = (font.equals("0") || font.equals("9")) ? "24" : "2";
                break;
            case 3:
                stretch = (font.equals("0") || font.equals("9")) ? "32" : "3";
                break;
            case 4:
                stretch = (font.equals("0") || font.equals("9")) ? "40" : "4";
                break;
            case 5:
                stretch = (font.equals("0") || font.equals("9")) ? "48" : "5";
                break;
            case 6:
                stretch = (font.equals("0") || font.equals("9")) ? "56" : "6";
                break;
            case 7:
                stretch = (font.equals("0") || font.equals("9")) ? "64" : "7";
                break;
        }
        return printText(x, y, font, rotation, stretch, stretch, shadow, printTxt);
    }

    /**
     * @param x
     * @param y
     * @param image_edit  对打印图片反向像素处理
     * @param imageWidth  宽度（字节数）
     * @param imageHeight 主要针对px
     * @param printData
     * @param mode
     * @return
     */
    private boolean printBitmap(String x, String y, String imageWidth, String imageHeight, String mode, byte[] printData, boolean image_edit) throws UnsupportedEncodingException {
        // The header pieces are put together in the order x, y, byte width, height and mode after
        // the word BITMAP, then encoded with languageEncode.
        String cmdBufs = CommandBuilder.appendAndFinish(CommandBuilder.appendAll(CommandBuilder.startWith("BITMAP ", x, ",", y, ","), imageWidth, ",", imageHeight, ","), mode, ",");
        byte[] bufBytess;
        bufBytess = cmdBufs.getBytes(languageEncode);
        int i;

        // The header write's result is not checked; only the result of the data write is returned.
        writeData(bufBytess);
        // Inversion happens in place, so the caller's array is changed; ~ flips each bit, turning
        // 0x0F into 0xF0.
        if (image_edit) {
            for (i = 0; i < printData.length; i++) {
                printData[i] = (byte) ~printData[i];
            }
        }
        return writeData(printData);
    }

    private byte[] printImage(String image_path_name, byte type, byte mode) {
        Bitmap bmpSource = BitmapFactory.decodeFile(image_path_name);
        return printBitmap(bmpSource, type, mode);
    }

    private byte[] printBitmap(Bitmap bmpSource, byte type, byte mode) {
        return createBitmapPrintData(bmpSource, type, mode);
    }

    private byte[] createBitmapPrintData(Bitmap bmpSource, byte type, byte mode) {
        // A new PrinterDataCore is made for each call, and its halftone and scale modes are set
        // before printDataFormat runs with 0 as its second argument.
        PrinterDataCore m_saveData = new PrinterDataCore();
        m_saveData.HalftoneMode = type;
        m_saveData.ScaleMode = mode;
        return m_saveData.printDataFormat(bmpSource, 0);
    }

    /**
     * Logs the error and returns null when the stored encoding name is unsupported.
     */
    private byte[] getContentBytes(String printTxt) {
        try {
            return printTxt.getBytes(getLanguageEncode());
        } catch (Exception e) {
            Log.e("getContentBytes error ->" + e.getMessage());
        }
        return null;
    }

    /**
     * Logs each time it finds no connection object, which happens on every write or read without
     * one.
     */
    private boolean isBaseOperator() {
        if (mBaseOperator == null) {
            Log.e("mBaseOperator == null");
            return false;
        }
        return true;
    }

    public boolean printImage(String x, String y, Bitmap image, boolean image_edit, boolean compress, ImageTypeEnum imgType) throws UnsupportedEncodingException {
        int imageWidth;
        if (image.getWidth() % 8 == 0) {
            imageWidth = image.getWidth() / 8;
        } else {
            imageWidth = image.getWidth() / 8 + 1;
        }
        int imageHeight = image.getHeight();
        int halftoneType = 0;
        // THRESHOLD gives 0 and RASTERMONO gives 1; any other value, including null (since ==
        // never throws), gives 2.
        if (imgType == ImageTypeEnum.THRESHOLD) {//黑白画面呈现
            halftoneType = 0;
        } else if (imgType == ImageTypeEnum.RASTERMONO) {//颗粒化画面呈现
            halftoneType = 1;
        } else {//矩阵化画面呈现
            halftoneType = 2;
        }
        byte[] printData = printBitmap(image, (byte) halftoneType, (byte) 0);
        return printBitmap(x, y, CommandFormat.formatCount("", imageWidth), CommandFormat.formatCount("", imageHeight), printData, image_edit, compress);
    }

    /**
     * Always uses halftone type 0; compress chooses between the raw and LZO paths of printBitmap.
     */
    public boolean printImage(String x, String y, Bitmap image, boolean image_edit, boolean compress) throws UnsupportedEncodingException {
        int imageWidth;
        if (image.getWidth() % 8 == 0) {
            imageWidth = image.getWidth() / 8;
        } else {
            imageWidth = image.getWidth() / 8 + 1;
        }
        int imageHeight = image.getHeight();
        byte[] printData = printBitmap(image, (byte) 0, (byte) 0);
        return printBitmap(x, y, CommandFormat.formatCount("", imageWidth), CommandFormat.formatCount("", imageHeight), printData, image_edit, compress);
    }

    public boolean printText(String x, String y, String font, String rotation, String xmulti, String ymulti, String printTxt) throws UnsupportedEncodingException {

        // Builds TEXT x,y,"font",rotation,xmulti,ymulti,"text" ending in CR LF, and encodes the
        // whole command with languageEncode; unlike the overload that takes an int shadow, no
        // shadow value is sent.
        return writeData(CommandBuilder.appendAndFinish(CommandBuilder.appendAll(CommandBuilder.appendAll(CommandBuilder.startWith("TEXT ", x, ",", y, ",\""), font, "\",", rotation, ","), xmulti, ",", ymulti, ",\""), printTxt, "\"\r\n").getBytes(languageEncode));
    }

    /**
     * Uses the same scale-to-multiplier table as the overload that also takes a shadow value.
     */
    public boolean printText(String x, String y, String font, String rotation, int scale, String printTxt) throws UnsupportedEncodingException {
        String stretch = "1";
        switch (scale) {
            case 1:
                stretch = (font.equals("0") || font.equals("9")) ? "16" : "1";
                break;
            case 2:
                stretch = (font.equals("0") || font.equals("9")) ? "24" : "2";
                break;
            case 3:
                stretch = (font.equals("0") || font.equals("9")) ? "32" : "3";
                break;
            case 4:
                stretch = (font.equals("0") || font.equals("9")) ? "40" : "4";
                break;
            case 5:
                stretch = (font.equals("0") || font.equals("9")) ? "48" : "5";
                break;
            case 6:
                stretch = (font.equals("0") || font.equals("9")) ? "56" : "6";
                break;
            case 7:
                stretch = (font.equals("0") || font.equals("9")) ? "64" : "7";
                break;
        }
        return printText(x, y, font, rotation, stretch, stretch, printTxt);
    }

    private boolean printBitmap(String x, String y, String imageWidth, String imageHeight, byte[] printData, boolean image_edit, boolean compress) throws UnsupportedEncodingException {
        // The compressed path sends the header with mode 16, then a 4-byte little-endian length,
        // then the compressed bytes; the other path sends mode 0 and then the raw bytes.
        if (compress) {
            StringBuilder paraBuf = CommandBuilder.startWith("BITMAP ", x, ",", y, ",");
            paraBuf.append(imageWidth).append(",").append(imageHeight).append(",16,");
            String cmd = paraBuf.toString();
            byte[] cmds = cmd.getBytes(languageEncode);
            int i;
            writeData(cmds);
            // Inversion is done before compression, so the compressed stream already carries the
            // inverted bits.
            if (image_edit) {
                for (i = 0; i < printData.length; i++) {
                    printData[i] = (byte) ~printData[i];
                }
            }
            // The output buffer is twice the input size (a 520-byte image gets 1040 bytes);
            // outlen[0] receives the compressed length, and workmen is the compressor's 64000-byte
            // scratch area.
            byte[] datas = new byte[printData.length * 2];
            //LZO压缩
            int[] outlen = new int[1];
            byte[] workmen = new byte[64000];
            LZOCompress lzo = new LZOCompress();
            lzo.lzoCompressData(printData, printData.length, datas, outlen, workmen);
            byte[] printData_temp = new byte[outlen[0]];
            System.arraycopy(datas, 0, printData_temp, 0, outlen[0]);
            // From here printData holds only the compressed bytes, so the length prefix written
            // next is the compressed size; 300 bytes, for example, goes out as 2C 01 00 00.
            printData = printData_temp;

            //以下为压缩后数据长度bin字节流（intTo4BytesL为4字节小端）
            writeData(Tools.intTo4BytesL(printData.length));
            //以下为bitmap数据
            return writeData(printData);
        } else {
            StringBuilder paraBuf = CommandBuilder.startWith("BITMAP ", x, ",", y, ",");
            // The uncompressed header uses mode 0 and no length prefix is written before the data.
            paraBuf.append(imageWidth).append(",").append(imageHeight).append(",0,");
            String cmd = paraBuf.toString();
            byte[] cmds = cmd.getBytes(languageEncode);
            int i;
            writeData(cmds);
            if (image_edit) {
                for (i = 0; i < printData.length; i++) {
                    printData[i] = (byte) ~printData[i];
                }
            }
            return writeData(printData);
        }
    }

}

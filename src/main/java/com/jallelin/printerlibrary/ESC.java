/*
 * Builds printer command byte sequences and hands each one to the inherited sendCtl. Query methods
 * pair a command with a polling read. Most setters write into the shared _cmd scratch array of the
 * single instance and then send the prefix they filled, so those bytes hold only until the next
 * call. Barcode "auto" methods check the digits, append a check digit from EAN_checksum and pass
 * the result to the matching "base" method, which sends a type header and then the payload.
 * printImage cuts a bitmap into bands and sends them as one block. billPrinter collects the bytes
 * a callback produces, sends them, waits for a reply and reports the outcome through the same
 * callback.
 */
package com.jallelin.printerlibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.jallelin.printerlibrary.common.BitmapUtils;
import com.jallelin.printerlibrary.common.Printer_Params;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

/**
 * Exposes one shared instance through getInstance, since the constructor is private. Each command
 * method returns the value of its last sendCtl or read call, and ignores the results of earlier
 * sends within the same method.
 */
public class ESC extends PrinterPort {

    // 返回值定义：-1 错误 -2 操作异常  错误标志本地定义 状态错误由状态指令定义
    private static final int ERROR = -1;
    /**
     * Holds the number returned by the last onInput callback in billPrinter, and passes it back in
     * the -1 and -2 status callbacks.
     */
    private int fsn = 0;

    /**
     * Scratch buffer of 11 bytes that every fixed-size command reuses. No method here fills more
     * than 8 of them, and each call passes sendCtl the length of the prefix it has just written,
     * so bytes left over from a longer earlier command are not included.
     */
    byte[] _cmd = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static ESC esc = new ESC();
    private ESC() {}

    public static ESC getInstance() {
        return esc;
    }

    /**
     * Reads the asset G.bmp into an array sized by available(), using a single read call. If
     * opening the asset throws, null is returned. If the read itself throws, the array is returned
     * as it was allocated.
     */
    public static byte[] getFile(Context context) {
        byte[] buffer = null;
        try (InputStream test = context.getResources().getAssets().open("G.bmp")) {
            buffer = new byte[test.available()];
            test.read(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buffer;
    }

    // 打印后退点行
    public int printBackDots(int len) {
        // Fills two fixed bytes and then the count cast to byte, so values above 255 wrap; for
        // example 300 is sent as 44. The other three-byte setters below follow the same pattern.
        _cmd[0] = 27;
        _cmd[1] = 106;
        _cmd[2] = (byte) len;
        return sendCtl(_cmd, 3);
    }

    // 打印前进点行
    public int printFeedDots(int len) {
        _cmd[0] = 27;
        _cmd[1] = 74;
        _cmd[2] = (byte) len;
        return sendCtl(_cmd, 3);
    }

    // 打印前进行
    public int printFeedLines(int len) {
        _cmd[0] = 27;
        _cmd[1] = 100;
        _cmd[2] = (byte) len;
        return sendCtl(_cmd, 3);
    }

    // 设置打印对齐方式
    public int setAlign(Printer_Params.ALIGN a) {
        _cmd[0] = 27;
        _cmd[1] = 97;
        // Sends the enum ordinal, so the declaration order of ALIGN decides which byte the printer
        // receives. Reordering the constants would change the output.
        _cmd[2] = (byte) a.ordinal();
        return sendCtl(_cmd, 3);
    }

    // 设置打印字符串旋转角度
    public int setRotate(int enable) {
        _cmd[0] = 27;
        _cmd[1] = 86;
        _cmd[2] = (byte) enable;
        return sendCtl(_cmd, 3);
    }

    // 设置打印文字下划线
    public int setUnderline(int n) {
        _cmd[0] = 27;
        _cmd[1] = 45;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    // 设置打印的字符间距
    public int setCharspace(int n) {
        _cmd[0] = 27;
        _cmd[1] = 32;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    // 设置打印文字加粗
    public int setBold(int enable) {
        _cmd[0] = 27;
        _cmd[1] = 69;
        _cmd[2] = (byte) enable;
        return sendCtl(_cmd, 3);
    }

    // 设置打印字符高亮
    public int setHighlight(int h) {
        _cmd[0] = 29;
        _cmd[1] = 66;
        _cmd[2] = (byte) h;
        return sendCtl(_cmd, 3);
    }

    // 打印字体放大
    public int setFontEnlarge(Printer_Params.TEXT_ENLARGE te) {
        _cmd[0] = 29;
        _cmd[1] = 33;
        // Uses the value() of TEXT_ENLARGE rather than its ordinal, so the byte comes from the
        // constant's own value and not from its position.
        _cmd[2] = (byte) te.value();
        return sendCtl(_cmd, 3);
    }

    public int setFontSize(int area, int zoom_rate) {
        return sendCtl(new byte[] {  }, 3);
    }

    // 设置打印字符行距
    public int setLinespace(int n) {
        _cmd[0] = 27;
        _cmd[1] = 51;
        _cmd[2] = (byte) n;
        return sendCtl(_cmd, 3);
    }

    // --------------------------------------------------------------------------------------------
    // 条码打印部分
    // --------------------------------------------------------------------------------------------

    // 设置打印1D 条码宽度
    public int set1DWidth(int w) {
        _cmd[0] = 29;
        _cmd[1] = 119;
        _cmd[2] = (byte) w;
        return sendCtl(_cmd, 3);
    }

    // 设置打印1D 条码高度
    public int set1DHeight(int h) {
        _cmd[0] = 29;
        _cmd[1] = 104;
        _cmd[2] = (byte) h;
        return sendCtl(_cmd, 3);
    }

    // 设置打印1D 条码字符文字位置
    public int setTextPosition(Printer_Params.BAR_TEXT_POS btp) {
        _cmd[0] = 29;
        _cmd[1] = 72;
        // Like setAlign, this sends the ordinal, so the order of the BAR_TEXT_POS constants
        // matters.
        _cmd[2] = (byte) btp.ordinal();
        return sendCtl(_cmd, 3);
    }

    // CODE-128
    public int CODE128_base(String number) {
        // Counts UTF-8 bytes, not characters: a non-ASCII character takes two or more bytes in
        // both the length byte and the payload. If encoding throws, the empty array stays in place
        // and a length of 0 is sent.
        byte[] buffer = {};
        try {
            buffer = number.getBytes("utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        _cmd[0] = 29;
        _cmd[1] = 107;
        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.CODE128.value();
        // The length is cast to byte, so a payload longer than 255 bytes wraps; 260 bytes would be
        // announced as 4.
        _cmd[3] = (byte) buffer.length;
        sendCtl(_cmd, 4);
        return sendCtl(buffer, buffer.length);
    }

    // EA13
    public int EAN13_base(byte[] ean13, int length) {
        // Sends no length byte, unlike CODE128_base. The payload is sent exactly as given, so the
        // auto variants append their own check digit and a trailing 0.
        _cmd[0] = 29;
        _cmd[1] = 107;
        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.EAN13.value();
        sendCtl(_cmd,3);
        return sendCtl(ean13, length);
    }

    /**
     * Accepts exactly 12 ASCII digits and returns ERROR otherwise. For example, "400638133393"
     * gets the check digit '1' and is sent as 14 bytes: the 12 digits, '1' and 0.
     */
    public int EAN13_auto(String number) {
        byte[] bbuf = new byte[14];

        if(number.length()!=12)
            return ERROR;

        for(int i=0;i<number.length();i++)
            if(number.charAt(i)>'9' || number.charAt(i)<'0')
                return ERROR;

        for(int i=0;i<number.length();i++)
            bbuf[i] = (byte) number.charAt(i);

        // 末尾为校验码
        bbuf[12] = EAN_checksum(bbuf, 12);
        bbuf[13] = 0;
        return EAN13_base(bbuf, bbuf.length);
    }

    // EA8
    public int EAN8_base(byte[] ean8, int length) {
        _cmd[0] = 29;
        _cmd[1] = 107;
        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.EAN8.value();
        sendCtl(_cmd, 3);
        return sendCtl(ean8, length);
    }

    /**
     * Needs exactly 7 digits. For example, "5512345" gets check digit '7', giving the 9 bytes
     * 5512345, '7' and 0.
     */
    public int EAN8_auto(String number) {
        byte[] bbuf = new byte[9];

        if (number.length() != 7)
            return ERROR;

        for (int i = 0; i < number.length(); i++)
            if (number.charAt(i) > '9' || number.charAt(i) < '0')
                return ERROR;

        for (int i = 0; i < number.length(); i++)
            bbuf[i] = (byte) number.charAt(i);

        bbuf[7] = EAN_checksum(bbuf, 7);
        bbuf[8] = 0;
        return EAN8_base(bbuf, bbuf.length);
    }

    public int UPCA_base(byte[] upca, int length) {
        _cmd[0] = 29;
        _cmd[1] = 107;
        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.UPC_A.value();
        sendCtl(_cmd,3);
        return sendCtl(upca, length);
    }

    /**
     * Needs exactly 11 digits. For example, "03600029145" gets check digit '2', giving the 13
     * bytes 03600029145, '2' and 0.
     */
    public int UPCA_auto(String number) {
        byte[] bbuf = new byte[13];
        if (number.length() != 11)
            return ERROR;

        for (int i = 0; i < number.length(); i++)
            if (number.charAt(i) > '9' || number.charAt(i) < '0')
                return ERROR;

        for (int i = 0; i < number.length(); i++)
            bbuf[i] = (byte) number.charAt(i);
        bbuf[11] = EAN_checksum(bbuf, 11);
        bbuf[12] = 0;
        return UPCA_base(bbuf, bbuf.length);
    }

    /**
     * Expands the 7-byte UPC-E form (number system plus six digits) into 11 UPC-A digits chosen by
     * the last digit src[6], then computes the check digit over them. For example, "0123456" ends
     * in '6', so it expands to 01234500006, which gets check digit '5'.
     */
    private byte UPCE_getChecksum(byte[] src, int len) {
        byte[] u = new byte[12];

        // For last digits 0 to 2, that digit moves to position 3, four zeros follow it, and
        // src[3..5] fill the end.
        if (src[6] == '0' || src[6] == '1' || src[6] == '2') {
            u[0] = src[0];
            u[1] = src[1];
            u[2] = src[2];
            u[3] = src[6];
            u[4] = '0';
            u[5] = '0';
            u[6] = '0';
            u[7] = '0';
            u[8] = src[3];
            u[9] = src[4];
            u[10] = src[5];
        } else if (src[6] == '3') {
            u[0] = src[0];
            u[1] = src[1];
            u[2] = src[2];
            u[3] = src[3];
            u[4] = '0';
            u[5] = '0';
            u[6] = '0';
            u[7] = '0';
            u[8] = '0';
            u[9] = src[4];
            u[10] = src[5];
        } else if (src[6] == '4') {
            u[0] = src[0];
            u[1] = src[1];
            u[2] = src[2];
            u[3] = src[3];
            u[4] = src[4];
            u[5] = '0';
            u[6] = '0';
            u[7] = '0';
            u[8] = '0';
            u[9] = '0';
            u[10] = src[5];
        } else {
            u[0] = src[0];
            u[1] = src[1];
            u[2] = src[2];
            u[3] = src[3];
            u[4] = src[4];
            u[5] = src[5];
            u[6] = '0';
            u[7] = '0';
            u[8] = '0';
            u[9] = '0';
            u[10] = src[6];
        }
        return EAN_checksum(u, 11);
    }

    public int UPCE_base(byte[] upce, int length) {
        _cmd[0] = 29;
        _cmd[1] = 107;
        _cmd[2] = (byte) Printer_Params.BARCODE_TYPE.UPC_E.value();
        sendCtl(_cmd,3);
        return sendCtl(upce, length);
    }

    /**
     * On top of the 7-digit check, the first digit must be 0 or 1. The check digit is computed
     * from the expanded form, not from the 7 digits as they stand.
     */
    public int UPCE_auto(String number) {
        byte[] bbuf = new byte[9];

        if (number.length() != 7)
            return ERROR;

        for (int i = 0; i < number.length(); i++)
            if (number.charAt(i) > '9' || number.charAt(i) < '0')
                return ERROR;

        // Number system 0 or 1
        if(number.charAt(0)!='0' && number.charAt(0)!='1')
            return ERROR;

        for(int i=0;i<7;i++)
            bbuf[i] = (byte) number.charAt(i);
        bbuf[7] = UPCE_getChecksum(bbuf, 7);
        bbuf[8] = 0;
        return UPCE_base(bbuf, bbuf.length);
    }

    // --------------------------------------------------------------------------------------------
    // 二维码打印或校验部分
    // --------------------------------------------------------------------------------------------

    // 回车换行
    public int enter() {
        _cmd[0] = 13;
        _cmd[1] = 10;
        return sendCtl(_cmd, 2);
    }

    // --------------------------------------------------------------------------------------------
    // 图片打印部分
    // --------------------------------------------------------------------------------------------
    public int downloadBitmapToCache(byte[] data, int adr) {
        // Puts the payload size plus 3 into two bytes, low byte first. For example, adr 1000 gives
        // n_size 1003, sent as 235 and 3. The payload is then sent with adr as its length, so adr
        // must not exceed data.length.
        int n_size = adr + 3;

        _cmd[0] = 29;
        _cmd[1] = 40;
        _cmd[2] = 107;
        _cmd[3] = (byte) (n_size % 256);
        _cmd[4] = (byte) (n_size / 256);
        _cmd[5] = 49;
        _cmd[6] = 80;
        _cmd[7] = 48;
        sendCtl(_cmd, 8);
        return sendCtl(data, adr);
    }


    public int checkBlackLabel() {
        _cmd[0] = 29;
        _cmd[1] = 12;
        return sendCtl(_cmd, 2);
    }

    // --------------------------------------------------------------------------------------------
    // QR打印或校验部分
    // --------------------------------------------------------------------------------------------
    // 设置二维码大小
    public int setQR_unit(int un) {
        // The pair 3, 0 sits where downloadBitmapToCache writes its computed size. Here it is
        // fixed because exactly three bytes follow it.
        _cmd[0] = 29;
        _cmd[1] = 40;
        _cmd[2] = 107;
        _cmd[3] = 3;
        _cmd[4] = 0;
        _cmd[5] = 49;
        _cmd[6] = 67;
        _cmd[7] = (byte) un;
        return sendCtl(_cmd, 8);
    }

    // 设置二维码纠错率
    public int setQR_ecc(int r) {
        _cmd[0] = 29;
        _cmd[1] = 40;
        _cmd[2] = 107;
        _cmd[3] = 3;
        _cmd[4] = 0;
        _cmd[5] = 49;
        _cmd[6] = 69;
        _cmd[7] = (byte) r;
        return sendCtl(_cmd, 8);
    }

    public int setQR_Pixel(int pixel_size) {
        _cmd[0] = 27;
        _cmd[1] = 35;
        _cmd[2] = 35;
        _cmd[3] = 81;
        _cmd[4] = 80;
        _cmd[5] = 73;
        _cmd[6] = 88;
        _cmd[7] = (byte) pixel_size;
        return sendCtl(_cmd, 8);
    }

    public int setQR_Correction(int enable) {
        _cmd[0] = 29;
        _cmd[1] = 40;
        _cmd[2] = 107;
        _cmd[3] = 3;
        _cmd[4] = 0;
        _cmd[5] = 49;
        _cmd[6] = 69;
        _cmd[7] = (byte) enable;
        return sendCtl(_cmd, 8);
    }

    public int printQR_code() {
        _cmd[0] = 29;
        _cmd[1] = 40;
        _cmd[2] = 107;
        _cmd[3] = 3;
        _cmd[4] = 0;
        _cmd[5] = 49;
        _cmd[6] = 81;
        _cmd[7] = 48;
        return sendCtl(_cmd, 8);
    }

    /**
     * 打印图片
     */
    public synchronized int printImage(Bitmap bitmap) {
        // Stays -1 when the bitmap is wider than 384 dots or when an exception is thrown before
        // the send, and becomes 0 once sendCtl has been called, whatever sendCtl returns.
        int ret = -1;
        int width;
        int height;
        int start;
        int mode = 0x30;
        int cmd_length = 0;
        int single_length;
        ByteArrayOutputStream baos = null;
        byte[] sendData;
        try {
            width = bitmap.getWidth();
            height = bitmap.getHeight();

            Log.d("printImage", "printImage: width==" + width + "height=="
                    + height);
            if (width > 384) {
                // 宽度超过 384 点不打印
            } else {
                int total_length = 0;
                baos = new ByteArrayOutputStream();
                // Bytes per row, rounded up to whole bytes: width 384 gives 48, and width 100
                // gives 13. Because width is at most 384 here, the value always fits in send[4]
                // and send[5] stays 0.
                single_length = (width + 7) / 8;
                // The code below assumes bimg holds at least height × single_length bytes, one
                // packed row after another. Otherwise arraycopy throws and the method returns -1.
                byte[] bimg = BitmapUtils.getPrintImg(bitmap, single_length);
                total_length = bimg.length;
                Log.d("printImage", "total_length: " + total_length);
                // One band buffer, reused for every band. Bytes 0 to 5 are written once; bytes 6
                // and 7 carry each band's row count.
                byte send[] = new byte[single_length * 24 + 8];
                send[0] = (byte) 0x1D;
                send[1] = (byte) 0x76;
                send[2] = (byte) 0x30;
                send[3] = (byte) mode;
                send[4] = (byte) (single_length % 256);
                send[5] = (byte) (0);

                // 每 24 行拼一段 GS v 0 指令
                for (int i = 0; i < height; i += 24) {
                    // For height 50: bands start at rows 0 and 24 with 24 rows each, and the band
                    // at row 48 takes the else branch with 2 rows. When the height is an exact
                    // multiple such as 48, the last full band also goes through the else branch,
                    // with height - i = 24, which gives the same bytes.
                    if (height > i + 24) {
                        send[6] = (byte) (24);
                        send[7] = (byte) (0);
                        cmd_length = 24 * single_length;
                        start = i * single_length;

                        System.arraycopy(bimg, start, send, 8, cmd_length);
                        cmd_length += 8;
                        Log.d("printImage", i + " : cmd_length: " + cmd_length);
                        baos.write(send, 0, cmd_length);
                    } else {
                        send[6] = (byte) (height - i);
                        send[7] = (byte) ((height - i) / 256);
                        cmd_length = (height - i) * single_length;

                        start = i * single_length;
                        System.arraycopy(bimg, start, send, 8, cmd_length);
                        cmd_length += 8;
                        Log.d("printImage", i + " : cmd_length: " + cmd_length);
                        baos.write(send, 0, cmd_length);
                    }
                }
                // All bands are joined and passed to sendCtl in a single call rather than one call
                // per band.
                sendData = baos.toByteArray();
                baos.close();
                Log.d("printImage", "cmd_length all: " + sendData.length);
                sendCtl(sendData, sendData.length);
                ret = 0;
                // The copy is kept after the job is sent; a failed write leaves the result as is.
                try (FileOutputStream fos = new FileOutputStream("sdcard/test.bin")) {
                    fos.write(sendData);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Weights alternate 3 and 1 so that the digit nearest the check position always gets weight 3:
     * with an odd len, even indices are tripled; with an even len, odd indices are. The input must
     * be ASCII digits. The result is the ASCII check digit, where a sum ending in 0 gives '0' and
     * a sum of 89 gives '1'.
     */
    private byte EAN_checksum(byte[] barcode_bytes, int len) {
        int cksum;
        int i;

        cksum = 0;
        if(len%2==1) {
            for (i = 0; i < len; i++) {
                cksum += (i % 2 == 0) ? (barcode_bytes[i] - '0') * 3 : (barcode_bytes[i] - '0');
            }
        } else {
            for (i = 0; i < len; i++) {
                cksum += (i % 2 != 0) ? (barcode_bytes[i] - '0') * 3 : (barcode_bytes[i] - '0');
            }
        }
        cksum %= 10;
        if (cksum != 0)
            cksum = 10 - cksum;
        cksum += '0';

        return (byte) cksum;
    }

    /**
     * For example, 1003 gives the bytes 235, 3, 0, 0, and 0x12345678 gives 0x78, 0x56, 0x34, 0x12.
     */
    public static byte[] intToBytesLittle(int x) {
        // 小端序：低字节在前，高字节在后
        byte[] r = new byte[4];
        r[3] = (byte) ((x >> 24) & 0xFF);
        r[2] = (byte) ((x >> 16) & 0xFF);
        r[1] = (byte) ((x >> 8) & 0xFF);
        r[0] = (byte) (x & 0xFF);
        return r;
    }

    // 设备自检
    public int checkSelf() {
        return sendCtl(new byte[] {  }, 7);
    }

    // 打印自检页（ESC ##SELF）
    public int SelfInspection() {
        _cmd[0] = 27;
        _cmd[1] = 35;
        _cmd[2] = 35;
        _cmd[3] = 83;
        _cmd[4] = 69;
        _cmd[5] = 76;
        _cmd[6] = 70;
        return sendCtl(_cmd, 7);
    }

    // --------------------------------------------------------------------------------------------
    // 设备状态设置和设备信息获取部分
    // --------------------------------------------------------------------------------------------
    // 初始化
    public int Init() {
        _cmd[0] = 27;
        _cmd[1] = 64;
        return sendCtl(_cmd,2);
    }

    public int closeBlackLabel(){
        return sendCtl(new byte[] {  }, 8);
    }

    public int openBlackLabel() {
        return sendCtl(new byte[] {  }, 8);
    }

    // 打印状态查询
    public int getStatusInfo(byte[] buf, int buf_len) {
        // Sends the query and then polls for about one second. The result is the byte count from
        // readData, or 0 if nothing arrived in time.
        _cmd[0] = 29;
        _cmd[1] = 114;
        _cmd[2] = 1;
        sendCtl(_cmd, 3);
        return readEscTimeOut(buf, buf_len);
    }

    // 查询加热片浓度
    public int get_PrtConcentration(byte[] conce) {
        // Asks readData for up to 50 bytes into conce, whatever the array's length.
        // QueryTemperature, getHardwareVersion and Get_Prtspeed do the same.
        _cmd[0] = 29;
        _cmd[1] = 103;
        _cmd[2] = 49;
        sendCtl(_cmd, 3);
        return readEscTimeOut(conce, 50);
    }

    public int QueryTemperature(byte[] buf) {
        _cmd[0] = 29;
        _cmd[1] = 103;
        _cmd[2] = 54;
        sendCtl(_cmd, 3);
        return readEscTimeOut(buf, 50);
    }

    public int getHardwareVersion(byte[] conce) {
        _cmd[0] = 29;
        _cmd[1] = 73;
        _cmd[2] = 65;
        sendCtl(_cmd, 3);
        return readEscTimeOut(conce, 50);
    }

    // 查询加热电压频率
    public int Get_Prtspeed(byte[] conce) {
        _cmd[0] = 29;
        _cmd[1] = 103;
        _cmd[2] = 50;
        sendCtl(_cmd, 3);
        return readEscTimeOut(conce, 50);
    }

    // 查询打印机状态
    public int getBlackStatus(byte[] buf) {
        // Polls in 100 ms steps instead of 5 ms, and asks for buf.length bytes.
        _cmd[0] = 29;
        _cmd[1] = 103;
        _cmd[2] = 52;
        sendCtl(_cmd, 3);
        return readEscTimeOut_100(buf, buf.length);
    }

    /**
     * 更新固件
     */
    public int update(byte[] bytes, int len) {
        // Passes the bytes through unchanged and logs the sendCtl result.
        int r = sendCtl(bytes, len);
        Log.d("update", "update: " + r);
        return r;
    }

    // 固件升级：先发送升级头（校验和、数据长度），再发送固件数据
    public int UpdataFireware(byte[] data, int len) {
        // The header is 20 bytes but only 15 are sent: 7 fixed bytes, a 4-byte sum and a 4-byte
        // length, both low byte first. For data {0xFF, 0x01} the sum is 256, sent as 0, 1, 0, 0,
        // and len 2 is sent as 2, 0, 0, 0.
        byte[] head = new byte[20];
        head[0] = 27;
        head[1] = 35;
        head[2] = 35;
        head[3] = 85;
        head[4] = 80;
        head[5] = 80;
        head[6] = 71;
        long sum = 0;
        for (int i = 0; i < len; i++) {
            // Masking with 0xFF adds each byte as unsigned 0 to 255, so a byte of -1 counts as
            // 255. Only the low 32 bits of the sum reach the header.
            sum += (long) (data[i] & 0xFF);
        }
        byte[] sumBytes = intToBytesLittle((int) sum);
        int pos = 7;
        for (int i = 0; i < 4; i++) {
            head[pos++] = sumBytes[i];
        }
        byte[] lenBytes = intToBytesLittle(len);
        for (int i = 0; i < 4; i++) {
            head[pos++] = lenBytes[i];
        }
        sendCtl(head, pos);
        return sendCtl(data, len);
    }


    // --------------------------------------------------------------------------------------------
    // 设备设置部分
    // --------------------------------------------------------------------------------------------
    // 设置加热片浓度
    public int Set_PrtConcentration(int ConcentrationVule) {
        // Follows the eight-byte pattern: seven fixed bytes, then the value cast to byte, so only
        // 0 to 255 arrive unchanged. Set_Prtspeed and set_ClearBuff have the same shape.
        _cmd[0] = 27;
        _cmd[1] = 35;
        _cmd[2] = 35;
        _cmd[3] = 83;
        _cmd[4] = 84;
        _cmd[5] = 68;
        _cmd[6] = 80;
        _cmd[7] = (byte) ConcentrationVule;
        return sendCtl(_cmd, 8);
    }

    // 设置打印电压
    public int Set_Prtspeed(int sv) {
        _cmd[0] = 27;
        _cmd[1] = 35;
        _cmd[2] = 35;
        _cmd[3] = 115;
        _cmd[4] = 112;
        _cmd[5] = 108;
        _cmd[6] = 118;
        _cmd[7] = (byte) sv;
        return sendCtl(_cmd, 8);
    }

    // 设置打印机按指定方向刷新USBBUFF
    public int set_ClearBuff(int b) {
        _cmd[0] = 27;
        _cmd[1] = 35;
        _cmd[2] = 35;
        _cmd[3] = 67;
        _cmd[4] = 66;
        _cmd[5] = 85;
        _cmd[6] = 70;
        _cmd[7] = (byte) b;
        return sendCtl(_cmd, 8);
    }

    // 设置无尽纸，黑标纸的BUFF
    public int paperOutClear(boolean duanlvEnable) {
        return sendCtl(new byte[] {  }, 3);
    }

    // 黑标纸方案使用
    public int printChar(byte[] bits) {
        // Sends the whole array and returns the sendCtl result.
        int ret = -1;
        ret = sendCtl(bits, bits.length);
        return ret;
    }

    public int billPrinter(IPrinterCall call) {
        // Uses a 10000 ms reply timeout.
        return billPrinter(call, 10000);
    }

    /**
     * 一票一控（同步控制）
     * 由调用者在 onInput() 中拼装数据，发送后等待打印机返回，再通过 onPrintStatus() 回调打印状态
     *
     * @param listener 数据拼装与打印状态回调接口
     * @param timeout  等待打印机返回的超时时间，单位 ms
     * @return 1 已回调打印结果，-1 无待发送数据
     */
    public int billPrinter(IPrinterCall listener, int timeout) {
        if (listener == null) {
            throw new NullPointerException("IPrinterCall isNull");
        }

        byte[] data;
        int ret = -1;
        int readLen = 20;
        byte[] readBuf = new byte[readLen];


        try {
            //启动开始，标志缓存开始保存

            isOneCtl = true;
            buf.reset();
            //封装数据部分：由调用者在onInput函数中拼装
            int opNum = listener.onInput();
            fsn = opNum;
            //缓存结束
            isOneCtl = false;

            data = getBuf();
            // An empty capture sends nothing. The callback still receives -1 together with the
            // number returned by onInput.
            if (data.length > 0) {
                byte[] beginCmd = {};
                ByteArrayOutputStream bais = new ByteArrayOutputStream();
                bais.write(beginCmd);
                bais.write(data);
                bais.write(new byte[]{});//endCmd
                byte[] file = bais.toByteArray();

                bais.close();

                //发送数据
                sendCtl(file, file.length);
                Log.d("TAG", "tagPrinter: 一票一控返回数据  发送结束 ");
                readBuf = new byte[readLen];
                ret = readEscTimeOut(readBuf, readLen, timeout);
                Log.d("TAG", "tagPrinter: 一票一控返回数据 " + ret);
                // At least four bytes are needed because up to readBuf[3] is inspected. A timeout
                // returns 0 and leads to status -2.
                if (ret >= 4) {
                    if ((readBuf[0] & 0xff) == 0x1d && (readBuf[1] & 0xff) == 0x42 & (readBuf[2] & 0xff) == 0x45) {
                        // Builds the handle from bytes 3 to 6 of the data just sent, high byte
                        // first. For example, bytes 0, 0, 1, 2 give 258.
                        int handle = ((file[3] & 0xff) << 24) + ((file[4] & 0xff) << 16) + ((file[5] & 0xff) << 8) + (file[6] & 0xff);
                        listener.onPrintStatus(0, handle, "");
                    } else if ((readBuf[0] & 0xff) == 0x14 && (readBuf[1] & 0xff) == 0x00 && (readBuf[2] & 0xff) == 0x0C && (readBuf[3] & 0xff) == 0x0F) {
                        listener.onPrintStatus(-3, 0, "");
                    } else {
                        listener.onPrintStatus(-4, 0, "");
                    }
                } else {
                    listener.onPrintStatus(-2, fsn, "操作失败或等待超时");
                }
                // The return value is 1 whenever a status has been reported after a send,
                // including the failure statuses -2, -3 and -4.
                ret = 1;

            } else {
                listener.onPrintStatus(-1, fsn, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
            listener.onPrintStatus(-2, fsn, "" + e.getMessage());
            ret = 1;
        } finally {
            isOneCtl = false;
        }
        return ret;

    }

    /**
     * Sleeps 10 ms before each attempt and checks the deadline before reading, so the first read
     * happens after about 10 ms. It loops until readData returns a positive count and returns 0
     * once timeout ms have passed. An interrupt is printed and polling continues.
     */
    private int readEscTimeOut(byte[] buf, int readLen, int timeout) {
        long sTime = System.currentTimeMillis();
        int ret;
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (System.currentTimeMillis() - sTime > timeout) { // 判断超时
                return 0;
            }
            ret = readData(buf, readLen);
        } while (ret <= 0);
        return ret;
    }

    /**
     * Same loop as the three-argument form, with 5 ms steps and a fixed limit of 1000 ms.
     */
    private int readEscTimeOut(byte[] buf, int readLen) {
        long sTime = System.currentTimeMillis();
        int ret;
        do {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (System.currentTimeMillis() - sTime > 1000) { // 判断超时
                return 0;
            }
            ret = readData(buf, readLen);
        } while (ret <= 0);
        return ret;
    }

    /**
     * Checks about every 100 ms within a 1000 ms limit. After a positive read it calls readData
     * once more into the same buffer, and it returns the count from the first read, not the
     * second.
     */
    private int readEscTimeOut_100(byte[] buf, int readLen) {
        long sTime = System.currentTimeMillis();
        int ret;
        do {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (System.currentTimeMillis() - sTime > 1000) { // 判断超时
                return 0;
            }
            ret = readData(buf, readLen);
        } while (ret <= 0);
        readData(buf, readLen);
        return ret;
    }
}

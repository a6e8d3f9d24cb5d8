/*
 * Wraps a thermal printer behind one lazily created instance that forwards most print, barcode,
 * QR, layout and setting calls to a shared ESC object. Port control comes from the inherited
 * PrinterPort methods. getInstance must run first, because it sets the static mESC that the
 * forwarding methods use. Several queries turn the printer's text or byte replies into numbers,
 * booleans or a map. Bluetooth connect and disconnect rewrite inherited connection fields and
 * timing values, which changes how later reads and writes are carried. update sends a firmware
 * image and then polls the version reply until the printer leaves update mode.
 */
package com.jallelin.printerlibrary;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import com.jallelin.printerlibrary.common.ByteUtils;
import com.jallelin.printerlibrary.common.Printer_Params;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

public class PrinterManager extends PrinterPort {
    private final static String TAG = "PrinterManager";
    /**
     * Holds the single instance; created on the first getInstance call and returned unchanged
     * afterwards.
     */
    private static PrinterManager smanager;

    /**
     * Static and reassigned on every getInstance call, so every forwarding method sees whatever
     * ESC.getInstance returned most recently.
     */
    private static ESC mESC;

    private PrinterManager() {

    }

    /**
     * Scales both axes by the same factor, taken from the width, so the aspect ratio is kept. For
     * example, 576x200 with imgsize 384 gives scale 0.667 and roughly 384x133.
     */
    private Bitmap ScaleImgMax(Bitmap bitmap, int imgsize) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        float scale = ((float) imgsize) / w; //以图片宽度为基准，计算缩放比
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); //利用 矩阵来 对图片缩放
        return Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
    }

    /**
     * Renders the view at its current size, so the view must already be laid out; a zero width or
     * height is rejected by Bitmap.createBitmap.
     */
    private static Bitmap convertViewToBitmap(View view) {
        int width = view.getWidth();
        int height = view.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);//创建一个相同宽高的bitmap
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Treats path as a folder and reads the last file ending in ".bin" in listing order. The
     * buffer is sized by available(), so the whole file is read in one call. Returns null when the
     * folder does not exist.
     */
    private byte[] getFile(String path) {
        File folder = new File(path);
        if (!folder.exists()) return null;
        File[] files = folder.listFiles();
        byte[] data = null;
        File binFile = null;
        for (File f : files) {
            if (f.getName().endsWith(".bin")) {
                binFile = f;
            }
        }
        try (FileInputStream fis = new FileInputStream(binFile)) {
            data = new byte[fis.available()];
            int len = fis.read(data);
            // A negative length means end of stream on the first read; the zero-filled buffer is
            // still returned.
            if (len < 0) {
                Log.d("update", "init: 读取数据为空 " + len);
                return data;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }


    //获取单例模式
    public static PrinterManager getInstance() {
        // Refreshed even when the instance already exists, so callers must go through getInstance
        // before any printing call.
        mESC = ESC.getInstance();
        if (smanager != null) {
            return smanager;
        }
        smanager = new PrinterManager();
        return smanager;
    }

    public int PrintInit() {
        return mESC.Init();
    }

    public int PrintSelfInspection() {
        return mESC.SelfInspection();
    }

    public int PrintClearBuff(int enable) {
        return mESC.set_ClearBuff(enable);
    }

    public int PrintQueryTemperature(byte[] temperature) {
        return mESC.QueryTemperature(temperature);
    }

    public int PrintCode128(String code) {
        return mESC.CODE128_base(code);
    }

    public int PrintQRCorrection(int Correction) {
        return mESC.setQR_Correction(Correction);
    }

    public int PrintQRWidth(int unit) {
        return mESC.setQR_unit(unit);
    }

    public int PrintQRPixel(int pixel) {
        return mESC.setQR_Pixel(pixel);
    }

    /**
     * Sends the text as UTF-8 bytes to downloadBitmapToCache, then issues printQR_code. Null or
     * empty text returns 0 and sends nothing. If encoding fails, the print command is still sent.
     */
    public int PrintQR(String code) {
        int len = 0;
        if (code != null && !"".equals(code)) {
            try {
                byte[] code_ = code.getBytes("utf-8");
                mESC.downloadBitmapToCache(code_, code_.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            return len;
        }
        return mESC.printQR_code();
    }

    /**
     * width 宽度
     * height 高度
     */
    public int PrintSet1DWidth(int width) {
        return mESC.set1DWidth(width);
    }

    public int PrintSet1DHeight(int height) {
        return mESC.set1DHeight(height);
    }

    public int SetTextPosition(Printer_Params.BAR_TEXT_POS panda) {
        return mESC.setTextPosition(panda);

    }

    public int PrintSetColor(int enable) {
        return mESC.setHighlight(enable);
    }


    public int PrintSetDotLine(int dotline) {
        return mESC.setLinespace(dotline);
    }

    public int PrintDotLines(int dotline) {
        return mESC.printFeedDots(dotline);
    }

    public int PrintLines(int line) {
        return mESC.printFeedLines(line);
    }

    public int PrintBackDot(int length) {
        return mESC.printBackDots(length);
    }

    /**
     * 打印文字 例如 打印中文
     */
    public int PrintChars(String str) {
        // GBK encoding lets Chinese text reach the printer; null or empty input returns 0 without
        // sending.
        if (str == null || "".equals(str)) return 0;
        try {
            byte[] bytes = str.getBytes("gbk");
            return mESC.printChar(bytes);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * 打印位图
     */
    public int PrintBitmap(Bitmap bitmap) {
        return mESC.printImage(bitmap);
    }

    /**
     * Keeps images within 384 dots of width. Wider bitmaps are shrunk to 384 wide with the aspect
     * ratio kept, for example 768x300 becomes 384x150. Narrower ones are sent unchanged. A null
     * bitmap returns -101.
     */
    public int PrintBitmapScale(Bitmap bitmap) {
        if (bitmap == null) return -101;
        int width = bitmap.getWidth();
        if (width > 384) {
            bitmap = ScaleImgMax(bitmap, 384);
            return mESC.printImage(bitmap);
        } else {
            return mESC.printImage(bitmap);
        }
    }

    /**
     * Returns -101 for a null view and -102 if no bitmap was produced. Otherwise the result passes
     * through the same 384-width scaling.
     */
    public int PrintBitmapByView(View view) {
        if (view == null) return -101;
        Bitmap bitmap = convertViewToBitmap(view);
        if (bitmap == null) return -102;
        return PrintBitmapScale(bitmap);
    }

    /**
     * 设置对齐方式
     */
    public int PrintSetLayout(Printer_Params.ALIGN align) {
        return mESC.setAlign(align);
    }


    /**
     * 设置字体放大倍数
     */
    public int PrintFontMagnify(Printer_Params.TEXT_ENLARGE textEnlarge) {
        return mESC.setFontEnlarge(textEnlarge);
    }

    public int OpenBlackSearch() {
        return mESC.openBlackLabel();
    }

    public int closeBlackSearch() {
        return mESC.closeBlackLabel();
    }

    public int PrintBlackSearch() {
        return mESC.checkBlackLabel();
    }

    public int powerOn() {
        return openPower();
    }

    public int powerOff() {
        return closePower();
    }

    public int closePort() {
        return close();
    }

    public int clearPort() {
        return clear();
    }

    public boolean openPort(String path, int baudrate) {
        // open reports 0 on success; any other code becomes false.
        int state = open(path, baudrate);
        if (state == 0) {
            return true;
        } else {
            return false;
        }
    }

    //获取固件版本
    public int getVersion(byte[] ver) {
        return mESC.getHardwareVersion(ver);
    }

    //设置打印浓度
    public int printConcentration(int concentration) {
        return mESC.Set_PrtConcentration(concentration);
    }

    //获取打印浓度
    public int getprintConcentration(byte[] concentration) {
        return mESC.get_PrtConcentration(concentration);
    }


    //设置打印速度
    public int setSpeed(int speed) {
        return mESC.Set_Prtspeed(speed);
    }

    //获取打印速度
    public int getSpeed() {
        // Expects a text reply such as "speed: 3". The prefix is removed and the rest trimmed and
        // parsed, giving 3. An empty reply or non-numeric text yields -1.
        byte[] speed = new byte[50];
        int len = mESC.Get_Prtspeed(speed);
        if (len > 0) {
            String speedStr = new String(speed, 0, len);
            Log.d(TAG, "getSpeed: " + speedStr);

            speedStr = speedStr.replace("speed: ", "")
                    .trim();
            try {
                int speedInt = Integer.parseInt(speedStr);
                return speedInt;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        return -1;
    }

    //获取打印浓度 level
    public int getConcentrationLevel() {
        // The reply must start with "level:"; "level: 5" gives 5. Any other reply, or text that
        // does not parse, gives -1.
        byte[] DeepLevelbyte = new byte[50];
        int len = this.getprintConcentration(DeepLevelbyte);
        // Logs the first 10 bytes of the buffer regardless of how many were actually read.
        Log.d(TAG, "showPrinterDeep: 浓度 ：" + new String(DeepLevelbyte, 0, 10));
        String con = new String(DeepLevelbyte, 0, len);
        if (con.startsWith("level:")) {
            try {
                int concentrationLevel = Integer.parseInt(con.replace("level:", "").trim());
                return concentrationLevel;
            } catch (NumberFormatException e) {
                e.printStackTrace();
                return -1;
            }
        }
        return -1;
    }


    //获取黑标异常检查
    public Boolean checkLabelPaper() {
        byte[] b = new byte[256];
        // Calls ESC.getInstance directly rather than mESC. The check is a case-insensitive
        // substring match on the reply, so true means the printer reported black-label mode as
        // enabled.
        int len = ESC.getInstance().getBlackStatus(b);
        String data = new String(b, 0, len);
        Log.d(TAG, "checkLabelPaper:" + data);
        return data.toLowerCase().contains("black label: enable");
    }

    /**
     * 检张异常检查
     */
    public Boolean checkPaper() {
        byte[] error = new byte[50];
        // Only the first status byte is examined: 0x0c gives true. An empty reply gives false.
        int len = ESC.getInstance().getStatusInfo(error, 50);
        if (len < 1) return false;
        return (error[0] & 0xff) == 0x0c;
    }

    public String getVersion() {
        //获取长度
        byte[] b = new byte[50];
        // The reply bytes are decoded and trimmed; trim never returns null, so the trimmed text is
        // what callers receive.
        int len = this.getVersion(b);
        String version = new String(b, 0, len);
        version = version.trim();
        return version == null ? "" : version;
    }

    public int printUPCA(String Code) {
        return mESC.UPCA_auto(Code);
    }

    /**
     * Returns -1 when no .bin file is found. The result of UpdataFireware is only logged. The two
     * sleeps give the printer 3.5 s before polling starts.
     */
    public int update(String fPath) {
        byte[] src = getFile(fPath);
        if (src == null) {
            Log.d(TAG, "Update文件夹中无升级文件");
            return -1;
        }
        Log.d(TAG, "升级中....");
        int res = ESC.getInstance().UpdataFireware(src, src.length);
        try {
            Thread.sleep(1500);//让升级程序跑一阵子，升级过程中不能进行其他操作
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        Log.d("update", "init: len==" + res);
        try {
            Thread.sleep(2000);//让升级程序跑一阵子，升级过程中不能进行其他操作
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        int i = 0;
        // Loops until the firmware version reply contains neither "updata" nor "start", then
        // returns 0; after 40 polls without such a reply it returns -1. An empty reply skips both
        // checks and just waits 300 ms. From the 20th poll on, every non-empty reply power-cycles
        // the printer (off, 250 ms, on, 500 ms) before it is checked.
        while (i < 40) {
            i++;
            String result;
            result = getVersion();

            if (!TextUtils.isEmpty(result)) {
                // Power-cycles while the reply still shows "updata". From the 20th poll on it does
                // so for every non-empty reply, forcing a restart if the printer stalls.
                if ((result).contains("updata") || i >= 20) {
                    try {
                        powerOff();
                        Thread.sleep(250);
                        powerOn();
                        Thread.sleep(500);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Success is any non-empty version reply free of both update markers; 0 is then
                // returned immediately.
                if (!result.contains("updata") && !result.contains("start")) {
                    return 0;
                }
            }

            try {
                Thread.sleep(300);//让升级程序跑一阵子，升级过程中不能进行其他操作

            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public boolean connectBle() {
        // Without a name, devices whose name contains "Printer" are matched.
        return connectBle(null);
    }

    @SuppressLint("MissingPermission")
    public boolean connectBle(String printName) {
        boolean connect = false;
        // The search covers only already bonded devices. When several match, the last one in
        // iteration order is used.
        if (printName == null) printName = "Printer";

        BluetoothDevice device = null;
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice bondedDevice : bondedDevices) {
            Log.d(TAG, "connectBle: " + bondedDevice.getName());
            Log.d(TAG, "connectBle: " + bondedDevice.getAddress());
            if (bondedDevice.getName().contains(printName) || bondedDevice.getAddress().equals("00:11:22:33:44:55")) {
                device = bondedDevice;
            }
        }
        BluetoothSocket socket = null;
        try {
            InputStream inputStream = null;
            OutputStream outputStream = null;
            Log.d(TAG, "connectBle: " + device.toString());
            //设备不为空
            socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            //监听socket是否创建成功
            socket.connect();
            //获取输入和输出流
            inputStream = socket.getInputStream();
            outputStream = socket.getOutputStream();
            // The inherited fields are set only after connect() succeeds, so a failed attempt
            // leaves the previous connection state in place. connectMode 1 and the longer delays
            // then apply to later transfers.
            bondedDevice = device;

            this.socket = socket;
            this.bleIn = inputStream;
            this.bleOut = outputStream;

            connectMode = 1;//改变连接模式为蓝牙连接
            full_sleep = 100;//改变包之间sleep的时长
            largeFileDelay = 10;//改变大包延时发送时长
            // Started after bleIn is assigned, since the reader uses the stored streams.
            PrinterPort.startReadBle();
            connect = true;
        } catch (Exception e) {
            connect = false;
            e.printStackTrace();
            // Any failure, including finding no matching device, closes a partly opened socket and
            // returns false.
            try {
                if (socket != null) socket.close();
            } catch (IOException ignored) {
            }
        }
        return connect;
    }

    public boolean disConnectBle() {
        // Restores the serial-mode values 0, 60 and 5 and stops the Bluetooth reader; always
        // returns true.
        connectMode = 0;//改变连接模式为串口连接
        full_sleep = 60;//改变包之间sleep的时长
        largeFileDelay = 5;//改变大包延时发送时长
        PrinterPort.stopReadBle();
        return true;
    }

    /**
     * 查询打印机状态
     */
    public HashMap<String, Boolean> getStatus() {
        boolean isHighTemperature;
        boolean isLackPaper;
        // Sends the three status-query bytes, then reads up to nine times with 5 ms pauses until
        // any bytes arrive.
        byte[] sendTemData = new byte[]{0x1D, 0x61, 0x00};
        byte[] temperature = new byte[50];
        int count = 0;
        sendCtl(sendTemData, sendTemData.length);
        int len = readData(temperature, temperature.length);
        while (len <= 0) {
            if (count >= 8) break;
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            len = readData(temperature, temperature.length);
            count++;
        }
        if (len > 0) {
            // Bit 6 of byte 1 marks overheating; for example 0x40 gives (0x40 >> 6) & 1 = 1. Byte
            // 2 equal to 0x0C marks paper out.
            isHighTemperature = ((temperature[1] >> 6) & 0x01) == 1;
            isLackPaper = temperature[2] == 0x0C;
            Log.d(TAG, "打印机温度：" + (isHighTemperature ? "过热" : "正常") + "  打印纸状态：" + (isLackPaper ? "缺纸" : "正常"));
        } else {
            Log.d(TAG, "getStatus: 获取状态数据失败");
            // Null, not an empty map, tells the caller that no reply arrived.
            return null;
        }
        // Callers read the flags under the keys "overheating" and "lackOfPaper".
        HashMap<String, Boolean> status = new HashMap<>();
        status.put("overheating", isHighTemperature);
        status.put("lackOfPaper", isLackPaper);
        return status;
    }

    public void test() {
        // Reads whatever is pending, up to 64 bytes, and logs it as hex.
        byte[] buffer = new byte[64];
        int len = readData(buffer, 64);
        byte[] temperature = new byte[len];
        System.arraycopy(buffer, 0, temperature, 0, len);
        Log.d(TAG, ByteUtils.Bytes2HexString(temperature, len));
    }


    /**
     * 打印base64位图
     */
    public int printBase64Image(String base64) {
        try {
            // Strips a data URI header, so "data:image/png;base64,AAAA" becomes "AAAA". Without a
            // comma the whole string is decoded.
            if (base64.startsWith("data:image")) {
                String[] arr = base64.split(",");
                base64 = arr.length > 1 ? arr[1] : base64;
            }
            // NO_WRAP decodes the text as one unbroken line. Bad Base64, undecodable image bytes
            // or a null string all end with -1.
            byte[] decode = Base64.decode(base64, Base64.NO_WRAP);
            Bitmap bitmap = BitmapFactory.decodeByteArray(decode, 0, decode.length);
            if (bitmap != null) {
                return PrintBitmap(bitmap);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }
}

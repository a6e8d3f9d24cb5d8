/*
 * Prints a Base64 image on a Bluetooth label printer with CPCL commands, sharing one cached
 * connection across jobs. printBitmap runs each job on a new thread: it parses config, gets a
 * connection from getConnection, scales the image, sends a mode header, the bitmap and print
 * commands, then reports the outcome through the callback. The cached connection and address are
 * only changed under the HanPrint class monitor, which getConnection and the error path share.
 */
package com.fenrolin.fenrolin_print;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.common.sdk.PrinterHelper;
import com.common.sdk.command.cpcl.PrinterCPCLHelper;
import com.common.sdk.connect.BTConnection;
import com.common.sdk.constant.ImageTypeEnum;

import org.json.JSONObject;

public class HanPrint {

    // cache BT conn and address to reuse the connection while it is still connected
    private static BTConnection cachedConnection;
    private static String cachedAddress;

    /**
     * Reuses the cached connection only when the address matches and the printer still reports
     * connected. Any other case, including an exception from that check, opens a fresh connection.
     * If connectBT throws, the exception reaches the caller.
     */
    private static synchronized BTConnection getConnection(String address) {
        if (cachedConnection != null && address.equals(cachedAddress)) {
            try {
                PrinterCPCLHelper c = new PrinterCPCLHelper(cachedConnection);
                if (c.isConnected()) return cachedConnection;
            } catch (Exception e) {
                // ignore, will reconnect below
            }
        }
        // The cached connection is closed before a new one replaces it.
        if (cachedConnection != null) {
            cachedConnection.disConnect();
        }
        BTConnection conn = new BTConnection();
        conn.connectBT(address);
        cachedConnection = conn;
        cachedAddress = address;
        return conn;
    }

    public static void initPrinter(Context context) {
        try {
            // The cast needs an Application. Any other Context throws ClassCastException, which is
            // caught here and only printed.
            PrinterHelper.init((Application) context);

        }catch (Exception e){
            System.out.println("初始化失败");
            e.printStackTrace();
        }
    }

    //打印
    public static void printBitmap(final  String  blueAddress , final String  base64Image, final int widthMM,  final int heightMM , final int num, final String  config, final PrintResultInteface printResultInteface){
        new Thread(new Runnable(){
            @Override
            public void run() {
                BTConnection conn = null;
                try {
                    // The default of 0 selects gap-sense mode. A malformed config throws before
                    // any connection is opened, so conn stays null and the cache is left alone.
                    int pagerType = 0;
                    // 解析配置参数，解析失败时按打印失败处理
                    if (config != null && !config.isEmpty()) {
                        JSONObject configJson = new JSONObject(config);
                        pagerType = configJson.optInt("pagerType", 0);
                    }
                    conn = getConnection(blueAddress);
                    PrinterCPCLHelper printerHelper =  new PrinterCPCLHelper(conn);

                    // scale the bitmap to the requested pixel size
                    byte[] imageBytes= Base64.decode(base64Image, Base64.DEFAULT);
                    Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
                    // Example: widthMM 50 and heightMM 30 give a 400 x 240 pixel target.
                    int targetWidth = widthMM * 8;   // convert mm to px (8 px/mm)
                    int targetHeight = heightMM * 8; // convert mm to px (8 px/mm)
                    Bitmap bitmap = originalBitmap;
                    // After this block the bitmap always has the target size, so
                    // bitmap.getHeight() in the journal header equals targetHeight. If decoding
                    // yields null, getWidth throws and the catch block runs.
                    if (originalBitmap.getWidth() != targetWidth || originalBitmap.getHeight() != targetHeight) {
                        bitmap = Bitmap.createScaledBitmap(originalBitmap, targetWidth, targetHeight, true);
                        if (bitmap != originalBitmap) {
                            originalBitmap.recycle(); // recycle the original bitmap
                        }
                    }
                    if (pagerType == 1) {
                        // JOURNAL 模式
                        String labelCommand = "! 0 200 200 " + bitmap.getHeight() + " " + num + "\r\nJOURNAL\r\n";
                        conn.writeData(labelCommand.getBytes("UTF-8"));
                        // 打印位图，使用阈值打印模式
                        printerHelper.printBitmapCPCL(bitmap, 0, 0, ImageTypeEnum.THRESHOLD, 0, 0);
                        printerHelper.print();
                        
                        
                    } else if (pagerType == 2) {
                        // BAR-SENSE 模式（黑标检测）
                        String blackLabelCommand = "! 0 200 200 " + targetHeight + " " + num + "\r\nBAR-SENSE\r\n";
                        conn.writeData(blackLabelCommand.getBytes("UTF-8"));
                        // 打印位图，使用阈值打印模式
                        printerHelper.printBitmapCPCL(bitmap, 0, 0, ImageTypeEnum.THRESHOLD, 0, 0);
                        printerHelper.print();

                    }else{
                        // GAP-SENSE 模式（间隙检测）
                        String gapCommand = "! 0 200 200 " + targetHeight + " " + num + "\r\nGAP-SENSE\r\n";
                        conn.writeData(gapCommand.getBytes("UTF-8"));

                        // 打印位图，使用阈值打印模式
                        printerHelper.printBitmapCPCL(bitmap, 0, 0, ImageTypeEnum.THRESHOLD, 0, 0);
                        printerHelper.form();
                        printerHelper.print();

                    }
                    // Success is reported once print() returns without throwing. The callback runs
                    // on the worker thread, not the caller's.
                    if (printResultInteface != null){
                        printResultInteface.result(true);
                    }

                }catch (Exception e){
                    // close and reset the cache on error, if it still holds this job's connection
                    synchronized (HanPrint.class) {
                        // Comparing against cachedConnection under the class lock leaves the cache
                        // alone if another job has since replaced it. A null conn means the
                        // failure happened before connecting.
                        if (conn != null && conn == cachedConnection) {
                            conn.disConnect();
                            cachedConnection = null;
                            cachedAddress = null;
                        }
                    }
                    System.out.println("打印api 报错："+e.toString());
                    if (printResultInteface != null){
                        printResultInteface.result(false);
                    }

                }
            }
        }).start();
    }

}

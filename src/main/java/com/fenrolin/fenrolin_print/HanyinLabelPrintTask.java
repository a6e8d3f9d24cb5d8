/*
 * Prints one base64 image as a label over the Printer port manager. It checks that a port exists,
 * reads the paper type from the JSON config, decodes the image and scales it to 8 dots per mm,
 * then builds a CPCL job and writes it in one call. Each outcome is posted to the activity's UI
 * thread as a small runnable, and most of them send print_result on the plugin channel.
 */
package com.fenrolin.fenrolin_print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.gprinter.command.CpclCommand;

import java.util.Vector;

class HanyinLabelPrintTask implements Runnable {
    final FenrolinPrintPlugin plugin;
    final String config;
    final String base64Image;
    final int width;
    final int height;
    final int quantity;

    public HanyinLabelPrintTask(FenrolinPrintPlugin plugin, String config, String base64Image, int width, int height, int quantity) {
        this.plugin = plugin;
        this.config = config;
        this.base64Image = base64Image;
        this.width = width;
        this.height = height;
        this.quantity = quantity;
    }

    /**
     * Reports failure straight from the caller's thread; unlike run(), it does not go through
     * activity.runOnUiThread.
     */
    public static void notifyPrintFailed(HanyinLabelPrintTask task) {
        task.reportPrintFailure();
    }

    private void reportPrintFailure() {
        plugin.channel.invokeMethod("print_result", Boolean.FALSE);
    }

    @Override
    public void run() {
        try {
            if (Printer.getPortManager() == null) {
                System.out.println("汉印打印失败：没有可用的打印机连接");
                plugin.activity.runOnUiThread(new HanyinNoPrinterRunnable(this));
                return;
            }

            // 解析配置获取pagerType
            int pagerType = 0;
            // TextUtils.isEmpty covers both a null and an empty config, which keep pagerType 0
            // (gap paper). Any parse failure, including a config of JSON null, ends in the catch
            // and a failure report.
            if (!TextUtils.isEmpty(config)) {
                PrintConfig cfg = new Gson().fromJson(config, PrintConfig.class);
                pagerType = cfg.getPagerType();
            }

            // 解码Base64图片
            byte[] imageBytes = Base64.decode(base64Image, Base64.DEFAULT);
            Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
            // decodeByteArray returns null for bytes that are not a supported image; invalid
            // base64 instead throws into the catch.
            if (bitmap == null) {
                System.out.println("汉印打印失败：图片解码失败");
                plugin.activity.runOnUiThread(new MultiTaskRunnable(1, this));
                return;
            }

            // 计算像素尺寸 (203dpi: 8点/mm)
            int printerWidth = width * 8;
            int printerHeight = height * 8;

            // 缩放图片到打印机分辨率
            if (bitmap.getWidth() != printerWidth || bitmap.getHeight() != printerHeight) {
                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, printerWidth, printerHeight, true);
                // createScaledBitmap may hand back the source itself, so the original is recycled
                // only when a new bitmap was made.
                if (scaled != bitmap) {
                    bitmap.recycle();
                }
                bitmap = scaled;
            }

            System.out.println("汉印打印 - " + printerWidth + "x" + printerHeight + " dots, pagerType=" + pagerType);

            // 构建标签打印命令
            CpclCommand cpclCmd = new CpclCommand();
            cpclCmd.addInitializePrinter(printerHeight, quantity);
            cpclCmd.addPagewidth(printerWidth);

            // 设置纸张类型
            if (pagerType == 1) { // 连续纸
                cpclCmd.addUserCommand("JOURNAL\r\n");
            } else if (pagerType == 2) { // 黑标纸
                cpclCmd.addUserCommand("BAR-SENSE\r\n");
            } else { // 间隙纸
                cpclCmd.addUserCommand("GAP-SENSE\r\n");
            }

            // 添加图片
            cpclCmd.addCGraphics(0, 0, printerWidth, bitmap);

            // 间隙纸需要发送换页命令
            if (pagerType == 0) {
                cpclCmd.addForm();
            }
            cpclCmd.addPrint();

            // 发送打印数据
            Vector<Byte> data = cpclCmd.getCommand();
            boolean result = Printer.getPortManager().writeDataImmediately(data);
            System.out.println("汉印打印 - 发送" + data.size() + "字节, 结果: " + result);

            // The Boolean from writeDataImmediately is reported as 1 or 0 by HanyinResultRunnable.
            plugin.activity.runOnUiThread(new HanyinResultRunnable(this, result));
        } catch (Exception e) {
            System.out.println("汉印打印错误: " + e.getMessage());
            e.printStackTrace();
            plugin.activity.runOnUiThread(new HanyinErrorRunnable(this));
        }
    }
}

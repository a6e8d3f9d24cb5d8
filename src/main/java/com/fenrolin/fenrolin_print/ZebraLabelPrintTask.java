/*
 * Prints one base64 label image using one of three Zebra transports (the SPP, SDK and BLE
 * managers) or the Printer port manager. It stops early when none is live, then picks Zebra
 * handling from the printer name or a config printIndex of 2. Zebra handling decodes the image,
 * reads paper and offset settings from the JSON config, builds ZPL or CPCL bytes and writes them
 * to the first live transport; other printers get bytes from PrintContentBase64 over the port
 * manager. Outcomes are posted to the UI thread as runnables, and finally closes Printer when no
 * port manager exists.
 */
package com.fenrolin.fenrolin_print;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import java.util.Map;

class ZebraLabelPrintTask implements Runnable {
    final FenrolinPrintPlugin plugin;
    final String config;
    final String base64Image;
    final int quantity;
    final int width;
    final int height;

    public ZebraLabelPrintTask(FenrolinPrintPlugin plugin, String config, String base64Image, int quantity, int width, int height) {
        this.plugin = plugin;
        this.config = config;
        this.base64Image = base64Image;
        this.quantity = quantity;
        this.width = width;
        this.height = height;
    }

    /**
     * Reports failure straight from the caller's thread; unlike run(), it does not go through
     * activity.runOnUiThread.
     */
    public static void notifyPrintFailed(ZebraLabelPrintTask task) {
        task.reportPrintFailure();
    }

    private void reportPrintFailure() {
        plugin.channel.invokeMethod("print_result", Boolean.FALSE);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void run() {
        try {
            // 检查任意一种Zebra连接方式
            boolean isZebraSppActive = plugin.isZebraSppConnected && ZebraSppManager.getInstance().isConnected();
            boolean isZebraSdkActive = plugin.isZebraSdkConnected && ZebraSdkManager.getInstance().isConnected();
            boolean isZebraBleActive = plugin.isZebraBleConnected && ZebraBleManager.getInstance().isConnected();

            // Stops only when all three Zebra transports and the port manager are absent; the
            // finally block still runs after this return.
            if (!isZebraSppActive && !isZebraSdkActive && !isZebraBleActive && Printer.getPortManager() == null) {
                plugin.activity.runOnUiThread(new ZebraNoPrinterRunnable(this));
                return;
            }

            // 判断是否是Zebra打印机
            boolean isZebraPrinter = ZebraBleManager.isZebraPrinter(plugin.blueName) || ZebraSdkManager.isZebraPrinter(plugin.blueName) || ZebraSppManager.isZebraPrinter(plugin.blueName);

            int printIndex = 0;
            // The literal string "null" is skipped as well as null and empty. Gson reads JSON
            // numbers in a raw Map as Double, hence the toString and Double round trip, so 2.0
            // becomes 2. A parse failure leaves printIndex at 0.
            if (!TextUtils.isEmpty(config) && !config.equals("null")) {
                try {
                    Map<String, Object> configMap = plugin.gson.fromJson(config, Map.class);
                    if (configMap != null && configMap.containsKey("printIndex")) {
                        Object printIndexObj = configMap.get("printIndex");
                        printIndex = Double.valueOf(printIndexObj.toString()).intValue();
                    }
                } catch (Exception e) {
                    // 解析失败不影响继续打印
                }
            }

            // printIndex 2 forces the Zebra path even for a name no manager recognizes.
            boolean shouldUseZebra = isZebraPrinter || printIndex == 2;
            boolean isZebraConnected = isZebraSppActive || isZebraSdkActive || isZebraBleActive;

            boolean print = false;
            // The Zebra path also runs over the port manager alone, when no Zebra transport is
            // live but a port exists.
            if (shouldUseZebra && (isZebraConnected || Printer.getPortManager() != null)) {
                System.out.println("========== Zebra打印开始 ==========");
                System.out.println("打印机名称: " + plugin.blueName);
                System.out.println("连接状态 - SPP: " + isZebraSppActive + ", SDK: " + isZebraSdkActive + ", BLE: " + isZebraBleActive);
                System.out.println("连接方式 - SPP: " + isZebraSppActive + ", SDK: " + isZebraSdkActive + ", BLE: " + isZebraBleActive);

                try {
                    // 1. 解码Base64图片
                    byte[] imageBytes = Base64.decode(base64Image, Base64.DEFAULT);
                    Bitmap originalBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);

                    // Bytes that are not a decodable image go to MultiTaskRunnable and return
                    // before the ZebraResultRunnable post below.
                    if (originalBitmap == null) {
                        System.out.println("========== 图片解码失败 ==========");
                        plugin.activity.runOnUiThread(new MultiTaskRunnable(0, this));
                        return;
                    }

                    System.out.println("图片解码成功: " + originalBitmap.getWidth() + " x " + originalBitmap.getHeight() + " pixels");

                    // 2. 解析configMap参数
                    int offsetX = 0;
                    int offsetY = 0;
                    int pagerType = 0; // 0=间隙纸, 1=连续纸, 2=黑标纸
                    int gapMm = 5;
                    int gapBlackMm = 3;
                    int dotsPerMm = 8;
                    int blackMarkOffset = 0;

                    // 参考行和参考列参数
                    int horizontalIndex = 10;
                    int verticalIndex = 10;

                    if (!TextUtils.isEmpty(config) && !config.equals("null")) {
                        try {
                            Map<String, Object> configMap = plugin.gson.fromJson(config, Map.class);
                            if (configMap != null) {
                                // 纸张类型
                                if (configMap.containsKey("pagerType")) {
                                    pagerType = Double.valueOf(configMap.get("pagerType").toString()).intValue();
                                }

                                // 参考行参数 - 向右偏移
                                if (configMap.containsKey("horizontalIndex")) {
                                    // Example: horizontalIndex 20 gives offsetX 2 on gap or black
                                    // mark paper and 10 on continuous paper. offsetX stays 0 when
                                    // the key is absent.
                                    horizontalIndex = Double.valueOf(configMap.get("horizontalIndex").toString()).intValue();
                                    // 按纸张类型计算偏移
                                    if (pagerType == 0) { // 间隙纸
                                        offsetX = horizontalIndex - 18; // 特殊偏移值
                                    } else if (pagerType == 1) { // 连续纸
                                        offsetX = horizontalIndex - 10;
                                    } else {
                                        offsetX = horizontalIndex - 18;
                                    }
                                }

                                // 参考列参数 - 向下偏移
                                if (configMap.containsKey("verticalIndex")) {
                                    // Example: verticalIndex 20 gives offsetY 6 on gap paper, 4 on
                                    // continuous paper, and 10 on black mark or any other type.
                                    verticalIndex = Double.valueOf(configMap.get("verticalIndex").toString()).intValue();
                                    // 按纸张类型计算偏移
                                    if (pagerType == 0) { // 间隙纸
                                        offsetY = verticalIndex - 14; // 特殊偏移值
                                    } else if (pagerType == 1) { // 连续纸
                                        offsetY = verticalIndex - 16;
                                    } else {
                                        offsetY = verticalIndex - 10;
                                    }
                                }

                                // 其他参数
                                if (configMap.containsKey("gap")) {
                                    // Fractional values are truncated toward zero by intValue, so
                                    // a gap of 2.9 becomes 2.
                                    gapMm = Double.valueOf(configMap.get("gap").toString()).intValue();
                                }
                                if (configMap.containsKey("gapBlack")) {
                                    gapBlackMm = Double.valueOf(configMap.get("gapBlack").toString()).intValue();
                                }
                                if (configMap.containsKey("blackMarkOffset")) {
                                    blackMarkOffset = Double.valueOf(configMap.get("blackMarkOffset").toString()).intValue();
                                }
                                if (configMap.containsKey("dotsPerMm")) {
                                    int dpm = Double.valueOf(configMap.get("dotsPerMm").toString()).intValue();
                                    // Zero or negative densities are ignored and the default of 8
                                    // is kept.
                                    if (dpm > 0) {
                                        dotsPerMm = dpm;
                                    }
                                }

                                System.out.println("打印偏移: X=" + offsetX + ", Y=" + offsetY);
                                System.out.println("纸张类型: " + pagerType + " (0=间隙纸, 1=连续纸, 2=黑标纸)");
                                System.out.println("点密度: " + dotsPerMm + " dots/mm");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    System.out.println("打印数量: " + quantity);

                    // 3. 根据打印机型号选择合适的打印方法
                    byte[] printCommand;
                    // ZPL is used only for names ZebraBleManager recognizes and does not list as
                    // CPCL-only; printIndex 2 with an unrecognized name, or a name only the SDK or
                    // SPP manager recognizes, takes CPCL.
                    if (!ZebraBleManager.isCpclOnlyZebra(plugin.blueName) && ZebraBleManager.isZebraPrinter(plugin.blueName)) {
                        // ZPL打印方式 - 使用参考参数
                        System.out.println("使用ZPL格式打印");
                        // The ZPL builder gets the paper-type-specific offsets plus both gap sizes
                        // and the dot density.
                        printCommand = CpclPrinterManager.getZplPrintImageCommand(
                                originalBitmap,    // 原始Bitmap
                                width,             // 卷标宽度（mm）
                                height,            // 卷标高度（mm）
                                offsetX,           // 水平偏移（点）
                                offsetY,           // 垂直偏移（点）
                                quantity,          // 打印数量
                                pagerType,         // 纸张类型
                                gapMm,             // 间隙纸间距
                                gapBlackMm,        // 黑标纸间距
                                dotsPerMm          // 打印机点密度
                        );
                    } else {
                        // CPCL打印方式 - 使用参考参数
                        System.out.println("使用CPCL格式打印(机型: " + plugin.blueName + ")");
                        // CPCL offsets are always index minus 10 whatever the paper type, and the
                        // gap sizes and dot density are not passed; for example horizontalIndex 20
                        // gives 10 here but 2 for ZPL on gap paper.
                        printCommand = CpclPrinterManager.getCpclLabelImageCommand(
                                originalBitmap,        // 原始Bitmap
                                width,                 // 卷标宽度（mm）
                                height,                // 卷标高度（mm）
                                quantity,              // 打印数量
                                pagerType,             // 纸张类型
                                horizontalIndex - 10,  // 水平偏移（点）
                                verticalIndex - 10,    // 垂直偏移（点）
                                blackMarkOffset        // 黑标纸偏移（点）
                        );
                    }

                    // 4. 发送打印命令
                    if (printCommand != null) {
                        System.out.println("打印命令长度: " + printCommand.length);

                        // 根据不同的连接方式发送数据
                        if (isZebraSppActive) {
                            boolean sppResult = ZebraSppManager.getInstance().writeData(printCommand);
                            if (sppResult) {
                                print = true;
                                System.out.println("========== 打印成功 ==========");
                            } else {
                                print = false;
                                System.out.println("========== 打印失败 ==========");
                            }
                        } else if (isZebraBleActive) {
                            boolean bleResult = ZebraBleManager.getInstance().writeData(printCommand);
                            if (bleResult) {
                                print = true;
                                System.out.println("========== 打印成功 ==========");
                            } else {
                                print = false;
                                System.out.println("========== 打印失败 ==========");
                            }
                        } else if (isZebraSdkActive) {
                            boolean sdkResult = ZebraSdkManager.getInstance().writeData(printCommand);
                            if (sdkResult) {
                                print = true;
                                System.out.println("========== 打印成功 ==========");
                            } else {
                                print = false;
                                System.out.println("========== 打印失败 ==========");
                            }
                        } else {
                            // 使用其他端口管理器发送
                            boolean portResult = false;
                            if (Printer.getPortManager() != null) {
                                portResult = Printer.getPortManager().writeDataImmediately(printCommand);
                            }
                            print = portResult;
                            if (portResult) {
                                System.out.println("========== 打印成功 ==========");
                            } else {
                                System.out.println("========== 打印失败 ==========");
                            }
                        }
                    } else {
                        print = false;
                    }
                } catch (Exception e) {
                    System.out.println("========== 打印异常 ==========");
                    e.printStackTrace();
                    print = false;
                }
            } else {
                // 无有效连接的Zebra打印机或非Zebra打印机
                if (shouldUseZebra) {
                    System.out.println("========== Zebra打印失败：没有有效连接 ==========");
                    System.out.println("打印机名称: " + plugin.blueName);
                    System.out.println("连接状态 - SPP: " + isZebraSppActive + ", SDK: " + isZebraSdkActive + ", BLE: " + isZebraBleActive);
                } else if (Printer.getPortManager() != null) {
                    boolean writeResult = Printer.getPortManager().writeDataImmediately(
                            PrintContentBase64.getLabelScan(plugin.context, width, height, base64Image, quantity, config));
                    print = writeResult;
                } else {
                    System.out.println("========== 打印失败：没有可用的打印机连接 ==========");
                }
            }
            // Sends 1 or 0; every path that reaches this line, including the no-connection
            // branches, reports through this runnable.
            plugin.activity.runOnUiThread(new ZebraResultRunnable(this, print));
        } catch (Exception e) {
            System.out.println("打印错误: " + e.getMessage());
            plugin.activity.runOnUiThread(new ZebraErrorRunnable(this));
        } finally {
            // 端口管理器为空时关闭Printer
            if (Printer.getPortManager() == null) {
                Printer.close();
            }
        }
    }
}

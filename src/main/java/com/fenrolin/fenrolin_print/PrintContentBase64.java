/*
 * Turns a Base64-encoded image into a TSC label command stream and returns its bytes. getLabelScan
 * decodes the image and emits the label size, then the gap or black-line and density settings from
 * setGapTickness, then direction, tear mode and buffer clear. It then places the bitmap, adds
 * speed from setSpeed, and finishes with print, beep and cash-drawer commands. An optional JSON
 * string, parsed into PrintConfig with Gson, drives gap type, density, speed and image offset, and
 * an empty string selects fixed defaults. Each method parses the JSON again on its own, so all
 * three read the same settings.
 */
package com.fenrolin.fenrolin_print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;
import com.gprinter.command.LabelCommand;

import java.util.Vector;

public class PrintContentBase64 {
    /**
     * labelWidth and labelHeight are in millimetres, and the bitmap width below is derived from
     * labelWidth at 8 dots per mm; times is handed to addPrint as the copy count.
     */
    public static Vector<Byte> getLabelScan(Context context, int labelWidth, int labelHeight, String base64Data, int times, String mConfig) {
        LabelCommand tsc = new LabelCommand();
        tsc.addUserCommand("\r\n");
        tsc.addSize(labelWidth, labelHeight); // 设置标签尺寸，按照实际尺寸设置
        setGapTickness(tsc, mConfig);
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL); // 设置打印方向
        tsc.addTear(LabelCommand.RESPONSE_MODE.ON); // 开启撕纸模式
        tsc.addCls(); // 清除打印缓冲区
        
        // 解码图片数据
        byte[] imageBytes = Base64.decode(base64Data, Base64.DEFAULT);
        
        // 设置位图选项，避免压缩
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888; // 使用更高质量的配置
        options.inDither = false;
        
        // 解码图片
        Bitmap bitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length, options);
        
        // 添加调试日志
        android.util.Log.d("PrintDebug", "图片尺寸: " + bitmap.getWidth() + "x" + bitmap.getHeight());
        android.util.Log.d("PrintDebug", "标签尺寸mm: " + labelWidth + "x" + labelHeight);
        
        // 添加位图图像
        if (!TextUtils.isEmpty(mConfig)) {
            PrintConfig config = new Gson().fromJson(mConfig, PrintConfig.class);

            // 获取偏移值（单位：mm），转换为dots
            int quheng = (config.getHorizontalIndex() - 10) * 8;
            int zonge = (config.getVerticalIndex() - 10) * 8;
            
            android.util.Log.d("PrintDebug", "纸张偏移: X=" + quheng + " dots, Y=" + zonge + " dots");
            
            // Paper types 0 and 2 get the full width, labelWidth * 8 dots, so 50 mm gives 400.
            // Type 1, which setGapTickness sends with gap 0, and any other value get 60 dots less,
            // 340 for the same label.
            if (config.getPagerType() == 0 || config.getPagerType() == 2) {
                tsc.addBitmap(quheng, zonge, LabelCommand.BITMAP_MODE.OVERWRITE, labelWidth * 8 ,   bitmap);
            } else {
                tsc.addBitmap(quheng, zonge, LabelCommand.BITMAP_MODE.OVERWRITE, labelWidth * 8 - 60 ,   bitmap);
            }

        } else {
            // Without config the image sits at the origin with the full label width.
            tsc.addBitmap(0, 0, LabelCommand.BITMAP_MODE.OVERWRITE, labelWidth * 8, bitmap);
        }


        // Speed is emitted after the bitmap and before addPrint, the same command order
        // PrintContentXml uses.
        setSpeed(tsc, mConfig);
        // times goes into the second argument, the copy count, with one label set.
        tsc.addPrint(1, times); // 打印标签
        tsc.addSound(2, 100); // 打印标签后 蜂鸣器响
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255);
        Vector<Byte> datas = tsc.getCommand(); // 获取打印指令
        return datas;

    }
    /**
     * Chooses the paper-sensing command and density: paper type 0 sends the configured gap, type 1
     * a gap of 0, and every other type a black-line height from getGapBlack. Without config it
     * falls back to gap 5, density 15 and reference 0,0.
     */
    static void setGapTickness(LabelCommand tsc, String mConfig) {
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(mConfig)) {
            PrintConfig config = gson.fromJson(mConfig, PrintConfig.class);
            if (config.getPagerType() == 0) {
                tsc.addGap(config.getGap());
            } else if (config.getPagerType() == 1) {
                tsc.addGap(0);
            } else {
                tsc.addBline(config.getGapBlack());
            }

            // Tickness 0 to 15 maps to the density constant of the same number, and any other
            // value adds no density command.
            switch (config.getTickness()) {
                case 0:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY0);
                    break;
                case 1:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY1);
                    break;
                case 2:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY2);
                    break;
                case 3:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY3);
                    break;
                case 4:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY4);
                    break;
                case 5:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY5);
                    break;
                case 6:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY6);
                    break;
                case 7:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY7);
                    break;
                case 8:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY8);
                    break;
                case 9:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY9);
                    break;
                case 10:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY10);
                    break;
                case 11:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY11);
                    break;
                case 12:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY12);
                    break;
                case 13:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY13);
                    break;
                case 14:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY14);
                    break;
                case 15:
                    tsc.addDensity(LabelCommand.DENSITY.DNESITY15);
                    break;
            }
            // The reference stays at the origin here because getLabelScan applies the config
            // offset through the bitmap position instead.
            tsc.addReference(0,  0);
        } else {
            tsc.addGap(5);
            tsc.addDensity(LabelCommand.DENSITY.DNESITY15);
            tsc.addReference(0,  0);

        }
    }
    /**
     * Maps config speed 0 to 10 onto SPEED2 to SPEED12, always two higher, so 3 gives SPEED5.
     * Values outside that range emit no speed command, and an empty config uses SPEED2.
     */
    static void setSpeed(LabelCommand tsc, String mConfig) {
        Gson gson = new Gson();
        if (!TextUtils.isEmpty(mConfig)) {
            PrintConfig config = gson.fromJson(mConfig, PrintConfig.class);
            switch (config.getSpeed()) {
                case 0:
                    tsc.addSpeed((LabelCommand.SPEED.SPEED2));
                    break;
                case 1:
                    tsc.addSpeed((LabelCommand.SPEED.SPEED3));
                    break;
                case 2:
                    tsc.addSpeed((LabelCommand.SPEED.SPEED4));
                    break;
                case 3:
                    tsc.addSpeed((LabelCommand.SPEED.SPEED5));
                    break;
                case 4:
                    tsc.addSpeed((LabelCommand.SPEED.SPEED6));
                    break;
                case 5:
                    tsc.addSpeed((LabelCommand.SPEED.SPEED7));
                    break;
                case 6:
                    tsc.addSpeed((LabelCommand.SPEED.SPEED8));
                    break;
                case 7:
                    tsc.addSpeed((LabelCommand.SPEED.SPEED9));
                    break;
                case 8:
                    tsc.addSpeed((LabelCommand.SPEED.SPEED10));
                    break;
                case 9:
                    tsc.addSpeed((LabelCommand.SPEED.SPEED11));
                    break;
                case 10:
                    tsc.addSpeed((LabelCommand.SPEED.SPEED12));
                    break;
            }
        } else {
            tsc.addSpeed((LabelCommand.SPEED.SPEED2));
        }
    }

}

/*
 * Renders a product label from name, code, price and remark and returns it as a TSC command
 * stream. getBitmapXml inflates the page layout, fills its text views, draws a CODE_128 barcode of
 * the code into the image view, and converts the view to a bitmap. getLabelScan_1 then shrinks
 * that bitmap to fit and wraps it in size, gap, density, direction, speed and print commands for a
 * fixed 60 x 38 mm label. The gap and speed helpers match those in PrintContentBase64, except that
 * setGapTickness here applies the config offset as the reference point, since the image itself is
 * always drawn at 0,0.
 */
package com.fenrolin.fenrolin_print;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.zxing.BarcodeFormat;
import com.gprinter.command.LabelCommand;
import com.king.zxing.util.CodeUtils;

import java.util.Vector;

public class PrintContentXml {

    /**
     * 图片缩放
     *
     * @param src    源图片
     * @param sx     缩放比例 x(sx<1为缩小, sx>1为放大)
     * @param sy     缩放比例 y(sy<1为缩小, sy>1为放大)
     * @return 缩放后的图片
     */
    private static Bitmap bitmapScale(Bitmap src, float sx, float sy) {
        // postScale on a fresh identity matrix gives a pure scale, and the true argument turns on
        // filtering while resampling.
        Matrix matrix = new Matrix();
        // 图片缩放
        matrix.postScale(sx, sy);
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), matrix, true);
    }

    /**
     * 讲view转bitmap
     */
    private static Bitmap convertViewToBitmap(View view) {
        //测量view
        int measuredWidth = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int measuredHeight = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        // A spec of size 0 with UNSPECIFIED lets the view take its own content size. measure must
        // come before layout, and layout before buildDrawingCache, so the cache is built at the
        // measured size.
        view.measure(measuredWidth, measuredHeight);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();

        return view.getDrawingCache();
    }


    /**
     * 使用xml文件，获取视图和设置内容的方法
     */
    private static Bitmap getBitmapXml(Context context, String name, String code, String price, String remark) {
        //1.获取视图
        View v = View.inflate(context, AppResources.layout.page, null);
        //2.获取控件，设置内容
        TextView tvName = (TextView) v.findViewById(AppResources.id.tv_name);
        TextView tvPrice = (TextView) v.findViewById(AppResources.id.tv_price);
        TextView tvCode = (TextView) v.findViewById(AppResources.id.tv_code);
        TextView tvRemark = (TextView) v.findViewById(AppResources.id.tv_remark);
        ImageView ivScan = (ImageView) v.findViewById(AppResources.id.iv_scan);
        tvName.setText(name);
        // Name text size steps down with length: over 60 characters use size 10, 21 to 60 use 15,
        // and shorter names keep the layout's size. A 30-character name therefore gets 15.
        if (name.length() > 60) {
            tvName.setTextSize(10);
        } else if (name.length() > 20) {
            tvName.setTextSize(15);
        }
        tvPrice.setText(price);
        tvCode.setText(code);
        tvRemark.setText(remark);

        // The same code string becomes both the printed text and the barcode content, rendered at
        // 280 x 70 pixels before the view is measured.
        Bitmap barCodeBitmap = CodeUtils.createBarCode(code, BarcodeFormat.CODE_128, 280, 70);
        ivScan.setImageBitmap(barCodeBitmap);

        //3.将视图转换成bitmap
        Bitmap bitmap = convertViewToBitmap(v);

        return bitmap;
    }


    /**
     * Returns the full command bytes. The label size is fixed at 60 x 38 mm, and times becomes the
     * copy count.
     */
    public static Vector<Byte> getLabelScan_1(Context context,  int labelHeight,  String name, String code, String price, String remark, int times, String mConfig) {
        LabelCommand tsc = new LabelCommand();
        tsc.addUserCommand("\r\n");
        tsc.addSize(60, 38); // 设置标签尺寸，按照实际尺寸设置
        setGapTickness(tsc, mConfig); // 设置标签间隙
        tsc.addDirection(LabelCommand.DIRECTION.FORWARD, LabelCommand.MIRROR.NORMAL); // 设置打印方向
        tsc.addTear(LabelCommand.RESPONSE_MODE.ON); // 开启撕纸模式
        tsc.addCls(); // 清除打印缓存


        // The rendered bitmap's size depends on the layout and the text, so it is checked against
        // the printable limits below.
        Bitmap bitmap = getBitmapXml(context, name, code, price, remark);
        float x = 1;
        float y = 1;
        int index_x = bitmap.getWidth();
        // Width is capped at 416 dots and height at 38 * 8 = 304 dots, the 38 mm label height at 8
        // dots per mm. Each axis is scaled on its own, so 600 x 300 gives x = 416 / 600, about
        // 0.69, with y = 1, and comes out 416 x 300. Images within both limits keep scale 1.
        if (index_x > 416) {
            x = 416.0f / bitmap.getWidth();
        }
        int index_y = bitmap.getHeight();
        if (index_y > 38 * 8 * 1.0f) {
            y = 38 * 8 * 1.0f / bitmap.getHeight();
        }

        // The scaled bitmap is drawn at 0,0 with its own width, and any config offset comes from
        // the reference point set in setGapTickness.
        bitmap = bitmapScale(bitmap, x, y);
        System.out.println("111111:" + bitmap.getWidth());

        //绘制标签图片
        tsc.drawXmlImage(0, 0, bitmap.getWidth(), bitmap);

        setSpeed(tsc, mConfig); // 设置打印速度

        // times goes into addPrint as the copy count of one set.
        tsc.addPrint(1, times);
        tsc.addSound(2, 100); // 打印标签后蜂鸣器声音
        tsc.addCashdrwer(LabelCommand.FOOT.F5, 255, 255); // 打开钱箱
        Vector<Byte> datas = tsc.getCommand(); // 获取打印指令

        return datas;

    }


    /**
     * Uses the same paper-type and density rules as PrintContentBase64.setGapTickness. Type 0 uses
     * the configured gap, type 1 a gap of 0, and any other type a black-line height. Tickness 0 to
     * 15 picks the matching density, and other values add none.
     */
    private static void setGapTickness(LabelCommand tsc, String mConfig) {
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
            // The offset is index minus 10 in mm, at 8 dots/mm, e.g. horizontalIndex 14 gives 32.
            tsc.addReference((config.getHorizontalIndex() - 10) * 8, (config.getVerticalIndex() - 10) * 8);
        } else {
            // With no config there is no offset, so the reference stays at 0,0 after gap 5 and
            // density 15.
            tsc.addGap(5);
            tsc.addDensity(LabelCommand.DENSITY.DNESITY15);
            tsc.addReference(0,  0);

        }

    }


    /**
     * Config speed 0 to 10 becomes SPEED2 to SPEED12, so 0 gives SPEED2. Out-of-range values emit
     * nothing, and an empty config uses SPEED2.
     */
    private static void setSpeed(LabelCommand tsc, String mConfig) {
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

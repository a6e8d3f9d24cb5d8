/*
 * Builds fixed-width text rows for an 80 mm receipt, whose row is 48 bytes wide in GB18030, with
 * CJK characters counted as two bytes. The row builders pad each field with spaces computed from
 * getBytesLength, which left-aligns the first column and right-aligns the others. The first field
 * is cut by getStrList into chunks of a fixed character count. The first chunk stays on the row
 * and each later chunk is appended as its own line. Oversized fields receive no padding and shift
 * the rest of the row.
 */
package com.gprinter.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 热敏 80mm 打印格式工具类
 * 可用于打印 商品打印清单
 */
public class Menu80Utils {

    /**
     * 48 bytes per row. The four-column widths 24+8+7+9 and the three-column widths 30+8+10 both
     * add up to it.
     */
    private static final int LINE_BYTE_SIZE = 48;

    private static final int LEFT_LENGTH = 30;
    private static final int RIGHT_LENGTH = 10;
    private static final int CENTER_LENGTH = 8;
    public static String TAG = "Menu80Utils";

    private static final int SECOND_PIECE = 8;
    private static final int THIRD_PIECE = 7;
    private static final int FOURTH_PIECE = 9;
    private static final int FIRST_PIECE = 24;

    /**
     * 获取字符串对应的字节数组长度
     */
    private static int getBytesLength(String text) {
        // Byte length rather than char length, so "面" counts 2 and "5" counts 1. Null input throws
        // NullPointerException.
        return text.getBytes(Charset.forName("GB18030")).length;
    }

    /**
     * 返回拆分后的字符串，返回 List 集合。
     *
     * @param text 要拆分的字符串
     * @param size 每行最大字符数
     * @return 拆分后的 List 集合
     */
    public static List<String> getStrList(String text, int size) {

        int strLenth = text.length();

        // Ceiling division: 30 chars at size 12 gives 3 lines. An empty string gives an empty
        // list, and size 0 throws ArithmeticException.
        int line = strLenth % size == 0 ? strLenth / size : (strLenth / size + 1);
        return getStrList(text, size, line);
    }


    /**
     * 打印左边文字，右边三个字，中间空格
     *
     * @param text     菜单名称
     * @param number   菜单数量
     * @param price    菜单单价
     * @param payMoney 该项菜单需要支付的金额 例如：19.90
     * @return 拼接好的字符串
     */
    public static String printFourData(String text, String number, String price, String payMoney) {
        StringBuilder sb = new StringBuilder();
        String leftText = "";
        String restText = "";
        // Twelve chars make an all-CJK chunk 24 bytes, exactly FIRST_PIECE.
        List<String> textList = getStrList(text, 12);
        for (int i = 0; i < textList.size(); i++) {
            if (i == 0)
                leftText = textList.get(i);
            else {
                restText = restText + textList.get(i) + "\n";
            }
        }
        int leftTextLength = getBytesLength(leftText);
        int numberLength = getBytesLength(number);
        int priceTextLength = getBytesLength(price);
        int paymentTextLength = getBytesLength(payMoney);
        sb.append(leftText);

        // 计算填充空格长度 (首列（左边）最大显示字节数 - 首列字节长度)
        int gap = FIRST_PIECE - leftTextLength;

        // A six-char CJK name (12 bytes) gets 12 spaces here. A first chunk over 24 bytes gets
        // none, because the gap is negative.
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        // 计算填充空格长度 (第二列最大长度 - 第二列字节长度)
        gap = (SECOND_PIECE - numberLength);

        // Spaces come before number, right-aligning it in 8 bytes: "2" gets 7 spaces.
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        sb.append(number);
        gap = THIRD_PIECE - priceTextLength;
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        sb.append(price);
        // payMoney is right-aligned in the last 9 bytes: "19.90" gets 4 spaces, ending the row at
        // byte 48.
        gap = FOURTH_PIECE - paymentTextLength;
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        return sb.append(payMoney) + "\n" + restText;
    }

    /**
     * 打印左边文字，右边两个字，中间空格
     *
     * @param d              订单描述，例如：满减1.9
     * @param centerPaymMent 订单描述对应的金额 例如：999.9
     * @param rightTimeText  右边文字 例如：号
     * @return 拼接好的字符串
     */
    public static String printThreeData(String d, String centerPaymMent, String rightTimeText) {
        StringBuilder sb = new StringBuilder();
        String leftText = "";
        String restText = "";
        // Fifteen chars make an all-CJK chunk 30 bytes, filling LEFT_LENGTH.
        List<String> textList = getStrList(d, 15);
        for (int i = 0; i < textList.size(); i++) {
            if (i == 0)
                leftText = textList.get(i);
            else {
                restText = restText + textList.get(i) + "\n";
            }
        }
        int leftTextLength = getBytesLength(leftText);
        int centerTextLength = getBytesLength(centerPaymMent);
        int rightTextLength = getBytesLength(rightTimeText);
        sb.append(leftText);
        // 计算填充空格长度 (首列（左边）最大显示字节数 - 首列字节长度)
        int gap = LEFT_LENGTH - leftTextLength;
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        // 计算填充空格长度 (第二列最大长度 - 第二列字节长度)
        gap = CENTER_LENGTH - centerTextLength;
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        sb.append(centerPaymMent);
        // The right text ends the row at byte 48: "号" (2 bytes) gets 8 spaces.
        gap = RIGHT_LENGTH - rightTextLength;
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        return sb.append(rightTimeText) + "\n" + restText;
    }


    /**
     * 打印输入的两个字符串，中间用空格分开
     *
     * @param str1 输入的字符串一
     * @param str2 输入的字符串二（str1+多个空格+str2）
     * @return 拼接好的字符串
     */
    public static String printTwoData(String str1, String str2) {
        StringBuilder sb = new StringBuilder();
        int str1Length = getBytesLength(str1);
        int str2Length = getBytesLength(str2);
        sb.append(str1);
        // 计算两个 String 之间填充的空格长度 size
        int gap = LINE_BYTE_SIZE - str1Length - str2Length;
        // With "合计" (4 bytes) and "999.9" (5 bytes), 39 spaces separate them. When the two are
        // longer than 48 bytes together, nothing is inserted.
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        sb.append(str2);
        return sb + "\n";
    }


    /**
     * 截取字符串
     */
    public static String substring(String text, int startIndex, int endIndex) {

        // Only a start beyond the end yields null. A start equal to the length gives "", and an
        // end beyond the length is clipped.
        if (startIndex > text.length()) {
            return null;
        }

        if (endIndex > text.length()) {
            return text.substring(startIndex, text.length());
        }
        return text.substring(startIndex, endIndex);
    }

    /**
     * 每 size 个字符为一组，返回字符串的 List 集合
     */
    public static List<String> getStrList(String text, int size, int line) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < line; i++) {
            // Chunk i covers chars i*size up to (i+1)*size, with the last chunk clipped: "abcde"
            // at size 2 gives "ab", "cd", "e".
            String splitStr = substring(text, i * size, size * (i + 1));
            list.add(splitStr);
        }
        return list;
    }
}

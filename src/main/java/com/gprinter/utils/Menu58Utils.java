/*
 * Builds fixed-width text rows for a 58 mm receipt, whose row is 32 bytes wide when measured in
 * GB18030, so a CJK character fills two columns and an ASCII character fills one. Each row builder
 * measures its fields with getBytesLength and pads with spaces, so each column ends at a fixed
 * byte offset and the later columns are right-aligned. The first field is first cut by getStrList
 * into chunks of a fixed character count. The first chunk goes on the row and each remaining chunk
 * follows on its own line. A field wider than its column gets no padding and pushes the rest of
 * the row right.
 */
package com.gprinter.utils;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * 热敏 58mm 打印格式工具类
 * 可用于打印 商品打印清单
 */
public class Menu58Utils {

    /**
     * Row width in bytes. The four-column widths 16+6+4+6 and the three-column widths 18+6+8 both
     * add up to it.
     */
    private static final int LINE_BYTE_SIZE = 32;

    private static final int LEFT_LENGTH = 18;
    private static final int RIGHT_LENGTH = 8;
    private static final int CENTER_LENGTH = 6;
    public static String TAG = "Menu58Utils";

    private static final int SECOND_PIECE = 6;

    private static final int THIRD_PIECE = 4;

    private static final int FOURTH_PIECE = 6;

    private static final int FIRST_PIECE = 16;

    /**
     * 获取字符串对应的字节数组长度
     */
    private static int getBytesLength(String text) {

        // Counts bytes rather than chars because column widths are byte-based: "A" counts 1 and
        // "菜" counts 2. A null text throws NullPointerException.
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
        // Ceiling of length/size: 10 chars at size 8 gives 2 lines. Empty text gives 0 lines and
        // an empty list. A size of 0 throws ArithmeticException.
        int line = strLenth % size == 0 ? strLenth / size : (strLenth / size + 1);
        return getStrList(text, size, line);
    }

    /**
     * 打印左边文字，右边三个字，中间空格
     *
     * @param text    左边文字
     * @param number  第二列数字 例如：9
     * @param price   第三列价格 例如：12.30
     * @param payment 第四列付款方式 例如：微信
     * @return 拼接好的字符串
     */
    public static String printFourData(String text, String number, String price, String payment) {

        StringBuilder sb = new StringBuilder();
        String leftText = "";
        String restText = "";
        // Eight chars keep an all-CJK first chunk at 16 bytes, which exactly fills the first
        // column.
        List<String> textList = getStrList(text, 8);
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
        int paymentTextLength = getBytesLength(payment);
        sb.append(leftText);

        // The literal 16 is the first column width. Four CJK chars (8 bytes) get 8 spaces, and a
        // negative gap makes the loop add nothing.
        int gap = 16 - leftTextLength;

        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }

        // Padding goes before number, so number is right-aligned in a 6-byte column: "9" gets 5
        // spaces.
        gap = (SECOND_PIECE - numberLength);

        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        sb.append(number);
        gap = THIRD_PIECE - priceTextLength;
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        sb.append(price);
        gap = FOURTH_PIECE - paymentTextLength;
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        // Each overflow chunk already ends in a newline, so the result is this row followed by one
        // line per extra chunk.
        return sb.append(payment) + "\n" + restText;
    }

    /**
     * 打印左边文字，右边两个字，中间空格
     *
     * @param text           左边文字
     * @param centerText     中间文字 例如：9
     * @param rightTimeText  右边文字 例如：微信
     * @return 拼接好的字符串
     */
    public static String printThreeData(String text, String centerText, String rightTimeText) {
        StringBuilder sb = new StringBuilder();
        String leftText = "";
        String restText = "";
        // Nine chars keep an all-CJK first chunk at 18 bytes, the LEFT_LENGTH column.
        List<String> textList = getStrList(text, 9);
        for (int i = 0; i < textList.size(); i++) {
            if (i == 0)
                leftText = textList.get(i);
            else {
                restText = restText + textList.get(i) + "\n";
            }
        }
        int leftTextLength = getBytesLength(leftText);
        int centerTextLength = getBytesLength(centerText);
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
        sb.append(centerText);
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
        // str2 ends flush at byte 32: "合计" (4 bytes) and "12.00" (5 bytes) get 23 spaces. If the
        // two together exceed 32 bytes, no space is added.
        for (int i = 0; i < gap; i++) {
            sb.append(" ");
        }
        sb.append(str2);
        return sb + "\n";
    }

    /**
     * 截取字符串
     *
     * @param text       原字符串
     * @param startIndex 开始位置（包含）
     * @param endIndex   结束位置（不包含），超出长度时截取到末尾
     * @return 裁剪后的字符串 String，开始位置超出长度时返回 null
     */
    public static String substring(String text, int startIndex, int endIndex) {

        // A startIndex equal to the length passes this check and yields an empty string. Only a
        // start past the end returns null, and a negative start throws
        // StringIndexOutOfBoundsException.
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
     *
     * @param text 要处理的字符串
     * @param size 每组最多有多少个字符
     * @param line 行数
     * @return 字符串 List 集合
     */
    public static List<String> getStrList(String text, int size, int line) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < line; i++) {
            // Asking for more lines than text needs gives empty or null chunks: "abc" with size 2
            // and 3 lines yields "ab", "c", null.
            String splitStr = substring(text, i * size, size * (i + 1));
            list.add(splitStr);
        }
        return list;
    }
}

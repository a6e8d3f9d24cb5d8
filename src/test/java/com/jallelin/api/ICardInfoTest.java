/*
 * Checks ICardInfo's text summary and photo decoding, and PublicMethod's image and hex
 * conversions.
 */
package com.jallelin.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.common.sdk.command.cpcl.PrinterCPCLHelperTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ICardInfoTest {

    @Test
    public void cardTextAndPhoto() {
        ICardInfo card = new ICardInfo();
        // A card that has not been filled in gives the "document not recognised" message.
        assertEquals("未识别到证件", card.toString());
        card.type = 0;
        card.name = "张三";
        card.sex = "男";
        card.nation_str = "汉";
        card.birth_year = "1990";
        card.birth_month = "1";
        card.birth_day = "5";
        card.id_num = "110101199001050011";
        // The nation gets "族" appended, the birth date is joined with hyphens without zero
        // padding, and unset validity dates print as "--".
        assertEquals("证件类型:居民身份证\n\n姓名:张三\n性别:男\n民族:汉族\n出生日期:1990-1-5\n住址:\n公民身份号码:110101199001050011\n"
                + "签发机关:\n有效期起始日期:--\n有效期截止日期:--\n", card.toString());
        card.type = 3;
        // Type 3 makes toString return an empty string.
        assertEquals("", card.toString());

        // With no photo bytes, getPhotoBitmap returns null; PNG bytes decode to a Bitmap.
        assertNull(card.getPhotoBitmap());
        ByteArrayOutputStream photo = new ByteArrayOutputStream();
        PrinterCPCLHelperTest.halfBlack().compress(Bitmap.CompressFormat.PNG, 100, photo);
        card.photo = photo.toByteArray();
        assertEquals(Color.BLACK, card.getPhotoBitmap().getPixel(0, 0));
    }

    @Test
    public void publicMethodConversions() {
        byte[] rows = {(byte) 0xFF, 0, (byte) 0xFF, 0};
        // HexToImg reads two bytes per 16-dot row, high bit leftmost, so dot 7 is the last black
        // one and dot 8 the first white one.
        Bitmap image = PublicMethod.HexToImg(rows, 16, 2);
        assertEquals(Color.BLACK, image.getPixel(7, 1));
        assertEquals(Color.WHITE, image.getPixel(8, 1));

        // Columns of eight rows, top row in the high bit: the two set rows give 0xC0.
        byte[] columns = new byte[16];
        for (int i = 0; i < 8; i++) {
            columns[i] = (byte) 0xC0;
        }
        assertArrayEquals(columns, PublicMethod.getHexImg(rows, 16, 2));
        // getPrintImg on the half-black bitmap gives the same column bytes, so that bitmap's dots
        // equal these rows.
        assertArrayEquals(columns, PublicMethod.getPrintImg(PrinterCPCLHelperTest.halfBlack()));

        assertEquals("0AFF", PublicMethod.bytesToHexString(new byte[]{0x0A, (byte) 0xFF}, 0, 2));
        // hexStringToBytes accepts lowercase digits, while bytesToHexString writes uppercase.
        assertArrayEquals(new byte[]{0x0A, (byte) 0xFF}, PublicMethod.hexStringToBytes("0aff"));
        // The four bytes are read big-endian, so 1 × 256 + 2 gives 258.
        assertEquals(258, PublicMethod.bytesToInt((byte) 0, (byte) 0, (byte) 1, (byte) 2));
    }
}

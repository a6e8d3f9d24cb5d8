/*
 * Converts monochrome images between three layouts: Bitmaps, row-packed bytes, and band-packed
 * bytes. Row-packed bytes hold eight pixels each with the leftmost pixel in the high bit; in
 * band-packed bytes, each byte holds eight rows of one column. getPrintImg thresholds a Bitmap
 * through convertImg and packs it into bands. getHexImg unpacks row-packed data through convertHex
 * and repacks it the same way. HexToImg draws row-packed data as black and white pixels, and hex
 * string and integer helpers sit alongside.
 */
package com.jallelin.api;

import android.graphics.Bitmap;

import java.lang.reflect.Array;

public class PublicMethod
{
  /**
   * data needs width / 8 bytes per row for height rows, and width is treated as a multiple of 8.
   */
  public static Bitmap HexToImg(byte[] data, int width, int height)
  {
    int[] pixels = new int[height * width];
    int bytesPerRow = width / 8;
    for (int row = 0; row < height; row++) {
      for (int col = 0; col < width; col += 8)
      {
        int value = data[(row * bytesPerRow + col / 8)] & 0xFF;
        for (int bit = 0; bit < 8; bit++) {
          // A 0 bit gives -1, opaque white, and a 1 bit gives -16777216, opaque black. A byte of
          // 0xA0 draws black, white, black, then five white pixels.
          if ((value >> 7 - bit & 0x1) == 0) {
            pixels[(row * width + col + bit)] = -1;
          } else {
            pixels[(row * width + col + bit)] = -16777216;
          }
        }
      }
    }
    // RGB_565 keeps no alpha, which these fully opaque pixels do not need.
    Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    return bitmap;
  }
  
  public static int bytesToInt(byte b1, byte b2, byte b3, byte b4)
  {
    // Big-endian: bytes 0x01, 0x02, 0x03, 0x04 give 0x01020304, which is 16909060. Masking with
    // 0xFF stops negative bytes from sign-extending.
    return (b1 & 0xFF) << 24 | (b2 & 0xFF) << 16 | (b3 & 0xFF) << 8 | b4 & 0xFF;
  }
  
  public static String bytesToHexString(byte[] bytes, int start, int end)
  {
    StringBuilder builder = new StringBuilder("");
    // start is inclusive and end exclusive, so {0x0A, 0xFF} from 0 to 2 gives "0AFF". A null array
    // or an end of 0 or less gives null, and a start at or past end gives "".
    if ((bytes == null) || (end <= 0)) {
      return null;
    }
    while (start < end)
    {
      String hex = Integer.toHexString(bytes[start] & 0xFF);
      if (hex.length() < 2) {
        builder.append(0);
      }
      builder.append(hex);
      start += 1;
    }
    return builder.toString().toUpperCase();
  }
  
  private static byte charToByte(char c)
  {
    // The value is the character's position in the uppercase digit string, so hexStringToBytes
    // uppercases its input first.
    return (byte)"0123456789ABCDEF".indexOf(c);
  }
  
  public static int[][] convertHex(byte[] data, int width, int height)
  {
    int rows = height;
    // Pads the row count up to a multiple of 8: a height of 20 gives 8 - 4 + 20 = 24.
    if (height % 8 != 0) {
      rows = 8 - height % 8 + height;
    }
    // Creates a zero-filled int[rows][width]. Only the first height rows are written, so the
    // padding rows stay 0.
    int[][] bits = (int[][])Array.newInstance(Integer.TYPE, new int[] { rows, width });
    int bytesPerRow = width / 8;
    int row = 0;
    while (row < height)
    {
      int col = 0;
      while (col < width)
      {
        int value = data[(row * bytesPerRow + col / 8)] & 0xFF;
        int bit = 0;
        while (bit < 8)
        {
          bits[row][(col + bit)] = (value >> 7 - bit & 0x1);
          bit += 1;
        }
        col += 8;
      }
      row += 1;
    }
    return bits;
  }
  
  /**
   * rows must be at least the bitmap height. getPrintImg passes the height rounded up to a
   * multiple of 8, and the extra rows stay 0.
   */
  public static int[][] convertImg(Bitmap bitmap, int rows)
  {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    int[][] bits = (int[][])Array.newInstance(Integer.TYPE, new int[] { rows, width });
    int row = 0;
    while (row < height)
    {
      int col = 0;
      while (col < width)
      {
        int pixel = pixels[(width * row + col)];
        // Transparent or light pixels become 0, dark pixels 1
        int value;
        // An alpha of zero gives 0 whatever the colour.
        if ((-16777216 & pixel) >> 24 == 0) {
          value = 0;
        }
        else
        {
          // The gray level weights red 0.3, green 0.59 and blue 0.11. Pure red 0xFFFF0000 gives
          // 76, below 230, so 1; light gray 0xFFF0F0F0 gives 240, so 0.
          int gray = (int)(((0xFF00 & pixel) >> 8) * 0.59D + ((0xFF0000 & pixel) >> 16) * 0.3D + (pixel & 0xFF) * 0.11D);
          if (gray < 230) {
            value = 1;
          } else {
            value = 0;
          }
        }
        bits[row][col] = value;
        col += 1;
      }
      row += 1;
    }
    return bits;
  }
  
  public static byte[] getHexImg(byte[] data, int width, int height)
  {
    int rows = height;
    if (height % 8 != 0) {
      rows = 8 - height % 8 + height;
    }
    int[][] bits = convertHex(data, width, height);
    // One byte per column for each band of eight rows: width 16 and height 20 give 16 * 24 / 8 =
    // 48 bytes.
    byte[] result = new byte[width * rows / 8];
    int row = 0;
    while (row < rows)
    {
      int col = 0;
      while (col < width)
      {
        // A column whose only set bit is in the band's top row packs to 0x80, and one set only in
        // the bottom row packs to 0x01. The byte goes at band index times width plus column.
        int value = (bits[(row + 7)][col] << 0) + (bits[(row + 6)][col] << 1) + (bits[(row + 5)][col] << 2) + (bits[(row + 4)][col] << 3) + (bits[(row + 3)][col] << 4) + (bits[(row + 2)][col] << 5) + (bits[(row + 1)][col] << 6) + (bits[row][col] << 7);
        result[row / 8 * width + col] = ((byte)value);
        col += 1;
      }
      row += 8;
    }
    return result;
  }
  
  public static byte[] getPrintImg(Bitmap bitmap)
  {
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    int rows = height;
    if (height % 8 != 0) {
      rows = 8 - height % 8 + height;
    }
    int[][] bits = convertImg(bitmap, rows);
    byte[] result = new byte[width * rows / 8];
    // Each band of eight rows gives one byte per column, top row in the highest bit
    int row = 0;
    while (row < rows)
    {
      int col = 0;
      while (col < width)
      {
        int value = (bits[(row + 7)][col] << 0) + (bits[(row + 6)][col] << 1) + (bits[(row + 5)][col] << 2) + (bits[(row + 4)][col] << 3) + (bits[(row + 3)][col] << 4) + (bits[(row + 2)][col] << 5) + (bits[(row + 1)][col] << 6) + (bits[row][col] << 7);
        result[row / 8 * width + col] = ((byte)value);
        col += 1;
      }
      row += 8;
    }
    return result;
  }
  
  public static byte[] hexStringToBytes(String hex)
  {
    // Null or empty input gives null. The length is halved with truncation, so an odd-length
    // string drops its last character: "ABC" gives one byte, 0xAB.
    if ((hex == null) || (hex.equals(""))) {
      return null;
    }
    hex = hex.toUpperCase();
    int length = hex.length() / 2;
    char[] chars = hex.toCharArray();
    byte[] bytes = new byte[length];
    int i = 0;
    while (i < length)
    {
      int pos = i * 2;
      // "1f" becomes "1F", giving 1 << 4 = 16 combined with 15 into the byte 0x1F.
      int high = charToByte(chars[pos]) << 4;
      int low = charToByte(chars[(pos + 1)]);
      bytes[i] = ((byte)(high | low));
      i += 1;
    }
    return bytes;
  }
}

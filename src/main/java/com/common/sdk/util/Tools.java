/*
 * Stateless byte helpers that join and split arrays, turn ints into little-endian byte runs and
 * back, and render bytes as hex text; no call depends on another.
 */
package com.common.sdk.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Byte helpers for the command builders; multi-byte numbers are little-endian.
 */
public final class Tools {

    private Tools() {
    }

    /**
     * Sums the lengths first so that one array of exact size is allocated, then copies each part
     * at a running offset: {1,2} and {3} give length 3, with copies at offsets 0 and 2.
     */
    public static byte[] mergeBytes(byte[]... parts) {
        int length = 0;
        for (byte[] part : parts) {
            length += part.length;
        }
        byte[] merged = new byte[length];
        int offset = 0;
        for (byte[] part : parts) {
            System.arraycopy(part, 0, merged, offset, part.length);
            offset += part.length;
        }
        return merged;
    }

    /**
     * Only the low 16 bits survive, so 300 (0x012C) becomes {0x2C, 0x01}.
     */
    public static byte[] intTo2BytesL(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8)};
    }

    public static byte[] intTo4BytesL(int value) {
        return new byte[]{(byte) value, (byte) (value >> 8), (byte) (value >> 16), (byte) (value >> 24)};
    }

    /**
     * Each byte is masked with 0xff so that a negative byte is not sign-extended over the higher
     * bits; the four bytes from offset must exist.
     */
    public static int byteArray4ToInt(byte[] data, int offset) {
        return (data[offset] & 0xff) | (data[offset + 1] & 0xff) << 8
                | (data[offset + 2] & 0xff) << 16 | (data[offset + 3] & 0xff) << 24;
    }

    /** Each byte as two hex digits and a space, e.g. "1B 40 ". */
    public static String byteToHex(byte[] data) {
        StringBuilder hex = new StringBuilder();
        for (byte b : data) {
            hex.append(String.format("%02X ", b & 0xff));
        }
        return hex.toString();
    }

    /** Cuts data into pieces of size bytes; the last piece holds the rest. */
    public static List<byte[]> addBytesToList(byte[] data, int size) {
        List<byte[]> pieces = new ArrayList<>();
        // size must be above zero because the offset advances by size; 10 bytes with size 4 give
        // pieces of 4, 4 and 2, and empty data gives an empty list.
        for (int offset = 0; offset < data.length; offset += size) {
            byte[] piece = new byte[Math.min(size, data.length - offset)];
            System.arraycopy(data, offset, piece, 0, piece.length);
            pieces.add(piece);
        }
        return pieces;
    }
}

/*
 * Writes a four-byte size header and then the dithered bits of an image decoded through the
 * reflective factory call, with the header written to the output before the bit stream.
 */
package com.gprinter.zb;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class Ditherer {
    public Ditherer() {}

    public static int getPixelWidthFromWidth(int width) {
        // Rounds up to a multiple of 8 so each row fills whole bytes: width 10 gives 16.
        return (width + 7) / 8 * 8;
    }

    public static int[] getZebraSpecificPngHeader(int width, int height) {
        int[] header = new int[4];
        int pixelWidth = getPixelWidthFromWidth(width);
        // Width and height are written high byte first, so pixel width 16 becomes 0, 16.
        header[0] = pixelWidth >> 8 & 255;
        header[1] = pixelWidth & 255;
        header[2] = height >> 8 & 255;
        header[3] = height & 255;
        return header;
    }

    public static void writeDitheredContents(InputStream in, OutputStream out) throws IOException {
        ZebraImageInternal image = (ZebraImageInternal) ReflectionUtil.invokeZebraImageFactory_getImage(in);
        int[] header = getZebraSpecificPngHeader(image.getWidth(), image.getHeight());
        int headerLength = header.length;

        for(int i = 0; i < headerLength; ++i) {
            int headerByte = header[i];
            out.write(headerByte);
        }

        NaughtyBitOutputStream bitStream = new NaughtyBitOutputStream(out);
        DitheredImageProvider.getDitheredImage(image, bitStream);
    }
}

// Stand-in for the ID-card reader's photo decoder (com.sam.sdticreader.WltDec): decodes the image
// bytes it is given with Android's BitmapFactory.
package com.sam.sdticreader;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class WltDec {

    /** The picture held in data, or null when data holds none. */
    public static Bitmap a(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}

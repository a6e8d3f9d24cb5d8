// Stand-in for the fingerprint sensor's SDK (com.wellcom.GfpUtils). The sensor is ready while
// RskApi has its power on; a capture returns the image the run put on the sensor (placeFinger).
// Quality, features and match scores are computed from the images: a feature is the image
// reduced to 8 x 8 grey levels, a template the mean of three features, a score 100 less the mean
// grey difference in percent.
package com.wellcom;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Base64;

import com.jallelin.api.Finger;
import com.jallelin.api.RskApi;

import java.io.ByteArrayOutputStream;

public class GfpUtils {
    private static final String OK = "0";
    private static final String FAILED = "1";
    private static volatile Bitmap finger;

    public Context b;
    public UsbDeviceConnection d;
    public Finger.FingerResult e;
    public BroadcastReceiver g;
    private boolean open;

    /** Puts a finger, as an image, on the sensor; null lifts it. */
    public static void placeFinger(Bitmap image) {
        finger = image;
    }

    public GfpUtils(Context context) {
        b = context;
        g = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (b() == 0 && e != null) {
                    e.onGetResult(0);
                }
            }
        };
    }

    /** 0 when the sensor is powered and open, 1 otherwise. */
    public int b() {
        open = RskApi.isFingerPowered();
        return open ? 0 : 1;
    }

    public void close() {
        open = false;
    }

    public String[] fingerDetect() {
        return open ? new String[]{OK, finger != null ? "1" : "0"} : new String[]{FAILED, ""};
    }

    /** The finger on the sensor as Base64 PNG. */
    public String[] captureImage(int timeoutSeconds) {
        Bitmap image = finger;
        if (!open || image == null) {
            return new String[]{FAILED, ""};
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        return new String[]{OK, Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)};
    }

    /** Contrast as quality, 0 to 100: the spread of the grey levels. */
    public String[] getImageQuality(String image) {
        int[] grey = greyLevels(decode(image), 32);
        double mean = 0;
        for (int level : grey) {
            mean += level;
        }
        mean /= grey.length;
        double variance = 0;
        for (int level : grey) {
            variance += (level - mean) * (level - mean);
        }
        return new String[]{OK, String.valueOf(Math.min(100, (int) (Math.sqrt(variance / grey.length) * 100 / 128)))};
    }

    public String[] getFeature(int timeoutSeconds) {
        String[] capture = captureImage(timeoutSeconds);
        if (!capture[0].equals(OK)) {
            return capture;
        }
        return new String[]{OK, encode(greyLevels(decode(capture[1]), 8))};
    }

    public String[] FeatureToTemplate(String first, String second, String third) {
        byte[][] features = {Base64.decode(first, Base64.NO_WRAP), Base64.decode(second, Base64.NO_WRAP),
                Base64.decode(third, Base64.NO_WRAP)};
        int[] template = new int[features[0].length];
        for (int i = 0; i < template.length; i++) {
            template[i] = ((features[0][i] & 0xff) + (features[1][i] & 0xff) + (features[2][i] & 0xff)) / 3;
        }
        return new String[]{OK, encode(template)};
    }

    public String[] match(String first, String second, int level) {
        byte[] a = Base64.decode(first, Base64.NO_WRAP);
        byte[] c = Base64.decode(second, Base64.NO_WRAP);
        int difference = 0;
        for (int i = 0; i < a.length; i++) {
            difference += Math.abs((a[i] & 0xff) - (c[i] & 0xff));
        }
        return new String[]{OK, String.valueOf(100 - difference * 100 / (255 * a.length))};
    }

    private static Bitmap decode(String image) {
        byte[] bytes = Base64.decode(image, Base64.NO_WRAP);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The image reduced to size x size grey levels. */
    private static int[] greyLevels(Bitmap image, int size) {
        Bitmap small = Bitmap.createScaledBitmap(image, size, size, true);
        int[] grey = new int[size * size];
        for (int i = 0; i < grey.length; i++) {
            int pixel = small.getPixel(i % size, i / size);
            grey[i] = (Color.red(pixel) * 30 + Color.green(pixel) * 59 + Color.blue(pixel) * 11) / 100;
        }
        return grey;
    }

    private static String encode(int[] levels) {
        byte[] bytes = new byte[levels.length];
        for (int i = 0; i < levels.length; i++) {
            bytes[i] = (byte) levels[i];
        }
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

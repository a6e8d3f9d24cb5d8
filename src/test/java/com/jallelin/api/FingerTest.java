/*
 * Runs the Finger API through power-on, open, capture, feature extraction, template building,
 * matching and close. GfpUtils.placeFinger sets the image the sensor returns, so the results
 * depend on that call. A final check opens the device from a worker thread while the power is off.
 */
package com.jallelin.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.wellcom.GfpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FingerTest {

    /** A striped print: stripes of period dots, dark on light. */
    private static Bitmap print(int period) {
        Bitmap image = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                image.setPixel(x, y, (x / period) % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        return image;
    }

    @Test
    public void capturesMatchesAndBuildsATemplate() throws Exception {
        assertEquals(0, Finger.OpenPower());
        assertEquals(0, Finger.Open(RuntimeEnvironment.getApplication()));
        String[] text = new String[1];
        // With no finger placed yet, capture answers 3.
        assertEquals(3, Finger.CaptureImageBase64(text, new String[1]));

        GfpUtils.placeFinger(print(32));
        assertEquals(0, Finger.Detect());
        Bitmap[] bitmaps = new Bitmap[1];
        String[] qualities = new String[1];
        // The captured bitmap keeps the 64-dot width of the placed image.
        assertEquals(0, Finger.CaptureImage(bitmaps, qualities));
        assertEquals(64, bitmaps[0].getWidth());
        assertEquals(0, Finger.CaptureImageBase64(text, qualities));
        assertNotNull(Finger.decoderBase64(text[0]));

        String[] first = new String[1];
        assertEquals(0, Finger.GetFeature(first));
        String[] template = new String[1];
        // The same feature is passed as both samples, and the template built from it is then
        // matched against that feature, which must yield a score.
        assertEquals(0, Finger.FeatureToTemplate(first[0], first[0], null, template));
        String[] score = new String[1];
        assertEquals(0, Finger.Match(first[0], template[0], score));
        assertNotNull(score[0]);

        assertEquals(0, Finger.Close());
        // Once the device is closed, Detect answers 3 instead of 0.
        assertEquals(3, Finger.Detect());
        assertEquals(0, Finger.ClosePower());
        // Clearing the placed image keeps it from reaching later captures.
        GfpUtils.placeFinger(null);

        // Opened from a worker thread while the sensor is off, it answers 1 and leaves the main
        // thread alone.
        int[] opened = new int[1];
        Thread worker = new Thread(() -> opened[0] = Finger.Open(RuntimeEnvironment.getApplication()));
        worker.start();
        worker.join(5000);
        assertEquals(1, opened[0]);
        // The short sleep and one second of main-looper idling let any work posted to the main
        // thread run before the test ends.
        Thread.sleep(300);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}

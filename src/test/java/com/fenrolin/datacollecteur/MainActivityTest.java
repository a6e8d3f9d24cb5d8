/*
 * Drives MainActivity's two method channels through DartHost, which calls them by name and renders
 * each outcome as "success <value>" or "notImplemented". The device channel answers getSdkInt
 * only. The soft_input channel rewrites the window's softInputMode and shows or hides the
 * keyboard. The soft-input tests first force ADJUST_PAN, so each assertion proves the channel call
 * changed the mode.
 */
package com.fenrolin.datacollecteur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.fenrolin.example.DartHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String DEVICE = "com.fenrolin.datacollecteur/device";
    private static final String SOFT_INPUT = "com.fenrolin.datacollecteur/soft_input";

    /**
     * JUnit makes a new test instance per test method, so each test gets its own host and
     * activity.
     */
    private final DartHost host = new DartHost();

    private int softInputMode() {
        // Reads the mode from the window's live attributes, which is where setSoftInputMode writes
        // it.
        return host.activity.getWindow().getAttributes().softInputMode;
    }

    private boolean keyboardShown() {
        return shadowOf((InputMethodManager) host.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .isSoftInputVisible();
    }

    @Test
    public void deviceChannelAnswersSdkIntOnly() {
        // The value is the SDK level the test runs under, 35 here; other method names on this
        // channel fall through to notImplemented.
        assertEquals("success 35", host.call(DEVICE, "getSdkInt", null, 1000).toString());
        assertEquals("notImplemented", host.call(DEVICE, "getModel", null, 1000).toString());
    }

    @Test
    public void softInputDefaultSetsAdjustResize() {
        // Starting from ADJUST_PAN means the next assertion fails unless "default" really switched
        // the mode to ADJUST_RESIZE.
        host.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        assertEquals("success null", host.call(SOFT_INPUT, "default", null, 1000).toString());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, softInputMode());
    }

    @Test
    public void softInputShowsThenHidesTheKeyboard() {
        host.activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // Robolectric's activity reports the focus it is told; the window holds the real one.
        shadowOf(host.activity).setCurrentFocus(host.activity.getWindow().getCurrentFocus());

        assertEquals("success null", host.call(SOFT_INPUT, "showForCurrentFocus", null, 1000).toString());
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, softInputMode());
        assertTrue(keyboardShown());

        assertEquals("success null", host.call(SOFT_INPUT, "alwaysHidden", null, 1000).toString());
        // The mode word is a bit field: alwaysHidden ORs the hidden state with ADJUST_RESIZE, so
        // the resize setting survives.
        assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE, softInputMode());
        assertFalse(keyboardShown());

        // adjustPan is not a method the soft_input channel answers.
        assertEquals("notImplemented", host.call(SOFT_INPUT, "adjustPan", null, 1000).toString());
    }
}

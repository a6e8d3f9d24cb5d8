package runnables;

import com.fenrolin.datacollecteur.MainActivity;

/**
 * Applies a soft input mode on the UI thread: 0 hides the keyboard, 1 only sets adjustResize, any
 * other mode shows the keyboard for the focused view.
 */
public final class SoftInputModeRunnable implements Runnable {
    public final MainActivity activity;
    public final int mode;

    public SoftInputModeRunnable(MainActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final void run() {
        switch (this.mode) {
            case 0: {
                MainActivity.hideSoftInput(activity);
                return;
            }
            case 1: {
                MainActivity.setAdjustResize(activity);
                return;
            }
            default: {
                MainActivity.showSoftInput(activity);
            }
        }
    }
}

package pda.scan;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.view.View;
import android.widget.LinearLayout;

import com.jaldetor.pda_scan.ScanViewActivity;

public final class LightSensorListener implements SensorEventListener{

    /**
     * Called when sensor values have changed.
     * <p>See {@link SensorManager SensorManager}
     * for details on possible sensor types.
     * <p>See also {@link SensorEvent SensorEvent}.
     *
     * <p><b>NOTE:</b> The application doesn't own the
     * {@link SensorEvent event}
     * object passed as a parameter and therefore cannot hold on to it.
     * The object may be part of an internal pool and may be reused by
     * the framework.
     *
     * @param event the {@link SensorEvent SensorEvent}.
     */
    @Override
    public final void onSensorChanged(SensorEvent event) {
        // Ignores all but light readings; values[0] is then in lux.
        if (event.sensor.getType() != Sensor.TYPE_LIGHT) {
            return;
        }

        float lux = event.values[0];
        // overlayView must be set before this listener is registered.
        // Hide above 300 lux, show at or below 200; the gap stops flicker near one threshold.
        // Never hides while the torch is on.
        if (overlayView.getVisibility() == View.VISIBLE && lux > 300 && !ScanViewActivity.torchOn) {
            overlayView.setVisibility(View.INVISIBLE);
        } else if (overlayView.getVisibility() == View.INVISIBLE && lux <= 200) {
            overlayView.setVisibility(View.VISIBLE);
        }
    }



    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public LinearLayout overlayView;
}

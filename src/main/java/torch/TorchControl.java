package torch;

import android.hardware.Camera;

/**
 * The torch of the camera that the scan screen's preview holds; ScanFragment hands it over with
 * init while it holds it, and null when it lets it go.
 */
public final class TorchControl {
    private static Camera camera;

    private TorchControl() {
    }

    public static void init(Camera held) {
        camera = held;
    }

    public static void setTorchEnabled(boolean enabled) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        parameters.setFlashMode(enabled ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }
}

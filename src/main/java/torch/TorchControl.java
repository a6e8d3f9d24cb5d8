package torch;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.util.Log;

/**
 * The torch of the first camera, through CameraManager; init gives it the camera service.
 */
public final class TorchControl {
    private static CameraManager cameraManager;

    private TorchControl() {
    }

    public static void init(Context context) {
        cameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
    }

    public static void setTorchEnabled(boolean enabled) {
        try {
            String[] cameras = cameraManager.getCameraIdList();
            if (cameras.length > 0) {
                cameraManager.setTorchMode(cameras[0], enabled);
            }
        } catch (CameraAccessException e) {
            Log.e("TorchControl", "torch not available: " + e.getMessage());
        }
    }
}

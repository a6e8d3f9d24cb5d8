package scanner;

import android.hardware.Camera;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.IOException;

import callbacks.ResultHandler;
import torch.TorchControl;

/**
 * The camera preview of the scan screen: shows the layout given as layout_id, decodes each preview
 * frame with ZXing and hands the first text found to handler.
 */
public class ScanFragment extends Fragment implements Camera.PreviewCallback {
    public ResultHandler handler;
    private Camera camera;
    private SurfaceView preview;
    private boolean found;

    /** The text in the picture, or null when it holds no code. */
    public static String decode(LuminanceSource source) {
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        preview = (SurfaceView) inflater.inflate(requireArguments().getInt("layout_id"), container, false);
        return preview;
    }

    @Override
    public void onResume() {
        super.onResume();
        camera = Camera.open();
        TorchControl.init(camera);
        try {
            camera.setPreviewDisplay(preview.getHolder());
        } catch (IOException e) {
            throw new IllegalStateException("camera preview not available", e);
        }
        camera.setPreviewCallback(this);
        camera.startPreview();
    }

    @Override
    public void onPause() {
        TorchControl.setTorchEnabled(false);
        TorchControl.init(null);
        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();
        camera = null;
        super.onPause();
    }

    /** Frames come in the camera's default NV21 format, whose first plane is the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        if (text != null && !found && handler != null) {
            found = true;
            handler.handleResult(text);
        }
    }
}

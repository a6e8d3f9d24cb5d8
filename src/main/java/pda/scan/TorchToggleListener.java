package pda.scan;

import android.view.View;

import com.jaldetor.pda_scan.ScanViewActivity;

import torch.TorchControl;

public final class TorchToggleListener implements View.OnClickListener{
    @Override
    public final void onClick(View v) {

        // scanActive tracks the torch; while it is set, the light listener never hides the
        // overlay.
        if (!ScanViewActivity.scanActive) {

            TorchControl.setTorchEnabled(true);
            ScanViewActivity.scanActive= true;
        } else {

            TorchControl.setTorchEnabled(false);
            ScanViewActivity.scanActive=false;
        }
    }
}

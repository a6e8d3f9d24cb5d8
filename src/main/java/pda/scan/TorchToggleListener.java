package pda.scan;

import android.view.View;

import com.jaldetor.pda_scan.ScanViewActivity;

import torch.TorchControl;

public final class TorchToggleListener implements View.OnClickListener{
    @Override
    public final void onClick(View v) {

        // While the torch is on, the light listener never hides the overlay.
        if (!ScanViewActivity.torchOn) {

            TorchControl.setTorchEnabled(true);
            ScanViewActivity.torchOn= true;
        } else {

            TorchControl.setTorchEnabled(false);
            ScanViewActivity.torchOn=false;
        }
    }
}

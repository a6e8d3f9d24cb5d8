/*
 * One listener class serves two buttons, chosen by mode: 0 closes the scan activity, and any other
 * value opens an image picker.
 */
package pda.scan;

import android.content.Intent;
import android.view.View;

import com.jaldetor.pda_scan.ScanViewActivity;

public final class ScanViewClickListener implements View.OnClickListener{
    public final int mode;
    public final ScanViewActivity activity;

    public ScanViewClickListener(ScanViewActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }


    @Override
    public final void onClick(View v) {
        switch (this.mode) {
            case 0: {
                activity.finish();
                return;
            }
            default: {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_PICK);
                intent.setType("image/*");
                // The picked image comes back to the activity's onActivityResult, tagged with
                // activity.requestCode.
                activity.startActivityForResult(intent, activity.requestCode);
            }
        }
    }

}

package callbacks;

import android.app.Activity;
import android.content.Intent;

/**
 * The scan screen's handler: a decoded text becomes the screen's result (result_type 1,
 * result_string) and the screen closes.
 */
public final class ResultHandler {
    public final int kind;
    public final Object target;

    public ResultHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    public void handleResult(String text) {
        Activity activity = (Activity) target;
        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("result_type", 1).putExtra("result_string", text));
        activity.finish();
    }
}

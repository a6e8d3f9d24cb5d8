// Stand-in for Flutter's PluginRegistry: the activity-result listener type.
package io.flutter.plugin.common;

import android.content.Intent;

public interface PluginRegistry {

    interface ActivityResultListener {
        /** Returns true when the listener handled the result. */
        boolean onActivityResult(int requestCode, int resultCode, Intent data);
    }
}

// Stand-in for Flutter's ActivityPluginBinding: the attached activity and its result listeners.
package io.flutter.embedding.engine.plugins.activity;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.flutter.plugin.common.PluginRegistry.ActivityResultListener;

/**
 * Unlike Flutter's binding, a result listener cannot be removed here, and there are no
 * permission-result or new-intent listeners.
 */
public final class ActivityPluginBinding {
    private final Activity activity;
    private final List<ActivityResultListener> activityResultListeners = new CopyOnWriteArrayList<>();

    public ActivityPluginBinding(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    public void addActivityResultListener(ActivityResultListener listener) {
        activityResultListeners.add(listener);
    }

    public List<ActivityResultListener> getActivityResultListeners() {
        return activityResultListeners;
    }
}

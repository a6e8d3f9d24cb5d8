package base;

import androidx.fragment.app.FragmentActivity;

/**
 * Base of the app's own screens.
 */
public class BaseActivity extends FragmentActivity {
}

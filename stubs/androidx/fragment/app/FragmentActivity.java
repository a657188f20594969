package androidx.fragment.app;

import android.app.Activity;

/**
 * Stand-in for AndroidX's FragmentActivity: a plain Activity, for the ad splash screen's base.
 */
public class FragmentActivity extends Activity {
}

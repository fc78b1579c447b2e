/*
 * Stand-in for appcompat's android.support.v7.app.AppCompatActivity: the framework's
 * android.app.Activity does the work.
 */
package android.support.v7.app;

import android.app.Activity;
import android.support.v4.app.FragmentManager;

public class AppCompatActivity extends Activity {
    /**
     * A new wrapper every call, unlike appcompat's one fragment manager.
     */
    public FragmentManager getSupportFragmentManager() {
        return new FragmentManager(getFragmentManager());
    }
}

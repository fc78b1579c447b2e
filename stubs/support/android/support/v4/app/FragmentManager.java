/*
 * Stand-in for the support library's android.support.v4.app.FragmentManager: it hands on to the
 * framework's android.app.FragmentManager.
 */
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager framework;

    public FragmentManager(android.app.FragmentManager framework) {
        this.framework = framework;
    }
}

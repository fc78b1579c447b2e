/*
 * Stand-in for the support library's android.support.v4.app.FragmentStatePagerAdapter: it gives
 * the fragment of a position, and shows it in a container through the framework's
 * android.app.FragmentManager.
 */
package android.support.v4.app;

public abstract class FragmentStatePagerAdapter {
    private final FragmentManager fm;

    public FragmentStatePagerAdapter(FragmentManager fm) {
        this.fm = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /** Replaces what the container shows with the fragment of this position. */
    public Fragment instantiateItem(int containerId, int position) {
        Fragment fragment = getItem(position);
        fm.framework.beginTransaction().replace(containerId, fragment).commit();
        return fragment;
    }
}

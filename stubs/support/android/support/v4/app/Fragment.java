/*
 * Stand-in for the support library's android.support.v4.app.Fragment (appcompat and a support-v4
 * with getContext() are not served): the framework's android.app.Fragment does the work.
 */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}

/*
 * Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdView (an ad service, not served
 * here): a plain view that shows no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    public AdView(Context context) {
        super(context);
    }
}

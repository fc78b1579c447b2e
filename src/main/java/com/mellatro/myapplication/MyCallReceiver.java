/*
 * Pauses Tab1's shared player when the phone rings, and resumes it when the call state turns idle
 * or off-hook, but only if this receiver did the pausing.
 */
package com.mellatro.myapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class MyCallReceiver extends BroadcastReceiver {
    /**
     * Set only when this object paused playback; a resume needs both this flag and Tab1.ispause.
     */
    private boolean callhasDetected = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_RINGING))
        {
            if (Tab1.mediaPlayer.isPlaying())
            {
                Tab1.mediaPlayer.pause();
                Tab1.ispause = true;
                callhasDetected=true;
            }
        }
        else if (intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_IDLE) ||  intent.getStringExtra("state").equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
        {
            if (callhasDetected == true && Tab1.ispause==true)
            {
                Tab1.mediaPlayer.start();
                Tab1.ispause = false;
                callhasDetected = false;
            }
        }

    }


}

/*
 * Pauses Tab1's shared player when a call rings or is answered, and restarts it when the phone
 * returns to idle if it had been paused here.
 */
package com.mellatro.myapplication;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * Static, so a pause recorded during one broadcast survives to the later idle broadcast, even
     * when a new receiver object handles it.
     */
    public static boolean wasplaying = false;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
            String num = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            if (state.equals(TelephonyManager.EXTRA_STATE_RINGING))
            {
                if (Tab1.mediaPlayer.isPlaying())
                {
                    wasplaying = true;
                    Tab1.ispause = true;
                    Tab1.mediaPlayer.pause();
                }
            }
            if (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
            {
                if (Tab1.mediaPlayer.isPlaying())
                {
                    wasplaying = true;
                    Tab1.ispause = true;
                    Tab1.mediaPlayer.pause();
                }
            }

            if (state.equals(TelephonyManager.EXTRA_STATE_IDLE))
            {
                // Only playback that this receiver paused is restarted; a player that was already
                // stopped before the call stays stopped.
                if (wasplaying == true)
                {
                    wasplaying = false;
                    Tab1.ispause = false;
                    Tab1.mediaPlayer.start();
                }
            }

            if ((state.equals(TelephonyManager.EXTRA_STATE_RINGING)) || (state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)))
            {
                if ((Tab1.mediaPlayer.isPlaying()))
                {
                    wasplaying = true;
                    Tab1.ispause = true;
                    Tab1.mediaPlayer.pause();
                }
            }
        }
        catch (Exception ex)
        {
            // A missing state extra or an unset Tab1.mediaPlayer raises an exception that only
            // gets printed here, so the broadcast is otherwise ignored.
            ex.printStackTrace();
        }
    }
}

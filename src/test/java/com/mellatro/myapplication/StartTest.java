package com.mellatro.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class StartTest extends AppTestBase {
    @Test
    public void startShowsTheTabsAndTheSongsOfTheFolder() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        ActionBar bar = activity.getActionBar();
        assertEquals(6, bar.getTabCount());
        assertEquals("Albums", bar.getTabAt(0).getText());
        assertEquals("Genres", bar.getTabAt(5).getText());
        assertEquals("Songs", bar.getSelectedTab().getText());

        ListView songs = (ListView) activity.findViewById(R.id.appMusic);
        assertEquals(5, songs.getAdapter().getCount());
        TextView first = (TextView) songs.getChildAt(0).findViewById(R.id.SongName);
        assertEquals(Tab1.MusicNames.get(0), first.getText().toString());
        assertEquals(Tab1.strcurrenname, MainActivity.txtcurrentsong.getText().toString());

        activity.findViewById(R.id.nowplaying).performClick();
        assertEquals(CurrentSong.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startWithAnErrorShowsTheReport() {
        Intent intent = new Intent().putExtra("error", "CAUSE OF ERROR: boom");
        Robolectric.buildActivity(MainActivity.class, intent).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("CAUSE OF ERROR: boom", shadowOf(dialog).getMessage().toString());
    }
}

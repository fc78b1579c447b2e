/*
 * Starts MainActivity on tab 1 and checks the action bar's six tabs, with Albums first, Genres
 * last and Songs selected. It also checks that the Songs list shows the folder's five songs, with
 * harbour-walk first both in the list and in the now-playing text, and that the now-playing bar
 * opens CurrentSong.
 */
package com.mellatro.myapplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

public class StartTest extends AppTestBase {
    @Test
    public void startShowsTheTabsAndTheSongsOfTheFolder() {
        MainActivity activity = start(1);
        ActionBar bar = activity.getActionBar();
        assertEquals(6, bar.getTabCount());
        assertEquals("Albums", bar.getTabAt(0).getText());
        assertEquals("Genres", bar.getTabAt(5).getText());
        assertEquals("Songs", bar.getSelectedTab().getText());

        ListView songs = (ListView) activity.findViewById(R.id.appMusic);
        assertEquals(5, songs.getAdapter().getCount());
        // getChildAt reads the laid-out row, so this checks what is actually displayed rather than
        // a freshly inflated view.
        TextView first = (TextView) songs.getChildAt(0).findViewById(R.id.SongName);
        assertEquals("harbour-walk", first.getText().toString());
        assertEquals("harbour-walk", MainActivity.txtcurrentsong.getText().toString());

        activity.findViewById(R.id.nowplaying).performClick();
        assertEquals(CurrentSong.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}

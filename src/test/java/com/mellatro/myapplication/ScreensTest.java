/*
 * Drives whole screens of the music app end to end under Robolectric. Each test starts
 * MainActivity on a tab index, taps a row and reads the Intent that the activity fired. It then
 * builds the target activity from that Intent and checks its rows and what Tab1's shared media
 * player ends up playing. State is shared through static fields of Tab1, CommonMethods and
 * Current_Playlist. For that reason several tests set CommonMethods.blnplaylist to true before a
 * tap, which shows that a tap from a screen that is not a playlist clears it.
 */
package com.mellatro.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mellatro.myapplication.Selectedgenre.MGenres;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ScreensTest extends AppTestBase {

    /** Taps the row at position of the list or grid with this id, as AdapterView does. */
    private static void tap(Activity activity, int id, int position) {
        AbsListView list = (AbsListView) activity.findViewById(id);
        // The position is passed as both the position and the id argument. getChildAt only returns
        // laid-out rows, so the position must be on screen.
        list.performItemClick(list.getChildAt(position), position, position);
        idle();
    }

    /**
     * Takes the next activity start recorded by the shadow and fails unless it targets the
     * expected class. Each call consumes one recorded start, and the Intent is returned so the
     * caller can build that screen with its extras.
     */
    private static Intent next(Activity activity, Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The texts of the rows of a list or grid: each row's text views with these ids, joined by " / ". */
    private static List<String> rows(Activity activity, int id, int... textIds) {
        AbsListView list = (AbsListView) activity.findViewById(id);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // getView with a null convertView inflates a fresh row for every adapter position, so
            // rows that are off screen are read too, unlike with getChildAt.
            View row = list.getAdapter().getView(i, null, list);
            StringBuilder text = new StringBuilder();
            // With no ids given, it reads the title and the artist text views, which yields rows
            // like "Slow Rain / Ann Reed".
            for (int textId : textIds.length == 0 ? new int[]{R.id.SongName, R.id.txtMusicSize} : textIds) {
                // The separator goes only before the second and later texts, so a single id yields
                // the bare text.
                text.append(text.length() == 0 ? "" : " / ").append(((TextView) row.findViewById(textId)).getText());
            }
            rows.add(text.toString());
        }
        return rows;
    }

    /**
     * Checks that the shared player is running, that Tab1's current path is the full path of this
     * file, and whether playback is marked as coming from a playlist.
     */
    private void assertPlaying(String name, boolean playlist) {
        assertTrue(Tab1.mediaPlayer.isPlaying());
        assertEquals(path(name), Tab1.strcurrentpathtoplay);
        assertEquals(playlist, CommonMethods.blnplaylist);
    }

    /** Opens the Songs tab's row menu of the song with this title and picks an item. */
    private void songMenu(MainActivity activity, String title, int item) {
        ListView list = (ListView) activity.findViewById(R.id.appMusic);
        // The row is inflated at the title's index in Tab1.MusicNames, so the song need not be
        // laid out on screen.
        View row = list.getAdapter().getView(Tab1.MusicNames.indexOf(title), null, list);
        row.findViewById(R.id.imgallsongsmenu).performClick();
        // The popup is never shown; its click listener is called directly with the menu item found
        // by its id.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
        idle();
    }

    @Test
    public void albumTapListsItsSongsAndATapPlays() {
        MainActivity activity = start(0);
        // The grid position is looked up in Tab3.Albumnames so the test follows whatever order the
        // albums tab uses.
        tap(activity, R.id.grid, Tab3.Albumnames.indexOf("Blue Hour"));
        Intent intent = next(activity, CurrentAlbum.class);
        CurrentAlbum album = Robolectric.buildActivity(CurrentAlbum.class, intent).setup().get();
        assertEquals("Blue Hour", ((TextView) album.findViewById(R.id.txtalbumname)).getText().toString());
        assertEquals(Arrays.asList("harbour-walk / Ann Reed", "Morning Light / Ann Reed", "Slow Rain / Ann Reed"),
                rows(album, R.id.lstalbumsongs));
        // Set to true first, so the final check proves that an album tap resets the playlist flag
        // to false.
        CommonMethods.blnplaylist = true;
        // Row 1 is Morning Light, so its file under blue-hour is what must play.
        tap(album, R.id.lstalbumsongs, 1);
        assertPlaying("blue-hour/morning-light.wav", false);
    }

    @Test
    public void artistTapListsItsSongsAndATapPlays() {
        MainActivity activity = start(2);
        tap(activity, R.id.gridartist, Tab2.ArtistsNames.indexOf("Tom Hale"));
        Intent intent = next(activity, CurrentArtist.class);
        // The artist name travels in the "artist" extra, and CurrentArtist is built from this same
        // Intent.
        assertEquals("Tom Hale", intent.getStringExtra("artist"));
        CurrentArtist artist = Robolectric.buildActivity(CurrentArtist.class, intent).setup().get();
        assertEquals(Arrays.asList("Open Road / Tom Hale", "River Song / Tom Hale"), rows(artist, R.id.lstalbumsongs));
        tap(artist, R.id.lstalbumsongs, 1);
        assertPlaying("green-fields/river-song.wav", false);
    }

    /**
     * Picks the playlist item from a song's row menu and builds the AddToPlaylist screen from the
     * Intent it fired.
     */
    private AddToPlaylist addToPlaylist(MainActivity activity, String title) {
        songMenu(activity, title, R.id.playlist);
        return Robolectric.buildActivity(AddToPlaylist.class, next(activity, AddToPlaylist.class)).setup().get();
    }

    private int playlistCount() {
        // Counts every row of the external playlists table through the app's content resolver;
        // try-with-resources closes the cursor.
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void newPlaylistFromTheSongMenuPlaysInOrderToItsEnd() {
        MainActivity activity = start(1);
        AddToPlaylist add = addToPlaylist(activity, "Slow Rain");
        // Creating with the name field still empty adds no playlist and keeps the screen open.
        add.findViewById(R.id.btncreateplaylist).performClick();
        assertEquals(0, playlistCount());
        assertFalse(add.isFinishing());
        ((EditText) add.findViewById(R.id.txtnewplaylist)).setText("Road trip");
        add.findViewById(R.id.btncreateplaylist).performClick();
        assertTrue(add.isFinishing());
        assertEquals("Slow Rain is added to Road trip", ShadowToast.getTextOfLatestToast());

        add = addToPlaylist(activity, "harbour-walk"); // added last, though its id is lower
        // Only the playlist made above is offered.
        assertEquals(1, ((ListView) add.findViewById(R.id.lstplaylists)).getAdapter().getCount());
        tap(add, R.id.lstplaylists, 0);
        assertTrue(add.isFinishing());
        assertEquals("harbour-walk is added to Road trip", ShadowToast.getTextOfLatestToast());
        // Still one playlist, so tapping an existing playlist adds to it instead of making
        // another.
        assertEquals(1, playlistCount());

        // Navigation item 3 is the playlists grid.
        activity.getActionBar().setSelectedNavigationItem(3);
        idle();
        assertEquals(Arrays.asList("Road trip"), rows(activity, R.id.grid, R.id.grid_text));
        tap(activity, R.id.grid, 0);
        Current_Playlist playlist = Robolectric.buildActivity(Current_Playlist.class,
                next(activity, Current_Playlist.class)).setup().get();
        assertEquals("Road trip", ((TextView) playlist.findViewById(R.id.txtplaylistname)).getText().toString());
        // The songs come back in the order they were added, Slow Rain then harbour-walk.
        assertEquals(Arrays.asList("Slow Rain / Ann Reed", "harbour-walk / Ann Reed"), rows(playlist, R.id.lstplaylistsongs));
        tap(playlist, R.id.lstplaylistsongs, 0);
        assertPlaying("blue-hour/slow-rain.wav", true);
        // MusicPath holds the queue of full paths that the next button walks through.
        assertEquals(Arrays.asList(path("blue-hour/slow-rain.wav"), path("blue-hour/harbour-walk.wav")),
                Current_Playlist.MusicPath);
        playlist.findViewById(R.id.imgplaylistnext).performClick();
        assertPlaying("blue-hour/harbour-walk.wav", true);
        // Next at the last song opens a dialog titled Sorry and leaves the last song playing, so
        // the queue does not wrap.
        playlist.findViewById(R.id.imgplaylistnext).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sorry", shadowOf(dialog).getTitle().toString());
        assertPlaying("blue-hour/harbour-walk.wav", true);
    }

    @Test
    public void searchFromNowPlayingFindsTitlesIgnoringCase() {
        MainActivity activity = start(1);
        // Now playing opens CurrentSong, whose search icon opens Search_Activity; each screen is
        // built from the Intent the previous one fired.
        activity.findViewById(R.id.nowplaying).performClick();
        CurrentSong current = Robolectric.buildActivity(CurrentSong.class, next(activity, CurrentSong.class)).setup().get();
        current.findViewById(R.id.imgcurrentsearch).performClick();
        Search_Activity search = Robolectric.buildActivity(Search_Activity.class,
                next(current, Search_Activity.class)).setup().get();
        // With no query, all five songs are listed.
        assertEquals(5, rows(search, R.id.lstsearch).size());
        ((EditText) search.findViewById(R.id.txtsearch)).setText("IN");
        idle();
        assertEquals(Arrays.asList("Morning Light / Ann Reed", "Slow Rain / Ann Reed"), rows(search, R.id.lstsearch));
        CommonMethods.blnplaylist = true;
        tap(search, R.id.lstsearch, 1);
        assertPlaying("blue-hour/slow-rain.wav", false);
    }

    /** Opens the Favourites tab's row menu of the row at position and picks "Details". */
    private String[] details(MainActivity activity, int position) {
        // Navigation item 4 is the Favourites tab.
        activity.getActionBar().setSelectedNavigationItem(4);
        idle();
        ListView favourites = (ListView) activity.findViewById(R.id.lstfavor);
        // getChildAt needs the row laid out, so the position must be visible.
        favourites.getChildAt(position).findViewById(R.id.imgallsongsmenu).performClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // This menu is an AlertDialog list, not a popup; item 5 is checked to be Details before
        // the click, so a reordered menu fails here.
        assertEquals("Details", menu.getListView().getAdapter().getItem(5).toString());
        shadowOf(menu).clickOnItem(5);
        SongDetails details = Robolectric.buildActivity(SongDetails.class, next(activity, SongDetails.class)).setup().get();
        // The five detail views, kept in the returned array in this order: title, artist, album,
        // path and size.
        int[] ids = {R.id.txtdetailtitle, R.id.txtdetailartist, R.id.txtdetailalbum, R.id.txtdetailpath, R.id.txtdetailsize};
        String[] texts = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            texts[i] = ((TextView) details.findViewById(ids[i])).getText().toString();
        }
        return texts;
    }

    @Test
    public void favouriteDetailsShowTheSong() {
        MainActivity activity = start(1);
        // Adding through the Songs menu makes Slow Rain the only favourite, so it is row 0 of the
        // Favourites tab.
        songMenu(activity, "Slow Rain", R.id.favs);
        assertEquals(Arrays.asList("Title: Slow Rain", "Artist: Ann Reed", "Album: Blue Hour",
                "Path: " + path("blue-hour/slow-rain.wav"), "Size: 24.12 kB"), Arrays.asList(details(activity, 0)));
    }

    @Test
    public void genreTapListsItsSongsAndATapPlays() {
        MainActivity activity = start(5);
        // Tab 5 lists the genres Folk then Jazz, and row 0, Folk, holds Tom Hale's two songs.
        assertEquals(Arrays.asList("Folk", "Jazz"), rows(activity, R.id.lstgenres, R.id.genrenames));
        tap(activity, R.id.lstgenres, 0);
        MGenres genre = Robolectric.buildActivity(MGenres.class, next(activity, MGenres.class)).setup().get();
        assertEquals(Arrays.asList("Open Road / Tom Hale", "River Song / Tom Hale"), rows(genre, R.id.lstgenresongs));
        CommonMethods.blnplaylist = true;
        tap(genre, R.id.lstgenresongs, 0);
        assertPlaying("green-fields/open-road.wav", false);
    }
}

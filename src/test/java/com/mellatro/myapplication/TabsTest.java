/*
 * Checks each MainActivity tab against five songs in a blue-hour and a green-fields folder. It
 * covers the Songs, Albums, Artists, Playlists and Favourites tabs through their row texts, taps,
 * popup and context menus and confirm dialogs. It then checks the resulting player, notification,
 * ringtone, share Intent, playlists and favourites. Tests seed state through the app's Database or
 * the MediaStore playlists provider before calling start(tab, list). They read results back
 * through the content resolver, the favourites table and Tab1's static fields. Dialog helpers
 * always act on the latest AlertDialog, and started() consumes one recorded activity start per
 * call.
 */
package com.mellatro.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import device.Device;

/** A tall screen, so that every row of a list is laid out. */
@Config(qualifiers = "h1500dp")
public class TabsTest extends AppTestBase {
    /**
     * Relative names of the five songs; path() gives their full paths, and the two folders are the
     * two albums Blue Hour and Green Fields.
     */
    private static final String HARBOUR = "blue-hour/harbour-walk.wav", MORNING = "blue-hour/morning-light.wav",
            RAIN = "blue-hour/slow-rain.wav", ROAD = "green-fields/open-road.wav", RIVER = "green-fields/river-song.wav";
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Set by start(tab, list) and read by started(), so started() is only valid after start.
     */
    private MainActivity activity;

    /**
     * Overloads the inherited start so the activity is kept for later checks and the list or grid
     * with this id is returned.
     */
    private AbsListView start(int tab, int list) {
        activity = start(tab);
        return (AbsListView) activity.findViewById(list);
    }

    private static List<String> texts(AbsListView list, int id) {
        // Fails unless every adapter row is also a laid-out child, so the returned texts cover the
        // whole list and not just part of it.
        assertEquals(list.getAdapter().getCount(), list.getChildCount());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** Opens the row's menu (Tab1's popup) and picks the item with that id. */
    private static void popup(AbsListView list, int row, int item) {
        list.getChildAt(row).findViewById(R.id.imgallsongsmenu).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup is never shown; its click listener is called directly with the item found by
        // id.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
        idle();
    }

    /** Opens the row's context menu and picks the item with that title. */
    private static void context(AbsListView list, int row, String title) {
        list.getChildAt(row).findViewById(R.id.imgallsongsmenu).performClick();
        pick(title);
    }

    /** Long-presses the row's menu icon, which opens its context menu as well, and picks the item. */
    private static void longPress(AbsListView list, int row, String title) {
        list.getChildAt(row).findViewById(R.id.imgallsongsmenu).performLongClick();
        pick(title);
    }

    private static void pick(String title) {
        // Idle first, so the dialog opened by the preceding click is the latest one.
        idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        Adapter items = shadowOf(menu).getAdapter();
        int i = 0;
        // Walks the menu items until a title equals the one asked for, so that title must be
        // present in the menu.
        while (!title.equals(((MenuItem) items.getItem(i)).getTitle())) {
            i++;
        }
        shadowOf(menu).clickOnItem(i);
        idle();
    }

    private static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String message() {
        return shadowOf(dialog()).getMessage().toString();
    }

    /**
     * The button is a DialogInterface constant such as BUTTON_POSITIVE, clicked on the latest
     * dialog.
     */
    private static void answer(int button) {
        dialog().getButton(button).performClick();
        idle();
    }

    /**
     * Checks the song three ways: Tab1's current path, the data source the shadow player was
     * given, and that the player is playing.
     */
    private void assertPlays(String song) {
        assertEquals(path(song), Tab1.strcurrentpathtoplay);
        assertEquals(DataSource.toDataSource(path(song)), shadowOf(Tab1.mediaPlayer).getDataSource());
        assertTrue(Tab1.mediaPlayer.isPlaying());
    }

    /** The next started activity is that screen, with these extras (key, value, ...). */
    private void assertOpens(Class<?> screen, String... extras) {
        Intent intent = started();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // Extras are read as key/value pairs, so the caller passes an even count.
        for (int i = 0; i < extras.length; i += 2) {
            assertEquals(extras[i + 1], intent.getStringExtra(extras[i]));
        }
    }

    private Intent started() {
        return shadowOf(activity).getNextStartedActivity();
    }

    private void registerSender() {
        // Makes an activity resolve for ACTION_SEND_MULTIPLE with type audio/mp3; tests that share
        // call this before start.
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND_MULTIPLE).setType("audio/mp3"), new ResolveInfo());
    }

    private static List<Uri> sent(Intent chooser) {
        // Unwraps the chooser to the ACTION_SEND_MULTIPLE Intent inside it and returns that
        // Intent's EXTRA_STREAM Uris.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        return send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
    }

    private Uri file(String song) {
        // A file Uri of the full path, which is the form the send Intents are compared against.
        return Uri.fromFile(new File(path(song)));
    }

    @Test
    public void songsListRestoresStateAndPlaysATappedSong() {
        // Saved startup state, read back below as repeat status 2, shuffle on and Slow Rain as the
        // current song.
        new Database(context).insertStartup_Data(0, 2, "true", path(RAIN), "");
        AbsListView list = start(1, R.id.appMusic);
        assertEquals(Arrays.asList("harbour-walk", "Morning Light", "Slow Rain", "Open Road", "River Song"),
                texts(list, R.id.SongName));
        assertEquals(Arrays.asList("Ann Reed", "Ann Reed", "Ann Reed", "Tom Hale", "Tom Hale"),
                texts(list, R.id.txtMusicSize));
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.txtNomusic).getVisibility());
        assertEquals(2, Tab1.repeatstatus);
        assertTrue(Tab1.blnshuffle);
        assertEquals(path(RAIN), Tab1.strcurrentpathtoplay);
        assertEquals("Slow Rain", MainActivity.txtcurrentsong.getText().toString());

        // Row 3 is Open Road; playing it also posts a notification titled with the song name.
        list.getChildAt(3).performClick();
        assertPlays(ROAD);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Open Road", shadowOf(nm).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void songsListStartsOnTheFirstSongWhenTheSavedOneIsNotListed() throws Exception {
        // The saved path is not in the list, so start falls back to the first song, harbour-walk.
        new Database(context).insertStartup_Data(0, 0, "false", unlisted().getPath(), "");
        start(1, R.id.appMusic);
        assertEquals(path(HARBOUR), Tab1.strcurrentpathtoplay);
        assertEquals("harbour-walk", MainActivity.txtcurrentsong.getText().toString());
    }

    @Test
    public void songsListOfAnEmptyFolderSaysNoMusic() throws Exception {
        File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "empty");
        empty.mkdirs();
        // Boots with an empty folder under the cache directory; the cursor check then proves the
        // media store holds no audio.
        Device.boot(empty);
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            assertEquals(0, c.getCount());
        }
        AbsListView list = start(1, R.id.appMusic);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txtNomusic).getVisibility());
    }

    @Test
    public void songMenuPlaysNextAndPrevious() {
        AbsListView list = start(1, R.id.appMusic);
        popup(list, 1, R.id.play);
        assertPlays(MORNING);
        // Next advances from the playing song, Morning Light, to Slow Rain.
        popup(list, 1, R.id.Next);
        assertPlays(RAIN);
        // Previous steps back from the playing song, not from the row: Slow Rain to Morning Light
        // to harbour-walk. A third press at the first song shows a dialog instead.
        popup(list, 1, R.id.prior);
        popup(list, 1, R.id.prior);
        assertPlays(HARBOUR);
        popup(list, 1, R.id.prior);
        assertEquals("No Previous audio file found , you maybe currently playing the first file on your device", message());
        assertPlays(HARBOUR);
        // Row 4 is the last song; Next from it shows the end message and River Song keeps playing.
        popup(list, 4, R.id.play);
        popup(list, 4, R.id.Next);
        assertEquals("No Next audio file found , you maybe currently playing the last file on your device", message());
        assertPlays(RIVER);
    }

    @Test
    public void songMenuSetsRingtoneSendsAndAddsToFavouritesAndPlaylist() {
        registerSender();
        AbsListView list = start(1, R.id.appMusic);
        popup(list, 2, R.id.ringtone);
        assertEquals("Your ringtone has changed to Slow Rain", message());
        // The default ringtone Uri is queried back, and its row must point at the Slow Rain file
        // with is_ringtone set to 1.
        Uri tone = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        try (Cursor c = context.getContentResolver().query(tone, new String[]{"_data", "is_ringtone"}, null, null, null)) {
            assertTrue(c.moveToFirst());
            assertEquals(path(RAIN), c.getString(0));
            assertEquals(1, c.getInt(1));
        }

        popup(list, 2, R.id.send);
        // Send wraps the single file Uri in a chooser, which depends on registerSender above.
        assertEquals(Arrays.asList(file(RAIN)), sent(started()));

        popup(list, 3, R.id.favs);
        assertEquals("Open Road is successfully added to your favourite list ", message());
        assertEquals(Arrays.asList(path(ROAD)), favouritePaths());

        popup(list, 3, R.id.playlist);
        // The playlist item opens AddToPlaylist with the song's media store id as the "aid" extra.
        assertOpens(AddToPlaylist.class, "aid", audioId(ROAD));
    }

    @Test
    public void songMenuDeletesTheFileOnlyAfterYes() {
        AbsListView list = start(1, R.id.appMusic);
        popup(list, 1, R.id.delete);
        assertEquals("Are you sure you want to Remove Morning Light ?", message());
        // No leaves the file on disk and all five rows in the list.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(path(MORNING)).exists());
        assertEquals(5, list.getAdapter().getCount());

        popup(list, 1, R.id.delete);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Morning Light is successfully deleted", message());
        assertFalse(new File(path(MORNING)).exists());
        // The list is looked up again and idle runs before it is read, so the refreshed rows are
        // checked.
        list = (AbsListView) activity.findViewById(R.id.appMusic);
        idle();
        assertEquals(Arrays.asList("harbour-walk", "Slow Rain", "Open Road", "River Song"), texts(list, R.id.SongName));
    }

    @Test
    public void albumsGridOpensAnAlbumAndItsMenuPlaysViewsAndSends() throws Exception {
        registerSender();
        AbsListView grid = start(0, R.id.grid);
        assertEquals(Arrays.asList("Blue Hour", "Green Fields"), texts(grid, R.id.grid_text));
        // Only Blue Hour has a cover.png; Green Fields' art is null, and so its Albumid extra is
        // null too.
        assertEquals(Arrays.asList(path("blue-hour/cover.png"), null), Tab3.Albumarts);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertOpens(CurrentAlbum.class, "Album", "Blue Hour", "Albumid", path("blue-hour/cover.png"));

        context(grid, 0, "Play");
        assertPlays(HARBOUR);
        longPress(grid, 1, "View list"); // not the album of the last click
        assertOpens(CurrentAlbum.class, "Album", "Green Fields", "Albumid", null);
        context(grid, 1, "View list");
        assertOpens(CurrentAlbum.class, "Album", "Green Fields", "Albumid", null);

        // Threads alive before Send are recorded so that new ones with Java's default "Thread-"
        // names can be joined for up to five seconds each before the chooser is read.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        context(grid, 0, "Send");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && t.getName().startsWith("Thread-")) {
                t.join(5000);
            }
        }
        idle();
        // All three Blue Hour files, in album order.
        assertEquals(Arrays.asList(file(HARBOUR), file(MORNING), file(RAIN)), sent(started()));

        // With both Green Fields files gone, Play on that album shows a message and harbour-walk
        // keeps playing.
        new File(path(ROAD)).delete();
        new File(path(RIVER)).delete();
        context(grid, 1, "Play");
        assertEquals("Nothing to play on selected Album", message());
        assertPlays(HARBOUR);
    }

    @Test
    public void artistsGridOpensTheTappedArtist() {
        AbsListView grid = start(2, R.id.gridartist);
        assertEquals(Arrays.asList("Ann Reed", "Tom Hale"), texts(grid, R.id.grid_text));
        // Row 1 is Tom Hale, whose name goes in the "artist" extra.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        assertOpens(CurrentArtist.class, "artist", "Tom Hale");
    }

    private String audioId(String song) {
        // Looks up the media store _id of the row whose _data equals the song's full path, and
        // fails if none matches.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_id"}, "_data=?", new String[]{path(song)}, null)) {
            assertTrue(c.moveToFirst());
            return c.getString(0);
        }
    }

    /** Creates a playlist as AddToPlaylist does and returns its id. */
    private String playlist(String name, String... members) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Playlists.NAME, name);
        // parseId reads the new playlist id from the Uri that the insert returns.
        long id = ContentUris.parseId(context.getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values));
        for (String song : members) {
            // Members are added through the app's CommonMethods.addToPlaylist, in argument order.
            new CommonMethods().addToPlaylist(context, Integer.parseInt(audioId(song)), id);
        }
        return String.valueOf(id);
    }

    private List<String> playlistNames() {
        List<String> out = new ArrayList<>();
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{"name"}, null, null, null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    @Test
    public void playlistsGridOpensAndPlaysItsPlaylists() {
        // Road trip holds Open Road and River Song; Empty holds no songs.
        String trip = playlist("Road trip", ROAD, RIVER), empty = playlist("Empty");
        AbsListView grid = start(3, R.id.grid);
        assertEquals(Arrays.asList("Road trip", "Empty"), texts(grid, R.id.grid_text));
        // A long press, a tap and the context menu all open Current_Playlist with the playlist id
        // as a string.
        longPress(grid, 0, "View list");
        assertOpens(Current_Playlist.class, "Album", "Road trip", "playlistid", trip);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        assertOpens(Current_Playlist.class, "Album", "Road trip", "playlistid", trip);
        context(grid, 1, "View list");
        assertOpens(Current_Playlist.class, "Album", "Empty", "playlistid", empty);

        context(grid, 0, "Play");
        assertPlays(ROAD);
        // Play on the empty playlist shows a message and leaves Open Road playing.
        context(grid, 1, "Play");
        assertEquals("Nothing to play on the selected Playlist", message());
        assertPlays(ROAD);
    }

    @Test
    public void playlistMenuRenamesAndDeletes() {
        playlist("Road trip", ROAD);
        playlist("Empty");
        AbsListView grid = start(3, R.id.grid);
        context(grid, 0, "Rename");
        AlertDialog rename = dialog();
        // Confirming with the field untouched keeps the same dialog as the latest one and renames
        // nothing.
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(rename, dialog());
        assertEquals(Arrays.asList("Road trip", "Empty"), playlistNames());

        context(grid, 0, "Rename");
        ((EditText) shadowOf(dialog()).getView()).setText("Drive");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Playlist is successfully renamed", message());
        assertEquals(Arrays.asList("Drive", "Empty"), playlistNames());
        assertEquals(Arrays.asList("Drive", "Empty"), texts(grid, R.id.grid_text));

        // Row 1 is Empty; after Yes it is gone from both the provider and the grid.
        context(grid, 1, "Delete playlist");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Playlist is successfully deleted", message());
        assertEquals(Arrays.asList("Drive"), playlistNames());
        assertEquals(Arrays.asList("Drive"), texts(grid, R.id.grid_text));
    }

    private void favourites(String... songs) {
        for (String song : songs) {
            // Inserts each full path into the favourites table through the app's Database, in
            // order.
            new Database(context).insertfavourite_Data(path(song), "");
        }
    }

    private List<String> favouritePaths() {
        List<String> out = new ArrayList<>();
        // Reads file_path straight from the favourite_data table, in the order the query returns
        // the rows.
        try (Cursor c = new Database(context).getReadableDatabase().rawQuery("SELECT file_path FROM favourite_data", null)) {
            while (c.moveToNext()) {
                out.add(c.getString(0));
            }
        }
        return out;
    }

    @Test
    public void favouritesListPlaysAndItsMenuActsOnTheRow() {
        registerSender();
        favourites(MORNING, ROAD, RIVER);
        AbsListView list = start(4, R.id.lstfavor);
        assertEquals(Arrays.asList("Morning Light", "Open Road", "River Song"), texts(list, R.id.SongName));
        assertEquals(Arrays.asList("Ann Reed", "Tom Hale", "Tom Hale"), texts(list, R.id.txtMusicSize));
        // A plain tap on row 1 plays Open Road.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertPlays(ROAD);

        context(list, 0, "Play");
        assertPlays(MORNING);
        // Play Next and Play Previous step from the playing song, Morning Light to Slow Rain and
        // back, even though Slow Rain is not a favourite.
        context(list, 0, "Play Next");
        assertPlays(RAIN);
        context(list, 0, "Play Previous");
        assertPlays(MORNING);

        // Details sets Tab1.longpathselected to the row's path before it opens SongDetails.
        context(list, 2, "Details");
        assertOpens(SongDetails.class);
        assertEquals(path(RIVER), Tab1.longpathselected);
        context(list, 2, "Add to playlist");
        assertOpens(AddToPlaylist.class, "aid", audioId(RIVER));
        context(list, 2, "Send");
        assertEquals(Arrays.asList(file(RIVER)), sent(started()));
        context(list, 2, "Set as ringtone");
        assertEquals("Your ringtone has changed to River Song", message());
        assertFalse(new Database(context).getstatus(context, "River Song"));
    }

    @Test
    public void favouritesMenuRemovesAndDeletesAfterYes() {
        favourites(MORNING, ROAD, RIVER);
        AbsListView list = start(4, R.id.lstfavor);
        // Remove needs Yes: answering No leaves all three paths in the table.
        context(list, 0, "Remove from favourites list");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Arrays.asList(path(MORNING), path(ROAD), path(RIVER)), favouritePaths());
        context(list, 0, "Remove from favourites list");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Morning Light is successfully deleted from your favourite list ", message());
        assertEquals(Arrays.asList("Open Road", "River Song"), texts(list, R.id.SongName));
        assertEquals(Arrays.asList(path(ROAD), path(RIVER)), favouritePaths());
        // Removing from favourites keeps the file, whereas Delete below removes both the file and
        // the favourite.
        assertTrue(new File(path(MORNING)).exists());

        // After the removal the rows are Open Road and River Song, so row 1 is River Song.
        context(list, 1, "Delete");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new File(path(RIVER)).exists());
        context(list, 1, "Delete");
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("River Song is successfully deleted", message());
        assertFalse(new File(path(RIVER)).exists());
        assertEquals(Arrays.asList("Open Road"), texts(list, R.id.SongName));
        assertEquals(Arrays.asList(path(ROAD)), favouritePaths());
    }

    /** A favourite in the middle of the list whose file is gone: each row still plays its own song. */
    @Test
    public void favouriteWithAMissingFileDropsOutAndTheRowsAfterItKeepTheirSongs() {
        favourites(HARBOUR, MORNING, RAIN);
        new File(path(MORNING)).delete();
        AbsListView list = start(4, R.id.lstfavor);
        assertEquals(Arrays.asList("harbour-walk", "Slow Rain"), texts(list, R.id.SongName));
        // The missing file's path is gone from the favourites table as well once the tab has
        // loaded.
        assertEquals(Arrays.asList(path(HARBOUR), path(RAIN)), favouritePaths());
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertPlays(HARBOUR);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertPlays(RAIN);
    }
}

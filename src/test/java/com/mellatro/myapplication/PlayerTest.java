/*
 * Drives the app end to end under Robolectric on the songs booted by AppTestBase. Each case starts
 * MainActivity on a tab, builds the screens it launches from the intents it records, clicks views
 * and moves the main looper's clock so timers and the shadow MediaPlayer advance. Together they
 * cover the now-playing controls and restored modes, track-end rules for repeat, shuffle and
 * playlist mode, songs opened from other apps, phone calls, the notification and the crash report.
 * The helpers run all posted work after each step, so every assertion sees its effects.
 */
package com.mellatro.myapplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

public class PlayerTest extends AppTestBase {

    /**
     * Robolectric only records started activities, so the screen the bar's tap asked for is built
     * here from that recorded intent.
     */
    private static CurrentSong nowPlaying(MainActivity main) {
        click(main, R.id.nowplaying);
        Intent intent = shadowOf(main).getNextStartedActivity();
        return Robolectric.buildActivity(CurrentSong.class, intent).setup().get();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Runs what the click posted to the main looper, so its effects can be asserted at once.
        idle();
    }

    private static void play(long millis) {
        // idleFor moves the looper's fake clock forward and runs every task due in that span, so
        // play(1000) is one second of playback with no real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Plays on, a little at a time, until done or 5 s of waiting, for Picasso's own threads. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 100 rounds of 50 ms real sleep plus 100 ms of looper time; when rounds run out
        // it returns quietly and the caller's assertion reports the failure.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            play(100);
        }
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void nowPlayingPlaysPausesStepsAndItsModesComeBackAtTheNextStart() {
        // Tab 1 is Songs; from the steps below its list starts harbour-walk, morning-light,
        // slow-rain and ends with river-song, five songs in all.
        MainActivity main = start(1);
        CurrentSong now = nowPlaying(main);
        // With nothing played yet, play starts the first song of the list.
        click(now, R.id.imgplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());
        assertEquals(path("blue-hour/harbour-walk.wav"), Tab1.strcurrentpathtoplay);

        click(now, R.id.imgnext);
        assertEquals(path("blue-hour/morning-light.wav"), Tab1.strcurrentpathtoplay);
        // morning-light lasts 2000 ms, so after 1000 ms the labels read 00:01 of 00:02 and the
        // seek bar's max equals the duration in milliseconds.
        play(1000);
        assertEquals("00:01", text(now, R.id.txtcurrentime));
        assertEquals("00:02", text(now, R.id.favtxtfulltme));
        SeekBar bar = now.findViewById(R.id.prgaudiostatus);
        assertEquals(2000, bar.getMax());
        assertEquals(Tab1.mediaPlayer.getCurrentPosition(), bar.getProgress());
        assertEquals("Morning Light", text(now, R.id.txtcurrentname));
        // The status is the song's place counted from one, out of five songs: morning-light is
        // second.
        assertEquals("2/5", text(now, R.id.txtStatus));

        click(now, R.id.imgplay);
        assertFalse(Tab1.mediaPlayer.isPlaying());
        // While paused the position must not move as the clock runs on.
        int at = Tab1.mediaPlayer.getCurrentPosition();
        play(500);
        assertEquals(at, Tab1.mediaPlayer.getCurrentPosition());
        click(now, R.id.imgplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());

        click(now, R.id.imgprev);
        assertEquals(path("blue-hour/harbour-walk.wav"), Tab1.strcurrentpathtoplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());

        // Shuffle and repeat exclude each other: one tap sets repeat to 1 and clears shuffle.
        click(now, R.id.imgnewshuffle);
        assertTrue(Tab1.blnshuffle);
        click(now, R.id.imgnewrepeat);
        assertEquals(1, Tab1.repeatstatus);
        assertFalse(Tab1.blnshuffle);

        click(now, R.id.imgcurrentsearch);
        assertEquals(Search_Activity.class.getName(),
                shadowOf(now).getNextStartedActivity().getComponent().getClassName());
        click(now, R.id.backcurrentsong);
        assertTrue(now.isFinishing());

        // The next start restores the modes and the song from Database.
        Tab1.repeatstatus = 0;
        // Clearing the in-memory state means the values asserted after start can only come from
        // what was saved.
        Tab1.blnshuffle = false;
        Tab1.strcurrentpathtoplay = "";
        start(1);
        assertEquals(1, Tab1.repeatstatus);
        assertFalse(Tab1.blnshuffle);
        assertEquals(path("blue-hour/harbour-walk.wav"), Tab1.strcurrentpathtoplay);
        // The bar was refilled from the restored state.
        assertEquals("harbour-walk", MainActivity.txtcurrentsong.getText().toString());
    }

    @Test
    public void atATracksEndTheLoopFollowsRepeatAndShuffle() {
        // With repeat off, 1200 ms is enough for harbour-walk to end and the loop to move to the
        // next song.
        CurrentSong now = nowPlaying(start(1));
        click(now, R.id.imgplay);
        play(1200); // repeat off: the next song
        assertEquals(path("blue-hour/morning-light.wav"), Tab1.strcurrentpathtoplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());

        // Each tap steps repeatstatus through 0, 1, 2: 2 replays one song, 1 repeats the whole
        // list.
        click(now, R.id.imgnewrepeat);
        click(now, R.id.imgnewrepeat);
        assertEquals(2, Tab1.repeatstatus);
        play(2100); // repeat one: the same song again
        assertEquals(path("blue-hour/morning-light.wav"), Tab1.strcurrentpathtoplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());
        // Under 500 ms means the song restarted from the beginning rather than running on.
        assertTrue(Tab1.mediaPlayer.getCurrentPosition() < 500);

        // A third tap wraps 2 back to 0, repeat off.
        click(now, R.id.imgnewrepeat);
        // From morning-light at index 1, three steps reach river-song at index 4, the last.
        for (int i = 0; i < 3; i++) {
            click(now, R.id.imgnext);
        }
        assertEquals(path("green-fields/river-song.wav"), Tab1.strcurrentpathtoplay);
        play(2700); // repeat off at the last song: stops there
        assertEquals(path("green-fields/river-song.wav"), Tab1.strcurrentpathtoplay);
        assertFalse(Tab1.mediaPlayer.isPlaying());

        click(now, R.id.imgnewrepeat); // repeat all: the first song
        play(200);
        assertEquals(path("blue-hour/harbour-walk.wav"), Tab1.strcurrentpathtoplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());

        click(now, R.id.imgnewshuffle); // shuffle: a song of the library
        // Turning shuffle on sets repeat back to off.
        assertEquals(0, Tab1.repeatstatus);
        play(1200);
        // The pick is random, so only its membership in the library can be asserted.
        assertTrue(Tab1.filepaths.contains(Tab1.strcurrentpathtoplay));
        assertTrue(Tab1.mediaPlayer.isPlaying());
    }

    /** Shuffle with no songs, a song the list lacks, and a recreated screen that leaves one loop. */
    @Test
    public void nowPlayingCopesWithNoSongsAnUnlistedSongAndBeingRecreated() throws Exception {
        // The @Before emptied Tab1's lists and start has not run, so a random pick from no songs
        // must neither play nor throw.
        Tab1.blnshuffle = true;
        new CommonMethods().playrandomsong(RuntimeEnvironment.getApplication());
        assertFalse(Tab1.mediaPlayer.isPlaying());

        File unlisted = unlisted();
        start(1);
        // The player is pointed at a file absent from Tab1.filepaths before the screen is built.
        Tab1.strcurrentpathtoplay = unlisted.getPath();
        ActivityController<CurrentSong> screen = Robolectric.buildActivity(CurrentSong.class).setup();
        click(screen.get(), R.id.imgplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());
        assertEquals(unlisted.getPath(), Tab1.strcurrentpathtoplay);

        CurrentSong old = screen.get();
        // After recreate the old screen's timer runnable must be off the shared static handler and
        // the new one's on it, so exactly one loop updates the views.
        screen.recreate();
        assertFalse(CurrentSong.customHandler.hasCallbacks(old.updateTimerThread));
        assertTrue(CurrentSong.customHandler.hasCallbacks(screen.get().updateTimerThread));
    }

    private long audioId(String path) {
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?",
                new String[]{path}, null)) {
            // moveToFirst is not checked: a path the media store lacks makes getLong throw, which
            // fails the case.
            c.moveToFirst();
            return c.getLong(0);
        }
    }

    @Test
    public void inPlaylistModeTheLoopGoesThroughThePlaylist() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues name = new ContentValues();
        name.put(MediaStore.Audio.Playlists.NAME, "Evening");
        // The insert returns the playlist's uri; its last segment is the id the members uri needs.
        Uri playlist = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, name);
        Uri members = MediaStore.Audio.Playlists.Members.getContentUri("external",
                Long.parseLong(playlist.getLastPathSegment()));
        // slow-rain then harbour-walk differs from the library order, so a loop stepping through
        // the library would pick another song.
        String[] order = {path("blue-hour/slow-rain.wav"), path("blue-hour/harbour-walk.wav")};
        for (int i = 0; i < order.length; i++) {
            ContentValues member = new ContentValues();
            member.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId(order[i]));
            // PLAY_ORDER counts from 1, giving 1 and 2 for the two members.
            member.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, i + 1);
            resolver.insert(members, member);
        }

        MainActivity main = start(1);
        // Tab 3 is Playlists; the grid's first cell opens the playlist made above.
        main.getActionBar().setSelectedNavigationItem(3);
        idle();
        GridView grid = main.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Activity list = Robolectric.buildActivity(Current_Playlist.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView rows = list.findViewById(R.id.lstplaylistsongs);
        // A tap in the playlist screen plays in playlist mode.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        assertTrue(CommonMethods.blnplaylist);
        assertEquals(order[0], Tab1.strcurrentpathtoplay);

        CurrentSong now = nowPlaying(main);
        // 3100 ms outlasts the first song, so the loop must take the next song from the playlist.
        play(3100); // the playlist's next song, not the library's
        assertEquals(order[1], Tab1.strcurrentpathtoplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());
        play(1200); // repeat off at the playlist's end: stops
        assertFalse(Tab1.mediaPlayer.isPlaying());
        click(now, R.id.imgnewrepeat); // repeat all: the playlist's first song
        play(200);
        assertEquals(order[0], Tab1.strcurrentpathtoplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());
    }

    @Test
    public void aSongOpenedFromAnotherAppPlaysAmongItsFolder() {
        File file = new File(path("blue-hour/morning-light.wav"));
        // The file scheme and the audio type must match the intent filter that resolveActivity
        // checks next.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), "audio/x-wav");
        assertEquals(default_song.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(view, 0).activityInfo.name);
        default_song screen = Robolectric.buildActivity(default_song.class, view).setup().get();
        idle();
        // The screen shows the opened file's folder and lists its songs, three rows for blue-hour.
        assertEquals(file.getParent(), text(screen, R.id.txtselectedpath));
        assertEquals(file.getPath(), Tab1.strcurrentpathtoplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());
        ListView rows = screen.findViewById(R.id.lstdefaults8);
        assertEquals(3, rows.getAdapter().getCount());

        click(screen, R.id.imgplay);
        assertFalse(Tab1.mediaPlayer.isPlaying());
        click(screen, R.id.imgplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());
        click(screen, R.id.imgnext);
        assertEquals(path("blue-hour/slow-rain.wav"), Tab1.strcurrentpathtoplay);
        click(screen, R.id.imgprev);
        assertEquals(file.getPath(), Tab1.strcurrentpathtoplay);

        // Only drawn rows are children, and the row is found by its title because its position is
        // not assumed.
        for (int i = 0; i < rows.getChildCount(); i++) {
            TextView title = rows.getChildAt(i).findViewById(R.id.favSongName8);
            if (title.getText().toString().equals("harbour-walk")) {
                rows.getChildAt(i).findViewById(R.id.imgallsongsmenu).performClick();
            }
        }
        idle();
        // The row's menu is an AlertDialog whose title is the song's name.
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("harbour-walk", shadowOf(menu).getTitle().toString());
        shadowOf(menu).clickOnItem(0); // Play
        idle();
        assertEquals(path("blue-hour/harbour-walk.wav"), Tab1.strcurrentpathtoplay);
        assertTrue(Tab1.mediaPlayer.isPlaying());
    }

    /** The rows show their album's cover; an unlisted song, or none, opens the screen; closing stops its loop. */
    @Test
    public void aSongTheMediaStoreLacksPlaysAmongItsFolderWithCoversAndTheClosedScreenStopsItsLoop() throws Exception {
        // The album grid draws blue-hour's 64 px cover.
        File cover = new File(path("blue-hour/cover.png"));
        GridView albums = start(0).findViewById(R.id.grid);
        ImageView art = albums.getChildAt(0).findViewById(R.id.grid_image);
        // Picasso loads on its own threads, so the check waits until the cell shows the 64 px
        // image.
        waitFor(() -> art.getDrawable().getIntrinsicWidth() == 64);
        Picasso.with(RuntimeEnvironment.getApplication()).invalidate(cover); // as at a first start

        File unlisted = unlisted();
        ActivityController<default_song> screen = Robolectric.buildActivity(default_song.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(unlisted))).setup();
        // The copy the media store never scanned plays as soon as the screen is set up.
        assertTrue(Tab1.mediaPlayer.isPlaying());
        assertEquals(unlisted.getPath(), Tab1.strcurrentpathtoplay);
        ListView rows = screen.get().findViewById(R.id.lstdefaults8);
        assertEquals(3, rows.getAdapter().getCount());
        // The icons load on Picasso's threads, so the first row is waited for before every row is
        // checked.
        ImageView first = rows.getChildAt(0).findViewById(R.id.favIcon);
        waitFor(() -> first.getDrawable().getIntrinsicWidth() == 64);
        for (int i = 0; i < rows.getChildCount(); i++) {
            ImageView icon = rows.getChildAt(i).findViewById(R.id.favIcon);
            // The cover's file name is the failure message; each row must show the 64 px cover.
            assertEquals(cover.getName(), 64, icon.getDrawable().getIntrinsicWidth());
        }

        // After destroy the static handler must hold no runnable of that screen.
        screen.destroy();
        assertFalse(default_song.customHandler.hasCallbacks(screen.get().updateTimerThread));
        // A view intent without data must still build the screen without throwing.
        Robolectric.buildActivity(default_song.class, new Intent(Intent.ACTION_VIEW)).setup();
    }

    private static void call(String state) {
        // The broadcast the system sends on a phone state change reaches the receivers declared in
        // the manifest.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        idle();
    }

    @Test
    public void aCallPausesThePlayingSongAndItsEndResumesIt() {
        CurrentSong now = nowPlaying(start(1));
        click(now, R.id.imgplay);
        // Ringing pauses the song and records that it was playing.
        call(TelephonyManager.EXTRA_STATE_RINGING);
        assertFalse(Tab1.mediaPlayer.isPlaying());
        assertTrue(PhoneStateReceiver.wasplaying); // the first receiver of the manifest paused it
        // Off-hook keeps it paused; only idle resumes it.
        call(TelephonyManager.EXTRA_STATE_OFFHOOK);
        assertFalse(Tab1.mediaPlayer.isPlaying());
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertTrue(Tab1.mediaPlayer.isPlaying());

        // A song the user paused before the call stays paused.
        click(now, R.id.imgplay);
        call(TelephonyManager.EXTRA_STATE_RINGING);
        call(TelephonyManager.EXTRA_STATE_IDLE);
        assertFalse(Tab1.mediaPlayer.isPlaying());
    }

    @Test
    public void theNotificationOfASongPlayedFromTheListOpensMainActivity() {
        MainActivity main = start(1);
        ListView rows = main.findViewById(R.id.appMusic);
        // Child 2 is the third row, slow-rain.
        rows.getChildAt(2).performClick();
        idle();
        assertEquals(path("blue-hour/slow-rain.wav"), Tab1.strcurrentpathtoplay);
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, titled with the song's title, and its tap intent
        // targets MainActivity.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Slow Rain", shadowOf(notification).getContentTitle().toString());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void anUncaughtExceptionEndsInTheReportOnMainActivity() throws Exception {
        CurrentSong now = nowPlaying(start(1));
        // This SecurityManager allows every permission but turns System.exit into an exception, so
        // the crash handler's exit cannot end the JVM running the cases; finally restores the old
        // manager.
        SecurityManager old = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkPermission(java.security.Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            // Nothing catches this exception, so it reaches the default uncaught-exception
            // handler, which builds the report asserted below.
            Thread thread = new Thread(() -> {
                throw new IllegalStateException("boom");
            });
            thread.start();
            // The handler runs on the dying thread, so join returns only after the report intent
            // is started.
            thread.join();
        } finally {
            System.setSecurityManager(old);
        }
        // The handler started MainActivity from the now-playing screen, with the stack trace under
        // a fixed heading in the "error" extra.
        Intent report = shadowOf(now).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), report.getComponent().getClassName());
        String error = report.getStringExtra("error");
        assertTrue(error.startsWith("************ CAUSE OF ERROR ************\n\n"
                + "java.lang.IllegalStateException: boom"));
        // Building MainActivity from that intent must show the report unchanged in a dialog.
        Robolectric.buildActivity(MainActivity.class, report).setup();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(error, shadowOf(dialog).getMessage().toString());
    }
}

package com.mellatro.myapplication;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;

import device.Device;

/**
 * Boots the device on a folder of songs (stubs/songs for the tests) before each test, with the
 * app's static state as at a first start; the scanned copy of the folder is in songs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected File songs;

    /**
     * The app's state is static and outlives each test in the JVM. Every field is reset before the
     * boot, or one test's library, song or modes would leak into the next.
     */
    @Before
    public void bootDevice() throws Exception {
        Tab1.filepaths.clear();
        Tab1.MusicNames.clear();
        Tab1.Artistsnames.clear();
        Tab1.AlbumName.clear();
        Tab1.AudioIDS.clear();
        // A fresh player, so nothing from the previous test plays on.
        Tab1.mediaPlayer = new MediaPlayer();
        Tab1.strcurrentpathtoplay = "";
        Tab1.strcurrenname = null;
        Tab1.strcurrentartist = null;
        Tab1.ispause = false;
        Tab1.blnshuffle = false;
        Tab1.blnhasstarted = false;
        Tab1.repeatstatus = 0;
        Tab2.ArtistsNames.clear();
        Tab3.Albumnames.clear();
        Tab3.Albumarts.clear();
        TabGenres.GenreNames.clear();
        PlaylistTab.Playlistnames.clear();
        PlaylistTab.Plalist_IDS.clear();
        Current_Playlist.MusicPath.clear();
        CommonMethods.blnplaylist = false;
        PhoneStateReceiver.wasplaying = false;
        songs = Device.boot(songFolder());
    }

    protected File songFolder() {
        return new File("stubs/songs");
    }

    @After
    public void stopLoops() {
        // The handlers are static, so their timer loops would run into the next test. The app's
        // crash handler is dropped as well.
        CurrentSong.customHandler.removeCallbacksAndMessages(null);
        default_song.customHandler.removeCallbacksAndMessages(null);
        Thread.setDefaultUncaughtExceptionHandler(null);
    }

    /**
     * Runs the main looper's tasks that are due now, without moving its clock.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the app as its launcher does and opens the tab at this position. */
    protected static MainActivity start(int tab) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Selected only after idling, once setup's posted work has run.
        activity.getActionBar().setSelectedNavigationItem(tab);
        idle();
        return activity;
    }

    /** A copy of a song that the media store does not list, which MediaPlayer can play. */
    protected File unlisted() throws Exception {
        // Copied in after the boot's scan, so the media store does not list it.
        File file = new File(songs, "blue-hour/unlisted.wav");
        Files.copy(new File(path("blue-hour/slow-rain.wav")).toPath(), file.toPath());
        // The player shadow treats it as lasting 3000 ms, with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(3000, 0));
        return file;
    }

    /** The scanned copy of a song of stubs/songs, e.g. "blue-hour/slow-rain.wav". */
    protected String path(String song) {
        return new File(songs, song).getAbsolutePath();
    }
}

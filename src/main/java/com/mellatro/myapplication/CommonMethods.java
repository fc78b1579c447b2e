/*
 * Drives music playback and some library tasks through static state shared with Tab1, Tab3 and
 * Current_Playlist: one MediaPlayer; the lists filepaths, MusicNames and Artistsnames, which share
 * indexes; and the current path, name and artist. Track changes stop and reset the player, load a
 * path, prepare and start it, then update the current fields. Many of them also store the path
 * through Database and post a notification built from those fields. Playlist moves step through
 * Current_Playlist.MusicPath but look up names by the path's position in filepaths. Other methods
 * delete files, share a file, add to a MediaStore playlist, set a ringtone, save favourites and
 * format times.
 */
package com.mellatro.myapplication;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import static com.mellatro.myapplication.Tab1.AlbumName;
import static com.mellatro.myapplication.Tab1.Artistsnames;
import static com.mellatro.myapplication.Tab1.MusicNames;
import static com.mellatro.myapplication.Tab1.blnhasstarted;
import static com.mellatro.myapplication.Tab1.filepaths;
import static com.mellatro.myapplication.Tab1.isStoped;
import static com.mellatro.myapplication.Tab1.ispause;
import static com.mellatro.myapplication.Tab1.longpathselected;
import static com.mellatro.myapplication.Tab1.mediaPlayer;
import static com.mellatro.myapplication.Tab1.strLongSelected;
import static com.mellatro.myapplication.Tab1.strcurrenname;
import static com.mellatro.myapplication.Tab1.strcurrentartist;
import static com.mellatro.myapplication.Tab1.strcurrentpathtoplay;
import static com.mellatro.myapplication.Tab3.Albumarts;
import static com.mellatro.myapplication.Tab3.Albumnames;

/**
 * Class that makes use of common usable  methods
 *
 */
public class CommonMethods {
    /**
     * Chooses the track source when repeatallsongs advances: true walks
     * Current_Playlist.MusicPath, false walks the whole library in filepaths. In this class it is
     * only read, never set.
     */
    public static Boolean blnplaylist = false;

    /**
     * Deletes depth first, so a directory is emptied before its own delete runs. Any exception,
     * such as listFiles returning null for an unreadable directory, is swallowed and stops the
     * rest of that branch.
     */
    public void DeleteRecursive(File fileOrDirectory) {
        try {
            if (fileOrDirectory.isDirectory())
                for (File child : fileOrDirectory.listFiles())
                    DeleteRecursive(child);

            // Runs for files and, after their children, for directories alike; the boolean result
            // is not checked, so a failed delete goes unnoticed.
            fileOrDirectory.delete();
        } catch (Exception ignored) {

        }

    }

    /**
     * The longpathselected parameter hides the static field of the same name, so the caller
     * decides which file is shared.
     */
    public void send(Context mcontext, String longpathselected) {
        try {
            ArrayList<Uri> files = new ArrayList<>();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
            sendIntent.setType("audio/mp3");

            // The query only asks whether any installed activity accepts a multi-send of
            // audio/mp3; when none does, nothing is shown and no error is raised.
            List<ResolveInfo> AppsList = mcontext.getPackageManager().queryIntentActivities(sendIntent, 0);

            if (AppsList.size() > 0) {
                File originalFile = new File(longpathselected);
                files.add(Uri.fromFile(originalFile));
                sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
                mcontext.startActivity(Intent.createChooser(sendIntent, "Choose an App"));
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Picks a uniformly random entry of the current playlist and plays it. On an empty playlist
     * count is -1, nextInt(0) throws, and the outer catch leaves playback untouched.
     */
    public void playlistrandomsong(Context context) {
        try {
            final Database db = new Database(context);
            Random rand = new Random();
            int min = 0;
            int count = Current_Playlist.MusicPath.size() - 1;
            // With 4 playlist entries count is 3 and nextInt(4) gives 0 to 3, so every index is
            // reachable.
            int xint = rand.nextInt(count - min + 1) + min;
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(Current_Playlist.MusicPath.get(xint));


                strcurrentpathtoplay = Current_Playlist.MusicPath.get(xint);
                // Name and artist come from the library lists at the path's position in filepaths,
                // so the playlist path must also be in filepaths.
                strcurrenname = MusicNames.get(filepaths.indexOf(strcurrentpathtoplay));
                strcurrentartist = Artistsnames.get(filepaths.indexOf(strcurrentpathtoplay));

                mediaPlayer.prepare();
                mediaPlayer.start();
                // Saves the new path with an empty position string.
                db.UpdateCurrentSong(strcurrentpathtoplay, "");
                try {
                    createNotification(context);
                } catch (Exception ignored) {

                }


            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (Exception ignored) {

        }

    }

    /**
     * Advances to the playlist entry after the current one. If the current path is not in the
     * playlist, indexOf gives -1 and entry 0 plays.
     */
    public void playlistnextsongtimer(Context context) {
        try {
            if (Current_Playlist.MusicPath.indexOf(strcurrentpathtoplay) < (Current_Playlist.MusicPath.size() - 1)) {


            }
            // At the last entry, get(size) throws after stop and reset have already run. The outer
            // catch swallows it and leaves the player idle, and repeatallsongs relies on that to
            // wrap around.
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(Current_Playlist.MusicPath.get(Current_Playlist.MusicPath.indexOf(strcurrentpathtoplay) + 1));

                mediaPlayer.prepare();
                mediaPlayer.start();
                ispause = false;

                strcurrentpathtoplay = Current_Playlist.MusicPath.get(Current_Playlist.MusicPath.indexOf(strcurrentpathtoplay) + 1);
                strcurrenname = MusicNames.get(filepaths.indexOf(strcurrentpathtoplay));
                strcurrentartist = Artistsnames.get(filepaths.indexOf(strcurrentpathtoplay));
                // The stored path and the notification are refreshed only when start actually left
                // the player playing.
                if (mediaPlayer.isPlaying()) {
                    updatesongpath(context);
                    try {
                        createNotification(context);
                    } catch (Exception ignored) {

                    }

                }


            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Handles repeat-all when a track ends, wrapping to the first track of the playlist or library
     * once the last one has played.
     */
    public void repeatallsongs(Context context) {
        try {
            if (blnplaylist) {
                // At the last playlist entry this call leaves the player stopped, so the isPlaying
                // test below is what detects the end and restarts at entry 0.
                playlistnextsongtimer(context);
                if (!mediaPlayer.isPlaying()) {

                    if (Current_Playlist.MusicPath.size() > 0) {
                        try {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(Current_Playlist.MusicPath.get(0));

                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            ispause = false;

                            strcurrentpathtoplay = Current_Playlist.MusicPath.get(0);
                            strcurrenname = MusicNames.get(filepaths.indexOf(strcurrentpathtoplay));
                            strcurrentartist = Artistsnames.get(filepaths.indexOf(strcurrentpathtoplay));
                            if (mediaPlayer.isPlaying()) {
                                updatesongpath(context);
                                try {
                                    createNotification(context);
                                } catch (Exception ignored) {

                                }

                            }


                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                final Database db = new Database(context);
                // If the current path is missing from filepaths, indexOf is -1. That is below
                // size-1 whenever the library is non-empty, so Auto_next starts index 0.
                if (filepaths.indexOf(strcurrentpathtoplay) < (MusicNames.size() - 1)) {
                    Auto_next(context);
                } else if (MusicNames.size() > 0) {

                    try {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        // Wrap-around on the library: the first file plays, and all three current
                        // fields are taken from index 0.
                        mediaPlayer.setDataSource(filepaths.get(0));
                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        ispause = false;

                        strcurrenname = MusicNames.get(0);
                        strcurrentartist = Artistsnames.get(0);
                        strcurrentpathtoplay = filepaths.get(0);
                        db.UpdateCurrentSong(strcurrentpathtoplay, "");
                        try {
                            createNotification(context);
                        } catch (Exception ignored) {

                        }

                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Restarts the current path from its beginning. A null path throws in length() and is
     * swallowed. The name, artist and stored song stay as they were.
     */
    public void repeatone() {
        try {
            if (strcurrentpathtoplay.length() > 0) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(strcurrentpathtoplay);

                    blnhasstarted = true;
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Moves to the next library file without a dialog at the end and without a notification; at
     * the last file nothing changes.
     */
    public void Auto_next(Context context) {
        try {
            Database db = new Database(context);
            if (filepaths.indexOf(strcurrentpathtoplay) < (MusicNames.size() - 1)) {


                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(filepaths.get(filepaths.indexOf(strcurrentpathtoplay) + 1));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    blnhasstarted = true;
                    ispause = false;

                    // The name and artist are read at indexOf(current)+1 before
                    // strcurrentpathtoplay is reassigned. Moving the path assignment above these
                    // lines would skip a track.
                    strcurrenname = MusicNames.get(filepaths.indexOf(strcurrentpathtoplay) + 1);
                    strcurrentartist = Artistsnames.get(filepaths.indexOf(strcurrentpathtoplay) + 1);
                    strcurrentpathtoplay = filepaths.get(filepaths.indexOf(strcurrentpathtoplay) + 1);
                    // Records the new path with an empty position string.
                    db.UpdateCurrentSong(strcurrentpathtoplay, "");
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                // The 30 ms sleep runs on every call, whether or not a track changed, and blocks
                // the calling thread.
                Thread.sleep(30);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Plays a uniformly random library file. Only IOException is caught here, so other runtime
     * failures from the player or the lists reach the caller.
     */
    public void playrandomsong(Context context) {
        try {
            final Database db = new Database(context);
            Random rand = new Random();
            int min = 0;
            // On an empty library there is nothing to pick, and nextInt(0) would throw.
            int count = MusicNames.size() - 1;
            if (count < 0) {
                return;
            }
            // With 5 files count is 4 and nextInt(5) yields 0 to 4. The same index is used for the
            // path, name and artist because the three lists are parallel.
            int xint = rand.nextInt(count - min + 1) + min;
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.setDataSource(filepaths.get(xint));

            strcurrentpathtoplay = filepaths.get(xint);

            strcurrenname = MusicNames.get(xint);
            strcurrentartist = Artistsnames.get(xint);
            mediaPlayer.prepare();
            mediaPlayer.start();
            blnhasstarted = true;
            db.UpdateCurrentSong(strcurrentpathtoplay, "");
        } catch (IOException e) {
            // A file that cannot be opened leaves the player reset and idle, but the current
            // fields already point at the new file.
            e.printStackTrace();
        }
    }

    /**
     * Manual next within the playlist. Unlike playlistnextsongtimer, it checks the bounds first
     * and shows a dialog at the last entry instead of stopping playback.
     */
    public void playlistnextsong(Context context) {
        try {

            if (Current_Playlist.MusicPath.indexOf(strcurrentpathtoplay) < (Current_Playlist.MusicPath.size() - 1)) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(Current_Playlist.MusicPath.get(Current_Playlist.MusicPath.indexOf(strcurrentpathtoplay) + 1));


                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    blnhasstarted = true;
                    ispause = false;

                    strcurrentpathtoplay = Current_Playlist.MusicPath.get(Current_Playlist.MusicPath.indexOf(strcurrentpathtoplay) + 1);
                    // The playlist path is mapped back to filepaths to find its name and artist in
                    // the library lists.
                    strcurrenname = MusicNames.get(filepaths.indexOf(strcurrentpathtoplay));
                    strcurrentartist = Artistsnames.get(filepaths.indexOf(strcurrentpathtoplay));
                    if (mediaPlayer.isPlaying()) {
                        updatesongpath(context);
                        try {
                            createNotification(context);
                        } catch (Exception ignored) {

                        }

                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The branch is reached at the last entry, or when the playlist is empty, since -1
                // < -1 is false.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Sorry");
                builder.create();
                builder.setMessage("No Next audio file found , you maybe currently playing the playlist your playing").setPositiveButton("OK", null)
                        .show();
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Appends an audio item to a MediaStore playlist. It first counts the existing members to work
     * out the new play order. A null cursor or a failed insert is swallowed.
     */
    public void addToPlaylist(Context cont, int audioId, long YOUR_PLAYLIST_ID) {
        try {
            final String[] cols = new String[]{
                    "count(*)"
            };
            final ContentResolver resolver = cont.getContentResolver();
            final Uri uri = MediaStore.Audio.Playlists.Members.getContentUri("external",
                    YOUR_PLAYLIST_ID);
            // The projection count(*) returns one row whose single column is the current member
            // count.
            final Cursor cur = resolver.query(uri, cols, null, null, null);
            cur.moveToFirst();
            final int base = cur.getInt(0);
            cur.close();
            final ContentValues values = new ContentValues();
            // The new member comes last: with 4 members its play order is 5.
            values.put(MediaStore.Audio.Playlists.Members.PLAY_ORDER, base + 1);
            values.put(MediaStore.Audio.Playlists.Members.AUDIO_ID, audioId);
            resolver.insert(uri, values);
        } catch (Exception ignored) {

        }

    }

    /**
     * Sets the long-pressed file, from the static longpathselected, as the default phone ringtone.
     * It also marks the file as a notification, alarm and music item in MediaStore.
     */
    public void setRingtone(Context cont) {

        try {
            String filepath = longpathselected;
            File myFile = new File(filepath);

            ContentValues content = new ContentValues();

            content.put(MediaStore.MediaColumns.DATA, myFile.getAbsolutePath());
            content.put(MediaStore.MediaColumns.TITLE, strLongSelected);
            // The duration is a fixed value and does not come from the selected file.
            content.put(MediaStore.MediaColumns.SIZE, myFile.length());
            content.put(MediaStore.MediaColumns.MIME_TYPE, "audio/*");
            content.put(MediaStore.Audio.Media.DURATION, 230);
            content.put(MediaStore.Audio.Media.IS_RINGTONE, true);
            content.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
            content.put(MediaStore.Audio.Media.IS_ALARM, true);
            content.put(MediaStore.Audio.Media.IS_MUSIC, true);

            Log.i("TAG", "the absolute path of the file is :" + myFile.getAbsolutePath());

            // The content URI is chosen from the file's path, so files on external storage go to
            // the external audio table.
            Uri uri = MediaStore.Audio.Media.getContentUriForPath(myFile.getAbsolutePath());

            // Any existing MediaStore row for the same file path is removed first, so the insert
            // below adds one fresh row instead of a second entry.
            cont.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=?",
                    new String[]{myFile.getAbsolutePath()});

            Uri newUri = cont.getContentResolver().insert(uri, content);
            System.out.println("uri==" + uri);
            Log.i("TAG", "the ringtone uri is :" + newUri);
            // A failed insert leaves newUri null: the ringtone stays as it was.
            if (newUri == null) {
                Toast.makeText(cont, "Ringtone is not changed", Toast.LENGTH_LONG).show();
                return;
            }
            // Changing the system default ringtone needs the app to hold write-settings
            // permission. A refusal throws and ends up in the toast below.
            RingtoneManager.setActualDefaultRingtoneUri(cont,
                    RingtoneManager.TYPE_RINGTONE, newUri);

            final AlertDialog.Builder builder = new AlertDialog.Builder(cont);
            builder.setTitle("Successfully");
            builder.create();
            builder.setCancelable(false);
            builder.setMessage("Your ringtone has changed to " + strLongSelected).setPositiveButton("OK", null)
                    .setCancelable(false)
                    .show();

        } catch (Exception ex) {
            // Any failure, including missing permission, is shown to the user as the exception
            // message in a long toast.
            Toast.makeText(cont, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Returns the text after the last slash: "/sdcard/Music/a.mp3" gives "a.mp3". A path with no
     * slash gives lastIndexOf -1, so the whole string is returned.
     */
    public String getFilename(String fullpath) {
        int lstPathIndx = fullpath.lastIndexOf("/");
        String filename = fullpath.substring(lstPathIndx + 1, fullpath.length());
        return filename;
    }

    /**
     * Stores the long-pressed path with the current date and time, formatted in the default
     * locale. The boolean from insertfavourite_Data picks the success dialog or the "already
     * added" one. Exceptions are not caught here.
     */
    public void addtofav(Context context) {
        final Database db = new Database(context);
        if (db.insertfavourite_Data(longpathselected, String.valueOf(DateFormat.getDateTimeInstance().format(new Date())))) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Successfully");
            builder.create();
            builder.setMessage(strLongSelected + " is successfully added to your favourite list ").setPositiveButton("OK", null).setCancelable(false)
                    .show();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Denied");
            builder.create();
            builder.setMessage(strLongSelected + " is an already added to your favourite list ").setPositiveButton("OK", null)
                    .show();
        }

    }

    /**
     * Plays the given path and makes it the current song only if playback really started.
     */
    public void playselectedsong(Context context, String longpathselected) {
        try {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.setDataSource(longpathselected);

                mediaPlayer.prepare();
                mediaPlayer.start();
                blnhasstarted = true;

            } catch (IOException e) {
                // An unreadable file shows a toast. Playback then stays stopped, and the isPlaying
                // check below skips every state update, so the previous current fields remain.
                Toast.makeText(context, "Playback failed", Toast.LENGTH_LONG).show();
            }


            // Only after a successful start are the path, name and artist replaced, and the stored
            // path and notification refreshed.
            if (mediaPlayer.isPlaying()) {
                ispause = false;

                strcurrentpathtoplay = longpathselected;
                strcurrenname = MusicNames.get(filepaths.indexOf(longpathselected));
                strcurrentartist = Artistsnames.get(filepaths.indexOf(longpathselected));

                updatesongpath(context);
                createNotification(context);
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Manual next through the whole library in filepaths order, with a dialog when the current
     * file is already the last.
     */
    public void playnext(Context context) {
        try {
            // An empty library gives -1 < -1, which is false, so the dialog shows. A current path
            // not in filepaths gives -1, so index 0 plays.
            if (filepaths.indexOf(strcurrentpathtoplay) < (MusicNames.size() - 1)) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(filepaths.get(filepaths.indexOf(strcurrentpathtoplay) + 1));

                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    blnhasstarted = true;
                    ispause = false;

                    // Name and artist use the old path's index plus 1, so the path itself is
                    // reassigned only after them.
                    strcurrenname = MusicNames.get(filepaths.indexOf(strcurrentpathtoplay) + 1);
                    strcurrentartist = Artistsnames.get(filepaths.indexOf(strcurrentpathtoplay) + 1);
                    strcurrentpathtoplay = filepaths.get(filepaths.indexOf(strcurrentpathtoplay) + 1);
                    if (mediaPlayer.isPlaying()) {
                        updatesongpath(context);
                        try {
                            createNotification(context);
                        } catch (Exception ignored) {

                        }

                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Sorry");
                builder.create();
                builder.setMessage("No Next audio file found , you maybe currently playing the last file on your device").setPositiveButton("OK", null)
                        .show();
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Manual previous through the library, mirroring playnext with index - 1.
     */
    public void playprev(Context context) {
        try {
            // Index 0 and a path not in filepaths (-1) both fall to the dialog, so no negative
            // index is ever read.
            if (filepaths.indexOf(strcurrentpathtoplay) >= 1) {
                try {
                    mediaPlayer.stop();
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(filepaths.get(filepaths.indexOf(strcurrentpathtoplay) - 1));
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    blnhasstarted = true;
                    ispause = false;

                    // As in playnext, these reads use the old path's index, so the path itself is
                    // reassigned last.
                    strcurrenname = MusicNames.get(filepaths.indexOf(strcurrentpathtoplay) - 1);
                    strcurrentartist = Artistsnames.get(filepaths.indexOf(strcurrentpathtoplay) - 1);
                    strcurrentpathtoplay = filepaths.get(filepaths.indexOf(strcurrentpathtoplay) - 1);
                    if (mediaPlayer.isPlaying()) {
                        updatesongpath(context);
                        try {
                            createNotification(context);
                        } catch (Exception ignored) {

                        }

                    }


                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Sorry");
                builder.create();
                builder.setMessage("No Previous audio file found , you maybe currently playing the first file on your device").setPositiveButton("OK", null)
                        .show();
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Writes the current path and player position to the startup_data row with _id 0, but only
     * when the stored path differs. Repeated calls for the same song therefore keep the first
     * saved position.
     */
    public void updatesongpath(Context context) {
        try {
            final Database db = new Database(context);
            SQLiteDatabase dbb = db.getReadableDatabase();
            // Only row _id 0 is read. If it does not exist the loop body never runs and nothing is
            // written.
            String selectQuery = "SELECT * FROM " + "startup_data" + " WHERE " + "_id" + "=0";
            Cursor res = dbb.rawQuery(selectQuery, null);
            res.moveToFirst();
            while (!res.isAfterLast()) {
                // Called right after start, so the saved position is at or near 0 ms. A null
                // stored path compares as different and triggers the update.
                if (!strcurrentpathtoplay.equals(res.getString(res.getColumnIndex("current_songpath")))) {
                    db.UpdateCurrentSong(strcurrentpathtoplay, String.valueOf(mediaPlayer.getCurrentPosition()));
                }
                res.moveToNext();
            }
            res.close();
            db.close();
        } catch (Exception ignored) {

        }

    }

    /**
     * Formats milliseconds as mm:ss with two-digit padding: 125000 gives seconds 5 and minutes 2,
     * so the result is "02:05".
     */
    public String convertMillisToTime(int mill) {

        int seconds = (mill / 1000) % 60;
        int minutes = ((mill / (1000 * 60)) % 60);
        int hours = ((mill / (1000 * 60 * 60)) % 24);
        String strsec = String.valueOf(seconds);
        String strmin = String.valueOf(minutes);

        if (seconds <= 9) {
            strsec = "0" + strsec;
        }
        if (minutes <= 9) {
            strmin = "0" + strmin;
        }
        return strmin + ":" + strsec;
    }

    /**
     * A single play/pause control with four cases, tried in order: pause while playing; resume
     * after a pause; restart the remembered path from the start; or start the first library file
     * when no path is set.
     */
    public void playpause(Context context) {
        try {
            // Here the readability of external storage is used as the test for whether there is
            // anything to play.
            if (Environment.getExternalStorageDirectory().canRead() ) {
                // Pausing sets blnhasstarted, so other code can tell a started session from a
                // fresh one.
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    ispause = true;
                    isStoped = false;
                    blnhasstarted = true;

                } else if (ispause) {
                    // Resumes from the paused position without reloading, because the player still
                    // holds the prepared source.
                    ispause = false;
                    mediaPlayer.start();
                    isStoped = false;

                } else if (strcurrentpathtoplay.length() > 0) {

                    // A remembered path is reloaded only if the library has files, even though the
                    // path itself is played directly.
                    if (filepaths.size() > 0) {
                        // A path that has been stored but is no longer in filepaths keeps the shown
                        // name and artist.
                        if (filepaths.contains(strcurrentpathtoplay)) {
                            strcurrenname = MusicNames.get(filepaths.indexOf(strcurrentpathtoplay));
                            strcurrentartist = Artistsnames.get(filepaths.indexOf(strcurrentpathtoplay));
                        }

                        try {
                            mediaPlayer.stop();
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(strcurrentpathtoplay);

                            mediaPlayer.prepare();
                            mediaPlayer.start();
                            isStoped = false;

                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (filepaths.size() > 0) {

                    // Fallback when nothing was ever chosen: index 0 of the three parallel lists
                    // becomes the current song.
                    strcurrentpathtoplay = filepaths.get(0);
                    strcurrenname = MusicNames.get(0);
                    strcurrentartist = Artistsnames.get(0);

                    try {
                        mediaPlayer.stop();
                        mediaPlayer.reset();
                        mediaPlayer.setDataSource(strcurrentpathtoplay);

                        mediaPlayer.prepare();
                        mediaPlayer.start();
                        isStoped = false;

                    } catch (IOException e) {
                        e.printStackTrace();
                    }


                }


            } else {
                // Shown when external storage cannot be read, regardless of the player's state.
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Sorry");
                builder.create();
                builder.setCancelable(false);
                builder.setMessage("Nothing to play , load some of audio file(s)").setPositiveButton("OK", null)
                        .show();
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Scales images relative to density 3.0: density 3.0 returns 1.0, and density 2.0 returns
     * about 0.667.
     */
    public static float getImageFactor(Resources r) {
        DisplayMetrics metrics = r.getDisplayMetrics();
        float multiplier = metrics.density / 3f;
        return multiplier;
    }

    /**
     * Posts or replaces the now-playing notification from strcurrenname and strcurrentartist.
     * Tapping it opens MainActivity.
     */
    public void createNotification(Context c) {
        try {
            // The bundled music6 image is the starting large icon and the fallback for every
            // failure.
            final Bitmap[] bm = {BitmapFactory.decodeResource(c.getResources(), R.drawable.music6)};
            // Picasso's into(Target) returns at once, and the callbacks run later on the main
            // thread. So the createScaledBitmap call below usually scales the bundled music6
            // image, not the album art. bm is a one-element array so the anonymous Target can
            // assign to it from inside a final capture. A song whose album has no art, or is not
            // yet in Tab3's lists, throws here and the notification keeps music6.
            try {
            // The album art is found through a chain of lookups: current path to its index in
            // filepaths, then AlbumName at that index, then that album's index in Albumnames, then
            // the art file path in Albumarts.
            Picasso.with(c)
                    .load(Uri.fromFile(new File(Albumarts.get(Albumnames.indexOf(AlbumName.get(filepaths.indexOf(strcurrentpathtoplay)))))))
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            bm[0] = bitmap;
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            bm[0] = BitmapFactory.decodeResource(c.getResources(), R.drawable.music6);
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {

                        }
                    });
            } catch (Exception ignored) {
            }
            final float multiplier = getImageFactor(c.getResources());

            // A 300 x 300 image on a density 2.0 screen becomes 200 x 200, because the factor is
            // 2/3 and the result is truncated to int.
            bm[0] = Bitmap.createScaledBitmap(bm[0],
                    (int) (bm[0].getWidth() * multiplier),
                    (int) (bm[0].getHeight() * multiplier), false);
            Intent intent = new Intent(c, MainActivity.class);
            // Request code 0 and no flags: repeated calls get back the same PendingIntent for the
            // same MainActivity intent.
            PendingIntent pIntent = PendingIntent.getActivity(c, 0, intent, 0);

            // build notification
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // A notification is built only on API 16 and above; on older devices the method
                // does nothing visible.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    Notification mNotification = new Notification.Builder(c)
                            .setContentTitle(strcurrenname)
                            .setContentText(strcurrentartist)
                            .setSmallIcon(R.drawable.music6)
                            .setLargeIcon(bm[0])
                            .setContentIntent(pIntent)
                            .build();
                    NotificationManager notificationManager =
                            (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);

                    // The fixed id 0 makes each call replace the previous now-playing notification
                    // instead of adding a new one.
                    notificationManager.notify(0, mNotification);
                }
            }
        } catch (Exception ignored) {

        }

    }
}

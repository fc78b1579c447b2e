/*
 * Activity for the song now playing: play/pause, next, previous, shuffle and repeat controls, a
 * seek bar, and labels for name, artist, position, duration and album art. Playback state lives in
 * static fields of Tab1 (the shared mediaPlayer, the index-aligned lists filepaths, MusicNames and
 * Artistsnames, the current path, and the ispause, blnshuffle and repeatstatus flags), and other
 * screens read the same fields. Shuffle and repeat choices are saved through Database. onCreate
 * posts updateTimerThread to a static Handler, and it re-posts itself 100 ms after each run. Each
 * run redraws the views from Tab1 and, once a song has played and then stopped, hands the next
 * choice to CommonMethods according to shuffle and repeat. The back image, onBackPressed and
 * onDestroy remove that runnable.
 */
package com.mellatro.myapplication;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

public class CurrentSong extends ActionBarActivity {
    /**
     * timeInMilliseconds is the time since startTime; timeSwapBuff collects that time whenever the
     * loop is stopped by the back image or a seek touch; updatedTime is their sum, recomputed on
     * each tick.
     */
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Static, and reset in onCreate and after every seek touch, so elapsed time counts from the
     * latest restart of the loop.
     */
    public static long startTime = 0L;
    /**
     * Static, so every instance posts to and removes from the same handler; removal only matches
     * this instance's updateTimerThread object.
     */
    public static Handler customHandler = new Handler();
    /**
     * These views are static, so they point at the views of the most recently created CurrentSong.
     */
    public static TextView txtst;
    public static ImageView imgsuffle,imgplay,imgrpeat,imgprev,imgnext,imgart;
    CommonMethods methods;
    private SeekBar prgstatus;
    TextView txtcurrentart, txtcurrentsong, txtcurrentduration, txtfullduration;
    private static final String LOG_TAG = "SimpleAdSample";
    private static final String APP_KEY = "YOUR_APP_KEY";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_song);
        // Sets the process-wide default handler for uncaught exceptions on every thread, not only
        // this screen.
        Thread.setDefaultUncaughtExceptionHandler(new com.mellatro.myapplication.ExceptionHandler(this));
        methods = new CommonMethods();

        ImageView imgsearch=(ImageView) findViewById(R.id.imgcurrentsearch);
        imgsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent newint=new Intent(getApplicationContext(),Search_Activity.class);
                startActivity(newint);
            }
        });


        // Final so the click listeners below can capture it for saving shuffle and repeat.
        final Database extdb = new Database(getApplication());

        // startTime is set before the first post, so the first tick measures from zero.
        startTime = SystemClock.uptimeMillis();

        //startTimer
        customHandler.postDelayed(updateTimerThread, 0);

        imgsuffle = (ImageView) findViewById(R.id.imgnewshuffle);
        txtst = (TextView) findViewById(R.id.txtStatus);

        ImageView imgback = (ImageView) findViewById(R.id.backcurrentsong);
        imgback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Banks the elapsed time and removes the loop before finishing, so the static
                // handler stops calling into this closed screen.
                timeSwapBuff += timeInMilliseconds;
                customHandler.removeCallbacks(updateTimerThread);
                finish();
            }
        });

        imgsuffle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Toggling shuffle always drops repeat to 0 and saves it at the end, so shuffle
                // and repeat are never active together from this button.
                Tab1.repeatstatus = 0;
                if (Tab1.blnshuffle) {
                    Tab1.blnshuffle = false;
                    extdb.updateshuffle("false");
                    Toast.makeText(getApplicationContext(), "Shuffle is off", Toast.LENGTH_SHORT).show();
                } else {
                    Tab1.blnshuffle = true;
                    extdb.updateshuffle("true");
                    Toast.makeText(getApplicationContext(), "Shuffle is On", Toast.LENGTH_SHORT).show();
                }

                if (extdb.updaterepeat(Tab1.repeatstatus)) {
                }
            }
        });
        imgrpeat = (ImageView) findViewById(R.id.imgnewrepeat);
        imgrpeat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing a repeat mode turns shuffle off, also in Database; the mode cycles 0
                // off, 1 all, 2 one, then back to 0.
                Tab1.blnshuffle = false;
                extdb.updateshuffle("false");
                if (Tab1.repeatstatus == 0) {
                    Toast.makeText(getApplicationContext(), "All Song(s) Repeat is on", Toast.LENGTH_SHORT).show();
                    imgrpeat.setImageResource(R.drawable.newrepeatall);
                    Tab1.repeatstatus = 1;

                } else if (Tab1.repeatstatus == 1) {
                    Toast.makeText(getApplicationContext(), "Current Song Repeat is on", Toast.LENGTH_SHORT).show();
                    imgrpeat.setImageResource(R.drawable.newrepeatone);
                    Tab1.repeatstatus = 2;

                } else if (Tab1.repeatstatus == 2) {
                    Toast.makeText(getApplicationContext(), "Repeat is off", Toast.LENGTH_SHORT).show();
                    imgrpeat.setImageResource(R.drawable.newrepeatoff);
                    Tab1.repeatstatus = 0;

                }

                // Saves the new mode. For example, a click with mode 1 shows the repeat-one icon,
                // sets 2 and saves 2.
                if (extdb.updaterepeat(Tab1.repeatstatus)) {

                }
            }
        });


        imgplay = (ImageView) findViewById(R.id.imgplay);
        imgnext = (ImageView) findViewById(R.id.imgnext);
        imgprev = (ImageView) findViewById(R.id.imgprev);
        txtcurrentsong = (TextView) findViewById(R.id.txtcurrentname);
        txtcurrentduration = (TextView) findViewById(R.id.txtcurrentime);
        txtfullduration = (TextView) findViewById(R.id.favtxtfulltme);

        prgstatus = (SeekBar) findViewById(R.id.prgaudiostatus);
        txtcurrentart = (TextView) findViewById(R.id.txtcurrentart);
        imgart = (ImageView) findViewById(R.id.favimgart);

        imgplay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // All play actions run only when external storage reports writable; otherwise the
                // click does nothing.
                if (Environment.getExternalStorageDirectory().canWrite()) {
                    // Four cases in order: playing pauses; paused resumes at the same position;
                    // not paused but a current path is set restarts that path from the start; no
                    // path starts the first song in filepaths.
                    if (Tab1.mediaPlayer.isPlaying()) {

                        Tab1.mediaPlayer.pause();
                        Tab1.ispause = true;
                        imgplay.setImageResource(R.drawable.newplay);

                    } else if (Tab1.ispause) {

                        Tab1.ispause = false;
                        imgplay.setImageResource(R.drawable.newpause);
                        Tab1.mediaPlayer.start();

                    } else if (Tab1.strcurrentpathtoplay.length() > 0) {

                        if (Tab1.filepaths.size() > 0) {
                            // A current path that is not in filepaths keeps the shown name and
                            // artist; MusicNames and Artistsnames must stay index-aligned with
                            // filepaths.
                            if (Tab1.filepaths.contains(Tab1.strcurrentpathtoplay)) {
                                Tab1.strcurrenname = Tab1.MusicNames.get(Tab1.filepaths.indexOf(Tab1.strcurrentpathtoplay));
                                Tab1.strcurrentartist = Tab1.Artistsnames.get(Tab1.filepaths.indexOf(Tab1.strcurrentpathtoplay));
                            }
                            imgplay.setImageResource(R.drawable.newpause);
                            txtcurrentsong.setText(Tab1.strcurrenname);
                            txtcurrentart.setText(Tab1.strcurrentartist);

                            try {
                                // stop and reset return the player to idle so setDataSource is
                                // allowed; prepare is synchronous and throws IOException for an
                                // unreadable file, which lands in the catch below.
                                Tab1.mediaPlayer.stop();
                                Tab1.mediaPlayer.reset();
                                Tab1.mediaPlayer.setDataSource(Tab1.strcurrentpathtoplay);
                                Tab1.mediaPlayer.prepare();
                                Tab1.mediaPlayer.start();

                                Database database = new Database(getApplication());
                                SQLiteDatabase db = database.getReadableDatabase();

                                // Select All Query
                                String selectQuery = "SELECT * FROM " + "startup_data" + " WHERE " + "_id" + "=" + 0;

                                Cursor res = db.rawQuery(selectQuery, null);

                                //Move to first row
                                res.moveToFirst();

                                while (res.isAfterLast() == false) {
                                    if (!Tab1.strcurrentpathtoplay.equals(res.getString(res.getColumnIndex("current_songpath")))) {
                                        // The saved position is read right after start, so it is
                                        // at or near zero.
                                        database.UpdateCurrentSong(Tab1.strcurrentpathtoplay, String.valueOf(Tab1.mediaPlayer.getCurrentPosition()));

                                    }

                                    res.moveToNext();
                                }
                                res.close();
                                database.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                // On a failed load the icon goes back to play and the user sees a
                                // toast; the Tab1 path and names keep the new values.
                                imgplay.setImageResource(R.drawable.newplay);
                                Toast.makeText(getApplicationContext(), "Playback failed", Toast.LENGTH_LONG).show();
                            }

                        }

                    } else {


                        // An empty filepaths list leaves everything unchanged; otherwise index 0
                        // of all three aligned lists becomes the current song.
                        if (Tab1.filepaths.size() > 0) {

                            Tab1.strcurrentpathtoplay = Tab1.filepaths.get(0);
                            Tab1.strcurrenname = Tab1.MusicNames.get(0);
                            Tab1.strcurrentartist = Tab1.Artistsnames.get(0);
                            imgplay.setImageResource(R.drawable.newpause);
                            txtcurrentsong.setText(Tab1.strcurrenname);
                            txtcurrentart.setText(Tab1.strcurrentartist);
                            try {
                                Tab1.mediaPlayer.stop();
                                Tab1.mediaPlayer.reset();
                                Tab1.mediaPlayer.setDataSource(Tab1.strcurrentpathtoplay);
                                Tab1.mediaPlayer.prepare();
                                Tab1.mediaPlayer.start();
                                Database database = new Database(getApplication());
                                SQLiteDatabase db = database.getReadableDatabase();

                                // Select All Query
                                String selectQuery = "SELECT * FROM " + "startup_data" + " WHERE " + "_id" + "=" + 0;

                                Cursor res = db.rawQuery(selectQuery, null);

                                //Move to first row
                                res.moveToFirst();

                                while (res.isAfterLast() == false) {
                                    if (!Tab1.strcurrentpathtoplay.equals(res.getString(res.getColumnIndex("current_songpath")))) {
                                        database.UpdateCurrentSong(Tab1.strcurrentpathtoplay, String.valueOf(Tab1.mediaPlayer.getCurrentPosition()));

                                    }

                                    res.moveToNext();
                                }
                                res.close();
                                database.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                                imgplay.setImageResource(R.drawable.newplay);
                                Toast.makeText(getApplicationContext(), "Playback failed", Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }

            }
        });

        imgnext.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Next and previous are handled wholly by CommonMethods with the application
                // context; the tick loop then picks up the new Tab1 values.
                methods.playnext(getApplicationContext());

            }
        });
        imgprev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                methods.playprev(getApplicationContext());

            }
        });

        //Handle seeking
        prgstatus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Seeks only when a song is loaded. Touch listeners run before the SeekBar's own
                // touch handling, so getProgress is the value left by earlier events of the
                // gesture, and a seek is made on every touch event.
                if (Tab1.mediaPlayer.isPlaying() || Tab1.ispause) {
                    timeSwapBuff += timeInMilliseconds;
                    customHandler.removeCallbacks(updateTimerThread);
                    // Progress is in milliseconds because the tick sets the bar's max to the
                    // duration and its progress to the position, which matches what seekTo takes.
                    Tab1.mediaPlayer.seekTo(prgstatus.getProgress());

                    try {
                        // Sleeps 40 ms on the UI thread before the loop restarts.
                        Thread.sleep(40);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    startTime = SystemClock.uptimeMillis();
                    customHandler.postDelayed(updateTimerThread, 0);
                }
                // Returning false lets the SeekBar still move its thumb for this event.
                return false;
            }


        });

        //Handle SeekbarDrag
        prgstatus.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            int progressChanged = 0;

            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
                progressChanged = progress;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    /**
     * Formats as mm:ss only: minutes wrap at 60 and hours are not printed. For example, 65000
     * gives 1 minute 5 seconds, "01:05"; 3725000 gives 5 seconds and 62 mod 60 = 2 minutes,
     * "02:05".
     */
    private String convertMillisToTime(int mill) {

        int seconds = (mill / 1000) % 60;
        int minutes = (mill / (60000)) % 60;
        int hours = (mill / (3600000)) % 24;


        String strsec = String.valueOf(seconds);
        String strmin = String.valueOf(minutes);

        // Pads each part to two digits, so 5 seconds becomes "05".
        if (seconds <= 9)
            strsec = "0" + strsec;

        if (minutes <= 9)
            strmin = "0" + strmin;

        String timer = strmin + ":" + strsec;

        return timer;
    }

    public Runnable updateTimerThread = new Runnable()
    {
        public void run()
        {
            try
            {
                timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
                updatedTime = timeSwapBuff + timeInMilliseconds;

                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs = secs % 60;
                int milliseconds = (int) (updatedTime % 1000);

                // Names are refreshed on every tick, even when storage is not writable.
                txtcurrentsong.setText(Tab1.strcurrenname);
                txtcurrentart.setText(Tab1.strcurrentartist);


                if (Environment.getExternalStorageDirectory().canWrite()) {

                    if (Tab1.strcurrentpathtoplay.length() > 0) {
                        // Shows a 1-based position: with 12 paths and the current one at index 3
                        // it reads "4/12"; a path missing from filepaths gives indexOf -1, so
                        // "0/12".
                        txtst.setText((Tab1.filepaths.indexOf(Tab1.strcurrentpathtoplay) + 1) + "/" + Tab1.filepaths.size());
                        try{
                            // Path to album art: position of the current path in filepaths, then
                            // that song's album name, then its index in Tab3.Albumnames, then the
                            // file in Tab3.Albumarts; an index of -1 at any step throws and is
                            // swallowed by the empty catch.
                            Picasso.with(CurrentSong.this).load(Uri.fromFile(new File(Tab3.Albumarts.get(Tab3.Albumnames.indexOf( Tab1.AlbumName.get(Tab1.filepaths.indexOf(Tab1.strcurrentpathtoplay))   )   )))).into(imgart);
                            // Checked right after the load request; if the view has no image yet,
                            // the default art is loaded into it.
                            if ( imgart.getDrawable() == null) {
                                Picasso.with(CurrentSong.this).load(R.drawable.currentimg).into(imgart);
                            }
                        }catch(Exception ex){
                        }
                    } else {
                        // Before any song is chosen, the counter shows "01/" and the list size.
                        txtst.setText("01/" + Tab1.filepaths.size());
                    }
                    // Icons are re-synced from Tab1 on each tick, so changes made by CommonMethods
                    // or other screens show here within 100 ms.
                    if (Tab1.repeatstatus == 0) {
                        imgrpeat.setImageResource(R.drawable.newrepeatoff);

                    } else if (Tab1.repeatstatus == 1) {
                        imgrpeat.setImageResource(R.drawable.newrepeatall);
                    } else if (Tab1.repeatstatus == 2) {
                        imgrpeat.setImageResource(R.drawable.newrepeatone);
                    }

                    if (Tab1.blnshuffle) {
                        imgsuffle.setImageResource(R.drawable.newshuffleon);
                    } else {
                        imgsuffle.setImageResource(R.drawable.newshuffleoff);
                    }

                    // refresh the player views while a song is playing
                    if (Tab1.mediaPlayer.isPlaying()==true) {

                        // Marks that playback has begun; the stopped branch below only advances
                        // songs after this is set.
                        Tab1.blnhasstarted=true;
                        imgplay.setImageResource(R.drawable.newpause);

                        txtfullduration.setText(convertMillisToTime(Tab1.mediaPlayer.getDuration()));
                        txtcurrentduration.setText(convertMillisToTime(Tab1.mediaPlayer.getCurrentPosition()));

                        prgstatus.setMax(Tab1.mediaPlayer.getDuration());
                        prgstatus.setProgress((Tab1.mediaPlayer.getCurrentPosition()));

                        txtcurrentart.setText(Tab1.strcurrentartist);
                        txtcurrentsong.setText(Tab1.strcurrenname);
                        // Also keeps the static labels of MainActivity in step with the current
                        // song.
                        MainActivity.txtcurrentartist.setText(Tab1.strcurrentartist);
                        MainActivity.txtcurrentsong.setText(Tab1.strcurrenname);

                        // Clears the headphone flag of MainActivity once playback is seen running.
                        if (MainActivity.wasinheadphne) {
                            MainActivity.wasinheadphne = false;


                        }


                    } else if(Tab1.ispause==true){

                        // Paused: same refresh as playing, but with the play icon and without
                        // setting blnhasstarted.
                        imgplay.setImageResource(R.drawable.newplay);
                        txtfullduration.setText(convertMillisToTime(Tab1.mediaPlayer.getDuration()) );
                        txtcurrentduration.setText(convertMillisToTime(Tab1.mediaPlayer.getCurrentPosition()));
                        prgstatus.setMax(Tab1.mediaPlayer.getDuration());
                        prgstatus.setProgress((Tab1.mediaPlayer.getCurrentPosition()));
                        txtcurrentart.setText(Tab1.strcurrentartist);
                        txtcurrentsong.setText(Tab1.strcurrenname);
                        MainActivity.txtcurrentartist.setText(Tab1.strcurrentartist);
                        MainActivity.txtcurrentsong.setText(Tab1.strcurrenname);

                    }else{

                        // Neither playing nor paused: the player is stopped or finished.
                        ImageView imgPlay = (ImageView) findViewById(R.id.imgplay);
                        imgPlay.setImageResource(R.drawable.newplay);
                        // the song has ended: pick the next one
                        if (Tab1.blnhasstarted) {

                            if (Environment.getExternalStorageDirectory().canWrite()) {
                                // The order sets priority: shuffle first, then repeat 0 plays the
                                // next song, 2 repeats the current one, and any other value (1)
                                // repeats the whole list; methods.blnplaylist picks the playlist
                                // variants for shuffle and for repeat 0.
                                if (Tab1.blnshuffle) {
                                    if (methods.blnplaylist) { //playlist on
                                        methods.playlistrandomsong(CurrentSong.this);
                                    } else {
                                        methods.playrandomsong(CurrentSong.this);
                                    }
                                } else if (Tab1.repeatstatus == 0) {
                                    if (methods.blnplaylist) {
                                        methods.playlistnextsongtimer(CurrentSong.this);
                                    } else {
                                        methods.Auto_next(CurrentSong.this);
                                    }
                                } else if (Tab1.repeatstatus == 2) {

                                        methods.repeatone();

                                } else {

                                    methods.repeatallsongs(CurrentSong.this);
                                }
                            }
                        }
                    }
                }

                // An exception above skips this repost, and the catch reposts instead, so the
                // refresh loop goes on.
                customHandler.postDelayed(this, 100);
            }
            catch(Exception ex)
            {
                customHandler.postDelayed(this, 100);
            }
        }};

    @Override
    public  void onBackPressed(){

        // Removes the loop before finishing; unlike the back image, it leaves timeSwapBuff
        // unchanged.
        customHandler.removeCallbacks(updateTimerThread);
        finish();
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed without back, e.g. when it is recreated, stops its loop as well.
        customHandler.removeCallbacks(updateTimerThread);
        super.onDestroy();
    }
}

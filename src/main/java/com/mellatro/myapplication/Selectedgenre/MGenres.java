/*
 * Lists the songs of the genre given in the "genre" extra as soon as the activity is created.
 * getGenreSongs reads every external audio row from the media store and keeps the rows whose genre
 * column equals genrename. It appends each kept row's title, artist and path to three lists that
 * share the same index. onCreate then passes those lists to SongListAdapter.show, which fills the
 * list view lstgenresongs.
 */
package com.mellatro.myapplication.Selectedgenre;

import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.mellatro.myapplication.CommonMethods;
import com.mellatro.myapplication.R;
import com.mellatro.myapplication.SongListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the songs of one genre, named in the "genre" extra, from the device media store.
 */
public class MGenres extends AppCompatActivity {
    String genrename;
    String alid;
    public static boolean blnAmazonAdsloaded = false;
    /**
     * MusicNames, Artistsnames and MusicPath are parallel lists: index i in each describes the
     * same song. getGenreSongs appends to all three in one step, which keeps them aligned.
     */
    ArrayList<String> MusicNames = new ArrayList<String>();
    ArrayList<String> MusicPath = new ArrayList<String>();
    ArrayList<String> Artistsnames = new ArrayList<String>();
    private SeekBar prgstatus;
    private boolean successfullyDeleted = false;
    public static ImageView imgplay;
    CommonMethods methods;
    public static long startTime = 0;
    public static Handler customHandler = new Handler();
    long updatedTime = 0L;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;

    TextView textView;
    RelativeLayout layout;
    private Cursor musicCursor;
    AdView adView2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mgenres);
        genrename = getIntent().getStringExtra("genre");
        // The lists must be filled before SongListAdapter.show receives them, so this call comes
        // first.
        getGenreSongs();
        SongListAdapter.show(this, R.id.lstgenresongs, MusicNames, Artistsnames, MusicPath, false);
    }
    private List<String> getGenreSongs() {

        System.gc();
        // The genre is read from each audio row's own GENRE column, not from a separate genre
        // table.
        String[] proj = {MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.Media.ARTIST,
                MediaStore.Audio.AudioColumns.GENRE

        };
        // There is no selection and no sort order, so every external audio row comes back in the
        // provider's order and the genre filter runs in the loop below. managedQuery ties the
        // cursor's lifecycle to this activity.
        musicCursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, null);
        for (int x = 0; x < musicCursor.getCount(); x++) {
            // getColumnIndexOrThrow throws IllegalArgumentException if a projected column is
            // absent from the cursor.
            int song_title = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int genre_title = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.GENRE);
            int artist_title = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int path_title = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            // The cursor must be on row x before the getString calls read from it.
            musicCursor.moveToPosition(x);
            String strsong = musicCursor.getString(song_title);
            String genre = musicCursor.getString(genre_title);
            String strpath = musicCursor.getString(path_title);
            String strartist = musicCursor.getString(artist_title);
            // Keeps a song only when its genre matches genrename. Songs are de-duplicated by title
            // alone, so a second track with the same title in the genre is skipped. The check
            // calls equals on genrename, so a null genrename throws here.
            if (!MusicNames.contains(strsong) && genrename.equals(genre)) {
                MusicNames.add(strsong);
                Artistsnames.add(strartist);
                MusicPath.add(strpath);
            }
        }
        // This is the same list object as the MusicNames field, and onCreate ignores the return
        // value.
        return MusicNames;
        }
    }

package com.mellatro.myapplication;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;

/**
 * Lists the songs of the album named in the "Album" extra, with its art from the path in the
 * "Albumid" extra; a tap plays the song.
 */
public class CurrentAlbum extends AppCompatActivity {
    /**
     * The three lists are parallel: index i of each is the same song, in cursor order.
     */
    ArrayList<String> MusicNames = new ArrayList<String>();
    ArrayList<String> MusicPath = new ArrayList<String>();
    ArrayList<String> Artistsnames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_album);
        show();
    }

    void show() {
        show(MediaStore.Audio.Media.ALBUM, getIntent().getStringExtra("Album"), getIntent().getStringExtra("Albumid"));
    }

    /** Shows the name and art, and lists the songs whose column holds that name. */
    void show(String column, String name, String artpath) {
        ((TextView) findViewById(R.id.txtalbumname)).setText(name);
        ImageView imgart = (ImageView) findViewById(R.id.imgalbumart);
        // A null art path makes new File throw; it is ignored, and the check below then sets the
        // default art.
        try {
            Picasso.with(this).load(Uri.fromFile(new File(artpath))).into(imgart);
        } catch (Exception ex) {
        }
        // Picasso loads off the main thread, so the view can still be empty here. The default art
        // then shows until a finished load replaces it.
        if (imgart.getDrawable() == null) {
            imgart.setImageResource(R.drawable.newart1);
        }
        String[] proj = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA};
        // This is an exact match on the column. The name goes in as a selection argument, so
        // quotes in it need no escaping.
        Cursor musicCursor = managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj,
                column + " = ?", new String[]{name}, null);
        while (musicCursor.moveToNext()) {
            MusicNames.add(musicCursor.getString(0));
            Artistsnames.add(musicCursor.getString(1));
            MusicPath.add(musicCursor.getString(2));
        }
        SongListAdapter.show(this, R.id.lstalbumsongs, MusicNames, Artistsnames, MusicPath, false);
    }
}

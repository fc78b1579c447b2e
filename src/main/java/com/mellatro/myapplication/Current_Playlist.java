/*
 * Queries the members of one playlist in play order for title, artist and file path, and fills
 * three parallel lists that SongListAdapter shows with playlist mode on. MusicPath is static and
 * is emptied at each creation, so it holds only the paths of the playlist opened last. The names
 * and artists are instance lists and start empty with every new screen.
 */
package com.mellatro.myapplication;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Lists the songs of the playlist in the "playlistid" extra in play order. A tap plays the song
 * in playlist mode, which CommonMethods follows through MusicPath; the next icon plays the
 * playlist's next song.
 */
public class Current_Playlist extends AppCompatActivity {
    public static ArrayList<String> MusicPath = new ArrayList<String>();
    ArrayList<String> MusicNames = new ArrayList<String>();
    ArrayList<String> Artistsnames = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_playlist);
        ((TextView) findViewById(R.id.txtplaylistname)).setText(getIntent().getStringExtra("Album"));
        MusicPath.clear();
        String[] proj = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA};
        // The "playlistid" extra must be a decimal string: Long.parseLong throws on null or other
        // text. Sorting by PLAY_ORDER makes list positions match the playlist's order.
        Cursor musicCursor = managedQuery(MediaStore.Audio.Playlists.Members.getContentUri("external",
                Long.parseLong(getIntent().getStringExtra("playlistid"))), proj, null, null,
                MediaStore.Audio.Playlists.Members.PLAY_ORDER);
        while (musicCursor.moveToNext()) {
            MusicNames.add(musicCursor.getString(0));
            Artistsnames.add(musicCursor.getString(1));
            MusicPath.add(musicCursor.getString(2));
        }
        SongListAdapter.show(this, R.id.lstplaylistsongs, MusicNames, Artistsnames, MusicPath, true);
        // The next icon has no list position of its own; CommonMethods works from this screen as
        // its context.
        findViewById(R.id.imgplaylistnext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CommonMethods().playlistnextsong(Current_Playlist.this);
            }
        });
    }
}

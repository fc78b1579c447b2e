/*
 * Reads the song's media store id from the "aid" extra and loads every playlist's name and id from
 * the media store into two parallel lists, with the names shown in a list view. A tap on a row
 * adds the song to that playlist. The button first inserts a new playlist under the typed name,
 * then adds the song to it. Both paths end in add, which passes the song and playlist ids to
 * CommonMethods, shows a toast with the title held in Tab1.strLongSelected and closes the screen.
 */
package com.mellatro.myapplication;

import android.content.ContentValues;
import android.content.ContentUris;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Adds the song whose media store id is in the "aid" extra to a chosen playlist, or to a new one
 * named in the text field; an empty name does nothing.
 */
public class AddToPlaylist extends AppCompatActivity {
    /**
     * Parallel lists: the name at index i belongs to the playlist id at the same index, so a
     * tapped row's position picks both.
     */
    ArrayList<String> Playlistnames = new ArrayList<String>();
    ArrayList<String> Playlist_IDS = new ArrayList<String>();
    int aid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_to_playlist);
        // Integer.parseInt throws if the extra is missing or not a decimal number, so the caller
        // must pass the id as a string of digits.
        aid = Integer.parseInt(getIntent().getStringExtra("aid"));
        String[] proj = {MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID};
        // The projection asks for the name first and the id second, which is why getString(0) and
        // getString(1) below read them in that order.
        Cursor musicCursor = managedQuery(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, proj, null, null, null);
        while (musicCursor.moveToNext()) {
            Playlistnames.add(musicCursor.getString(0));
            Playlist_IDS.add(musicCursor.getString(1));
        }
        ListView listView = (ListView) findViewById(R.id.lstplaylists);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, Playlistnames));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ids are kept as strings from the cursor and parsed back to long here.
                add(Long.parseLong(Playlist_IDS.get(position)), Playlistnames.get(position));
            }
        });
        final EditText txtname = (EditText) findViewById(R.id.txtnewplaylist);
        findViewById(R.id.btncreateplaylist).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = txtname.getText().toString();
                if (name.length() > 0) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.Playlists.NAME, name);
                    // The returned uri ends in the new row's id, which parseId reads so the song
                    // goes into the playlist just made.
                    Uri uri = getContentResolver().insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
                    add(ContentUris.parseId(uri), name);
                }
            }
        });
    }

    /**
     * Runs on both paths; finish() closes the screen after every add, so the list is never
     * refreshed with the new playlist.
     */
    private void add(long playlistid, String name) {
        new CommonMethods().addToPlaylist(this, aid, playlistid);
        Toast.makeText(this, Tab1.strLongSelected + " is added to " + name, Toast.LENGTH_LONG).show();
        finish();
    }
}

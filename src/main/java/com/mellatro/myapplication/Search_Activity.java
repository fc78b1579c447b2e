/*
 * Filters the library lists that Tab1 holds statically into three parallel lists of its own, shown
 * by one SongListAdapter made at start. Each text change runs search from scratch. It empties the
 * lists, copies every library index whose title contains the text, ignoring case, with its artist
 * and path, and then tells the adapter to redraw.
 */
package com.mellatro.myapplication;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Lists the library's songs whose title holds the typed text, ignoring case; a tap plays the song.
 */
public class Search_Activity extends AppCompatActivity {
    ArrayList<String> MusicNames = new ArrayList<String>();
    ArrayList<String> MusicPath = new ArrayList<String>();
    ArrayList<String> Artistsnames = new ArrayList<String>();
    SongListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // The adapter wraps these same list objects, so search refilling them in place updates the
        // rows; assigning new lists would leave the adapter on the old ones.
        adapter = SongListAdapter.show(this, R.id.lstsearch, MusicNames, Artistsnames, MusicPath, false);
        // An empty string is contained in every title, so the screen opens listing the whole
        // library.
        search("");
        ((EditText) findViewById(R.id.txtsearch)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString());
            }
        });
    }

    private void search(String text) {
        MusicNames.clear();
        Artistsnames.clear();
        MusicPath.clear();
        // Artist and path are read at the title's index, so Tab1.Artistsnames and Tab1.filepaths
        // must be at least as long as Tab1.MusicNames.
        for (int x = 0; x < Tab1.MusicNames.size(); x++) {
            if (Tab1.MusicNames.get(x).toLowerCase().contains(text.toLowerCase())) {
                MusicNames.add(Tab1.MusicNames.get(x));
                Artistsnames.add(Tab1.Artistsnames.get(x));
                MusicPath.add(Tab1.filepaths.get(x));
            }
        }
        adapter.notifyDataSetChanged();
    }
}

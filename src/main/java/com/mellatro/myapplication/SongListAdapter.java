package com.mellatro.myapplication;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of song names with their artists, from two parallel lists, for the screens that list songs.
 */
public class SongListAdapter extends ArrayAdapter<String> {
    /**
     * These run parallel to the names; row i shows artists.get(i).
     */
    private final List<String> artists;

    public SongListAdapter(Context context, List<String> names, List<String> artists) {
        // The base adapter writes each name into R.id.SongName of the row layout.
        super(context, R.layout.listsong, R.id.SongName, names);
        this.artists = artists;
    }

    @Override
    public View getView(int position, View convertview, ViewGroup parent) {
        // Rows are reused through convertview, so the artist must be set on every call.
        View view = super.getView(position, convertview, parent);
        ((TextView) view.findViewById(R.id.txtMusicSize)).setText(artists.get(position));
        return view;
    }

    /**
     * Lists the songs in the activity's list view; a tap plays the song at that position, marked
     * as playlist playback or not.
     */
    public static SongListAdapter show(final Activity activity, int listid, List<String> names,
                                       List<String> artists, final List<String> paths, final boolean playlist) {
        ListView listView = (ListView) activity.findViewById(listid);
        SongListAdapter adapter = new SongListAdapter(activity, names, artists);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // paths is read at tap time, so in-place changes to the list, as in search, are
                // seen.
                new CommonMethods().playselectedsong(activity, paths.get(position));
                // Set after the call, so a read of the flag inside playselectedsong sees the mode
                // from before this tap.
                CommonMethods.blnplaylist = playlist;
            }
        });
        return adapter;
    }
}

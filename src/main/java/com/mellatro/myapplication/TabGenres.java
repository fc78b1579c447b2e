/*
 * Lists the genre names from the MediaStore genres table in a ListView and opens MGenres for the
 * genre that is tapped. getGenres fills the static GenreNames list once and then reuses it; the
 * adapter draws each row from that list by position, and the click handler passes GenreNames at
 * the tapped position as the "genre" extra. When the external storage root is not writable, no
 * adapter is set and only the empty-state text shows.
 */
package com.mellatro.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.mellatro.myapplication.Selectedgenre.MGenres;

import java.util.ArrayList;
import java.util.List;

public class TabGenres extends Fragment {
    /**
     * These lists are static and shared across instances.
     */
    public static ArrayList<String> GenreNames = new ArrayList<String>();
    public static ArrayList<String> NoofTracks = new ArrayList<String>();
    public static ArrayList<String> arts = new ArrayList<String>();
    private Cursor musicCursor;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.activity_tab_genres, container, false);
        ListView lstresults=(ListView)view.findViewById(R.id.lstgenres);
        // The adapter and the empty-state check are only set up when the external storage root is
        // writable.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            // getCount follows the cached list's size, and getView reads GenreNames by position,
            // so the two stay aligned.
            AppsListAdapter adapter = new AppsListAdapter(this.getActivity(), getGenres());
            lstresults.setAdapter(adapter);
            TextView textView;
            // The second getGenres call returns the cached list unless the first call found no
            // genres, in which case it queries again.
            if (getGenres().size() > 0) {
                textView = (TextView) view.findViewById(R.id.txtNogenres);
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView = (TextView) view.findViewById(R.id.txtNogenres);
                textView.setVisibility(View.VISIBLE);
            }
        }
        else
        {
            TextView textView = (TextView) view.findViewById(R.id.txtNogenres);
            textView.setVisibility(View.VISIBLE);

        }
        // The click listener is attached either way; without an adapter the list has no rows, so
        // it never fires.
        lstresults.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),MGenres.class);
                // The list position is also the index into GenreNames, because getView fills each
                // row from that list.
                intent.putExtra("genre", GenreNames.get(position));
                startActivity(intent);

            }
        });
        return view;
    }

    /**
     * The superclass is created with no items; getCount uses the passed list's size and getView
     * reads GenreNames directly.
     */
    public class  AppsListAdapter extends ArrayAdapter<PackageInfo> {
        List<String> items;
        LayoutInflater inflater;
        PackageManager pm;
        boolean[] itemChecked;

        public  AppsListAdapter(Context context, List<String> items) {
            super(context, 0);
            this.items = items;
            inflater = LayoutInflater.from(context);
            pm = context.getPackageManager();
            itemChecked = new boolean[items.size()];


        }
        public CompoundButton.OnCheckedChangeListener mLisner = new CompoundButton.OnCheckedChangeListener() {



            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        };

        @Override
        public View getView(int position, View convertview, ViewGroup parent) {
            // A recycled row only needs its text reset, because the genre name is its only field.
            if (convertview == null) {
                convertview = inflater.inflate(R.layout.lstgenres, null);
            }

            TextView textView= (TextView)convertview.findViewById(R.id.genrenames);
            textView.setText(GenreNames.get(position));
            return convertview;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }
    // Loads the genre names once and caches them in GenreNames
    private List<String> getGenres() {

        // Genre names are fetched once into the static GenreNames list and reused while it is
        // non-empty. Unlike albums, duplicate names are not filtered out.
        if (GenreNames.size() == 0) {
            System.gc();
            final String[] proj = {
                    MediaStore.Audio.Genres.NAME,
            };
            musicCursor = getActivity().managedQuery(
                    android.provider.MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                    proj, null, null, null);
            // Each cursor row is read at absolute position x, and its name is appended in cursor
            // order, so list positions follow the query's row order.
            for (int x = 0; x < musicCursor.getCount(); x++) {
                String strgenre;
                int genre_index = musicCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Genres.NAME);

                musicCursor.moveToPosition(x);
                strgenre = musicCursor.getString(genre_index);
                GenreNames.add(strgenre);




            }
        }
        return GenreNames;
    }
}

/*
 * Shows a grid with one cell per distinct artist in the MediaStore audio rows. getArtists keeps
 * the first row seen for each artist in three static parallel lists: the artist name, that row's
 * file path and its album. Each cell draws album art found by matching the album name against
 * Tab3's Albumnames and Albumarts lists, with a drawable placeholder when no art is found. Tapping
 * a cell opens CurrentArtist with the artist name and that art path as extras.
 */
package com.mellatro.myapplication;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Tab2 extends Fragment {

    /**
     * ArtistsNames, filepathsimg and AlbumNames are filled together in getArtists and share
     * positions; position i holds the first song found for artist i.
     */
    public static ArrayList<String> ArtistsNames=new ArrayList<String>();
    public static ArrayList<String> AlbumNames=new ArrayList<>();
    public static ArrayList<String> NoofTracks=new ArrayList<String>();
    public static ArrayList<String> arts=new ArrayList<>();
    public static ArrayList<String> filepathsimg=new ArrayList<>();

    private Cursor musicCursor;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view=inflater.inflate(R.layout.activity_tab2,container,false);
        GridView listView=view.findViewById(R.id.gridartist);
        // Same storage check as the songs tab: without write access no query runs and the "no
        // artists" text shows.
        if (Environment.getExternalStorageDirectory().canWrite()) {
        // getArtists runs twice here; the second call skips the rebuild only when the
        // artist count happens to equal the song count.
        AppsListAdapter adapter = new AppsListAdapter(getActivity(),getArtists());
        listView.setAdapter(adapter);
        if((getArtists().size()>0)){
            TextView textView=view.findViewById(R.id.txtNoarts);
            textView.setVisibility(View.INVISIBLE);
        }
        else {
            TextView textView=view.findViewById(R.id.txtNoarts);
            textView.setVisibility(View.VISIBLE);

        }
    }
    else {
            TextView textView=view.findViewById(R.id.txtNoarts);
            textView.setVisibility(View.VISIBLE);

        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent=new Intent(getActivity(),CurrentArtist.class);
                // The extras are added one at a time. If the album is missing from Tab3, the
                // "artist" extra is already set, "alid" is left out, and the activity still
                // starts.
                try {
                    intent.putExtra("artist",ArtistsNames.get(position));
                    intent.putExtra("alid",Tab3.Albumarts.get(Tab3.Albumnames.indexOf(AlbumNames.get(position))));


                } catch (Exception ex) {

                }

                startActivity(intent);
            }
        });

        return view;
    }
    @Override
    public void onStart() {
        super.onStart();
    }
    private List<String> getArtists()
    {
        // Only ARTIST, DATA and ALBUM are read below; the other projected columns are fetched but
        // not used here.
        String[] proj = { MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.TITLE,
                MediaStore.Audio.Media.SIZE,
                MediaStore.Audio.AudioColumns.ARTIST,
                MediaStore.Audio.AudioColumns.ALBUM};
        musicCursor =getActivity().managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null,null, null);
        // The rebuild runs whenever the artist count differs from the number of audio rows. For
        // example, 120 songs by 15 artists gives 15 against 120, so every call rescans. With no
        // rows and no artists, both counts are 0 and the lists are kept.
        if (ArtistsNames.size() != musicCursor.getCount()) {
            filepathsimg.clear();
            ArtistsNames.clear();
            AlbumNames.clear();
            System.gc();
            for (int x = 0; x < musicCursor.getCount(); x++) {

                int Artist_Index = musicCursor
                        .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
                int path_index=musicCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.DATA);
                int al_index=musicCursor.getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM);

                musicCursor.moveToPosition(x);
                String strartist = musicCursor.getString(Artist_Index);
                String strpath = musicCursor.getString(path_index);
                // Artists are deduplicated by exact string, so the first row's path and album
                // stand for that artist; ArrayList.contains also matches null, so a null artist is
                // listed once.
                if (!ArtistsNames.contains(strartist)) {
                    ArtistsNames.add(strartist);
                    filepathsimg.add(strpath);
                    AlbumNames.add(musicCursor.getString(al_index));
                }
            }

        }

        return ArtistsNames;
    }
    /**
     * Grid adapter whose items is ArtistsNames itself, so it sees every rebuild made by
     * getArtists; getView reads names and albums by the same position.
     */
    public class AppsListAdapter extends ArrayAdapter<PackageInfo> {
        List<String> items;
        LayoutInflater inflater;
        PackageManager pm;
        boolean itemChecked[];
        public CompoundButton.OnCheckedChangeListener mLisner = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        };
        public AppsListAdapter(Context context, List<String> items) {
            super(context, 0);
            this.items = items;
            inflater = LayoutInflater.from(context);
            pm = context.getPackageManager();
            itemChecked=new boolean[items.size()];
        }
        public int getCount() { return items.size(); }
        public View getView(final int position, View convertview, ViewGroup parent) {
            if (convertview == null) {
                convertview = inflater.inflate(R.layout.listarttists, null);
            }
            TextView textView = convertview.findViewById(R.id.grid_text);
            ImageView imgv=convertview.findViewById(R.id.grid_image);
            TextView txtview=convertview.findViewById(R.id.nooftracks);
            textView.setText(Tab2.ArtistsNames.get(position));
            try{
                // An unknown album gives index -1 and throws, and the catch shows newart1.
                Picasso.with(getActivity())
                        .load(Uri.fromFile(new File(Tab3.Albumarts.get(Tab3.Albumnames.indexOf(AlbumNames.get(position))) )))
                        .into(imgv);

                // If no image is set right after the request, newart1 is shown; a load that
                // finishes later can replace it.
                if(imgv.getDrawable()==null){
                    imgv.setImageResource(R.drawable.newart1);
                }
            }
            catch (Exception ex){
                imgv.setImageResource(R.drawable.newart1);
            }
            return convertview;
        }
    }


}

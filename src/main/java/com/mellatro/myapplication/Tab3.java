/*
 * Shows the device's albums from the MediaStore albums table as a grid and lets the user open,
 * play or share one. getAlbums fills the static parallel lists Albumnames and Albumarts once, and
 * the adapter and the grid's click handler both index those lists by grid position.
 * strSelectedAlbum is the state shared by every action: a grid tap, a tap on a cell's menu icon,
 * or the context menu sets it, and getFirstSong, shareAlbum and the "View list" branch read it.
 * Play looks up the first matching track in the audio media table, while Send takes its paths from
 * Tab1's parallel lists filepaths and AlbumName.
 */
package com.mellatro.myapplication;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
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

/**
 * Albumnames, Albumarts and SongSize are static. Their contents outlive the fragment and are shared
 * with any other code that reads Tab3's lists.
 */
public class Tab3 extends Fragment {
    public static ArrayList<String>filepaths=new ArrayList<>();
    private Cursor musicCursor;
    private int path_column_index;
    public static ArrayList<String> Albumnames = new ArrayList<String>();
    public static ArrayList<String> Albumarts = new ArrayList<String>();
    ImageView menuimage;
    GridView grid;
    public static ArrayList<String>SongSize=new ArrayList<>();
    /**
     * Holds the album that the context-menu actions work on, so it has to be set before
     * onContextItemSelected runs.
     */
    String strSelectedAlbum="";
    public boolean firsttime = false;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.activity_tab3, container, false);
        menuimage=(ImageView)view.findViewById(R.id.menuimage);
        // The grid and its adapter are only built when the external storage root is writable;
        // otherwise grid stays null and only the empty-state text is shown.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            // The adapter wraps the cached Albumnames list itself. getCount follows that list's
            // size, while getView reads Albumnames and Albumarts by the same position.
            AppsListAdapter adapter = new AppsListAdapter(this.getActivity(),getAlbums());
            grid = (GridView) view.findViewById(R.id.grid);
            grid.setAdapter(adapter);
            TextView textView;
            // On this second call the list is already filled, so getAlbums returns the cache
            // without querying again; it only queries again when the first call found no albums.
            if (getAlbums().size() > 0) {
                textView = (TextView) view.findViewById(R.id.txtNoAlbums);
                textView.setVisibility(View.INVISIBLE);
            } else {
                textView = (TextView) view.findViewById(R.id.txtNoAlbums);
                textView.setVisibility(View.VISIBLE);
            }
            grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent in = new Intent(getActivity(), CurrentAlbum.class);
                    // The art path from Albumarts is passed under the "Albumid" key, at the same
                    // index as the album name.
                    in.putExtra("Album", Albumnames.get(position));
                    in.putExtra("Albumid", Albumarts.get(position));
                    startActivity(in);
                    strSelectedAlbum = Albumnames.get(position);
                }
            });

        }
        else
        {
            TextView textView = (TextView) view.findViewById(R.id.txtNoAlbums);
            textView.setVisibility(View.VISIBLE);

        }
        return view;

    }
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu icon holds its row's album, also for a long press that skips the click.
        strSelectedAlbum = (String) v.getTag();
        menu.setHeaderTitle(strSelectedAlbum);
        // Play and Send use fixed item ids 0 and 1, while "View list" and "Cancel" take the icon
        // view's id, so onContextItemSelected recognises "View list" by its title.
        menu.add(0, 0, 0, "Play");
        menu.add(0, v.getId(), 0, "View list");
        menu.add(0, 1, 0, "Send");
        menu.add(0, v.getId(), 0, "Cancel");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        if (item.getItemId()== 0) {


            // getFirstSong runs a full media query on each call, so this branch queries twice; the
            // track's file must exist on disk before playback starts, otherwise a non-cancelable
            // alert with a single OK button is shown.
            if (new File(getFirstSong()).exists()) {
                Tab1.longpathselected=getFirstSong();
                CommonMethods m = new CommonMethods();
                m.playselectedsong(this.getActivity(), Tab1.longpathselected);
                CommonMethods.blnplaylist = false;
            } else {
                AlertDialog.Builder a_builder = new AlertDialog.Builder(getActivity());
                a_builder.setTitle("Sorry");
                a_builder.create();
                a_builder.setCancelable(false);
                a_builder.setMessage("Nothing to play on selected Album")
                        .setPositiveButton("OK",
                                null).show();

            }
        }
            if (item.getItemId() == 1) {

            shareAlbum();


            }
        // This compares against the same literal that onCreateContextMenu passed to menu.add.
        if (item.getTitle()=="View list") {
            Intent in = new Intent(getActivity(), CurrentAlbum.class);
            // Albumnames has no duplicate names, so indexOf finds the single row for the selected
            // album, and the same index gives its art path.
            in.putExtra("Album", Albumnames.get(Albumnames.indexOf(strSelectedAlbum)));
            in.putExtra("Albumid", Albumarts.get(Albumnames.indexOf(strSelectedAlbum)));
            startActivity(in);
        }
        return super.onContextItemSelected(item);



    }
    /**
     * The superclass is created with no items of its own; getCount and getView are overridden to
     * draw from the items list and the static album lists instead.
     */
    private class AppsListAdapter extends ArrayAdapter<PackageInfo> {
        private AppsListAdapter(Context context, List<String> items) {
            super(context, 0);
            this.items = items;
            inflater = LayoutInflater.from(context);
            pm = context.getPackageManager();
            itemChecked = new boolean[items.size()];





        }
        List<String> items;
        LayoutInflater inflater;
        PackageManager pm;
        boolean[] itemChecked;

        public CompoundButton.OnCheckedChangeListener mLisner = new CompoundButton.OnCheckedChangeListener() {



            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            }
        };

        @Override
        public View getView(final int position, View convertview, ViewGroup parent) {
            // A recycled cell is reused as is, and every field below is reset for the current
            // position.
            if (convertview == null) {
                convertview = inflater.inflate(R.layout.artistgridview, null);
            }

            TextView textView= (TextView)convertview.findViewById(R.id.grid_text);
            ImageView imageView= (ImageView)convertview.findViewById(R.id.grid_image);
            ImageView imgmenu=(ImageView)convertview.findViewById(R.id.imgallsongsmenu);
            ImageView imgnoart=(ImageView)convertview.findViewById(R.id.imgnoart);
            textView.setText(Albumnames.get(position));
            // The no-art image is hidden on every bind, so a cell only ever shows either Picasso's
            // image or the newart1 fallback.
            imgnoart.setVisibility(View.INVISIBLE);
            try {
                // Albumarts holds the album art file path for each album
                Picasso.with(getActivity())
                        .load(Uri.fromFile(new File(Albumarts.get(position))))
                        .into(imageView); if ( imageView.getDrawable() == null )
                {
                    // The fallback applies if the ImageView has no drawable right after the
                    // Picasso call, or if an album has no art path.
                    imageView.setImageResource(R.drawable.newart1);
                }
            }
            catch(Exception r)
            {
                // Any exception from building the File or the Uri, such as a null art path, ends
                // up here.
                imageView.setImageResource(R.drawable.newart1);

            }

            // Registering on every bind also makes a long press on the icon open the same context
            // menu.
            registerForContextMenu(imgmenu);
            // onCreateContextMenu reads this tag as the album name.
            imgmenu.setTag(Albumnames.get(position));
            imgmenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is final and captured per bind, so a recycled cell uses the album
                    // it currently shows.
                    strSelectedAlbum=Albumnames.get(position);
                    getActivity().openContextMenu(v);
                }
            });

            return convertview;
        }

        @Override
        public int getCount() {
            return items.size();
        }
    }

    private List<String> getAlbums() {

        // The query only runs while the static list is empty, so once filled, later MediaStore
        // changes are not picked up by this fragment.
        if (Albumnames.size()==0) {
            System.gc();
            Albumnames.clear();
            Albumarts.clear();
            final String[] proj = {
                    "album_art", "album"};
            musicCursor = getActivity().managedQuery(
                    android.provider.MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                    proj, null, null, null);


            // Rows are read by absolute position: moveToPosition(x) for x from 0 to count minus 1,
            // with the column indexes looked up again in each pass.
            for (int x = 0; x < musicCursor.getCount(); x++) {
                String stralbum;
                int art_index;

                int album_index = musicCursor
                        .getColumnIndexOrThrow("album");

                art_index = musicCursor.getColumnIndexOrThrow("album_art");

                musicCursor.moveToPosition(x);


                stralbum = musicCursor.getString(album_index);
                // Albums are keyed by name only. When several rows share a name, only the first
                // row's art is kept, so Albumnames and Albumarts stay parallel: index i in one matches
                // index i in the other.
                if (!Albumnames.contains(stralbum)) {
                    Albumnames.add(stralbum);

                    Albumarts.add(musicCursor.getString(art_index));


                }
            }
        }

        return Albumnames;
    }
    /**
     * Scans every audio row in the cursor's order and returns the _data path of the first row
     * whose album equals strSelectedAlbum; if no row matches, song keeps its initial value.
     */
    private String getFirstSong() {
        System.gc();
        final String[] proj = {
                "_id", "_data", "title", "_size", "artist", "album"};
        musicCursor = getActivity().managedQuery(
                android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                proj, null, null, null);
        String strpath = "";
        String song = "";

        for (int x = 0; x < musicCursor.getCount(); x++) {
            String strsongname;
            int song_index = musicCursor
                    .getColumnIndexOrThrow("title");
            int album_index = musicCursor
                    .getColumnIndexOrThrow("album");
            int artist_index = musicCursor
                    .getColumnIndexOrThrow("artist");
            int path_index = musicCursor

                    .getColumnIndexOrThrow("_data");
            musicCursor.moveToPosition(x);
            strsongname = musicCursor.getString(song_index);


            String album = musicCursor.getString(album_index);
            strpath = musicCursor.getString(path_index);

            // Matching is by album name only, so when two albums share a name, the first track of
            // either one can be returned.
            if (strSelectedAlbum.equals(album)) {
                song=strpath;
                break;
            }
        }


return song;
    }
    private void shareAlbum() {
        // Nothing happens, not even the progress dialog, when Tab1 holds no paths.
        if (Tab1.filepaths.size() > 0) {
            final ProgressDialog dialog2 = new ProgressDialog(getActivity());
            dialog2.setIndeterminate(false);
            dialog2.setMessage("Loading Track(s) please wait....");
            dialog2.setCanceledOnTouchOutside(false);
            dialog2.setCancelable(false);
            dialog2.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog2.show();
            // The URI list is built off the main thread while the spinner shows.
            new Thread(new Runnable() {
                public void run() {

                    final ArrayList<Uri> uris = new ArrayList<Uri>();
                    final Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND_MULTIPLE);

                    intent.setType("audio/mp3");
                    final List<ResolveInfo> AppsList = getActivity().getPackageManager().queryIntentActivities(intent, 0);
                    // If no app handles ACTION_SEND_MULTIPLE for audio/mp3, no URIs are collected,
                    // but the chooser still opens with an empty stream list.
                    if (AppsList.size() > 0) {
                        for (int x = 0; x < Tab1.filepaths.size(); x++) {
                            // Tab1.filepaths and Tab1.AlbumName are read as parallel lists: index
                            // x in one belongs with index x in the other.
                            if (strSelectedAlbum.equals(Tab1.AlbumName.get(x))) {
                            File file = new File(Tab1.filepaths.get(x));
                            uris.add(Uri.fromFile(file));
                        }
                        }
                    }

                    // The chooser is started from the dismiss listener, so it only opens after the
                    // loop above has finished filling uris.
                    dialog2.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                            startActivity(Intent.createChooser(intent, "Share With"));


                        }
                    });
                    dialog2.dismiss();


                }

            }).start();
        }
    }

}

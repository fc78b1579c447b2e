/*
 * Builds the song list from MediaStore audio rows and lets the user play, send, delete or
 * otherwise act on a song from each row. onCreateView first restores repeat, shuffle and last-song
 * settings from the startup_data table. It then calls getSongs to fill the static parallel lists,
 * and picks the current song from those lists. Each row's popup menu and long press store the
 * chosen row in the static fields index, strLongSelected and longpathselected, and the menu
 * actions read those fields rather than the row position. A confirmed delete removes the file,
 * then calls deleted(), which empties the lists and runs getSongs again.
 */
package com.mellatro.myapplication;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.view.menu.MenuBuilder;
import android.support.v7.widget.PopupMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists song rows as parallel static lists indexed by position: filepaths, MusicNames,
 * Artistsnames and AlbumName. They outlive the fragment, so a re-created view reuses them and
 * skips the query.
 */
public class Tab1 extends Fragment {
    public static ArrayList<String> filepaths = new ArrayList<>();
    public static ArrayList<String> MusicNames = new ArrayList<>();
    public static ArrayList<String> Artistsnames = new ArrayList<>();
    public static ArrayList<String> AlbumName = new ArrayList<>();
    /**
     * MediaStore _ID of each song as a string, at the same position as its path in filepaths; the
     * playlist menu entry sends it as the "aid" extra.
     */
    public static ArrayList<String> AudioIDS = new ArrayList<>();
    /**
     * Gets one album-art content URI for each new path, added before the file-exists test in
     * getSongs, so it can hold more entries than filepaths.
     */
    public static ArrayList<Uri> uris = new ArrayList<>();
    /**
     * Title of the row whose menu or long press fired last; the delete dialogs show it.
     */
    public static String strLongSelected = "Not Initialized";
    /**
     * One player shared through a static field, created when the class is loaded rather than per
     * fragment.
     */
    public static MediaPlayer mediaPlayer = new MediaPlayer();
    public static boolean isStoped = false;
    public static String strcurrenname, strcurrentartist;
    public static String strcurrentpathtoplay = "";
    public static Boolean blnshuffle = false, ispause = false;
    public static boolean blnhasstarted = false;
    /**
     * Position of the row whose menu or long press fired last; the playlist entry reads AudioIDS
     * at this position.
     */
    public static int index = 0;
    /**
     * Path of that same row; the delete, send and play menu entries act on it.
     */
    public static String longpathselected = "Not Set";
    public static String longselected = "Not Set";
    /**
     * Loaded from the repeat_status column of the startup_data row; stays 0 when that row is not
     * read.
     */
    public static int repeatstatus = 0;
    private static Boolean blnSecondMenu = false;
    BluetoothAdapter bt = null;
    boolean succdel = false;
    CommonMethods methods;
    ImageView menuimage;
    ImageView artistplay;
    Database database;
    AppsListAdapter adapter5;
    private Cursor musicCursor;
    PackageManager pm;
    private int path_column_index;
    /**
     * True only between a delete that left no file behind and the rebuild that follows it.
     */
    private boolean successfullyDeleted = false;
    boolean donesearching = false, errormsgedisplayed = false;
    boolean menuitem2 = false;
    boolean isfirst = false;

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        final View view = inflater.inflate(R.layout.activity_tab1, container, false);

        // When the external storage root is not writable, no settings are read, no query runs and
        // only the "no music" text is shown.
        if (Environment.getExternalStorageDirectory().canWrite()) {
            methods = new CommonMethods();
            database = new Database(getActivity());
            // The settings row is read only when insertStartup_Data returns true; otherwise the
            // static defaults stay as they are.
            if (database.insertStartup_Data(0, 0, "false", "", "")) {
                SQLiteDatabase db = database.getReadableDatabase();
                // Reads the row with _id 0. On an empty result moveToFirst leaves the cursor after
                // the last row, so the loop body never runs.
                Cursor res = db.rawQuery("SELECT * FROM " + "startup_data" + " WHERE " + "_id" + "=0", null);
                res.moveToFirst();
                while (res.isAfterLast() == false) {
                    // repeat_status is stored as text; a value that is not a number throws
                    // NumberFormatException here.
                    repeatstatus = Integer.parseInt(res.getString(res.getColumnIndex("repeat_status")));
                    String shuffle = res.getString(res.getColumnIndex("shuffle_status"));
                    strcurrentpathtoplay = res.getString(res.getColumnIndex("current_songpath"));
                    File fl = new File(strcurrentpathtoplay);
                    // A saved path whose file is gone is blanked, so the fallback below picks the
                    // first listed song instead.
                    if (!fl.exists()) {
                        strcurrentpathtoplay = "";
                    }
                    // Any shuffle_status other than the exact text "false" turns shuffle on.
                    // Nothing here sets it back to false, so an earlier true value survives.
                    if (!shuffle.equals("false")) {
                        blnshuffle = true;
                    }

                    res.moveToNext();
                }
                res.close();
                database.close();
            }
            if (!isfirst) {
                isfirst = true;
            }
            ListView listView = view.findViewById(R.id.appMusic);
            // getSongs() must run before the filepaths size check below, because it is what
            // fills the static lists.
            AppsListAdapter adapter = new AppsListAdapter(getActivity(), getSongs());
            listView.setAdapter(adapter);
            if ((filepaths.size() > 0)) {
                TextView textView = view.findViewById(R.id.txtNomusic);
                textView.setVisibility(View.INVISIBLE);
                // A saved path that is not in filepaths is left for the first song, as an empty one is.
                if (filepaths.contains(strcurrentpathtoplay)) {
                    // indexOf gives a position that is valid in every parallel list. For example,
                    // a saved path at position 3 takes its title from MusicNames[3] and its artist
                    // from Artistsnames[3].
                    strcurrenname = MusicNames.get(filepaths.indexOf(strcurrentpathtoplay));
                    strcurrentartist = Artistsnames.get(filepaths.indexOf(strcurrentpathtoplay));
                } else {
                    // With no listed saved song, the first listed song becomes current; this branch
                    // is only reached when filepaths is not empty.
                    strcurrentpathtoplay = filepaths.get(0);
                    strcurrenname = MusicNames.get(filepaths.indexOf(strcurrentpathtoplay));
                    strcurrentartist = Artistsnames.get(filepaths.indexOf(strcurrentpathtoplay));
                }
                TextView sngname = view.findViewById(R.id.txtNomusic);
                sngname.setVisibility(View.INVISIBLE);
            } else {
                TextView textView = view.findViewById(R.id.txtNomusic);
                textView.setVisibility(View.VISIBLE);

            }
        } else {
            TextView textView = view.findViewById(R.id.txtNomusic);
            textView.setVisibility(View.VISIBLE);
        }

        return view;

    }

    private List<String> getSongs() {
        try {
            // The query runs only while filepaths is empty, so re-created views reuse the static
            // lists; deleted() empties them to force a fresh scan.
            if (filepaths.size() == 0) {
                System.gc();
                String[] proj = {MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.TITLE,
                        MediaStore.Audio.Media.SIZE,
                        MediaStore.Audio.AudioColumns.ARTIST,
                        MediaStore.Audio.AudioColumns.ALBUM,
                        MediaStore.Audio.AudioColumns.ALBUM_ID,};
                // No selection, arguments or sort order are passed, so every external audio row
                // comes back in the provider's order; managedQuery ties the cursor to the
                // activity's lifecycle.
                musicCursor = getActivity().managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

                for (int x = 0; x < musicCursor.getCount(); x++) {

                    path_column_index = musicCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);

                    int Artist_Index = musicCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ARTIST);
                    int musicfilename_index = musicCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                    int Album_index = musicCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM);
                    int Album_idindex = musicCursor
                            .getColumnIndexOrThrow(MediaStore.Audio.AudioColumns.ALBUM_ID);
                    int Audio_IDindex = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

                    // Each pass reads row x directly by position, so the loop covers rows 0 to
                    // getCount()-1 once each.
                    musicCursor.moveToPosition(x);
                    String filename = musicCursor.getString(path_column_index);
                    String fname = musicCursor.getString(musicfilename_index);
                    String strArtist = musicCursor.getString(Artist_Index);
                    String strAlbum = musicCursor.getString(Album_index);
                    String straudioID = musicCursor.getString(Audio_IDindex);
                    // A path already listed is skipped, so each file appears once even if
                    // MediaStore returns it twice.
                    if (!filepaths.contains(filename)) {
                        Uri sArtworkUri = Uri
                                .parse("content://media/external/audio/albumart");
                        // ALBUM_ID is parsed as an int; a null or non-numeric value throws, the
                        // catch below ends the scan, and rows added up to that point stay.
                        Uri uri = ContentUris.withAppendedId(sArtworkUri,
                                Integer.valueOf(musicCursor.getString(Album_idindex)));
                        uris.add(uri);
                        // Titles of 35 or more characters become their first 32 plus "...". A
                        // 40-character title therefore ends at 35 characters, and an exactly
                        // 35-character title is also cut to 32 plus "...".
                        int lenght = 35;
                        if (fname.length() >= lenght) {
                            fname = fname.substring(0, (lenght - 3)) + "...";
                        }
                        // Artists of 44 or more characters keep all 44 and gain "...", so the
                        // result is 47 characters. A null artist or title throws here and ends the
                        // scan through the catch.
                        if (strArtist.length() >= 44) {
                            strArtist = strArtist.substring(0, 44) + "...";
                        }

                        // All five lists are appended together and only for files that exist,
                        // which keeps their positions aligned; uris sits outside this check.
                        File fl = new File(filename);
                        if (fl.exists()) {
                            Artistsnames.add(strArtist);
                            MusicNames.add(fname);
                            AlbumName.add(strAlbum);
                            filepaths.add(filename);
                            AudioIDS.add(straudioID);
                        }

                    }
                }

            }

        } catch (Exception ex) {

        }
        // Returns the static list itself, so the adapter's items is the same object that deleted()
        // later clears and refills.
        return filepaths;
    }


    /**
     * Row adapter over the static song lists. getCount comes from items, which is filepaths, and
     * getView reads MusicNames and Artistsnames at the same position. The super call passes no
     * backing array, so the overridden getCount is what sizes the list.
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
            itemChecked = new boolean[items.size()];
        }

        public int getCount() {
            return items.size();
        }

        /**
         * Recycled row views get fresh listeners on every bind, so each listener captures the
         * position the row now shows.
         */
        public View getView(final int position, View convertview, ViewGroup parent) {
            if (convertview == null) {
                convertview = inflater.inflate(R.layout.musiclistview, null);
            }

            TextView textView = convertview.findViewById(R.id.SongName);
            TextView textView1 = convertview.findViewById(R.id.txtsize);
            TextView size = convertview.findViewById(R.id.txtMusicSize);
            String SongName = MusicNames.get(position);
            textView.setText(SongName);
            size.setText(Artistsnames.get(position));
            final ImageView imgmenu = convertview.findViewById(R.id.imgallsongsmenu);
            final ImageView imgart = convertview.findViewById(R.id.appIcon);
            // The menu button first records this row in the static selection fields; every menu
            // action below reads those fields, not position.
            imgmenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    blnSecondMenu = false;
                    index = position;
                    strLongSelected = MusicNames.get(position);
                    longpathselected = filepaths.get(position);
                    // The anonymous PopupMenu subclass handles clicks by overriding
                    // onMenuItemSelected; ids not listed fall through to the superclass.
                    PopupMenu popupMenu=new PopupMenu(getContext(),v){
                        @Override
                        public boolean onMenuItemSelected(MenuBuilder menu, MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.ringtone:
                                    methods.setRingtone(getContext());
                                    return true;
                                case R.id.prior:
                                    methods.playprev(getContext());
                                    return true;
                                case R.id.Next:
                                    methods.playnext(getContext());
                                    return true;
                                case R.id.delete:
                                    // The delete entry only opens a Yes/No dialog; this listener
                                    // does the work when Yes is pressed and does nothing for No.
                                    DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                switch (which) {
                                                    case DialogInterface.BUTTON_POSITIVE:
                                                        File del = new File(longpathselected);
                                                        methods.DeleteRecursive(del);
                                                        // After the delete, a scan request is broadcast for
                                                        // the same path so MediaStore can drop or refresh
                                                        // its row.
                                                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(del.toString()))));
                                                        // Success is judged only by the file no longer
                                                        // existing, whatever DeleteRecursive did.
                                                        successfullyDeleted = !del.exists();
                                                        if (successfullyDeleted) {
                                                            try {
                                                                // Blocks the thread running the dialog callback, the
                                                                // UI thread, for 400 ms before the confirmation and
                                                                // the list rebuild.
                                                                Thread.sleep(400);
                                                            } catch (InterruptedException ex) {
                                                                ex.printStackTrace();
                                                            }
                                                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                                            builder.setTitle("Deleted");
                                                            builder.setCancelable(false);
                                                            builder.setMessage(strLongSelected + " is successfully deleted").setPositiveButton("OK", null).show();
                                                            // Rebuilds every list from MediaStore, so any
                                                            // scanner delay can leave the deleted file in
                                                            // MediaStore; the file-exists check in getSongs
                                                            // still filters it out.
                                                            deleted();
                                                            successfullyDeleted = false;
                                                        }
                                                        break;
                                                    case DialogInterface.BUTTON_NEGATIVE:

                                                        break;
                                                }
                                            }
                                    };
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                    builder.setTitle("Delete/Remove");
                                    builder.setCancelable(false);
                                    builder.create();
                                    builder.setMessage("Are you sure you want to Remove " + strLongSelected + " ?").setPositiveButton("Yes", dialogClick)
                                            .setNegativeButton("No", dialogClick).show();

                                    return true;
                                case R.id.send:
                                    methods.send(getContext(), longpathselected);
                                    return true;
                                case R.id.favs:
                                    methods.addtofav(getContext());
                                    return true;
                                case R.id.play:
                                    methods.playselectedsong(getContext(),longpathselected);
                                    return true;
                                case R.id.playlist:

                                    Intent intent=new Intent(getActivity(),AddToPlaylist.class);
                                    // index was set when this menu opened, so the extra is the
                                    // MediaStore id of that row's song.
                                    intent.putExtra("aid",AudioIDS.get(index));
                                    startActivity(intent);
                                    return true;
                                default:
                                    return super.onMenuItemSelected(menu,item);


                            }
                        }
                    };
                    popupMenu.inflate(R.menu.contextmenu);
                    popupMenu.show();

                    }
            });
            // On API 15 and later a long press opens the same popup through callOnClick, which was
            // added at that level; on older versions it only records the selection.
            convertview.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View v) {
                    index = position;
                    strLongSelected = MusicNames.get(position);
                    longpathselected = filepaths.get(position);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        imgmenu.callOnClick();
                    }
                    // Returning true consumes the event, so the release does not also play the row.
                    return true;
                }
            });
            try {

                // Artwork path is found by the album name's position in Tab3.Albumnames; a missing
                // album gives -1, which throws and shows the placeholder below.
                Picasso.with(getActivity())
                        .load(Uri.fromFile(new File(Tab3.Albumarts.get(Tab3.Albumnames.indexOf(AlbumName.get(position))))))
                        .into(imgart);
                // Picasso loads in the background, so the drawable can still be empty right after
                // into(); the same load is requested again, then music6 is set, and a load that
                // completes later can still replace it.
                if (imgart.getDrawable() == null) {
                    Picasso.with(getActivity())
                            .load(Uri.fromFile(new File(Tab3.Albumarts.get(Tab3.Albumnames.indexOf(AlbumName.get(position))))))
                            .into(imgart);
                }
                if (imgart.getDrawable() == null) {
                    imgart.setImageResource(R.drawable.music6);
                }

            } catch (Exception ex) {
                imgart.setImageResource(R.drawable.music6);
            }
            // A row tap plays the path at this row's own position, clears blnplaylist, and ignores
            // any failure while building the notification.
            convertview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    methods.playselectedsong(getActivity(),filepaths.get(position));
                    methods.blnplaylist = false;
                    try {
                        methods.createNotification(getActivity());
                    } catch (Exception ex) {

                    }
                }
            });
            return convertview;
        }


    }

    /**
     * Clears the per-song lists so the emptiness guard in getSongs lets the MediaStore query
     * run again, then rebuilds the adapter. uris is not cleared.
     */
    private void deleted() {

        filepaths.clear();
        MusicNames.clear();
        Artistsnames.clear();
        AlbumName.clear();
        AudioIDS.clear();

        // The list is found through the activity's view tree, so this needs the fragment's layout
        // to be attached to the activity.
        ListView listView = getActivity().findViewById(R.id.appMusic);
        AppsListAdapter adapter = new AppsListAdapter(getActivity(), getSongs());
        listView.setAdapter(adapter);
        // Keeps the soft keyboard hidden after the list is rebuilt.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

}

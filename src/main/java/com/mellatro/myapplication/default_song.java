/*
 * Lists the songs in one folder and controls playback through the shared player held in Tab1.
 * onCreate first calls loadData, which reads paths, titles and artists from the media store into
 * parallel lists. If the activity was started with a file URI, it plays that file and uses the
 * file's parent folder as the folder to list. getFolderSongs keeps only the folder entries that
 * loadData found, and the adapter maps each entry back to its title and artist through the entry's
 * index in filepaths. A handler-posted runnable refreshes the times, seek bar and play icon, and
 * the context menu actions work on the path stored in Tab1.longpathselected by a long press or by
 * a row's menu icon.
 */
package com.mellatro.myapplication;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class default_song extends Activity {
    public static ImageView imgplay;
    /**
     * filepaths, MusicNames and Artistsnames are parallel lists: index i in each refers to the
     * same media-store row, because loadData adds to all three together. They are static and
     * shared, and onCreate clears them before they are refilled.
     */
    public static ArrayList<String> filepaths = new ArrayList<String>();
    public static ArrayList<String> MusicNames = new ArrayList<String>();
    public static boolean blnAmazonAdsloaded = false;
    /**
     * Paths of the listed folder, in the order listFiles returned them. List positions index into
     * it, and getFolderSongs returns this same list object, so the adapter and this field share
     * one list.
     */
    static public ArrayList<String> AllSongs = new ArrayList<String>();
    public static ArrayList<String> Artistsnames = new ArrayList<String>();
    RelativeLayout layout;
    private Cursor musicCursor;
    private int path_column_index;
    TextView txtpath;
    /**
     * Stopwatch state: startTime is the uptime at the last start or restart of the timer,
     * timeSwapBuff adds up the time elapsed before each seek, and updatedTime is their sum.
     */
    public static long startTime = 0L;
    long timeInMilliseconds = 0L;
    long timeSwapBuff = 0L;
    long updatedTime = 0L;
    /**
     * Static, so it is created once when the class loads and is bound to that thread's looper;
     * every instance of this screen posts to the same handler.
     */
    public static Handler customHandler = new Handler();
    private boolean successfullyDeleted = false;
    private static final String APP_KEY = "YOUR_APP_KEY";
    private static final String LOG_TAG = "SimpleAdSample";
    CommonMethods methods;
    private SeekBar prgstatus;
    AdView adView2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default_song);

        // Installs a process-wide default handler, so from here on an uncaught exception on any
        // thread goes to ExceptionHandler.
        Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler(this));
        methods = new CommonMethods();
        // The static lists are cleared before loadData refills them, so entries from an earlier
        // opening, such as files removed since then, do not remain.
        MusicNames.clear();
        filepaths.clear();
        Artistsnames.clear();
        prgstatus= (SeekBar) findViewById(R.id.prgaudiostatus);
        loadData();
        Intent intent = getIntent();
        txtpath=(TextView)findViewById(R.id.txtselectedpath);
        Uri data = intent.getData();
        // With a URI, its path is played and its parent folder is listed; for example,
        // /storage/music/a.mp3 shows and lists /storage/music. Without a URI, txtpath keeps its
        // layout text, and that text becomes the folder that is listed.
        if (data != null ){
            String filePath = data.getPath();
            Tab1.strcurrentpathtoplay = data.getPath();
            txtpath.setText(filePath.substring(0,filePath.lastIndexOf("/")));
            try {

                // stop and reset return the shared player to the idle state, where setDataSource
                // is allowed; prepare is synchronous and blocks until the file is ready.
                Tab1.mediaPlayer.stop();
                Tab1.mediaPlayer.reset();
                Tab1.mediaPlayer.setDataSource(filePath);
                Tab1.mediaPlayer.prepare();
                Tab1.mediaPlayer.start();
                methods.updatesongpath(default_song.this);
            } catch (IOException  e) {
                e.printStackTrace();
                Toast.makeText(this, "Playback failed", Toast.LENGTH_LONG).show();
            }
        }
        // Both lookups need the playing path to be loaded by loadData; a file that the media
        // store does not list, or no file, keeps the shown name and artist.
        if (filepaths.contains(Tab1.strcurrentpathtoplay)) {
            Tab1.strcurrentartist=Artistsnames.get(filepaths.indexOf(Tab1.strcurrentpathtoplay));
            Tab1.strcurrenname=MusicNames.get(filepaths.indexOf(Tab1.strcurrentpathtoplay));
        }
        // Starts the refresh loop at once, with the stopwatch measured from now.
        startTime = SystemClock.uptimeMillis();
        customHandler.postDelayed(updateTimerThread,0);
        // Runs on each touch event on the seek bar and seeks to the bar's current progress, which
        // is a position in milliseconds because the refresh loop sets the bar's maximum to the
        // duration. A touch listener runs before the bar handles the event, so each seek uses the
        // progress from the previous event. Returning false lets the bar still move its thumb.
        prgstatus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(Tab1.mediaPlayer.isPlaying() || Tab1.ispause) {
                    // Banks the time elapsed since startTime and stops the loop, then restarts it
                    // from a new startTime, much like pausing and resuming a stopwatch.
                    timeSwapBuff += timeInMilliseconds;
                    customHandler.removeCallbacks(updateTimerThread);
                    Tab1.mediaPlayer.seekTo(prgstatus.getProgress());
                    try{
                        Thread.sleep(60);
                    }
                    catch (InterruptedException e){
                        e.printStackTrace();
                    }
                    startTime = SystemClock.uptimeMillis();
                    customHandler.postDelayed(updateTimerThread,0);
                }
                return false;
            }
        });
        imgplay =  (ImageView)findViewById(R.id.imgplay);
        final ImageView imgnext = (ImageView)findViewById(R.id.imgnext);
        imgplay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Tab1.mediaPlayer.isPlaying()){
                    // Pausing sets ispause, and the touch listener checks this flag to allow
                    // seeking while paused.
                    Tab1.ispause = true;
                    Tab1.mediaPlayer.pause();
                }else{
                    Tab1.ispause = false;
                    Tab1.mediaPlayer.start();
                }
            }
        });
        ListView listView = (ListView) findViewById(R.id.lstdefaults8);
        // The adapter reads AllSongs, which getFolderSongs fills from the folder in txtpath, so
        // txtpath must be set before this point.
        AppsListAdapter adapter = new AppsListAdapter(default_song.this, getFolderSongs((String) txtpath.getText()));
        listView.setAdapter(adapter);
        registerForContextMenu(listView);
        // A tap plays the path at that list position.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                methods.playselectedsong(getApplicationContext(),AllSongs.get(position));
                methods.blnplaylist = false;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the pressed row for the context menu. Returning false leaves the long
                // press unconsumed, so the list goes on to open the context menu registered for
                // it.
                Tab1.index=position;
                // The name is looked up through filepaths because AllSongs only holds paths;
                // getFolderSongs adds only paths found in filepaths.
                Tab1.strLongSelected=MusicNames.get(filepaths.indexOf(AllSongs.get(position)));
                Tab1.longpathselected = AllSongs.get(position);
                return false;
            }
        });
        final ImageView imgprev = (ImageView)findViewById(R.id.imgprev);
        imgnext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                methods.playnext(getApplication());
            }
        });
        imgprev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                methods.playprev(getApplicationContext());
            }
        });
    }
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(Tab1.strLongSelected);
        menu.add(0, v.getId(), 0, "Play");
        menu.add(0, v.getId(), 0, "Play Next");
        menu.add(0, v.getId(), 0, "Play Previous");
        menu.add(0, v.getId(), 0, "Send");
        menu.add(0, v.getId(), 0, "Set as ringtone");
        menu.add(0, v.getId(), 0, "Add to favorites");
        menu.add(0, v.getId(), 0, "Add to playlist");
        menu.add(0, v.getId(), 0, "Delete");
        menu.add(0, v.getId(), 0, "Cancel");
    }
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each title is tested in turn and no branch returns early, so every path ends with the
        // call to super.
        if(item.getTitle() == "Add to playlist"){
            Intent intent = new Intent(default_song.this,AddToPlaylist.class);
            // The playlist screen gets the audio id at the same index in Tab1.AudioIDS that the
            // selected path has in Tab1.filepaths.
            intent.putExtra("aid",Tab1.AudioIDS.get(Tab1.filepaths.indexOf(Tab1.longpathselected)));
            startActivity(intent);
        }
        if(item.getTitle() == "Add to favorites") {
            methods.addtofav(default_song.this);
        }
        if(item.getTitle() == "Details") {
            details();
        }
        if(item.getTitle() == "Delete") {
            // One listener handles both dialog buttons; nothing is deleted until Yes is pressed.
            DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Yes button clicked
                            File file = new File(Tab1.longpathselected);
                            methods.DeleteRecursive(file);
                            // Asks the media scanner to rescan the path, so the media store can
                            // drop the removed file.
                            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.toString()))));
                            // Success is judged by the file being gone from disk, not by any
                            // result from DeleteRecursive.
                            successfullyDeleted = !file.exists();
                            if (successfullyDeleted) {
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(default_song.this);
                                builder.setTitle("Deleted");
                                builder.setCancelable(false);
                                builder.setMessage(Tab1.strLongSelected + " is successfully deleted").setPositiveButton("OK", null).show();
                                // The removed path is still in filepaths, but getFolderSongs also
                                // checks that each file exists, so the rebuilt list leaves the
                                // removed file out.
                                deleted();
                                // Resets the flag so the next deletion starts from false.
                                successfullyDeleted = false;
                            }
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            //No button clicked
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(default_song.this);
            builder.setTitle("Delete/Remove");
            builder.setCancelable(false);
            builder.create();
            builder.setMessage("Are you sure you want to Remove " + Tab1.strLongSelected + " ?").setPositiveButton("Yes", dialogClick)
                    .setNegativeButton("No", dialogClick).show();
        }
        if(item.getTitle() == "Send") {
            methods.send(default_song.this,Tab1.longpathselected);
        }
        if(item.getTitle() == "Set as ringtone") {
            methods.setRingtone(default_song.this);
        }
        if(item.getTitle() == "Play") {
            methods.playselectedsong(default_song.this,Tab1.longpathselected);
            methods.blnplaylist = false;
        }
        if(item.getTitle() == "Play Next") {
            methods.playnext(default_song.this);
        }
        if(item.getTitle() == "Play Previous") {
            methods.playprev(default_song.this);
        }
        return super.onContextItemSelected(item);
    }
    /**
     * Queries all external audio through managedQuery, which leaves the cursor's lifecycle to the
     * activity. It walks the rows by position, shortens the text and appends each row whose file
     * exists. Tab1's lists are cleared here, while this class's lists rely on onCreate having
     * cleared them.
     */
    private void loadData(){

        Tab1.Artistsnames.clear();
        Tab1.MusicNames.clear();
        Tab1.filepaths.clear();
        System.gc();
        String[] proj = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ARTIST,MediaStore.Audio.Media.ALBUM};
        musicCursor =  this.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,proj, null, null,null);
        for(int  x= 0; x < musicCursor.getCount(); x++) {
            // The column indexes are the same for every row but are looked up again on each pass.
            path_column_index = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
            int Artist_Index = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
            int musicfilename_index = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
            int Album_index = musicCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ALBUM);
            musicCursor.moveToPosition(x);
            String filename = musicCursor.getString(path_column_index);
            String fname = musicCursor.getString(musicfilename_index);
            String strArtist = musicCursor.getString(Artist_Index);
            String strAlbum = musicCursor.getString(Album_index);
            // A path already seen is skipped, so each file appears once and filepaths stays in
            // step with MusicNames and Artistsnames.
            if (!filepaths.contains(filename)) {
                if(strAlbum != "Music" && strAlbum != strArtist){
                    strAlbum = "Album : " + strAlbum;
                    if(strAlbum.length() >= 44){
                        String s = strAlbum.substring(0, (44)) + "...";
                    }
                }
                // A title of 35 characters or more is cut to its first 32 plus "...", so a
                // 40-character title becomes 35 characters. An artist of 44 or more becomes its
                // first 44 plus "...", or 47 characters.
                int lenght = 35;
                if(fname.length() >= lenght){
                    fname = fname.substring(0, 32) + "...";
                }
                if(strArtist.length() >= 44){
                    strArtist = strArtist.substring(0, 44) + "...";
                }

                // Only rows whose file exists on disk are kept, and the entry goes into all six
                // lists together, so their indexes stay matched.
                if(new File(filename).exists()) {
                    Artistsnames.add(strArtist);
                    MusicNames.add(fname);
                    filepaths.add(filename);
                    Tab1.Artistsnames.add(strArtist);
                    Tab1.MusicNames.add(fname);
                    Tab1.filepaths.add(filename);
                }
            }
        }
    }
    // Refreshes the playback controls and reschedules itself
    public Runnable updateTimerThread = new Runnable() {
        public void run() {
            try {
                if(blnAmazonAdsloaded)
                {
                    Calendar calendar = Calendar.getInstance();
                    int seconds = calendar.get(Calendar.SECOND);
                }
                // Example: startTime 10000, now 12500 and timeSwapBuff 3000 give
                // timeInMilliseconds 2500 and updatedTime 5500, which is 0 minutes, 5 seconds and
                // 500 ms.
                timeInMilliseconds = SystemClock.uptimeMillis() - startTime;
                updatedTime = timeSwapBuff + timeInMilliseconds;
                int secs = (int) (updatedTime / 1000);
                int mins = secs / 60;
                secs = secs % 60;
                int milliseconds = (int) (updatedTime % 1000);
                // The views are looked up by id on every tick.
                TextView txtfullduration = (TextView) findViewById(R.id.favtxtfulltme);
                TextView txtcurrentduration = (TextView) findViewById(R.id.txtcurrentime);
                TextView txtcurrentart = (TextView) findViewById(R.id.txtcurrentart);
                TextView txtcurrentsong = (TextView) findViewById(R.id.txtcurrentname);
                // While playing, the bar's maximum is the duration and its progress the position,
                // both in milliseconds, which the touch listener uses for seeking. When not
                // playing, only the icon changes, so the times and names keep their last values.
                if (Tab1.mediaPlayer.isPlaying()) {
                    txtfullduration.setText(convertMillisToTime(Tab1.mediaPlayer.getDuration()));
                    txtcurrentduration.setText(convertMillisToTime(Tab1.mediaPlayer.getCurrentPosition()));
                    prgstatus.setMax(Tab1.mediaPlayer.getDuration());
                    prgstatus.setProgress(Tab1.mediaPlayer.getCurrentPosition());
                    txtcurrentart.setText(Tab1.strcurrentartist);
                    txtcurrentsong.setText(Tab1.strcurrenname);
                    imgplay.setImageResource(R.drawable.pause);
                }else{
                    imgplay.setImageResource(R.drawable.play);
                }
                // Reposts itself every 100 ms, as CurrentSong's loop does, for as long as the
                // activity lives; an exception above reposts from the catch.
                customHandler.postDelayed(this, 100);
            }catch (Exception e){
                customHandler.postDelayed(this, 100);
            }
        }
    };
    /**
     * Formats milliseconds as mm:ss. For example, 125000 ms is 2 minutes and 5 seconds and becomes
     * "02:05". Minutes wrap at 60 and the computed hours are not part of the result, so 3725000 ms
     * also becomes "02:05".
     */
    private String convertMillisToTime(int mill){
        int seconds = (mill / 1000) % 60;
        int minutes = (mill / (1000*60)) % 60;
        int hours = (mill / (1000*60*60)) % 24;
        String strsec = String.valueOf(seconds);
        String strmin = String.valueOf(minutes);
        if(seconds <= 9){
            strsec = "0" + strsec;
        }if(minutes <= 9){
            strmin = "0" + strmin;
        }
        return strmin + ":" + strsec;
    }


    //////////////////Adapter////////////////////
    public class AppsListAdapter extends ArrayAdapter<PackageInfo> {

        LayoutInflater inflater;
        PackageManager pm;
        List<String> items;
        boolean[] itemChecked;
        /**
         * The superclass gets no objects; the row count comes from items through the overridden
         * getCount.
         */
        public AppsListAdapter(Context context, List<String> items) {
            super(context, 0);
            this.items = items;
            this.inflater = LayoutInflater.from(context);
            this.pm = context.getPackageManager();
            itemChecked=new boolean[items.size()];
        }
        public CompoundButton.OnCheckedChangeListener mLisner
                = new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {

            }
        };

        @Override public int getCount() {
            return this.items.size();
        }
        /**
         * Reuses convertview when one is given. The name and artist come from the entries at the
         * path's index in filepaths. The click listener is set again on each call, so a recycled
         * row acts on its current position.
         */
        @Override public View getView(final int position, View convertview, final ViewGroup parent) {
            if (convertview == null) {
                convertview = this.inflater.inflate(R.layout.listdefaults, null);
            }
            TextView textView = (TextView)convertview.findViewById(R.id.favSongName8);
            final TextView textart = (TextView)convertview.findViewById(R.id.favtxtMusicSize8);
            textView.setText(MusicNames.get(filepaths.indexOf(AllSongs.get(position))));
            textart.setText(Artistsnames.get(filepaths.indexOf(AllSongs.get(position))));
            final ImageView imgmenu = (ImageView)convertview.findViewById(R.id.imgallsongsmenu);
            imgmenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stores the same selection state as a long press, then opens the context menu
                    // for the icon view, so the menu's item ids come from that view's id.
                    Tab1.index =position;
                    Tab1.strLongSelected=MusicNames.get(filepaths.indexOf(AllSongs.get(position)));
                    Tab1.longpathselected = AllSongs.get(position);
                    default_song.this.openContextMenu(v);
                }
            });
            final ImageView imgart = (ImageView)convertview.findViewById(R.id.favIcon);
            try {
                // The cover is found by chaining song path, album name and album id through lists
                // in Tab1 and Tab3; a missing link throws and shows the default image.
                Picasso.with(getContext()).load(Uri.fromFile(new File(Tab3.Albumarts.get(Tab3.Albumnames.indexOf(Tab1.AlbumName.get(Tab1.filepaths.indexOf(AllSongs.get(position))))))))
                        .into(imgart);
                // Picasso loads off the main thread, so the drawable is usually still empty here
                // and the default image is shown until the cover replaces it.
                if(imgart.getDrawable() == null){
                    imgart.setImageResource(R.drawable.music6);
                }
            }catch (Exception e){
                imgart.setImageResource(R.drawable.music6);
            }
            return convertview;
        }
    }
    /**
     * Rebuilds the list from the folder shown in txtpath after a deletion and keeps the soft
     * keyboard hidden.
     */
    private void deleted(){
        AllSongs.clear();
        ListView listView = (ListView) findViewById(R.id.lstdefaults8);
        AppsListAdapter adapter = new AppsListAdapter(default_song.this, getFolderSongs((String) txtpath.getText()));
        listView.setAdapter(adapter);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * Lists the folder's direct entries without descending into subfolders. An entry is kept only
     * if loadData listed its path, the file still exists and it is not already present. The result
     * is the static AllSongs itself, so each call changes the list that an existing adapter holds.
     */
    private List<String>getFolderSongs(String path) {
        AllSongs.clear();
        File f = new File(path);
        // A folder that cannot be read yields an empty list.
        if(f.canRead()) {
            File internal = new File(Environment.getExternalStorageDirectory() + "/");
            File dir = new File(path);
            File[] direcoryfiles = dir.listFiles();
            // The order of the list follows the order in which listFiles returned the entries.
            for (int x = 0; x < (direcoryfiles.length); x++) {
                String Filepath = direcoryfiles[x].getAbsolutePath();
                if(filepaths.indexOf(Filepath) >= 0) {
                    if(new File(Filepath).exists()) {
                        if (!AllSongs.contains(Filepath)) {
                            if(Filepath == internal.getAbsolutePath()){
                                AllSongs.add("Internal Storage");
                            }else{
                                AllSongs.add(Filepath);
                            }
                        }
                    }
                }
            }
        }
        return AllSongs;
    }
    @Override
    protected void onDestroy() {
        // The handler is static and outlives this screen, so its loop stops here.
        customHandler.removeCallbacks(updateTimerThread);
        super.onDestroy();
    }
    /**
     * Opens SongDetails; the intent carries no extras.
     */
    private void details(){
        Intent intent = new Intent(this,SongDetails.class);
        startActivity(intent);
    }
}

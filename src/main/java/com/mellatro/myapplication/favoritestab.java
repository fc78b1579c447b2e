/*
 * Shows the user's favourite songs in a fragment and offers a context menu of actions on them.
 * getFavourites reads file paths from the favourite_data table and deletes the rows whose files
 * are gone. For each remaining path it looks up the title and artist by that path's index in
 * Tab1's static lists and builds three parallel lists. A tap plays the tapped path. A long press
 * or the row's menu icon stores the chosen row in Tab1.index, Tab1.strLongSelected and
 * Tab1.longpathselected, and the context menu handlers read those fields. Removing a favourite or
 * deleting a file clears the lists and reloads them from the table into a new adapter.
 */
package com.mellatro.myapplication;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class favoritestab extends Fragment {
    /**
     * Index i in MusicNames, MusicPath and Artistsnames refers to the same favourite.
     * getFavourites only appends, so all three must be cleared before it is called again, or every
     * entry would appear twice.
     */
    ArrayList<String> MusicNames = new ArrayList<String>();
    ArrayList<String> MusicPath = new ArrayList<String>();
    ArrayList<String> Artistsnames = new ArrayList<String>();
    CommonMethods methods;
    private boolean successfullyDeleted = false;
    
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.activity_favoritestab,container,false);
        ListView listView = (ListView)view.findViewById(R.id.lstfavor);
        // The adapter's row count is the size of the list returned by getFavourites, which is
        // this fragment's MusicNames, so the three lists are loaded before the list view asks for
        // rows.
        favoritestab.AppsListAdapter adapter = new   favoritestab.AppsListAdapter(getActivity(), getFavourites());
        listView.setAdapter(adapter);
        methods = new CommonMethods();
        // Registering the list view makes a long press open the menu built in onCreateContextMenu.
        registerForContextMenu(listView);
        
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    methods.playselectedsong(getActivity(),MusicPath.get(position));
                    CommonMethods.blnplaylist = false;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> arg0, View view, int index,long id) {
                // The selection is stored in Tab1's static fields, which the context menu handlers
                // read. Returning false leaves the long press unconsumed, so the registered
                // context menu still opens.
                Tab1.index = index;
                Tab1.strLongSelected = MusicNames.get(index);
                Tab1.longpathselected = MusicPath.get(index);

                return false;
            }
        });
        return  view;

    }
    
    // Loads the saved favourites, dropping entries whose file no longer exists
    private List<String> getFavourites(){


        Database dp = new Database(getContext());
        SQLiteDatabase mydatabase = dp.getReadableDatabase();
        Cursor res =  mydatabase.rawQuery( "SELECT * FROM " + "favourite_data", null );
        // On an empty result, moveToFirst leaves isAfterLast true, so the loop never runs and the
        // lists stay empty.
        res.moveToFirst();

        while(res.isAfterLast() == false){
        String strpath = res.getString(res.getColumnIndex("file_path"));
            File fl = new File(strpath);
            if (fl.exists()) {
                MusicPath.add(strpath);
                // Name and artist are looked up by the path's position in Tab1.filepaths. A
                // favourite path that exists on disk but is missing from Tab1.filepaths gives
                // index -1, and get(-1) throws.
                MusicNames.add(Tab1.MusicNames.get(Tab1.filepaths.indexOf(strpath)));
                Artistsnames.add(Tab1.Artistsnames.get(Tab1.filepaths.indexOf(strpath)));

            }
            else
            {
                // A favourite whose file is gone is removed from the table and left out of the
                // lists.
                dp.Deletesong(strpath);
            }
            // moveToNext runs after both branches, so a row whose file is missing is skipped and
            // not read twice.
            res.moveToNext();}
        res.close();
        dp.close();

        // The adapter's items is this same MusicNames list, so getCount follows its size.
        return MusicNames;
    }
    

    /**
     * The rows are built from the fragment's three lists, not from ArrayAdapter's own storage.
     * That is why getCount is overridden: the superclass is constructed with no objects.
     */
    public class AppsListAdapter extends ArrayAdapter<PackageInfo> {
        List<String> items;
        LayoutInflater inflater;
        PackageManager pm;
        boolean itemChecked[];

        public AppsListAdapter(Context context,List<String> items) {
            // Resource id 0 is passed because getView inflates listfavour itself.
            super(context,0);
            this.items = items;
            inflater = LayoutInflater.from(context);
            pm = context.getPackageManager();
            itemChecked = new boolean[items.size()];

        }
        
        public CompoundButton.OnCheckedChangeListener mLisner = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        };

        @Override
        public View getView(final int position, View convertview, ViewGroup parent) {
            // A recycled row is reused as it is. The text and cover are set again below on every
            // call, so a reused row never keeps the previous song's data.
            if (convertview == null)
                convertview = inflater.inflate(R.layout.listfavour, null);

            TextView textView = (TextView) convertview.findViewById(R.id.SongName);
            TextView textart = (TextView) convertview.findViewById(R.id.txtMusicSize);

                // Reading the fragment's lists by position works because items and MusicNames are
                // the same list.
                textView.setText(MusicNames.get(position));
                textart.setText(Artistsnames.get(position));

            final ImageView imgmenu = (ImageView) convertview.findViewById(R.id.imgallsongsmenu);

            // A new listener is attached on every bind and captures the current position. A
            // recycled row therefore reports the song it now shows.
            imgmenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Tab1.index = position;
                    Tab1.strLongSelected = MusicNames.get(position);
                    Tab1.longpathselected = MusicPath.get(position);
                    getActivity().openContextMenu(v);
                }

            });
            ImageView imgart = (ImageView) convertview.findViewById(R.id.appIcon);
            try {
            // Cover lookup chain: path to its index in Tab1.filepaths, then the album name, then
            // that album's index in Tab3.Albumnames, then the Tab3.Albumarts entry, loaded as a file.
            // A miss at any step gives index -1 and throws, and the catch shows the fallback
            // image.
            Picasso.with(getContext())
                    .load(android.net.Uri.fromFile(new File(Tab3.Albumarts.get(Tab3.Albumnames.indexOf(Tab1.AlbumName.get(Tab1.filepaths.indexOf(MusicPath.get(position)))))))).into(imgart);
            // Picasso loads in the background, so right after into() the drawable is often still
            // null. The fallback image is then shown until the cover replaces it.
            if (imgart.getDrawable() == null) {
                imgart.setImageResource(R.drawable.music6);
            }
            }catch (Exception e){imgart.setImageResource(R.drawable.music6);}
            return convertview;
        }
        @Override
        public int getCount() {
            return items.size();
        }
    }
    
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The header shows the title stored by the last long press or menu-icon tap.
        menu.setHeaderTitle(Tab1.strLongSelected);
        // Every item shares group 0, the view's id and order 0, so onContextItemSelected can tell
        // them apart only by their titles.
        menu.add(0, v.getId(), 0, "Play");
        menu.add(0,  v.getId(), 0, "Play Next");
        menu.add(0,  v.getId(), 0, "Play Previous");
        menu.add(0,  v.getId(), 0, "Send");
        menu.add(0,  v.getId(), 0, "Set as ringtone");
        menu.add(0,  v.getId(), 0, "Details");
        menu.add(0,  v.getId(), 0,"Add to playlist");
        menu.add(0,  v.getId(), 0,"Remove from favourites list");
        menu.add(0,  v.getId(), 0,"Delete");
        menu.add(0, v.getId(), 0, "Cancel");
    }
    
    
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Each action is chosen by the item's title. These checks are separate if statements, and
        // every path ends at the call to super.
        if (item.getTitle()  == "Add to playlist") {
            Intent intent = new Intent(getActivity(), AddToPlaylist.class);
            // AddToPlaylist receives the audio id found at the selected path's index in
            // Tab1.filepaths.
            intent.putExtra("aid",Tab1.AudioIDS.get(Tab1.filepaths.indexOf(Tab1.longpathselected)));
            startActivity(intent);
        }
        if (item.getTitle()  == "Details") {
            details();

        }
        if (item.getTitle() == "Remove from favourites list") {AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
            builder1.setTitle("Remove?");
            builder1.setCancelable(false);
            builder1.setMessage("Are you sure you want to remove "+Tab1.strLongSelected+" from your list")
                    .setPositiveButton("Yes",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The favourite row is deleted by path. The three lists are then
                            // cleared before getFavourites appends the remaining rows, and a new
                            // adapter replaces the old one.
                            Database database = new Database(getActivity());
                            database.Deletesong(Tab1.longpathselected);
                            MusicPath.clear();
                            Artistsnames.clear();
                            MusicNames.clear();
                            ListView listView = (ListView)getActivity().findViewById(R.id.lstfavor);
                            favoritestab.AppsListAdapter adapter = new  favoritestab.AppsListAdapter(getActivity(), getFavourites());
                            listView.setAdapter(adapter);
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Deleted");
                            builder.setCancelable(false);
                            builder.setMessage( Tab1.strLongSelected + " is successfully deleted from your favourite list ")
                                    .setPositiveButton("OK",null)
                                    .setCancelable(false)
                                    .show();
                        }
                    })
                    .setNegativeButton("No",null)
                    .setCancelable(false)
                    .show();}
        if (item.getTitle() == "Delete") {

            DialogInterface.OnClickListener dialogClick = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Unlike removal, this deletes the file from storage through
                        // DeleteRecursive. The media scanner broadcast for the same path asks the
                        // media store to update its entry.
                        File file = new File(Tab1.longpathselected);
                        methods.DeleteRecursive(file);
                        getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                Uri.fromFile(new File(file.toString()))));
                        successfullyDeleted = true;
                        if (successfullyDeleted) {
                            try {
                                Thread.sleep(200);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setTitle("Deleted");
                            builder.setCancelable(false);
                            builder.setMessage( Tab1.strLongSelected + " is successfully deleted")
                                    .setPositiveButton("OK",null).show();
                            // The reload runs getFavourites, which drops the deleted file's
                            // favourite row because the file no longer exists.
                            deleted();
                            successfullyDeleted = false;
                            }
                    break;
                    // Choosing "No" only closes the dialog, and nothing is changed.
                    case DialogInterface.BUTTON_NEGATIVE:

                    break;
                    }
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle("Delete/Remove");
            builder.setCancelable(false);
            builder.setMessage("Are you sure you want to Remove "+Tab1.strLongSelected+" ?")
                    .setPositiveButton("Yes", dialogClick).setNegativeButton("No", dialogClick).show();

        }
        if (item.getTitle() == "Send") {
            
            methods.send(getActivity(),Tab1.longpathselected);
        }
        if(item.getTitle() == "Set as ringtone") {

            methods.setRingtone(getActivity());
        }
        if(item.getTitle() == "Play"){
            methods.playselectedsong(getActivity(),Tab1.longpathselected);
            CommonMethods.blnplaylist = false;
        }
        if(item.getTitle() == "Play Next"){
            methods.playnext(getActivity());
        }
        if(item.getTitle() == "Play Previous"){
            methods.playprev(getActivity());
        }
        // The result of the superclass call is returned whichever branch ran.
        return super.onContextItemSelected(item);
    }
    
    /**
     * This reload is the same one used after removing a favourite: clear the lists, rebuild them
     * from the table and set a new adapter. It then keeps the soft keyboard hidden.
     */
    private void deleted() {
        MusicPath.clear();
        MusicNames.clear();
        Artistsnames.clear();
        ListView listView = (ListView)getActivity().findViewById(R.id.lstfavor);
        AppsListAdapter adapter = new AppsListAdapter(getActivity(), getFavourites());
        listView.setAdapter(adapter);
        this.getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }
    /**
     * No extras are put in the intent, so SongDetails is not told which song was selected.
     */
    private void details() {
        Intent intent = new Intent(getActivity(), SongDetails.class);
        startActivity(intent);

    }
    
    
}

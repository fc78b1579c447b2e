/*
 * Shows the device's MediaStore audio playlists in a grid and lets the user open, play, rename or
 * delete one through a context menu on each cell. getPlaylists fills the shared static name and ID
 * lists from MediaStore and, through getImagesforPlaylist, one track path per playlist, which the
 * adapter reads by grid position to find album art in lists held by Tab1 and Tab3. Tapping a
 * cell's menu icon records its position in index before the menu opens, and onContextItemSelected,
 * renamePlaylist and the delete dialog then act on the playlist at that index. Rename and delete
 * write to MediaStore and then refresh the cached lists and the grid.
 */
package com.mellatro.myapplication;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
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
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PlaylistTab extends Fragment {
	/**
	 * These static lists outlive the fragment and are shared by every instance. Playlistnames and
	 * Plalist_IDS are kept index-aligned, so position N in the grid is playlist N in both lists.
	 */
	public static ArrayList<String> filepaths = new ArrayList<>();
	/**
	 * Holds one track path per playlist, appended by getImagesforPlaylist in the same loop that
	 * fills Playlistnames, so the adapter reads it by grid position to pick artwork.
	 */
	public static ArrayList<String> filepathsimg = new ArrayList<>();
	public static ArrayList<String> Playlistnames = new ArrayList<>();
	public static ArrayList<String> Plalist_IDS = new ArrayList<>();
	public static ArrayList<String> SongSize = new ArrayList<>();
	GridView grid;
	private Cursor musicCursor;
	/**
	 * Grid position shared by the menu handlers, the delete flow and the rename dialog.
	 */
	private int index = -1;
	/**
	 * Name of the playlist last opened or picked from a menu; several handlers overwrite it.
	 */
	String strSelectedPlaylist = "";
	/**
	 * Target of the update in renamePlaylist; rows are chosen there by _ID.
	 */
	private final Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		View view = inflater.inflate(R.layout.activity_playlist_tab, container,
				false);

		// The grid is built only when external storage is writable; otherwise only the empty
		// message shows and grid stays null.
		if (Environment.getExternalStorageDirectory().canWrite()) {
			// getPlaylists may requery MediaStore and reload the static lists before the adapter
			// is built over them.
			AppsListAdapter adapter = new AppsListAdapter(getActivity(), getPlaylists());
			grid = (GridView) view.findViewById(R.id.grid);
			grid.setAdapter(adapter);

			if (getPlaylists().size() > 0) {
				TextView txt = (TextView) view.findViewById(R.id.txtNoAlbums);
				txt.setVisibility(View.INVISIBLE);
			} else {
				TextView txt = (TextView) view.findViewById(R.id.txtNoAlbums);
				txt.setVisibility(View.VISIBLE);
			}

			grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {

					try {

						// Opens the playlist screen with the name and ID at the tapped position,
						// which relies on both static lists matching grid positions.
						Intent intent = new Intent(getActivity(),
								Current_Playlist.class);
						intent.putExtra("Album", Playlistnames.get(position));
                        intent.putExtra("playlistid", Plalist_IDS.get(position));
						startActivity(intent);
						strSelectedPlaylist = Playlistnames.get(position);
					} catch (Exception ex) {
						Toast.makeText(getActivity(), ex.getMessage(),
								Toast.LENGTH_LONG).show();
					}
				}
			});

		} else {
			// External storage is not writable.
			TextView txt = (TextView) view.findViewById(R.id.txtNoAlbums);
			txt.setVisibility(View.VISIBLE);
		}
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		// The menu icon holds its row's position, also for a long press that skips the click.
		index = (Integer) v.getTag();
		strSelectedPlaylist = Playlistnames.get(index);
		menu.setHeaderTitle(strSelectedPlaylist);
		// Play uses item ID 0, which onContextItemSelected tests by ID; Rename, View list and
		// Delete are matched by title, and View list and Cancel reuse the view's ID.
		menu.add(0, 0, 0, "Play");
		menu.add(0, 16, 0, "Rename");
		menu.add(0, v.getId(), 0, "View list");
		menu.add(0, 200, 0, "Delete playlist");
		menu.add(0, v.getId(), 0, "Cancel");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		if (item.getTitle() == "Rename") {
			// Opens the name dialog for the playlist at index; the ID is parsed from its stored
			// string form.
			renamePlaylist(getActivity(),
					Long.parseLong(Plalist_IDS.get(index)));
		}

		// Only shows a confirmation dialog here; the row is removed when the user presses Yes.
		if (item.getTitle().equals("Delete playlist"))
			deleteplaylist(Integer.parseInt(Plalist_IDS.get(index)));

		// Item ID 0 is the Play entry added in onCreateContextMenu.
		if (item.getItemId() == 0) {
            CommonMethods m = new CommonMethods();
            // getFirstSong returns an empty string for a playlist with no members, and new
            // File("") does not exist, so that case shows the Sorry dialog.
            File myfile = new File(getFirstSong(Plalist_IDS.get(index)));

            if (!myfile.exists())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Sorry");
                builder.create();
                builder.setCancelable(false);
                builder.setMessage("Nothing to play on the selected Playlist")
                        .setPositiveButton("OK",null)
                        .show();
            }
            else
            {
			// Stores the path in Tab1.longpathselected before CommonMethods starts playback; each
			// getFirstSong call here runs its own query.
			Tab1.longpathselected = getFirstSong(Plalist_IDS.get(index));
            m.playselectedsong(getActivity(), getFirstSong(Plalist_IDS.get(index)));
            }

		}

		if (item.getTitle() == "View list") {
			Intent intent = new Intent(getActivity(), Current_Playlist.class);
			intent.putExtra("Album", Playlistnames.get(index));
            intent.putExtra("playlistid", Plalist_IDS.get(index));
			startActivity(intent);
			strSelectedPlaylist = Playlistnames.get(index);

		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Built with no array data, so getCount is overridden to the playlist list size, and getView
	 * reads names from Playlistnames by position instead of from items.
	 */
	private class AppsListAdapter extends ArrayAdapter<PackageInfo> {
		List<String> items;
		LayoutInflater inflater;
		PackageManager pm;
		boolean[] itemChecked;

		private AppsListAdapter(Context context, List<String> items) {
			super(context, 0);
			this.items = items;
			inflater = LayoutInflater.from(context);
			pm = context.getPackageManager();
			itemChecked = new boolean[items.size()];
		}

		@Override
		public int getCount() {
			return items.size();

		}

		@Override
		public View getView(final int position, View convertview, ViewGroup parent) {
			// Recycled cells keep their old views; the text, images and tag below are set again
			// for each position.
			if(convertview == null) {
				convertview = inflater.inflate(R.layout.lstplaylist, null);
			}

			TextView textView = (TextView) convertview.findViewById(R.id.grid_text);
			ImageView imgart = (ImageView) convertview.findViewById(R.id.grid_image);
			ImageView imgmenu = (ImageView) convertview
					.findViewById(R.id.imgallsongsmenu);
			ImageView imgnoart = (ImageView) convertview
					.findViewById(R.id.imgnoart);

			textView.setText(Playlistnames.get(position));
			imgnoart.setVisibility(View.INVISIBLE);
			
			// Artwork lookup chains index lookups across the Tab1 and Tab3 lists. Any miss throws
			// and shows the default art.
			try {
				{
					// Lookup trace: filepathsimg[position] is found in Tab1.filepaths, that index
					// gives an album name in Tab1.AlbumName, whose index in Tab3.Albumnames gives
					// the art file in Tab3.Albumarts. Any indexOf result of -1 makes the following
					// get throw.
					Picasso.with(getActivity()).load(Uri.fromFile(new File(Tab3.Albumarts.get(Tab3.Albumnames.indexOf(Tab1.AlbumName.get(Tab1.filepaths.indexOf(filepathsimg.get(position))))))))
							.into(imgart);
					// Picasso loads in the background, so the view can still be empty right after
					// the call; the default art fills it until a load replaces it.
					if (imgart.getDrawable() == null){
						imgart.setImageResource(R.drawable.newart1);
					}
					
				}
			} catch (Exception e) {
				imgart.setImageResource(R.drawable.newart1);
			}

			// Registration makes a long press on the icon open the menu too; the tag gives
			// onCreateContextMenu the position.
			registerForContextMenu(imgmenu);
			imgmenu.setTag(position);
			
			imgmenu.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Records which row opened the menu. onContextItemSelected and renamePlaylist
					// read index, which is -1 until a row's menu has been opened.
					strSelectedPlaylist = Playlistnames.get(position);
					index = position;
					getActivity().openContextMenu(v);

				}
			});
			return convertview;
		}

		public CompoundButton.OnCheckedChangeListener mLisner = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
			}
		};
	}
	
	/**
	 * Rebuilds the playlist lists only when the MediaStore row count differs from the cached size.
	 * A rename keeps the count unchanged, so the cache is returned as is; renamePlaylist therefore
	 * updates Playlistnames itself.
	 */
	private List<String> getPlaylists() {
		// managedQuery ties the cursor to the activity's lifecycle; it is kept in musicCursor.
		String[] proj = { MediaStore.Audio.Playlists.NAME, MediaStore.Audio.Playlists._ID };
		musicCursor = getActivity().managedQuery(
				MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
				proj, null, null, null);

		// This early return also makes the second getPlaylists() call in onCreateView cheap, because
		// the first call has just filled the cache.
		if (Playlistnames.size() == musicCursor.getCount())
			return Playlistnames;

		System.gc();

		// All three lists are cleared together so they are refilled in step and stay
		// index-aligned.
		Playlistnames.clear();
		Plalist_IDS.clear();
		filepathsimg.clear();

		for (int x = 0; x < musicCursor.getCount(); x++) {

			int name_index = musicCursor
					.getColumnIndexOrThrow(MediaStore.Audio.Playlists.NAME);
            int id_index = musicCursor
                    .getColumnIndexOrThrow(MediaStore.Audio.Playlists._ID);
			musicCursor.moveToPosition(x);

			String strplaylist = musicCursor.getString(name_index);
            String playlistID = musicCursor.getString(id_index);

			// A repeated ID is skipped, so each playlist appears once in the grid.
			if (!Plalist_IDS.contains(playlistID)) {
				Playlistnames.add(strplaylist);
                Plalist_IDS.add(playlistID);

                // This adds one entry to filepathsimg, an empty path for a playlist with no
                // members.
                getImagesforPlaylist(playlistID);
			}
		}

		return Playlistnames;
	}

    /**
     * Returns the DATA path of the playlist's first member, or an empty string when it has none.
     */
    private String getFirstSong(String playlistID)
    {
     System.gc();

    String song = "";

    ContentResolver contentResolver = getActivity().getContentResolver();
    // Members of one playlist are read through its own URI on the external volume, built from the
    // numeric ID.
    Uri playlsitSongsUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistID));
    Cursor cursor = contentResolver.query(playlsitSongsUri,
            new String[] { MediaStore.Audio.AudioColumns.DATA },
            null,
            null, null);
    cursor.moveToFirst();


    // The loop stops on the first row, so only the first path is read; an empty cursor skips the
    // loop and leaves the result empty.
    for (int x = 0; x < cursor.getCount(); x++) {

       if (cursor != null) {
            int column_index = cursor
                    .getColumnIndex(MediaStore.Audio.AudioColumns.DATA);

            String strpath = cursor.getString(column_index);

           song = strpath;

           break;

        }

        cursor.moveToNext();

    }
        cursor.close();

        return song;
    }
	/**
	 * Asks for confirmation; on Yes it deletes the playlist row by ID, confirms, then rebuilds the
	 * adapter from a fresh getPlaylists.
	 */
	private void deleteplaylist(int playlistId) {
		AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
		builder1.setTitle("Delete");
		builder1.setMessage("Are you sure you want to delete the playlist")
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								Uri uri = MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI;
								try {
									ContentResolver resolver = getActivity()
											.getContentResolver();
									Cursor c = resolver
											.query(uri, new String[] { "*" },
													null, null, null);


									c.moveToFirst();
									c.close();

									// An ID of 0 deletes nothing and leaves the grid as it is.
									if (playlistId != 0) {
										// For example, ID 42 becomes the playlists URI with 42
										// appended as its last path segment, which deletes only
										// that row.
										Uri deleteUri = ContentUris
												.withAppendedId(uri,
														playlistId);

										resolver.delete(deleteUri, null, null);

										AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
										builder.setTitle("Deleted");
										builder.setMessage("Playlist is successfully deleted")
												.setPositiveButton("OK", null)
												.show();

										// After a delete the row count has dropped, so getPlaylists
										// reloads rather than returning the cached lists. The
										// adapter is then rebuilt.
										AppsListAdapter adapter = new AppsListAdapter(getActivity(), getPlaylists());

										grid.setAdapter(adapter);
										if (getPlaylists().size() > 0) {
											// The fragment's root view is not kept here, so the
											// empty message is looked up through the activity.
											TextView txt = (TextView) getActivity()
													.findViewById(
															R.id.txtNoAlbums);
											txt.setVisibility(View.INVISIBLE);
										} else {
											TextView txt = (TextView) getActivity()
													.findViewById(
															R.id.txtNoAlbums);
											txt.setVisibility(View.VISIBLE);
										}
									}

								} catch (Exception ex) {
									// Any failure in the delete or refresh is reported as a toast
									// with the exception message.
									Toast.makeText(getActivity(),
											ex.getMessage(), Toast.LENGTH_LONG)
											.show();
								}

							}
						}).setNegativeButton("No", null).show();

	}

    // Stores one track path per playlist: the first whose artwork loads, or the last track if none does.
    private void getImagesforPlaylist(String playlistID)
    {

        System.gc();

        ContentResolver contentResolver = getActivity().getContentResolver();
        // Same member query as getFirstSong, but every row may be visited.
        Uri playlsitSongsUri = MediaStore.Audio.Playlists.Members.getContentUri("external", Long.parseLong(playlistID));
        Cursor cursor = contentResolver.query(playlsitSongsUri,
                new String[] { MediaStore.Audio.AudioColumns.DATA },
                null,
                null, null);
        cursor.moveToFirst();


        for (int x = 0; x < cursor.getCount(); x++) {

            if (cursor != null) {
                int column_index = cursor
                        .getColumnIndex(MediaStore.Audio.AudioColumns.DATA);

                String strpath = cursor.getString(column_index);

                try {
                    // A temporary ImageView, never shown, used only to test whether Picasso
                    // produced a drawable for this track.
                    ImageView imgart = new ImageView(getActivity());
                    try {
                        {
                            // Same lookup chain as in the adapter; a miss throws and the inner
                            // catch moves on with an empty view.
                            int idart = Tab3.Albumnames.indexOf(Tab1.AlbumName.get(Tab1.filepaths.indexOf(strpath)));
                                {
                                    Picasso.with(getActivity()).load(Uri.fromFile(new File(Tab3.Albumarts.get(idart))))
                                            .into(imgart);

                                }

                        }
                    } catch (Exception e) {

                    }

                    // Example: members A, B, C. If B yields art, B is stored and the method
                    // returns; if none does, C is stored because x equals count minus 1.
                    if (imgart.getDrawable() == null) {
                        if(x == cursor.getCount()-1)
                        {
                            filepathsimg.add(strpath);
                        }

                    }
                    else
                    {
                        {
                            filepathsimg.add(strpath);
                            // The cursor is closed before the early return, since the close at the
                            // end is not reached on this path.
                            cursor.close();
                            return;
                        }
                    }

                } catch (Exception ex) {

                }


            }

            cursor.moveToNext();

        }
        // A playlist with no members gets an empty path, so rows keep their own artwork.
        if (cursor.getCount() == 0) {
            filepathsimg.add("");
        }
        cursor.close();

    }
	/**
	 * Shows a dialog with a text field; on OK with non-empty text it updates the playlist's NAME
	 * in MediaStore and patches the cached name at index.
	 */
	public void renamePlaylist(final Context context, final long playlist_id) {

		final EditText txturl = new EditText(getActivity());

		txturl.isFocused();

		DialogInterface.OnClickListener OkListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Empty text changes nothing; the dialog just closes.
				if (txturl.getText().toString().length() > 0) {

					try {
						ContentResolver resolver = context
								.getContentResolver();
						ContentValues values = new ContentValues();
						// The ID is bound as a selection argument, so only the row with that _ID
						// is updated.
						String where = MediaStore.Audio.Playlists._ID + " =? ";
						String[] whereVal = { Long.toString(playlist_id) };
						values.put(MediaStore.Audio.Playlists.NAME,
								String.valueOf(txturl.getText()));
						resolver.update(uri, values, where, whereVal);

						// The cached name is patched in place because getPlaylists would not reload
						// when the row count is unchanged; the grid then redraws its cells.
						Playlistnames.set(index, String.valueOf(txturl.getText()));
						grid.invalidateViews();

						AlertDialog.Builder builder = new AlertDialog.Builder(
								context);
						builder.setTitle("Renamed");
						builder.setMessage(
								"Playlist is successfully renamed")
								.setPositiveButton("OK", null).show();

					} catch (Exception ex) {

					}

				}

			}

		};

		DialogInterface.OnClickListener CancelListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

				txturl.clearFocus();

			}

		};

		// The text field is the dialog's only content; Cancel just clears its focus.
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity())
				.setTitle("New Name").setNegativeButton("Cancel", CancelListener)
				.setPositiveButton("OK", OkListener).setView(txturl);
		alert.show();

	}

}

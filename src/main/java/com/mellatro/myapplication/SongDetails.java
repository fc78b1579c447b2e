/*
 * Looks up the selected path's index in Tab1.filepaths and reads the artist and album at that
 * index from Tab1's parallel lists. The title comes from Tab1.strLongSelected and the size from
 * the file on disk.
 */
package com.mellatro.myapplication;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.Formatter;
import android.widget.TextView;

import java.io.File;

/**
 * Shows the title, artist, album, path and file size of the song in Tab1.longpathselected.
 */
public class SongDetails extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_song_details);
        // indexOf gives -1 when the path is not in the library, and the get calls below then throw
        // IndexOutOfBoundsException.
        int position = Tab1.filepaths.indexOf(Tab1.longpathselected);
        ((TextView) findViewById(R.id.txtdetailtitle)).setText("Title: " + Tab1.strLongSelected);
        ((TextView) findViewById(R.id.txtdetailartist)).setText("Artist: " + Tab1.Artistsnames.get(position));
        ((TextView) findViewById(R.id.txtdetailalbum)).setText("Album: " + Tab1.AlbumName.get(position));
        ((TextView) findViewById(R.id.txtdetailpath)).setText("Path: " + Tab1.longpathselected);
        ((TextView) findViewById(R.id.txtdetailsize)).setText("Size: "
                + Formatter.formatFileSize(this, new File(Tab1.longpathselected).length()));
    }
}

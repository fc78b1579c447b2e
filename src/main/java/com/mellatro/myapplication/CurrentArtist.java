package com.mellatro.myapplication;

import android.provider.MediaStore;

/**
 * Lists the songs of the artist named in the "artist" extra, with the art from the path in the
 * "alid" extra; a tap plays the song.
 */
public class CurrentArtist extends CurrentAlbum {
    /**
     * Uses the album screen, matched on the artist column instead.
     */
    @Override
    void show() {
        show(MediaStore.Audio.Media.ARTIST, getIntent().getStringExtra("artist"), getIntent().getStringExtra("alid"));
    }
}

/*
 * Keeps the current track's id, name, artwork and an index in static fields, builds the track's
 * content URI, and formats millisecond durations as minutes and seconds.
 */
package com.galtenor.equalierPro.booster;

import android.content.ContentUris;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

public class MusicFile
  {
    public static long id;
    public static String song_name;
    public static Bitmap bmp;
    public static int i;
 
    /**
     * This writes the shared static id, so creating any MusicFile changes the track that every
     * other reader sees.
     */
    public MusicFile(long id) {          
    	MusicFile.id = id;
    }
 
    public Uri getUri() {
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, id);
    }
    /**
     * Shows whole elapsed seconds. For example, 125000 ms gives 125 s, shown as "2:05", and 0 ms
     * shows as "0:00".
     */
    public static String formatDuration(long duration) {
	    long seconds = duration/1000;
	    long minutes = seconds / 60;
	    seconds = seconds % 60;

	    return String.format("%d:%02d", minutes, seconds);
	}
}

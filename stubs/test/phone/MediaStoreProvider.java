/*
 * Part of the phone stand-in: the phone's media store over the folder of WAV files that Phone was
 * given. Song k (from 1, in name order) has _ID and ALBUM_ID k and the file name as its TITLE; its
 * album art is the .png with the same base name.
 */
package phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;

public class MediaStoreProvider extends ContentProvider
{
	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
	{
		// This stub ignores the projection, selection and sort order and always returns these
		// three columns, unlike the platform media store, which returns the requested columns,
		// filtered and sorted as asked.
		MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID });
		File[] songs = Phone.current.songs;
		for (int k = 0; k < songs.length; k++)
			cursor.addRow(new Object[] { k + 1, songs[k].getName().replaceFirst("\\.wav$", ""), k + 1 });
		return cursor;
	}

	/**
	 * Serves content://media/external/audio/albumart/<album id>.
	 */
	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException
	{
		File song = Phone.current.song(Long.parseLong(uri.getLastPathSegment()));
		File art = new File(song.getPath().replaceFirst("\\.wav$", ".png"));
		if (!art.isFile())
			throw new FileNotFoundException("no album art: " + uri);
		return ParcelFileDescriptor.open(art, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs)
	{
		return 0;
	}
}

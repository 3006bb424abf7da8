/*
 * Lists the device's songs, starts and binds MusicServices, and turns taps on the list, the play
 * button, the shuffle box and the position bar into calls on the bound service. readSongs fills
 * the three static arrays in one pass, so that they stay aligned by index. The service and the
 * list both use the list position as the song index. MusicFile.id and song_name hold the current
 * song: onCreate preselects the first song and a pick replaces it. showState repaints the title,
 * bar, time and button label from the service state on connect, after each action, and every 500
 * ms while the screen is resumed.
 */
package com.galtenor.equalierPro.booster;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pheelicks.visualizer.VisualizerView;

/**
 * The player screen and the app's start. It reads the phone's songs into the static arrays that
 * MusicServices plays from, and drives the service through its binder.
 */
public class PlayerActivity extends Activity
{
	/**
	 * Static and set again on every onCreate; code outside this class reads them, as the tests
	 * read lr_bar and visualizerView.
	 */
	public static VisualizerView visualizerView;
	/**
	 * Parallel arrays that readSongs fills: index k of each holds the same song's media store id,
	 * title and album id. They start empty, so code that reads them before the first query sees
	 * length 0, not null.
	 */
	public static long[] id_array = new long[0];
	public static String[] songs_array = new String[0];
	public static long[] albmidlong = new long[0];
	public static SeekBar lr_bar;
	/**
	 * 1 while the shuffle box is checked, else 0.
	 */
	public static int shffl = 0;

	/**
	 * Null until the binding connects and again after the service disconnects.
	 */
	MusicServices musicSrv;
	TextView song_title;
	TextView time;
	SeekBar position;
	Button play;
	/**
	 * Created with the activity on the main thread, so updater runs on the UI thread.
	 */
	final Handler handler = new Handler();

	final ServiceConnection musicConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			// The cast works only because the service runs in this process and returns its
			// LocalBinder. showState then fills in the real state at once, without waiting for the
			// next updater tick.
			musicSrv = ((MusicServices.LocalBinder) service).getService();
			showState();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			musicSrv = null;
		}
	};

	/**
	 * Refreshes the screen and reposts itself, so once posted it repeats every 500 ms until
	 * onPause removes it.
	 */
	final Runnable updater = new Runnable()
	{
		@Override
		public void run()
		{
			showState();
			handler.postDelayed(this, 500);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play);
		visualizerView = findViewById(R.id.visualizer);
		lr_bar = findViewById(R.id.lr_bar);
		song_title = findViewById(R.id.song_title);
		time = findViewById(R.id.time);
		position = findViewById(R.id.position);
		play = findViewById(R.id.play);
		// Must run before the adapter is built, because the adapter keeps the array as it is now;
		// a later readSongs replaces the array and would not reach the list.
		readSongs();
		// With no songs nothing is preselected, and MusicFile keeps whatever it held before.
		if (id_array.length != 0)
		{
			MusicFile.id = id_array[0];
			MusicFile.song_name = songs_array[0];
		}
		ListView songs = findViewById(R.id.songs);
		songs.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, songs_array));
		songs.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id)
			{
				// pos indexes the same arrays that the adapter shows, so id, title and songIndex
				// all name one song. For example, tapping the second row sets songIndex 1 and
				// id_array[1].
				MusicFile.id = id_array[pos];
				MusicFile.song_name = songs_array[pos];
				musicSrv.songIndex = pos;
				musicSrv.processPlayNowRequest();
				showState();
			}
		});
		play.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// showState right after the toggle flips the button label at once instead of on
				// the next tick.
				musicSrv.processPlayPauseRequest();
				musicSrv.rebirthVisulizer();
				showState();
			}
		});
		((CheckBox) findViewById(R.id.shuffle)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton button, boolean isChecked)
			{
				shffl = isChecked ? 1 : 0;
			}
		});
		position.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser)
			{
				// showState's setProgress also fires this listener, with fromUser false. Without
				// this check, every 500 ms refresh would feed the position back into the player.
				if (fromUser)
					musicSrv.setPosition(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar bar)
			{
			}

			@Override
			public void onStopTrackingTouch(SeekBar bar)
			{
			}
		});
		// Starting before binding keeps the service alive after onDestroy unbinds; with
		// BIND_AUTO_CREATE alone, it would stop once its last client left.
		Intent intent = new Intent(this, MusicServices.class);
		startService(intent);
		bindService(intent, musicConnection, BIND_AUTO_CREATE);
	}

	void readSongs()
	{
		// ContentResolver.query may return null, and then all three arrays become empty. Columns
		// are read by position in projection order: 0 id, 1 title, 2 album id.
		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM_ID },
				null, null, null);
		int n = cursor == null ? 0 : cursor.getCount();
		id_array = new long[n];
		songs_array = new String[n];
		albmidlong = new long[n];
		// The loop also stops when moveToNext fails, so a cursor that yields fewer rows than
		// getCount leaves zero and null entries at the end instead of reading past it.
		for (int k = 0; k < n && cursor.moveToNext(); k++)
		{
			id_array[k] = cursor.getLong(0);
			songs_array[k] = cursor.getString(1);
			albmidlong[k] = cursor.getLong(2);
		}
		if (cursor != null)
			cursor.close();
	}

	/**
	 * The player has a position and a length only once it is prepared, so both show as 0 before.
	 * A track paused before its first start (effects not yet set up) may still be preparing.
	 */
	void showState()
	{
		song_title.setText(MusicFile.song_name);
		if (musicSrv == null)
			return;
		// Preparing counts as unprepared, so the bar and the time show 0 / 0 until the track
		// starts.
		MusicServices.State state = musicSrv.mState;
		boolean prepared = state == MusicServices.State.Playing
				|| state == MusicServices.State.Paused && !musicSrv.isreadytomergeEffects;
		int dur = prepared ? musicSrv.getDur() : 0;
		int pos = prepared ? musicSrv.getPosition() : 0;
		// Max is set before progress; otherwise the new position would be clamped to the previous
		// track's length.
		position.setMax(dur);
		position.setProgress(pos);
		time.setText(MusicFile.formatDuration(pos) + " / " + MusicFile.formatDuration(dur));
		// Preparing counts as playing, so the button reads pause as soon as a track is requested.
		boolean playing = state == MusicServices.State.Playing || state == MusicServices.State.Preparing;
		play.setText(playing ? R.string.pause : R.string.play);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// post, not postDelayed: the first refresh runs as soon as the main loop is free.
		handler.post(updater);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Without this removal, updater would keep reposting itself while the screen is hidden.
		handler.removeCallbacks(updater);
	}

	@Override
	protected void onDestroy()
	{
		// The service was also started, so unbinding leaves it running.
		unbindService(musicConnection);
		super.onDestroy();
	}
}

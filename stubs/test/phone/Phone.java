/*
 * Stand-in for the phone that the app runs on under Robolectric, its host. Its media store serves
 * the .wav files of a folder (MediaStoreProvider), its player knows each song's real length and
 * fails on a file that is not a readable WAV, its audio output feeds the Visualizer
 * (PhoneVisualizer), and the system binds the app to MusicServices. Its clock runs only when told.
 */
package phone;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.provider.MediaStore;

import com.galtenor.equalierPro.booster.MusicServices;
import com.galtenor.equalierPro.booster.PlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;

public class Phone
{
	static Phone current;
	final File[] songs;
	public final ServiceController<MusicServices> service;
	public ActivityController<PlayerActivity> activity;
	/** The player that the app made last. */
	public MediaPlayer player;

	public Phone(File folder)
	{
		current = this;
		songs = folder.listFiles((dir, name) -> name.endsWith(".wav"));
		Arrays.sort(songs);
		Application app = RuntimeEnvironment.getApplication();
		for (int k = 0; k < songs.length; k++)
		{
			DataSource source = DataSource.toDataSource(app,
					ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, k + 1));
			try
			{
				ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo(new Wav(songs[k]).durationMs(), 0));
			}
			catch (IOException e)
			{
				ShadowMediaPlayer.addException(source, e);
			}
		}
		ShadowMediaPlayer.setCreateListener((player, shadow) -> this.player = player);
		Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
		service = Robolectric.buildService(MusicServices.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicServices.class),
				service.get().onBind(null));
	}

	File song(long id)
	{
		return songs[(int) id - 1];
	}

	public PlayerActivity launch()
	{
		activity = Robolectric.buildActivity(PlayerActivity.class).setup();
		settle();
		return activity.get();
	}

	/**
	 * Runs what is due now and captures the audio output for the visualizer.
	 */
	public void settle()
	{
		run(Duration.ZERO);
		if (PhoneVisualizer.last != null)
			PhoneVisualizer.last.triggerDataCapture();
	}

	/**
	 * Runs the phone's clock: playback advances, songs complete and the next one starts.
	 */
	public void waitFor(double seconds)
	{
		for (long ms = 0; ms < seconds * 1000; ms += 100)
			run(Duration.ofMillis(100));
		settle();
	}

	/**
	 * MusicServices starts its player from a thread of its own, so each step also waits for such
	 * threads, from their start (an empty stack) to their end, and then runs what they posted.
	 */
	void run(Duration step)
	{
		shadowOf(Looper.getMainLooper()).idleFor(step);
		while (Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey().getName().matches("Thread-\\d+")
				&& (thread.getValue().length == 0 || Arrays.stream(thread.getValue())
						.anyMatch(frame -> frame.getClassName().startsWith(MusicServices.class.getName() + "$")))))
		{
			try
			{
				Thread.sleep(2);
			}
			catch (InterruptedException e)
			{
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Another app takes or gives back audio focus, through the listener that the app registered.
	 */
	public void focus(int change)
	{
		ShadowAudioManager audio = shadowOf((AudioManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.AUDIO_SERVICE));
		// Focus changes reach the app only when a test calls this, and go straight to the last
		// registered listener. On a device, the system sends them when other apps request or
		// abandon focus.
		audio.getLastAudioFocusRequest().listener.onAudioFocusChange(change);
		settle();
	}

	public void error()
	{
		// Always reports MEDIA_ERROR_UNKNOWN with extra 0, while a real MediaPlayer passes the
		// code of the failure it met.
		shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		settle();
	}

	public void close()
	{
		activity.pause().stop().destroy();
		service.destroy();
	}
}

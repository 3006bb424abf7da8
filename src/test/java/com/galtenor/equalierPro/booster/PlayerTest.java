/*
 * Drives the whole player through Phone, which runs the app under Robolectric. Each test writes
 * WAV tones into a temporary folder, launches PlayerActivity over them, and then taps, picks,
 * waits on the phone's clock or injects focus changes and player errors. It checks the screen, the
 * bound MusicServices, the notification, the effects and the visualizer. Song ids count from 1 in
 * file name order, so a playing() result of "2" means the second file. tap and pick call settle,
 * so queued main-thread work and the service's player thread finish before the asserts. Direct
 * performClick calls check the state midway, before that work runs.
 */
package com.galtenor.equalierPro.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import phone.Phone;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest
{
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	Phone phone;
	PlayerActivity screen;
	MusicServices service;

	/** Writes a two-second tone for each name, then launches the app on the phone. */
	void launch(String... names) throws IOException
	{
		for (int k = 0; k < names.length; k++)
		{
			// At 8000 samples a second, 16000 samples last 2000 ms, which is the 0:02 length
			// checked below.
			int n = 16000;
			ByteBuffer wav = ByteBuffer.allocate(44 + 2 * n).order(ByteOrder.LITTLE_ENDIAN);
			// The chunk tags and sizes of a standard 44-byte WAV header for mono 16-bit PCM at
			// 8000 Hz: byte rate 16000, block align 2, and a RIFF size of 36 plus the data size.
			wav.putInt(0x46464952).putInt(36 + 2 * n).putInt(0x45564157).putInt(0x20746d66).putInt(16)
					.putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2)
					.putShort((short) 16).putInt(0x61746164).putInt(2 * n);
			for (int t = 0; t < n; t++)
				wav.putShort((short) (12000 * Math.sin(2 * Math.PI * 220 * (k + 1) * t / 8000)));
			Files.write(new File(folder.getRoot(), names[k] + ".wav").toPath(), wav.array());
		}
		phone = new Phone(folder.getRoot());
		screen = phone.launch();
		service = phone.service.get();
	}

	@After
	public void close()
	{
		// Equali's fields are static and outlive each test, so the flag that one test sets is
		// reset here.
		Equali.hasLoundnessEnhancer = false;
		if (phone != null)
			phone.close();
	}

	void tap(int id)
	{
		screen.findViewById(id).performClick();
		phone.settle();
	}

	void pick(int position)
	{
		((ListView) screen.findViewById(R.id.songs)).performItemClick(null, position, position);
		phone.settle();
	}

	String text(int id)
	{
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The media store id of the song that the player plays. */
	String playing()
	{
		// A paused or stopped player counts as "nothing", which lets tests tell playing from
		// paused. The last path segment of the source uri is the song's media store id.
		return service.mp != null && service.mp.isPlaying() ? shadowOf(service.mp).getSourceUri().getLastPathSegment() : "nothing";
	}

	Notification notification()
	{
		return shadowOf((NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
	}

	ShadowAudioManager audio()
	{
		return shadowOf((AudioManager) screen.getSystemService(Context.AUDIO_SERVICE));
	}

	@Test
	public void startListsSongsMakesFirstCurrentAndBindsService() throws IOException
	{
		launch("a", "b");
		ListView songs = screen.findViewById(R.id.songs);
		assertEquals(Arrays.asList("a", "b"), Arrays.asList(songs.getItemAtPosition(0), songs.getItemAtPosition(1)));
		assertEquals("a", text(R.id.song_title));
		assertEquals(MusicServices.class.getName(), shadowOf(screen).getNextStartedService().getComponent().getClassName());
		// The same instance, because Phone registers this service's binder for the activity's
		// bind.
		assertSame(service, screen.musicSrv);
	}

	@Test
	public void emptyListPlayLeavesStopped() throws IOException
	{
		launch();
		assertEquals(0, ((ListView) screen.findViewById(R.id.songs)).getCount());
		tap(R.id.play);
		assertEquals(MusicServices.State.Stopped, service.mState);
		assertEquals("nothing", playing());
	}

	@Test
	public void playPausesAndResumesFromEachState() throws IOException
	{
		launch("a", "b");
		tap(R.id.play);
		assertEquals("1", playing());
		assertEquals("Pause", text(R.id.play));
		Notification shown = notification();
		assertEquals("Music Player", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("a", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertTrue((shown.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals(PlayerActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		tap(R.id.play);
		assertEquals(MusicServices.State.Paused, service.mState);
		assertEquals("nothing", playing());
		// Pausing takes the service out of the foreground.
		assertTrue(shadowOf(service).isForegroundStopped());
		assertEquals("Play", text(R.id.play));
		tap(R.id.play);
		assertEquals("1", playing());
		((ListView) screen.findViewById(R.id.songs)).performItemClick(null, 1, 1);
		// No settle after the pick, so the service is still Preparing; a play tap in that state
		// must pause it.
		assertEquals(MusicServices.State.Preparing, service.mState);
		screen.findViewById(R.id.play).performClick();
		assertEquals(MusicServices.State.Paused, service.mState);
	}

	@Test
	public void pickPlaysThatSongWithItsArtElseTheIcon() throws IOException
	{
		launch("a", "b");
		BufferedImage art = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics paint = art.getGraphics();
		paint.setColor(java.awt.Color.RED);
		paint.fillRect(0, 0, 8, 8);
		// b.png is written before anything plays; song a has no .png, so its notification falls
		// back to the app icon.
		ImageIO.write(art, "png", new File(folder.getRoot(), "b.png"));
		tap(R.id.play);
		Bitmap icon = BitmapFactory.decodeResource(screen.getResources(), R.drawable.icon);
		assertEquals(icon.getPixel(24, 24), notification().getLargeIcon().getBitmap().getPixel(36, 36));
		pick(1);
		assertEquals("2", playing());
		assertEquals(Color.RED, notification().getLargeIcon().getBitmap().getPixel(36, 36));
	}

	@Test
	public void timeFollowsPlaybackAndDraggingSeeks() throws IOException
	{
		launch("a");
		tap(R.id.play);
		phone.waitFor(1.5);
		// At 1.5 s the time reads 0:01, because formatDuration drops the fraction, against the
		// 2000 ms length.
		assertEquals("0:01 / 0:02", text(R.id.time));
		SeekBar bar = screen.findViewById(R.id.position);
		assertEquals(2000, bar.getMax());
		// The listener is called directly with fromUser true, as a drag would call it; setProgress
		// alone reports false and would not seek.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 500, true);
		phone.settle();
		assertEquals(500, service.getPosition());
	}

	@Test
	public void completionPlaysNextThenFirstAndShuffleStaysInList() throws IOException
	{
		launch("a", "b", "c");
		tap(R.id.play);
		// At 2.5 s, song a has ended at 2 s and b has played 0.5 s. Each further 2 s ends one more
		// song, and after c the list wraps back to a.
		phone.waitFor(2.5);
		assertEquals("2", playing());
		phone.waitFor(2);
		assertEquals("3", playing());
		phone.waitFor(2);
		assertEquals("1", playing());
		tap(R.id.shuffle);
		for (int k = 0; k < 10; k++)
		{
			// Shuffle picks must stay within the three songs and keep MusicFile.id in step with
			// songIndex.
			service.onCompletion(service.mp);
			assertTrue(service.songIndex >= 0 && service.songIndex < 3);
			assertEquals(PlayerActivity.id_array[service.songIndex], MusicFile.id);
		}
	}

	@Test
	public void errorReloadsTheSongOnceAndABrokenFilePlaysNothing() throws IOException
	{
		// An empty c.wav fails to read, so Phone registers that failure as the player's exception
		// for song 3.
		folder.newFile("c.wav");
		launch("a", "b");
		tap(R.id.play);
		MediaPlayer first = service.mp;
		// The first error releases the player and builds a new one for the same song; a second
		// error in a row gives up and stops.
		phone.error();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertNotSame(first, service.mp);
		assertEquals("1", playing());
		phone.error();
		assertEquals("nothing", playing());
		assertEquals(MusicServices.State.Stopped, service.mState);
		pick(2);
		assertEquals("nothing", playing());
		assertEquals(MusicServices.State.Stopped, service.mState);
	}

	@Test
	public void focusLossPausesDuckKeepsPlayingGainResumes() throws IOException
	{
		launch("a");
		// With the focus request refused, the service still reports Playing but stays silent until
		// focus is gained.
		audio().setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
		tap(R.id.play);
		assertEquals(MusicServices.State.Playing, service.mState);
		assertEquals("nothing", playing());
		phone.focus(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals("1", playing());
		// Ducking keeps the song playing; a full loss pauses it and a later gain resumes it.
		phone.focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
		assertEquals("1", playing());
		phone.focus(AudioManager.AUDIOFOCUS_LOSS);
		assertEquals("nothing", playing());
		phone.focus(AudioManager.AUDIOFOCUS_GAIN);
		assertEquals("1", playing());
	}

	@Test
	public void focusHelperMapsEachChange()
	{
		List<String> calls = new ArrayList<String>();
		MusicFocusHelper helper = new MusicFocusHelper(RuntimeEnvironment.getApplication(), new MusicFocusable()
		{
			public void onGainedAudioFocus()
			{
				calls.add("gain");
			}

			public void onLostAudioFocus(boolean canDuck)
			{
				calls.add(canDuck ? "duck" : "lost");
			}
		});
		for (int change : new int[] { AudioManager.AUDIOFOCUS_GAIN, AudioManager.AUDIOFOCUS_LOSS,
				AudioManager.AUDIOFOCUS_LOSS_TRANSIENT, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK,
				AudioManager.AUDIOFOCUS_GAIN_TRANSIENT })
			helper.onAudioFocusChange(change);
		// AUDIOFOCUS_GAIN_TRANSIENT adds nothing: only a plain gain and the three losses are
		// mapped, and both transient and full loss count as "lost".
		assertEquals(Arrays.asList("gain", "lost", "lost", "duck"), calls);
	}

	@Test
	public void newTrackSetsUpEffectsAndLoudnessBar() throws IOException
	{
		launch("a", "b");
		tap(R.id.play);
		assertTrue(Equali.bassBoost.getEnabled() && Equali.virtualizer.getEnabled());
		assertEquals(0, Equali.bassBoost.getRoundedStrength() + Equali.virtualizer.getRoundedStrength());
		assertFalse(Equali.pReverb.getEnabled());
		// Without a loudness enhancer the bar reads 501. With the flag set, the next track puts it
		// at 0.
		assertEquals(501, PlayerActivity.lr_bar.getProgress());
		Equali.hasLoundnessEnhancer = true;
		pick(1);
		assertEquals(0, PlayerActivity.lr_bar.getProgress());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void visualizerDrawsBarsOfThePlayingSong() throws IOException
	{
		launch("a");
		tap(R.id.play);
		View view = PlayerActivity.visualizerView;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// settle captured the FFT of the playing tone, so any pixel that is not transparent shows
		// that the renderers drew bars.
		assertTrue(Arrays.stream(pixels).anyMatch(pixel -> pixel != 0));
	}

	@Test
	public void closeReleasesPlayerEffectsAndFocus() throws IOException
	{
		launch("a");
		tap(R.id.play);
		MediaPlayer player = service.mp;
		phone.close();
		// Set to null, so close() does not destroy the activity and service a second time.
		phone = null;
		assertNull(service.mp);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertTrue(Equali.bassBoost == null && Equali.virtualizer == null && Equali.pReverb == null);
		// The focus listener given up on destroy is the service's own musicFocusHelper.
		assertSame(service.musicFocusHelper, audio().getLastAbandonedAudioFocusListener());
	}
}

/*
 * Part of the phone stand-in: its audio output as android.media.audiofx.Visualizer sees it. The FFT
 * is taken from the playing song's own samples at the player's position, in the byte format that
 * Visualizer.getFft documents: the real parts of bins 0 and n/2, then the real and imaginary part
 * of each bin between.
 */
package phone;

import android.media.audiofx.Visualizer;

import com.galtenor.equalierPro.booster.MusicFile;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.IOException;
import java.util.Arrays;

@Implements(Visualizer.class)
public class PhoneVisualizer extends ShadowVisualizer implements ShadowVisualizer.VisualizerSource
{
	static PhoneVisualizer last;

	/**
	 * Fixed values in this stub; a device's Visualizer reports these from its audio hardware.
	 */
	@Implementation
	protected static int[] getCaptureSizeRange()
	{
		return new int[] { 128, 1024 };
	}

	@Implementation
	protected static int getMaxCaptureRate()
	{
		return 20000;
	}

	@Override
	@Implementation
	protected int setDataCaptureListener(Visualizer.OnDataCaptureListener listener, int rate, boolean waveform, boolean fft)
	{
		last = this;
		setSource(this);
		return super.setDataCaptureListener(listener, rate, waveform, fft);
	}

	@Override
	public int getFft(byte[] fft)
	{
		Arrays.fill(fft, (byte) 0);
		Phone phone = Phone.current;
		if (phone.player == null || !phone.player.isPlaying())
			return Visualizer.SUCCESS;
		Wav wav;
		try
		{
			// The FFT comes from the song's own file, not the mixed output that a device's
			// Visualizer captures, so effects never change it.
			wav = new Wav(phone.song(MusicFile.id));
		}
		catch (IOException e)
		{
			return Visualizer.SUCCESS;
		}
		int n = fft.length;
		int first = (int) ((long) phone.player.getCurrentPosition() * wav.rate / 1000);
		for (int k = 0; k <= n / 2; k++)
		{
			double re = 0;
			double im = 0;
			for (int t = 0; t < n; t++)
			{
				double x = wav.sample(first + t);
				re += x * Math.cos(2 * Math.PI * k * t / n);
				im -= x * Math.sin(2 * Math.PI * k * t / n);
			}
			byte r = (byte) Math.max(-128, Math.min(127, Math.round(re * 256 / n)));
			byte i = (byte) Math.max(-128, Math.min(127, Math.round(im * 256 / n)));
			if (k == 0)
				fft[0] = r;
			else if (k == n / 2)
				fft[1] = r;
			else
			{
				fft[2 * k] = r;
				fft[2 * k + 1] = i;
			}
		}
		return Visualizer.SUCCESS;
	}
}

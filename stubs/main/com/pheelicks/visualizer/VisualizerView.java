/*
 * Stand-in for the outside visualizer library that the app links against. Written from the app's
 * calls only: a View that takes the FFT of a player's audio session and draws its renderers over it.
 */
package com.pheelicks.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

import com.pheelicks.visualizer.renderer.BarGraphRenderer;

import java.util.ArrayList;
import java.util.List;

public class VisualizerView extends View
{
	byte[] mFftBytes;
	Visualizer mVisualizer;
	final List<BarGraphRenderer> mRenderers = new ArrayList<BarGraphRenderer>();

	public VisualizerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	/**
	 * Attaches a Visualizer to the player's audio session and keeps its FFT data. The int is
	 * passed on by callers and has no meaning here.
	 */
	public void link(MediaPlayer player, int unused)
	{
		mVisualizer = new Visualizer(player.getAudioSessionId());
		mVisualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]);
		mVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener()
		{
			@Override
			public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate)
			{
			}

			@Override
			public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int samplingRate)
			{
				mFftBytes = bytes.clone();
				invalidate();
			}
		}, Visualizer.getMaxCaptureRate() / 2, false, true);
		mVisualizer.setEnabled(true);
	}

	public void addRenderer(BarGraphRenderer renderer)
	{
		mRenderers.add(renderer);
		invalidate();
	}

	public void clearRenderers()
	{
		mRenderers.clear();
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		if (mFftBytes == null)
			return;
		Rect rect = new Rect(0, 0, getWidth(), getHeight());
		for (BarGraphRenderer renderer : mRenderers)
			renderer.render(canvas, mFftBytes, rect);
	}
}

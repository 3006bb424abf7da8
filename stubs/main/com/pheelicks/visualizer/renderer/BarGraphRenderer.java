/*
 * Stand-in for the outside visualizer library's bar graph. Written from the app's calls only: one
 * bar per `divisions` FFT bins, as high as that bin's magnitude, from the bottom or from the top.
 */
package com.pheelicks.visualizer.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

public class BarGraphRenderer
{
	final int mDivisions;
	final Paint mPaint;
	final boolean mTop;

	public BarGraphRenderer(int divisions, Paint paint, boolean top)
	{
		mDivisions = divisions;
		mPaint = paint;
		mTop = top;
	}

	/**
	 * fft holds the real and imaginary part of each bin as signed bytes, as Visualizer.getFft gives
	 * them: bytes 2k and 2k+1 are bin k (k from 1; bytes 0 and 1 are the two real-only ends).
	 */
	public void render(Canvas canvas, byte[] fft, Rect rect)
	{
		int bins = fft.length / 2;
		for (int k = 1; k < bins; k += mDivisions)
		{
			float magnitude = (float) Math.hypot(fft[2 * k], fft[2 * k + 1]) / 128f;
			float height = Math.min(1f, magnitude) * rect.height();
			float x = rect.left + rect.width() * k / (float) bins;
			if (mTop)
				canvas.drawLine(x, rect.top, x, rect.top + height, mPaint);
			else
				canvas.drawLine(x, rect.bottom, x, rect.bottom - height, mPaint);
		}
	}
}

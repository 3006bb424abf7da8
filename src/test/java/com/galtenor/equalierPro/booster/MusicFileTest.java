/*
 * Checks that formatDuration shows milliseconds as minutes:seconds and drops the part below a
 * whole second, as 59999 ms shows.
 */
package com.galtenor.equalierPro.booster;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MusicFileTest
{
	@Test
	public void formatDurationShowsWholeElapsedSeconds()
	{
		assertEquals("2:05", MusicFile.formatDuration(125000));
		assertEquals("0:00", MusicFile.formatDuration(0));
		assertEquals("0:59", MusicFile.formatDuration(59999));
	}
}

/*
 * Shared static state for audio effects: flags saying which effects are available, and the effect
 * instances themselves, read and written by other classes without creating an instance.
 */
package com.galtenor.equalierPro.booster;

import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;

public class Equali {
	public  static boolean hasEQ=false;
	public static boolean hasBassBoost=false;
	public static boolean hasEnvReverb=false;
	public static boolean hasPresetReverb=false;
	public static boolean hasVirtualizer=false;
	public static boolean hasLoundnessEnhancer=false;
	public static LoudnessEnhancer loudnessEnhancer;
	
	public static Virtualizer virtualizer;
	public static BassBoost bassBoost;
	public static Equalizer equalizer;
	public static PresetReverb pReverb;

}

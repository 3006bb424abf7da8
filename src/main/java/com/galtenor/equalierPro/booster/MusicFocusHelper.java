/*
 * Requests and abandons music-stream audio focus through AudioManager and passes focus changes on
 * to a MusicFocusable. The same object is registered as the listener when focus is requested and
 * removed when it is abandoned, so both calls must go through one instance.
 */
package com.galtenor.equalierPro.booster;

import android.content.Context;
import android.media.AudioManager;

public class MusicFocusHelper implements AudioManager.OnAudioFocusChangeListener 
{
	AudioManager mAM;
	MusicFocusable mFocusable;

   public MusicFocusHelper(Context ctx, MusicFocusable focusable) {
	   mAM = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
	   mFocusable = focusable;
   }

   /** Requests audio focus. Returns whether request was successful or not. */
   public boolean requestFocus() {
	   return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == 
	       mAM.requestAudioFocus(this, AudioManager.STREAM_MUSIC, 
	               AudioManager.AUDIOFOCUS_GAIN);
   }

   /** Abandons audio focus. Returns whether request was successful or not. */
   public boolean abandonFocus() {
	   return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == 
	           mAM.abandonAudioFocus(this);
   }

   @Override
   public void onAudioFocusChange(int focusChange) {
     
	   // Without a focusable, focus changes are ignored.
	   if (mFocusable == null) return;
       switch (focusChange) {
           case AudioManager.AUDIOFOCUS_GAIN:
        	   mFocusable.onGainedAudioFocus(); 
           	   break;
           case AudioManager.AUDIOFOCUS_LOSS:
           // Permanent and transient losses are both reported with canDuck false. Only the
           // can-duck loss passes true, and other codes are ignored.
           case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
        	   mFocusable.onLostAudioFocus(false);
               break;
           case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
        	   mFocusable.onLostAudioFocus(true);
               break;
           default:
               break;
       }
   }
}

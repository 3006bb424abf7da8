package com.galtenor.equalierPro.booster;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.PresetReverb;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;

import com.pheelicks.visualizer.renderer.BarGraphRenderer;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class MusicServices extends Service 
implements MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, 
MediaPlayer.OnErrorListener, MusicFocusable 
{

	static final String TAG = "Music Player";
	MediaPlayer mp = null;
	MusicFocusHelper musicFocusHelper = null;
	/**
	 * Index into PlayerActivity.id_array, songs_array and albmidlong for the current track.
	 * onCompletion advances it.
	 */
	int songIndex=0;
	public int s=0;

	enum State 
	{
		Stopped, 
		Preparing, 
		Playing, 
		Paused
	};
	State mState = State.Stopped;

	
	LayoutInflater inflater;
	View view;
	boolean isreadytomergeEffects;
	boolean mStartPlayingAfterRetrieve = false;
	/**
	 * The visualizer is linked on the first successful load, and again after onError releases
	 * the MediaPlayer. Other loads reuse the same MediaPlayer.
	 */
	boolean isFirstRun_Visulizer = true;
	/** The song that onError loaded again, until a song completes. */
	long failedId = -1;
	Uri mWhatToPlayAfterRetrieve = null;
	enum PauseReason {UserRequest, FocusLoss,};
	PauseReason mPauseReason = PauseReason.UserRequest;
	enum AudioFocus {
		NoFocusNoDuck,    // we don't have audio focus, and can't duck
		NoFocusCanDuck,   // we don't have focus, but can play at a low volume ("ducking")
		Focused           // we have full audio focus
	}
	AudioFocus mAudioFocus = AudioFocus.NoFocusNoDuck;
	public final float DUCK_VOLUME = 0.1f;
      // service constants
	final int NOTIFICATION_ID = 1;
	NotificationManager mNotificationManager;
	Notification mNotification = null;


	/**
	 * An existing player is reset rather than recreated, so its listeners stay attached and
	 * setDataSource can be called again. The partial wake lock keeps the CPU running during
	 * playback with the screen off.
	 */
	void createMediaPlayerIfNeeded() 
	{
		if(null==mp)
		{
			//create the MediaPlayer 			
			mp = new MediaPlayer();
			mp.setWakeMode(getApplicationContext(), 
					PowerManager.PARTIAL_WAKE_LOCK);
			mp.setOnPreparedListener(this);
			mp.setOnCompletionListener(this);
			mp.setOnErrorListener(this);
			Log.e("","create player");
		}else
			mp.reset();
		Log.e("","player reset ") ;
	}
	
	@Override
	public void onCreate() 
	{
		//get access to the NotificationManager
            mNotificationManager = (NotificationManager) 
            getSystemService(Context.NOTIFICATION_SERVICE);
            inflater = (LayoutInflater) getApplicationContext()
        	   	      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);          
        	  view = inflater.inflate(R.layout.activity_play, null);
        	  
		//Create the music focus helper if needed
            if (android.os.Build.VERSION.SDK_INT >= 
            android.os.Build.VERSION_CODES.FROYO) 
            {
              //prepare the Music focus helper
		musicFocusHelper = new MusicFocusHelper(
		getApplicationContext(), this);
	} 
               //consider we already have music focus
            else 
               mAudioFocus = AudioFocus.Focused;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) 
	{
		// The system will not restart this service after killing it. Playback is driven through
		// binding.
		return Service.START_NOT_STICKY;    
	}

	public void processPlayPauseRequest() 
	{
		//check the playback state
			switch (mState) 
		{
			case Stopped:
			disPatchVisulizer();
			tryToGetAudioFocus();
			playNextSong(); 
			break;
			case Preparing:
			case Playing:
			mState = State.Paused;
		    Log.e("","prepating");
			// A preparing player, or one whose delayed start is still due, is not playing and
			// can't be paused; onPrepared and the delayed start leave a Paused track paused.
			if (mp.isPlaying())
				mp.pause();
			// relaxResources(false) calls stopForeground(true) right after this, so the player is
			// kept but the service leaves the foreground.
			setUpAsForeground(null);
			relaxResources(false);
			giveUpAudioFocus();
			break;
			case Paused:
			// Focus must be taken before configAndStartMediaPlayer, which pauses and returns while
			// the state is NoFocusNoDuck.
			tryToGetAudioFocus();
			mState = State.Playing;
			setUpAsForeground(null);
			configAndStartMediaPlayer();
			Log.e("","paused");
			break;
			default:
			break;
		}
	}

	public void processPlayNowRequest() {
	   tryToGetAudioFocus();
	   playNextSong();
	}
	public void setPosition(int pos)
	{
		if (mp!= null) 
		{
			mp.seekTo(pos);
		}
	}
	
	/**
	 * Pass false to keep the player for resuming. True releases it and sets mp to null, so the
	 * next load builds a new one.
	 */
	void relaxResources(boolean releaseMediaPlayer) 
	{
		//stop being a foreground service
		stopForeground(true);
        
		//stop and release the MP
		if (releaseMediaPlayer && mp != null) 
		{
			mp.reset();
			mp.release();
			mp = null;
		}
	}
	
	void giveUpAudioFocus() 
	{
		// Focus is marked lost only when abandoning succeeds.
		if (mAudioFocus == AudioFocus.Focused && musicFocusHelper != null   
		            && musicFocusHelper.abandonFocus()) 
			mAudioFocus = AudioFocus.NoFocusNoDuck;
	}
	    

	    //configureandstart the mediaplayer
	void configAndStartMediaPlayer() 
	{
		// Without focus, playback is only paused. mState is left as it is, so regaining focus can
		// restart it.
		if (mAudioFocus == AudioFocus.NoFocusNoDuck) 
		{
			//we have no focus, pause playback
			if (mp.isPlaying()) 
				mp.pause();
		    return;
		}
		else if (mAudioFocus == AudioFocus.NoFocusCanDuck)
			mp.setVolume(DUCK_VOLUME, DUCK_VOLUME);  
		//we can be in duck mode
		else
		{
			//we have full focus
			mp.setVolume(1.0f, 1.0f);         
		}
	        //start playing the song
			if (!mp.isPlaying()) 
			{
				// playNextSong sets this flag, so effects are rebuilt once per track, on its first
				// start.
				if( isreadytomergeEffects)
				{
				setupEffects();
				Log.e("","set up effects State"+mState);
				isreadytomergeEffects= false;
				}
				// start after a short delay on a separate thread
			      new Thread(new Runnable() {  public void run() {		
						try {
							Thread.sleep(40);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
				      if (mp != null && mState == State.Playing)
				    	  mp.start(); 
				    }
			      }).start();
			    }
	    }
	                
	    //request audiofocus
	void tryToGetAudioFocus() 
	{
		// Requests only when not already focused. With no helper, focus was set in onCreate.
		if (mAudioFocus != AudioFocus.Focused && 
		     musicFocusHelper != null      
		&& musicFocusHelper.requestFocus()) 
			mAudioFocus = AudioFocus.Focused;
	}	
	
	private void disPatchVisulizer()
	{
		 PlayerActivity.visualizerView.clearRenderers();
	}
	private void initilizeVisulizer()
	{
		 PlayerActivity.visualizerView.link(mp,0);
	}
	 private void attachVisulizer(boolean b) {
		 PlayerActivity.visualizerView.setEnabled(b);
		addBarGraphRenderers();
	}
	 /**
	  * Order matters: state to Stopped, then reset the player, set the source, load artwork, and
	  * prepare asynchronously. onPrepared continues from there. If id_array is empty, nothing
	  * loads and the state stays Stopped.
	  */
	 @SuppressLint("NewApi")
	void playNextSong() 
	{
	   //manage the state
		mState = State.Stopped;
		isreadytomergeEffects=true; 
	   //release the resources
		relaxResources(false); 
		s=0;
		try 
		{
			if (PlayerActivity.id_array.length != 0) 
			{
				createMediaPlayerIfNeeded();
				mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
				
	            mp.setDataSource(getApplicationContext(), new MusicFile(MusicFile.id).getUri());
	            
	            if( mp!= null && isFirstRun_Visulizer)
	            {
		            initilizeVisulizer();
		            attachVisulizer(true);
		            isFirstRun_Visulizer= false;
	            }
				try
				{
					InputStream in = getApplicationContext()
							.getContentResolver()
							.openInputStream(getImageUri(PlayerActivity.albmidlong[songIndex]));
					MusicFile.bmp = BitmapFactory.decodeStream(in);
					in.close();
				}
				catch(FileNotFoundException fe)
				{
					MusicFile.bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
				}

	            mState = State.Preparing; 
	            mp.prepareAsync();
	            // The slider is set to 0 when LoudnessEnhancer exists (API 19 and up), and to 501
	            // otherwise.
	            if(android.os.Build.VERSION.SDK_INT>=19 &&(Equali.hasLoundnessEnhancer))
	            {
		            PlayerActivity.lr_bar.setProgress(0);
	            }
	            else
	            {
	            		PlayerActivity.lr_bar.setProgress(501);
	            		
	            }
				
			
				
			}
		} 
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}
	}
	
	@Override
	public void onCompletion(MediaPlayer player) 
	{
		failedId = -1;
		// Shuffle applies only when the current index is not the last one. After the last track,
		// playback wraps to 0 even in shuffle mode.
		if(PlayerActivity.shffl == 1 && PlayerActivity.id_array.length-1>songIndex)
		{
			Random rand=new Random();
			// For example, length 5 gives 0 to 4, and the same track can repeat.
			songIndex=rand.nextInt(PlayerActivity.id_array.length);
			
			MusicFile.id=PlayerActivity.id_array[songIndex];
			MusicFile.song_name= PlayerActivity.songs_array[songIndex];
		}
		else if(PlayerActivity.id_array.length-1 >songIndex)
		{
			
			MusicFile.id=PlayerActivity.id_array[++songIndex];
			MusicFile.song_name= PlayerActivity.songs_array[songIndex];
		}
		else
		{
			songIndex=0;
			MusicFile.id=PlayerActivity.id_array[songIndex];
			MusicFile.song_name= PlayerActivity.songs_array[songIndex];
		}
		playNextSong();
	}
	@Override
	public void onPrepared(MediaPlayer player) 
	{
		// A pause tapped while preparing stands, and Play starts the track from there. Else Playing
		// must be set first, so that configAndStartMediaPlayer and later focus gains treat the track
		// as active.
		if (mState == State.Paused)
			return;
		mState = State.Playing;
		updateNotification(MusicFile.song_name);
		configAndStartMediaPlayer();
	} 
	
	void updateNotification(String text)
	{
	   //statically create the notification
		NotificationCompat.Builder mBuilder =
		new NotificationCompat.Builder(this);
		Intent resultIntent = new Intent(this, PlayerActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent. SINGLE_TOP reuses a
		// PlayerActivity already on top.
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
		0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentTitle(TAG);
		mBuilder.setContentText(MusicFile.song_name);
		mBuilder.setSmallIcon(R.drawable.icon);
		// Needs MusicFile.bmp to be non-null. The shared bitmap is replaced by its 72x72 copy.
		MusicFile.bmp = Bitmap.createScaledBitmap(MusicFile.bmp, 72, 72, true);
	    mBuilder.setLargeIcon(   MusicFile.bmp);
		mBuilder.setContentIntent(pi);
		mBuilder.setOngoing(true);
	   //start the execution of notification
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
		}
	
	void setUpAsForeground(String text)
	{
	   //statically create the notification
		NotificationCompat.Builder mBuilder =
		new NotificationCompat.Builder(this);
		mBuilder.setLargeIcon(BitmapFactory.decodeResource(this.getResources(),R.drawable.icon));
		Intent resultIntent = new Intent(this, PlayerActivity.class);
		resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(),
		0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT);
		mBuilder.setContentTitle(TAG);
		mBuilder.setContentText(MusicFile.song_name);
		mBuilder.setSmallIcon(R.drawable.icon);
		MusicFile.bmp = Bitmap.createScaledBitmap(MusicFile.bmp, 72, 72, true);
	    mBuilder.setLargeIcon(   MusicFile.bmp);
		mBuilder.setContentIntent(pi);
		mBuilder.setOngoing(true);	   
		// updateNotification replaces this same notification.
		startForeground(NOTIFICATION_ID, mBuilder.build());
		
	 }

	/**
	 * Returning true marks the error handled, so onCompletion is not called. The player is
	 * released and the current MusicFile.id is loaded again without advancing songIndex, once:
	 * when the same song fails again before any song completes, it stays Stopped. The new player is
	 * linked to the visualizer on its load.
	 */
	@Override
	public boolean onError(MediaPlayer player, int arg1, int arg2) 
	{
	   //reset the state
		mState = State.Stopped;
		relaxResources(true);  
		isFirstRun_Visulizer = true;
		disPatchVisulizer();
		giveUpAudioFocus();
	   //try to play the song again
		if (failedId != MusicFile.id)
		{
			failedId = MusicFile.id;
			processPlayNowRequest();
		}
		return true;
	}

	@Override
	public void onGainedAudioFocus() 
	{
	   // Only a track in the Playing state is restarted, so a user pause stays paused.
	   mAudioFocus = AudioFocus.Focused;     
	    //restart media player with the new focus settings
	   if (mState == State.Playing)
		   configAndStartMediaPlayer();	        
	}
    
	@Override
	public void onLostAudioFocus(boolean canDuck) 
	{
	  // mState stays Playing here, so onGainedAudioFocus can resume.
	  mAudioFocus = canDuck ? 
		AudioFocus.NoFocusCanDuck : AudioFocus.NoFocusNoDuck;
	  //start/restart/pause media player with new focus settings
	  if (mp != null && mp.isPlaying())
		  configAndStartMediaPlayer();
	}     
	
	@Override
	public void onDestroy() 
	{
	   //service is being killed, so make sure we release our resources
		mState = State.Stopped;
		// The player is released before its effects, then focus is given up.
		relaxResources(true);   
		releaseEffects();
		giveUpAudioFocus();
	}
	//--initializations for binding
	// Binder given to clients
	private final IBinder mBinder = new LocalBinder();		


	/**
	* Class used for the client Binder.  Because we know this service always
	* runs in the same process as its clients, we don't need to deal with IPC.*/
	public class LocalBinder extends Binder 
	{
		/**
		 * Valid only for clients in the same process.
		 */
		MusicServices getService() 
		{
			// Return this instance so clients can call public methods
			return MusicServices.this;
		}
	}
	   @Override
	public IBinder onBind(Intent intent) 
	   {
		   return mBinder;
	   }
	   /**
	    * Returns 0 when there is no player.
	    */
	   public int getPosition()
		{
			if(mp!=null)
			{
				return mp.getCurrentPosition();    
			}
			else
			return 0;
		}
	 //get duration of the currently loaded media file
		public int getDur()
		{
			if(mp!=null)
			{
				return mp.getDuration();
			}
			else return 0;
		}
		 /**
		  * Priority Integer.MAX_VALUE asks for control of each effect. Session 0 places the reverb
		  * on the output mix rather than on this player's session.
		  */
		 private void setupEffects() 
		 {
				// Previous instances are released first so they do not stay attached to an old
				// session.
				releaseEffects();
				Equali.virtualizer = new Virtualizer(Integer.MAX_VALUE, mp.getAudioSessionId());
				Equali.bassBoost = new BassBoost(Integer.MAX_VALUE, mp.getAudioSessionId());
				Equali.pReverb = new PresetReverb(Integer.MAX_VALUE, 0); 
				mp.setAuxEffectSendLevel(1.0f);
				Equali.pReverb.setEnabled(false);
				Equali.bassBoost.setEnabled(true);
				Equali.virtualizer.setEnabled(true);
				// Both effects are enabled at strength 0, so they start neutral.
				Equali.bassBoost.setStrength((short)0);
				Equali.virtualizer.setStrength((short)0);
					 
			} 
		 private void releaseEffects() 
		 {

				 Log.e("","release effects");
					if (Equali.bassBoost != null) 
						Equali.bassBoost.release();
					if (Equali.virtualizer != null) 
						Equali.virtualizer.release();
					if (Equali.pReverb != null)
						Equali.pReverb.release();
					// Nulling the fields makes a repeated release harmless and lets readers
					// null-check.
					Equali.bassBoost = null;
					Equali.virtualizer = null;
					Equali.pReverb = null;
			}

		 /**
		  * Clears all renderers and adds one bar graph back, but only while a player exists.
		  */
		 public void rebirthVisulizer() 
		 {
			if(mp!= null)
			{
				disPatchVisulizer();
				attachVisulizer(true);
			} 
		}


		private void addBarGraphRenderers() {
			Paint paint = new Paint();
			
			paint.setStrokeWidth(3f);
			paint.setAntiAlias(true);
			paint.setColor(Color.argb(200, 0, 222, 255));	
			BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint, false);
			PlayerActivity.visualizerView.addRenderer(barGraphRendererBottom);
		}
		/**
		 * albm_id is unboxed, so it must not be null.
		 */
		public  Uri getImageUri( Long albm_id) 
		{
			final Uri sArtworkUri = Uri.parse("content://media/external/audio/albumart");
			return ContentUris.withAppendedId(sArtworkUri,albm_id);
		
		}

}

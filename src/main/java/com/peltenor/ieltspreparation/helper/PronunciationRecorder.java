/*
 * Records the learner saying one word into a 3GP file on external storage and plays that file
 * back, driving a mic button and a play button found in the given view. Mic clicks alternate
 * between starting and stopping the recorder. While recording, a Handler-posted runnable and a
 * ValueAnimator make the mic blink, and the play button is disabled. Play clicks alternate between
 * starting and stopping playback, with the icon showing the current state, and natural completion
 * resets it. release() cancels the blinking and frees any recorder or player still held.
 */
package com.peltenor.ieltspreparation.helper;

import android.Manifest;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.mikepenz.iconics.view.IconicsImageView;
import com.peltenor.ieltspreparation.R;

import java.io.File;
import java.io.IOException;

public class PronunciationRecorder {
	android.os.Handler handler;
    ValueAnimator colorAnimator;
    /**
     * True means the next mic click starts a recording; false means it stops one.
     */
    boolean micReady = true;
	private IconicsImageView micButton = null;

	private MediaRecorder recorder = null;

	private IconicsImageView playButton = null;
	private MediaPlayer player = null;
	/**
	 * The recording of this instance's word.
	 */
	private String filePath;
	/**
	 * True means the next play click starts playback; completion sets it back to true.
	 */
	public boolean playReady = true;
	
	AppHelper prefs;
	Context context;

	
	public PronunciationRecorder(Context context, View view, String filename, AppHelper prefs) {
		// Filename "apple" gives "<external storage root>/apple.3gp". Each new recording of the
		// same word writes to that same path.
		filePath = Environment.getExternalStorageDirectory().getAbsolutePath();	
		filePath += "/" + filename + ".3gp";
		micButton = (IconicsImageView)view.findViewById(R.id.mic);
		// The listeners are set up before prefs and context are assigned below. They read those
		// fields only when clicked, which is after the constructor has finished.
		setupMicButton();	
		playButton = (IconicsImageView)view.findViewById(R.id.playRecord);
		setupPlayButton();	
		
		this.prefs = prefs;
		this.context = context;
	}

	/**
	 * Flips on every blink tick so that each fade runs in the opposite direction to the one
	 * before.
	 */
	boolean blinkOn = false;
	private void animateColor() {

	    colorAnimator.setEvaluator(new ArgbEvaluator());
	    // The same animator is reused on every tick, so old listeners are removed first to keep
	    // them from piling up.
	    colorAnimator.removeAllUpdateListeners();
	    colorAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
	        @Override
	        public void onAnimationUpdate(ValueAnimator animation) {
	            micButton.setColor((int) animation.getAnimatedValue());
	        }
	    });
	    // The 300 ms fade fits inside the 500 ms gap between ticks.
	    colorAnimator.setDuration(300); // milliseconds
	    colorAnimator.start();
	}
	
	private void setupPlayButton() {
		OnClickListener playListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				togglePlayback(playReady);
				// The icon is chosen from the value before the flip: playReady true starts
				// playback and shows the stop icon.
				playButton.setIcon((playReady ? FontAwesome.Icon.faw_stop_circle_o : 
					FontAwesome.Icon.faw_play_circle_o));
				playReady = !playReady;
			}
		};
	
		playButton.setOnClickListener(playListener);
		playButton.setIcon(FontAwesome.Icon.faw_play_circle_o);
		
		File f = new File(filePath);
		//set playButton disable because has no audio record
		if (!f.exists()) {
			playButton.setColorRes(R.color.materialBlueGray);
			playButton.setEnabled(false);
		}
	}
	
	Runnable blinkRunnable;
	private void setupMicButton() {
		 OnClickListener listener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// micReady true starts recording; false stops it and ends the blinking. It stays
				// true when recording did not start (no permission yet, or the recorder failed).
				toggleRecording(micReady);
				if (!micReady) {
					//stop blinking
					if(handler != null) {
			            handler.removeCallbacks(blinkRunnable);
			            if(colorAnimator != null) {
			            	colorAnimator.cancel();
			            }
					}
			    	micButton.setColorRes(R.color.gray);
				}
				// The recorder is non-null only between a successful start and its stop, so this
				// yields false while recording and true otherwise.
				micReady = recorder == null;
			}
		};
		micButton.setOnClickListener(listener);	
		micButton.setIcon(FontAwesome.Icon.faw_microphone);		
	}
	 private void startBlinking() {
	        // A new Handler and animator are made on each recording. The no-argument Handler posts
	        // to the looper of the calling thread, which is the click's UI thread here.
	        handler = new Handler();
	        colorAnimator = new ValueAnimator();

	        blinkRunnable = new Runnable() {
			    @Override   
			    public void run() {
		        	if(blinkOn == false) {
	                    colorAnimator.setIntValues(0xFF1E88E5, 0xFFCDDC39);
	                }                	
	                else {
	                	colorAnimator.setIntValues(0xFFCDDC39, 0xFF1E88E5);
	                }
	    	        blinkOn = !blinkOn;
	    	        animateColor();
			       handler.postDelayed(this, 500);
			    }
			 };
	        // The first tick runs at once, then one every 500 ms until the mic listener or release
	        // removes the callback.
	        handler.postDelayed(blinkRunnable, 0);
	    }
	
	private void togglePlayback(boolean start) {
		if (start) {
			startPlayback();
		} else {
			stopPlayback();
		}
	}

	private void toggleRecording(boolean start) {
		if (start) {
			startRecording();
		} else {
			stopRecording();
		}
	}
	
	private void startPlayback() {
		player = new MediaPlayer();	
		// On natural completion the player is released and nulled, and playReady goes back to
		// true, so the next click starts a fresh player.
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	    public void onCompletion(MediaPlayer player) {	    	
	    	playButton.setIcon(FontAwesome.Icon.faw_play_circle_o);
	    	playReady = true;
	    	player.release();
	    	PronunciationRecorder.this.player = null;
	    	}
		});
		try {
			player.setDataSource(filePath);
			player.prepare();
			player.start();
		} catch (IOException e) {
			Log.e(LOG_TAG, "prepare() failed");
		}
	}

	private static final String LOG_TAG = "AudioRecordTest";
	private void startRecording() {
		try {
			// Both the microphone and the storage permission are required. If either is missing,
			// both are requested and the method returns with recorder still null, so micReady
			// stays true.
			if (ContextCompat.checkSelfPermission(context,
	                Manifest.permission.RECORD_AUDIO)
	                != PackageManager.PERMISSION_GRANTED
	            ||  ContextCompat.checkSelfPermission(context,
	                        Manifest.permission.WRITE_EXTERNAL_STORAGE)
	                        != PackageManager.PERMISSION_GRANTED) {

				// request the permissions; recording does not start this time
		        ActivityCompat.requestPermissions((Activity)context,
		                new String[]{Manifest.permission.RECORD_AUDIO,
		                		Manifest.permission.WRITE_EXTERNAL_STORAGE},
		        0);
		        return;
	    } 
			
			recorder = new MediaRecorder();
			// MediaRecorder needs this order: audio source, then output format, then output file
			// and encoder, and only then prepare and start.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
			recorder.setOutputFile(filePath);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);			
			recorder.prepare();
			recorder.start();
			// The counter is read before the increment below. Stored values 0, 1 and 2 show the
			// notice, and from 3 on it is hidden.
			if(prefs.loadInt("record_count") < 3) //show 3 times then hide notice
			prefs.showToast("Recording audio, click on mic icon to stop!");
			int count = prefs.loadInt("record_count", 0);
			count++;
			prefs.saveInt("record_count", count);
			startBlinking();
			// Playback is blocked while the file is being written; stopRecording turns it back on.
			playButton.setColorRes(R.color.materialBlueGray);
			playButton.setEnabled(false);
			
		} catch (RuntimeException r)
		{ 		
			Log.e(LOG_TAG, "start() failed");
			// A recorder that was created but failed to start is released here and nulled, so
			// micReady stays true.
			if (recorder != null) recorder.release();
			recorder = null;
		}catch (IOException e) {
			Log.e(LOG_TAG, "prepare() failed");
			recorder.release();
			recorder = null;
		} catch (Exception e) {
			
		}
	}

	private void stopPlayback() {
		player.release();
		player = null;
	}

	private void stopRecording() {
		try {
			recorder.stop();
			recorder.release();
			recorder = null;	
			playButton.setColorRes(R.color.gray);
			playButton.setEnabled(true);
			// Start has already incremented the counter, so "< 4" pairs with the "< 3" check
			// there. After the third recording the stored value is 3 and the notice shows; after
			// the fourth it is 4 and it does not.
			if(prefs.loadInt("record_count") < 4) //show 3 times then hide notice
				prefs.showToast("Audio is recorded, click on play icon to listen!");
		} catch (Exception e)
		{			
			// stop() can throw, for example when it is called right after start with no audio
			// captured. The partial file is removed, and the play button stays disabled.
			if (recorder != null) recorder.release();
			recorder = null;
			//need delete this file because cant handle record
			(new File(filePath)).delete();
		}
	}

	public void release() {
		// The pending blink runnable is removed first so that no tick runs after the recorder is
		// gone.
		if (handler != null) {
			handler.removeCallbacks(blinkRunnable);
			if (colorAnimator != null) colorAnimator.cancel();
		}
		if (recorder != null) {
			recorder.release();
			recorder = null;
		}
		
		if (player != null) {
			player.release();
			player = null;
		}
	}
}

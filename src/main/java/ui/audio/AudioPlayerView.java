/*
 * Shows play, download and seek controls for an article's audio and drives a MediaPlayer behind
 * them. setup must come first: it stores the helper and article and builds the views, hiding the
 * section when the audio URL is missing or too short. The player streams from the URL, or plays a
 * local copy once Ion has downloaded it to app storage; playState tracks not prepared, preparing
 * and prepared, and togglePlayback and the seek bar handlers consult it. A Handler reposts
 * progressUpdater to refresh the times and seek bar, and detaching stops it, releases the player
 * and cancels pending Ion requests.
 */
package ui.audio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.peltenor.ieltspreparation.R;
import com.peltenor.ieltspreparation.helper.AppHelper;
import com.peltenor.ieltspreparation.helper.TimeFormatter;

import java.io.File;
import java.io.IOException;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.ProgressCallback;
import com.koushikdutta.ion.builder.Builders;

import model.Article;

public class AudioPlayerView extends LinearLayout implements MediaPlayer.OnCompletionListener, SeekBar.OnSeekBarChangeListener {

    AppHelper appHelper;
    Article source;

    ImageView playButton;
    ImageView downloadButton;
    SeekBar seekBar;
    TextView currentTimeView;
    TextView totalTimeView;
    //progress view to track download progress
    protected ProgressBar progressBar;

    MediaPlayer mediaPlayer;
    private int playState = 0; // 0 = not prepared, 1 = preparing, 2 = prepared
    private int previousState = 0;
    /**
     * Local copy of the audio: the storage path plus the name taken from the URL; preparePlayer
     * computes it again.
     */
    private String filePath;
    private String audioUrl = null;
    private String fileName = null;
    /**
     * Stops downloadAudio from starting a second download while one runs; cleared on the offline
     * path and at the end of the callback.
     */
    boolean downloading = false;

    private TimeFormatter timeFormatter;
    private Handler handler = new Handler();

    /**
     * Seek bar scale: progress runs from 0 to maxProgress, so 1000 gives steps of a thousandth of
     * the track.
     */
    protected int maxProgress = 1000;
    /**
     * Delay in milliseconds between progress updates.
     */
    protected int updateInterval = 10;

    // runnable used to update current position of player
    private Runnable progressUpdater = new Runnable() {
        public void run() {
            // Queries the player on every tick, so the updater has to be removed before the player
            // is reset or released.
            long duration = mediaPlayer.getDuration();
            long position = mediaPlayer.getCurrentPosition();

            // update the time views
            totalTimeView.setText(timeFormatter.formatDuration(duration));
            currentTimeView.setText(timeFormatter.formatDuration(position));

            // calculate progress value out of maxProgress and set it as progress on scrubber
            double progressCalc = ((double)position / (double)duration) * maxProgress;
            // E.g. position 30000 ms of a 120000 ms track gives 0.25 × 1000 = 250; the division is
            // in double, so a zero duration cannot throw, and 0/0 gives NaN, which casts to 0.
            seekBar.setProgress((int)progressCalc);

            // re-schedule runnable
            handler.postDelayed(this, updateInterval);

            // make time views visible
            currentTimeView.setVisibility(View.VISIBLE);
            totalTimeView.setVisibility(View.VISIBLE);
        }
    };
    /**
     * Set only when losing window focus paused playback, so regaining focus resumes only what was
     * playing.
     */
    boolean resumeOnFocus = false;
    Context context;


    /**
     * Only inflates the layout; views, player and listeners are wired later by setup.
     */
    public AudioPlayerView(Context c) {
        super(c);
        context = c;
        LayoutInflater inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_unit_audio, this, true);
    }

    private void downloadAudio() {
        // A tap during a running download does nothing.
        if (downloading) {
            return;
        }

        downloading = true;
        File file = new File(filePath);
        // Offline: the guard is cleared again so a later tap can retry.
        if (!appHelper.isOnline()) {
            appHelper.showToast(R.string.no_internet_message);
            downloading = false;
            return;
        }
        downloadButton.setImageResource(R.drawable.ic_audio_downloading);
        progressBar.setVisibility(VISIBLE);
        // Downloads from the article's audio URL straight into filePath, with Ion updating
        // progressBar as bytes arrive.
        Builders.Any.B request = Ion.with(context).load(source.getAudio());

        request.progressBar(progressBar).progress(new ProgressCallback() {
            @Override
            public void onProgress(long downloaded, long total) {
                Log.v("download", "download " + downloaded + "/" + total);
            }
        }).write(file).setCallback(new FutureCallback<File>() {
            @Override
            public void onCompleted(Exception error, File result) {
                try {
                    // The player is pointed at the new local file only when it is not playing, so
                    // playback already under way is not cut off.
                    if (result.exists()) {
                        progressBar.setVisibility(GONE);
                        downloadButton.setImageResource(R.drawable.ic_audio_downloaded);
                        if ( mediaPlayer != null && (!mediaPlayer.isPlaying() ))
                        {
                            // Stopped first, so the updater never queries the player while it is
                            // reset and prepared again.
                            handler.removeCallbacks(progressUpdater);
                            preparePlayer(false);
                        }
                    }
                } catch (Exception e) {
                    // Any download failure lands here, including a null result, which throws at
                    // result.exists(). The download icon is left as it was.
                    progressBar.setVisibility(GONE);
                    Log.e("error", "download audio" + e.toString());
                    Log.e("error", "download audio" + error + " " + source.getAudio());
                }

                // Reached after both success and the catch, so the guard is released either way.
                downloading = false;
            }
        });
    }

    private void initViews() {

        LinearLayout audioLayout = (LinearLayout) findViewById(R.id.audioLayout);

        String audio = source.getAudio();
        // Four characters or fewer counts as no audio; e.g. an empty string hides the section, and
        // no views are looked up and no player is created.
        if (audio == null || audio.length() <= 4) {
            audioLayout.setVisibility(GONE);
            return;
        }
        audioLayout.setVisibility(View.VISIBLE);
        playButton = (ImageView) findViewById(R.id.btn_playpause);
        downloadButton = (ImageView) findViewById(R.id.btn_download);
        seekBar = (SeekBar) findViewById(R.id.seekprogress);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        progressBar.setVisibility(View.GONE);
        currentTimeView = (TextView) findViewById(R.id.time_current);
        totalTimeView = (TextView) findViewById(R.id.time_total);
        currentTimeView.setVisibility(View.GONE);
        totalTimeView.setVisibility(View.GONE);



        fileName = appHelper.extractName(source.getAudio());
        // Derived from the URL, so a file downloaded earlier is found again on the next setup.
        filePath = AppHelper.getStoragePath(context) + "/" + fileName;

        timeFormatter = new TimeFormatter();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        seekBar.setOnSeekBarChangeListener(this);
        mediaPlayer.setOnCompletionListener(this);
        // A failed preparation or stream goes back to "not prepared", so the next tap prepares again.
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                playState = 0;
                handler.removeCallbacks(progressUpdater);
                playButton.setImageResource(R.drawable.ic_action_play);
                ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                currentTimeView.setText("Error while preparing audio!");
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener.
                return true;
            }
        });

        // Prepares without autoplay so the track is ready for the first tap.
        preparePlayer(false);

        playButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                // Runs for each touch event delivered, not only for clicks; returning false leaves
                // the event unconsumed.
                togglePlayback();
                return false;
            }
        });


        File file = new File(filePath);
        // An existing local copy shows the downloaded icon at once.
        if (file.exists()) {
            downloadButton.setImageResource(R.drawable.ic_audio_downloaded);
        }

        downloadButton.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                File file = new File(filePath);
                // With a local copy present the user is asked first: Yes calls downloadAudio to
                // fetch it again, No does nothing.
                if (file.exists()) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
                    alertDialog
                          .setTitle("File exist, delete and re-download?")
                          .setIcon(R.drawable.ic_dialog_warning)
                          .setMessage("Do you really want to delete the old file and download the file again, this may take about 1 minute.")
                          .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                                  downloadAudio();
                              }
                          })
                          .setNegativeButton("No", new DialogInterface.OnClickListener() {
                              public void onClick(DialogInterface dialog, int which) {
                              }
                          })
                          .show();
                } else {
                    downloadAudio();
                }
                return false;
            }
        });
    }

    /**
     * Resets the player and points it at the local file if it exists, else at the URL, then
     * prepares asynchronously. playState stays 1 until onPrepared sets 2; with autoPlay the
     * prepared callback starts playback through togglePlayback. Each of the three catches shows an
     * error text and deletes the local copy, so the next attempt streams from the URL.
     */
    private void preparePlayer(final boolean autoPlay) {

        try {
            // reset returns the player to the idle state that setDataSource requires.
            mediaPlayer.reset();
            filePath = AppHelper.getStoragePath(context) + "/" + fileName;
            if (new File(filePath).exists()) {
                mediaPlayer.setDataSource(filePath);
            } else {
                mediaPlayer.setDataSource(source.getAudio());
            }

            currentTimeView.setVisibility(View.VISIBLE);
            currentTimeView.setText(R.string.duration_mmss);
            totalTimeView.setVisibility(View.VISIBLE);

            // prepare the MediaPlayer to play the track
            mediaPlayer.prepareAsync();

            // mark as preparing
            playState = 1;

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer player) {
                    playState = 2; // mark as prepared
                    // reset seekbar
                    seekBar.setProgress(0);
                    // The max is set on each preparation to match maxProgress, which both the
                    // updater and the seek math divide by.
                    seekBar.setMax(maxProgress);
                    // Started even without autoplay, so the times show as soon as the track is
                    // ready.
                    scheduleProgressUpdate();
                    if (autoPlay) {
                        togglePlayback();
                    }
                }
            });

        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            currentTimeView.setText("Error while preparing audio!");
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
            currentTimeView.setText("Error while preparing audio!");
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (IOException e) {
            e.printStackTrace();
            currentTimeView.setText("Error while preparing audio!");
            File file = new File(filePath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Preparing: only a toast. Playing: pause and let the screen sleep. Otherwise the icon
     * switches to pause; a prepared player starts, keeps the screen on and starts updates, while a
     * player in state 0 is prepared with autoPlay so onPrepared starts it.
     */
    private void togglePlayback() {
        if (playState == 1) {
            appHelper.showToast("audio is preparing, please wait...");
        } else if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playButton.setImageResource(R.drawable.ic_action_play);
            mediaPlayer.pause();
            ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
            playButton.setImageResource(R.drawable.ic_action_pause);
            if (mediaPlayer != null && playState == 2) {
                mediaPlayer.start();
                ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                scheduleProgressUpdate();
            } else if (playState == 0) {
                // State 0 is reached e.g. after onError, so a tap then prepares the track again.
                preparePlayer(true);
            }
        }
    }

    /**
     * The helper, article, views and player are all set up only here.
     */
    public void setup(AppHelper appHelper, Article source) {
        this.appHelper = appHelper;
        this.source = source;
        initViews();
    }

    public void scheduleProgressUpdate() {
        // Each call posts another run of the same runnable; removeCallbacks(progressUpdater)
        // removes every pending post of it.
        handler.postDelayed(progressUpdater, updateInterval);
    }

    public void onCompletion(MediaPlayer player) {
        playButton.setImageResource(R.drawable.ic_action_play);
        ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // mark progress to correspond to the total duration
        seekBar.setProgress(maxProgress);
        // stop progress runnable
        handler.removeCallbacks(progressUpdater);
    }

    // releases all resources so do not invoke any method
    // after calling this
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The updater goes first, since it calls getDuration and getCurrentPosition on the player
        // released below.
        handler.removeCallbacks(progressUpdater);
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        // Cancels all requests of the default Ion instance, including a running download.
        Ion.getDefault(context).cancelAll();
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // if ready to seek, stop the updater
        if (playState == 2) {
            // Keeps the updater from moving the thumb while the user drags it.
            handler.removeCallbacks(progressUpdater);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // get total duration of song
        handler.removeCallbacks(progressUpdater);
        int duration = mediaPlayer.getDuration();

        // calculate position where to seek after track stops being sought
        int msec = (int) ((long) seekBar.getProgress() * duration / maxProgress);

        // if ready to seek, seek
        if (playState == 2) {
            // The updater removed above restarts only here, once the player is prepared.
            mediaPlayer.seekTo(msec);
            // restart progress updates
            scheduleProgressUpdate();
        }
    }

    //     this method is called when the window focus changes
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // if we are losing focus
        if (!hasFocus) {
            // if playback is in progress
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                // pause it and mark that we were playing
                mediaPlayer.pause();
                // Pauses the player directly, so the play icon and the keep-screen-on flag are
                // left as they were.
                resumeOnFocus = true;
            }
        } else {
            // otherwise, if we were playing previously
            if (resumeOnFocus) {
                // resume playing
                mediaPlayer.start();
                // Cleared so a later focus change without playback does not start the player.
                resumeOnFocus = false;
            }
        }
    }

}

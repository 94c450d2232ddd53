/*
 * Runs a multiple-choice quiz over the idioms of one category, given by the "catId" intent extra.
 * Each loadNextQuestion call fetches candidates from the shared IdiomDatabase and treats the first
 * as the answer. It blanks that idiom out of its example sentence and lists all candidates,
 * shuffled, as radio buttons. A right pick saves the result and unlocks the next and play buttons.
 * When the database returns no candidates, the screen moves to IdiomLibResultActivity or shows a
 * completion dialog. Audio for the answer lives in a per-idiom mp3 cache, downloaded with Ion when
 * absent. It plays through one MediaPlayer that onCreate creates before the first question loads
 * and onDestroy releases.
 */
package com.welvotor.englishidiom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import ads.AdApplication;
import ads.AdConfig;

import data.Category;
import data.IdiomDatabase;

import model.Idiom;

import util.AppSettings;

public class IdiomLibTestActivity
    extends Activity
{
    String audioFile;
    // Main database helper
    public static IdiomDatabase quizDb;
    /**
     * Count of right picks. It is only incremented on a correct click and zeroed by resetTest.
     */
    int correct = 0;
    Long startTime;
    // Category id from the intent (0 for no category)
    int catId = 0;
    RadioGroup answersGroup;
    TextView meanText;
    RelativeLayout meanWrapper;
    ImageView playButton;
    ImageView nextButton;

    Idiom currentWord;
    TextView correctResultText;
    MediaPlayer mediaPlayer = null;
    Boolean answerChosen = false;
    Boolean playing = false;
    AppSettings prefs;
    String audioUrl = null;
    // Application object that shows the ads
    AdApplication adApp;
    String cacheDir = null;
    /**
     * Grows by one for each question loaded and by one more for each wrong pick. A question
     * answered wrong once and then right therefore scores 1/2.
     */
    int answered;

    // Load next question
    public void loadNextQuestion()
    {
        // The interstitial is only tried when answered is even. With the default rate of 100, rand
        // <= 15 passes on 16 of 100 draws.
        if (prefs.isAdAllowed() && (answered % 2 == 0)) {
            // load interstitial ad, only if ad are allowed
            int rate = prefs.getInt("adrate", 100);
            int rand = new Random().nextInt(rate);
            if (rand <= 15)
                try {
                    adApp.showInterstitial(this, prefs);
                    // Stores a timestamp 30 seconds ahead under "nextShowAd".
                    prefs.putLong("nextShowAd", System.currentTimeMillis() + (1000 * 30));
                } catch (Exception e) {
                }
        }
        answerChosen = false;
        // This list holds both the answer and the distractors. Its size alone decides whether the
        // test is over.
        ArrayList<Idiom> questionList = quizDb.getQuestions( catId );
        meanWrapper.setVisibility(View.GONE);
        playButton.setVisibility(View.GONE);
        nextButton.setVisibility(View.GONE);
        correctResultText.setVisibility(View.GONE);

        answersGroup = (RadioGroup)findViewById( R.id.answers );
        // Clears the previous question's buttons before new ones are added.
        answersGroup.removeAllViews();

        RelativeLayout resetAllWrapper = (RelativeLayout)findViewById( R.id.resetAll );
        RelativeLayout finishWrapper = (RelativeLayout)findViewById( R.id.Finish );
        playButton.setVisibility(View.GONE);

        TextView answerTxt = (TextView) findViewById(R.id.answerLbl);
        // If no more questions
        if( questionList.size() == 0 )
        {
            answerTxt.setVisibility(View.GONE);
            resetAllWrapper.setVisibility(View.VISIBLE);
            finishWrapper.setVisibility(View.VISIBLE);
            // Only a test with at least one question shown goes to the result screen, so the
            // result screen never receives a total of 0.
            if( answered > 0 ) {
                Category category = quizDb.getCategory(catId);
                Intent intent = new Intent(this, IdiomLibResultActivity.class);
                intent.putExtra("total", answered);
                intent.putExtra("correct", correct);
                intent.putExtra("title", category.getTitle());
                startActivity(intent);
                // Must follow startActivity to animate that transition.
                overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

            } else {

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Test Completed!");
                builder.setMessage((answered > 0 ? "Your score is:" + correct + "/" + answered + "\n" : "") + "You completed all vocabularies test of this topic.\nPlease learn and test other topic.");
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.setNegativeButton("Reset and Test!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        resetTest();
                    }
                });
                builder.create().show();
            }

            // Keeps the question setup below from running when nothing is left.
            return;
        }
        resetAllWrapper.setVisibility(View.GONE);
        finishWrapper.setVisibility(View.GONE);

        meanWrapper.setVisibility(View.VISIBLE);
        answerTxt.setVisibility(View.VISIBLE);
        // If there are questions left
        if( questionList.size() > 0 )
        {
            // Correct answer is the first row
            currentWord = questionList.get( 0 );
            // Prepares the answer's audio as the question appears. playAudio only prepares the
            // player; playCorrect starts it.
            playOrFetchAudio(currentWord.getWord());
            answered++;
            // replace takes the word as plain text, so metacharacters in it match themselves. The
            // second pass blanks each <em>…</em> span separately because .*? is non-greedy.
            String qHtml = currentWord.getExample().replace(currentWord.getWord(), " ____ ");
            qHtml = qHtml.replaceAll("\\<em>.*?</em>", " ____ ");
            meanText.setText(Html.fromHtml(AppSettings.cleanHtml(qHtml)));
            TextView result = (TextView) findViewById(R.id.result);
            result.setText("Your result is: " + correct + "/" + answered);
            // Randomize the option order
            long seed = System.nanoTime();
            // Shuffling happens after currentWord is taken, and clicks compare ids, so the answer
            // is found wherever it lands.
            Collections.shuffle(questionList, new Random(seed));
            for( final Idiom option: questionList )
            {
                // Add radio button to radio group
                RadioButton optionButton = new RadioButton( this );
                optionButton.setText( Html.fromHtml(AppSettings.cleanHtml(option.getWord())) );
                optionButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        RadioButton rb = (RadioButton) v;
                        // Ids are compared rather than object identity, so the test does not
                        // depend on list position after the shuffle.
                        if( option.getId() == currentWord.getId() ) {
                            correct++;
                            rb.setTextColor(Color.GREEN);
                            // Every option is disabled after a right pick, which ends the question
                            // until Next is pressed.
                            for (int i = 0; i < answersGroup.getChildCount(); i++)
                                ((RadioButton) answersGroup.getChildAt(i)).setEnabled(false);
                            // Setting this flag is what lets nextQuestion advance.
                            answerChosen = true;
                            if( prefs.isNetworkAvailable() )
                                playOrFetchAudio(currentWord.getWord());
                            correctResultText.setVisibility(View.VISIBLE);
                            correctResultText.setText("Perfect ^^");
                            quizDb.saveResult(currentWord.getId(), 1);
                            correctResultText.setTextColor(0xFF799936);
                            playButton.setVisibility(View.VISIBLE);
                            nextButton.setVisibility(View.VISIBLE);
                        }
                        else {
                            // A wrong pick only disables its own button through setClickable
                            // below, so the user can keep trying the other options.
                            answered++;
                            rb.setTextColor(Color.RED);
                            correctResultText.setVisibility(View.VISIBLE);
                            correctResultText.setText("Wrong Answer!!!");
                            correctResultText.setTextColor(Color.RED);
                        }
                        TextView ret = (TextView) findViewById(R.id.result);
                        ret.setText("Your result is: " + correct + "/" + answered);
                        v.setClickable(false);
                    }
                });
                answersGroup.addView(optionButton);
            }
        }
    }
    // Handle next button
    public void nextQuestion(View v) {
        // Blocks moving on until a correct option has been picked.
        if(answerChosen) {
            loadNextQuestion();
        } else {
            prefs.showToast( "Please choose your answer first!" );
        }
    }

    public void downloadAudio(String audioUrl, final Boolean replay) {
        cacheDir = AppSettings.getAudioDir(this);
        // The cache file is named by idiom id, not by the text, so each idiom keeps a single mp3.
        audioFile = cacheDir + "/" + currentWord.getId() + ".mp3";
        try {
            if (cacheDir != null && prefs.isNetworkAvailable()) {
                // Downloads only when the file is absent. An existing file is left as is and is
                // not played here.
                if( !(new File(audioFile).exists()) ) {
                    Ion.with(this).load(audioUrl).write(new File(audioFile)).setCallback(new FutureCallback<File>() {
                        @Override
                        public void onCompleted(Exception e, File result) {
                            // With replay set, the downloaded path is passed to playAudio once Ion
                            // finishes.
                            if (replay) playAudio(audioFile);
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Any exception clears both paths.
            cacheDir = audioFile = null;
        }
    }
    public void playAudio(String file) {
        // Nothing is prepared when no network is reported, even if the file is already cached.
        if (prefs.isNetworkAvailable()) {
            try {
                // reset returns the player to the idle state so a new data source can be set for
                // each question.
                mediaPlayer.reset();
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        try {
                            playButton.setImageResource(R.drawable.ic_audio_off);
                            // Completion restores the play icon and clears the playing flag.
                            playing = false;
                        } catch (Exception e) {
                        }
                    }
                });
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(file);
                // Prepares in the background. Playback waits for playCorrect to call start.
                mediaPlayer.prepareAsync();
                mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    public void onPrepared(MediaPlayer mp) {

                    }
                });
                mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        mediaPlayer.reset();
                        Log.e("play media", " play media error");
                        // Returning false from onError makes MediaPlayer also call the completion
                        // listener, which resets the icon.
                        return false;
                    }
                });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
    // Handle quiz reset
    public void resetTest(){
        // Counters are zeroed before saveResult and the reload, so the next question counts from
        // 0/0.
        answered = 0;
        correct = 0;
        quizDb.saveResult( 0L, 0 );
        loadNextQuestion();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            // Any exception here is swallowed, leaving quizDb as it was.
            quizDb = new IdiomDatabase(this);
        } catch (Exception e) {
        }
        prefs = new AppSettings( this );
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_idiom_lib);
        adApp = (AdApplication) this.getApplication();
        adApp.attach(this);

        catId = getIntent().getIntExtra( "catId", 0 );

        meanText = (TextView)findViewById( R.id.qmean );
        meanWrapper = (RelativeLayout) findViewById(R.id.wpmean);
        playButton = (ImageView)findViewById( R.id.play );
        nextButton = (ImageView) findViewById(R.id.next);

        correctResultText = (TextView) findViewById(R.id.cresult);

        // Must exist before loadNextQuestion below, which reaches playAudio and its reset call.
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        try {
            this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        } catch (Exception e) {
        }

        // Load first question
        loadNextQuestion();

        if (prefs.shouldShowBanner()) {
            adApp.showBanner(this, prefs, AdConfig.admobBannerId);
        }
        startTime = System.currentTimeMillis();
    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        switch( item.getItemId() )
        {
            default: break;
        }

        return super.onOptionsItemSelected( item );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        // Frees the player; it is not used after this.
        mediaPlayer.release();
        super.onDestroy();
    }

    public final void playOrFetchAudio(String text) {
        cacheDir = AppSettings.getAudioDir(this);
        // The file name comes from currentWord's id. The text argument is only used in the
        // download query.
        audioFile = cacheDir + "/" + currentWord.getId() + ".mp3";
        File file = new File(audioFile);
        if (file.exists()) {
            playAudio(audioFile);
            return;
        }
        if (!prefs.isNetworkAvailable()) {
            prefs.showToast( "Please Connect to Internet to listen to this audio!" );
        }
        else {
            // Spaces become '+' and newlines '.' in the query. For example, "break a leg" is sent
            // as q=break+a+leg.
            downloadAudio("http://learnapp.example/get_audios.php?q=" + text.replace(' ', '+').replace('\n', '.'), true);
        }
    }

    public void playCorrect(View v) {
        try {
            // Starts only when idle, so repeated taps do not restart playback.
            if(!mediaPlayer.isPlaying()) {
                playButton.setImageResource(R.drawable.ic_audio_playing);
                mediaPlayer.start();
            }
        } catch(Exception e) {
            // If start throws, such as when the player was never prepared, the play button is
            // hidden instead.
            v.setVisibility(View.GONE);
        }
    }

    public void resetAll(View v) {
        resetTest();
        // Hides the reset button after the test restarts.
        v.setVisibility(View.GONE);
    }

    public void finishTest(View v) {
        finish();
    }
}

/*
 * Runs a spelling drill for one vocabulary word. onCreate loads the word whose id comes from the
 * "id" extra, and buildLetterButtons lays its letters out as shuffled buttons. Each tap is checked
 * against the next expected letter, which typedCount tracks and answerView echoes, and a sound
 * plays when the "enable_audio" preference allows it. preferences must be created before
 * updateSoundIcon and buildLetterButtons run, since both read it.
 */
package com.peltenor.ieltspreparation;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import app.database.VocabDatabase;

import com.mikepenz.iconics.IconicsDrawable;

import com.google.android.gms.ads.AdRequest;
import com.mikepenz.fontawesome_typeface_library.FontAwesome;
import com.peltenor.ieltspreparation.helper.AppConstants;
import com.peltenor.ieltspreparation.helper.AppHelper;

import java.io.IOException;
import java.util.Random;

import org.apmem.tools.layouts.FlowLayout;

import model.Vocabulary;

public class LearnVocabularyActivity extends BaseActivity 
{

	TextView answerView;
	TextView meaningView;
	Vocabulary vocabulary;
	/**
	 * Index in word of the next letter the user must tap; it always equals the length of typed.
	 */
	int typedCount =0;
	StringBuilder typed = new StringBuilder();
	MyApp app;
	private Toolbar toolbar;
	private ActionBar actionBar;
	protected AdRequest adRequest;
	private void openUrl(String url) {
		Uri uri = Uri.parse(url);
		startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	private void maybeShowAd() {
		try {
			if (preferences.shouldShowInterstitial()) {
				showRandomAd();
			}
		} catch (Exception e) {
		}
	}

	private void showStartupAd() {
		if (preferences.shouldShowAds()) {
			app.showAdmobBanner(this, preferences);
		}
	}

	/**
	 * Each call plays an asset sound through a new MediaPlayer. Nothing plays when "enable_audio"
	 * is false, and that flag reads as true when it was never saved. An IOException while opening
	 * or preparing the asset is printed and the sound is skipped.
	 */
	private void playSound(String path)
	{
		if(!preferences.loadBoolean("enable_audio",true))
				return;
		try {
			AssetFileDescriptor descriptor = getAssets().openFd(path);
		    MediaPlayer player = new MediaPlayer();
		    player.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
		    // Each sound's player is released when the sound ends.
		    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		        @Override
		        public void onCompletion(MediaPlayer mp) {
		            mp.release();
		        }
		    });
		    player.prepare();
		    player.start();

		} catch (IOException e)
		{
		    e.printStackTrace();
		}
	}
	
	/**
	 * Shows a green volume-up icon when audio is enabled and a red volume-off icon otherwise.
	 */
	private void updateSoundIcon(){
		ImageView imageView = (ImageView) findViewById(R.id.audioicon);		
		IconicsDrawable icon = new IconicsDrawable(this).sizeDp(20);
		try{
		if(preferences.loadBoolean("enable_audio", true))
			icon.icon(FontAwesome.Icon.faw_volume_up).color(Color.rgb(0, 100, 0));	
		
		else
			icon.icon(FontAwesome.Icon.faw_volume_off).color(Color.RED);		
		}catch(Exception ex){}
		imageView.setImageDrawable(icon);
	}
	/**
	 * Words with isPro == 1 show a purchase message, and clicking it opens the pro app instead of
	 * showing the meaning. One button is made per letter, so an n-letter word gets n buttons. Each
	 * correct tap disables its button, so at most n correct taps happen and typedCount never
	 * passes the end of word.
	 */
	private void buildLetterButtons() {
		if (vocabulary.getIsPro() == 1) {
			meaningView.setText(Html
					.fromHtml("Please <b>Buy Pro</b> version for this vocabulary!"));
			meaningView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					preferences.openApp("com.welvotor.ieltsvocabulariespro");
				}
			});

		} else
			meaningView.setText(Html.fromHtml(vocabulary.getMean()));
		
		FlowLayout container = (FlowLayout) findViewById(R.id.keycontain);
		StringBuilder s = new StringBuilder(word);
		s = new StringBuilder( shuffle(s));		
		for (int i = 0; i < word.length(); i++) {
			//create button
			LinearLayout v = (LinearLayout)getLayoutInflater().inflate(R.layout.key, null);
			final TextView button = (TextView)v.findViewById(R.id.button);
			button.setSoundEffectsEnabled(false);
			final Character f = Character.valueOf(s.charAt(i));
			button.setText(f.toString());
			container.addView(v);

			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Letters are compared by value, so with repeated letters either button
					// holding the expected letter is accepted; in "book", either 'o' works for
					// position 1.
					if (f.equals(word.charAt(typedCount))) {
						v.setClickable(false);
						v.setEnabled(false);					
						typedCount++;
						typed.append(f);
						answerView.setText(typed);
						playSound("right.mp3");
					} else
					{
						playSound("error.mp3");
					}
				}

			});
		}
	}

	String word;
	AppHelper preferences;	
    public static final Long DELAY_MS = 4000L;
    private Long lastClickTime = 0L;
    /**
     * Works in place on sb: each position from the end down to index 2 is swapped with a random
     * earlier index, because nextInt(i) excludes i. Inputs of length 2 or less skip the loop and
     * come back unchanged. For "cat" the only step is i = 2, which gives "tac" or "cta".
     */
    public static String shuffle(StringBuilder sb) {
        int index = -1;
        final Random random = new Random();
        for (int i = sb.length() - 1; i > 1; i--) {
            index = random.nextInt(i);
            final char tmp = sb.charAt(index);
            sb.setCharAt(index, sb.charAt(i));
            sb.setCharAt(i, tmp);
        }
        return sb.toString();
    }
    private void initActionBar() {
     	actionBar = getSupportActionBar();
    }

    /**
     * An ad shows only when a 0..99 roll is at most the stored "adrate" (default
     * AppConstants.adRate) minus 5. A stored 50 gives a cutoff of 45, so 46 of the 100 rolls pass.
     * Passing rolls below maxAdRate - 10 use the app's other interstitial, and higher rolls use
     * the AdMob one. A passing roll also stores "lastclickad" as now plus 20 seconds.
     */
    private void showRandomAd() {
    	int adRate = preferences.loadInt("adrate", AppConstants.adRate)-5;
    	int rand = new Random().nextInt(100);
    	int fbrate  = AppConstants.maxAdRate;
    	if (rand <= adRate) {
    		if(rand < fbrate-10)
    			app.showFacebookInterstitial();
    		else if(rand < fbrate+10)
    		{
    			adRequest = new AdRequest.Builder().build();	
    			app.showAdmobInterstitial(this, preferences);
    		} else
    		{
    			try{
	    			adRequest = new AdRequest.Builder().build();	
	    			app.showAdmobInterstitial(this, preferences);
    			}catch (Exception e) {
				}
    		}
    	}
    	if (rand <= adRate) {
    		preferences.saveLong("lastclickad", System.currentTimeMillis() + 20000L);	
    	}
    }
    
    public void closeAcrivity(View view)
    {
    	finish();
    }
    public void enableAudio(View view)
    {
    	// Flips the stored flag, which reads as true when never saved, then redraws the icon to
    	// match.
    	preferences.saveBoolean("enable_audio", !preferences.loadBoolean("enable_audio",true));
		updateSoundIcon();
    	
    }
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		setContentView(R.layout.activity_learn);
		toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        initActionBar();
        app = (MyApp) getApplication();
        app.reloadBannerIfNeeded();
        preferences = new AppHelper(this);
		try {
			database = new VocabDatabase(this);
			database.createDatabase();
			database.open();

		} catch (Exception e) {
		}
		// Falls back to id 1 when the launching intent has no "id" extra.
		Long id = getIntent().getLongExtra("id", 1);
		vocabulary = database.getVocabulary(id);
		word = vocabulary.getEn();
		answerView = (TextView) findViewById(R.id.questview);
		meaningView = (TextView) findViewById(R.id.meanview);
		updateSoundIcon();
        buildLetterButtons();
        showStartupAd();
        maybeShowAd();
	}
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.learn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.acc_rate:
			openUrl("http://publisher.example/");
			break;
		case R.id.feedback:
			sendFeedbackEmail();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}

		return true;    
    }
	protected void sendFeedbackEmail() {
		Intent Email = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
				"mailto", "support@publisher.example", null));
		Email.putExtra(Intent.EXTRA_SUBJECT,
				"Email - English Vocabulary (PicVoc)!");
		startActivity(Intent.createChooser(Email,
				"Please enter your message!!!"));
	}
	public static VocabDatabase database;
	/**
	 * Marks the current word as learned in the database, then closes the screen.
	 */
	public void rememberThisVoc(View view)
	{
		 database.markLearned(vocabulary.getId());
		 finish();
	}
	/**
	 * Hides the tapped view and shows the meaning text in its place.
	 */
	public void showMean(View view)
	{
		view.setVisibility(View.GONE);
		meaningView.setVisibility(View.VISIBLE);
	}
}

/*
 * Runs a fill-in-the-blank vocabulary quiz for one topic, whose id arrives in the "catId" intent
 * extra. Each loadQuestion fetches a random list of the topic's words. The first word becomes the
 * question: its example sentence, or its meaning, with the word blanked out. The whole list,
 * shuffled, becomes the radio options. A correct pick marks the word as tested in the database,
 * locks the options, and shows the forward arrow and, when possible, a speaker icon. A wrong pick
 * counts as an extra question. An empty list ends the quiz, either by opening the results screen
 * or by showing a completion dialog that offers a reset.
 */
package com.peltenor.ieltspreparation;

import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.mikepenz.google_material_typeface_library.GoogleMaterial;
import com.peltenor.ieltspreparation.helper.AppConstants;
import com.peltenor.ieltspreparation.helper.AppHelper;
import app.database.VocabDatabase;
import com.mikepenz.iconics.IconicsDrawable;
import model.Category;
import model.Example;
import model.Vocabulary;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class testActivity extends BaseActivity {

	TextView questionText;
	private ActionBar actionBar;
	private Toolbar toolbar;
	AppHelper utils;
	MyApp app;
	RelativeLayout questionLayout;
	ImageView speakerIcon;

	/**
	 * Static and shared across instances; each onCreate replaces it with a newly opened database.
	 */
	public static VocabDatabase database;
	int topicId = 0;
	/**
	 * Raised once for each question answered correctly.
	 */
	int correctCount = 0;
	MediaPlayer mediaPlayer = null;
	RadioGroup optionGroup;
	/**
	 * Gates nextQuestion. Only a correct pick sets it to true, and each load sets it back to
	 * false.
	 */
	Boolean answered = false;
	ImageView forwardIcon;
	/**
	 * Raised once per loaded question and once more per wrong pick. Example: question 1 right
	 * gives 1/1; question 2 wrong and then right gives 2/3.
	 */
	int questionCount = 0;
	TextView feedbackText;
	Boolean audioPlaying = false;
	String audioUrl = null;
	/**
	 * Set at the end of onCreate. confirmExit measures time in the activity from here.
	 */
	Long startTime;

	String lastText = null;
	private void setupActionBar() {
		actionBar = getSupportActionBar();
	}

	public void loadQuestion() {
		Category category = database
				.getCategory((long) topicId);
		actionBar.setTitle(category.getTitle() + " - Test");
		// occasionally show an interstitial ad
		if(utils.shouldShowInterstitial()) {
			// Uses the count before this load adds its question, so the ad check runs at counts 0,
			// 3, 6 and so on. Wrong picks also raise the count, so the spacing between checks
			// varies.
			if (questionCount % 3 == 0) {
				// use a slightly lower rate than the configured ad rate
				int showAdRate = (utils.loadInt("adrate", AppConstants.adRate) - 3);
				// With a stored rate of 25, showAdRate is 22. nextInt(100) gives 0–99, so the 23
				// values 0..22 pass, about a 23% chance.
				int randomNum = new Random().nextInt(100);
				if (randomNum <= showAdRate) {
					try {
						this.app.showAdmobInterstitial(this, utils);
						// Stores a moment 30 seconds in the future under "lastclickad".
						utils.saveLong("lastclickad",
								System.currentTimeMillis() + 30000L);

					} catch (Exception e) {

					}
				}
			}
		}

		 answered = false;
		ArrayList<Vocabulary> vocabularies = database
				.getRandomVocabulariesByCategory(topicId);
		questionLayout.setVisibility(View.GONE);
		speakerIcon.setVisibility(View.GONE);
		forwardIcon.setVisibility(View.GONE);
        feedbackText.setVisibility(View.GONE);
		// The group is looked up again and cleared on every load. The option listeners reach it
		// through this field.
		optionGroup  = (RadioGroup)findViewById(R.id.option_layout);
        optionGroup.removeAllViews();
		RelativeLayout resultLayout = (RelativeLayout) findViewById(R.id.result_layout);
        speakerIcon.setVisibility(View.GONE);
		final TextView topicText =  (TextView) findViewById(R.id.topicText);
		// An empty list ends the quiz for this topic.
		if (vocabularies.size() == 0) {
			topicText.setVisibility(View.GONE);
			resultLayout.setVisibility(View.VISIBLE);
			// If questions were asked in this session, the results screen is opened and the method
			// returns before the dialog.
			if(questionCount > 0) {
				Intent intent = new Intent(this,
						ResultActivity.class);
				intent.putExtra("total", questionCount);
				intent.putExtra("correct", correctCount);
				intent.putExtra("title", category.getTitle());
				startActivity(intent);			
				overridePendingTransition(R.anim.slide_right_to_left2,
					R.anim.slide_right_to_left_out2);
				return;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(testActivity.this);
			builder.setTitle("Test Completed!");
			builder.setMessage((questionCount > 0 ? "Your score is:" + correctCount + "/" + questionCount + "\n" : "")
					+ ("You completed all vocabularies test of this topic.\nPlease learn and test other topic."));				

			builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							testActivity.this.finish();	
						}
					});
			builder.setNegativeButton("Reset All!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Clears the session score and the tested flags, then loads a question
							// again.
							resetProgress();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();
			return;
		} else {
			resultLayout.setVisibility(View.GONE);
			questionLayout.setVisibility(View.VISIBLE);
			topicText.setVisibility(View.VISIBLE);
		}

		if (vocabularies.size() > 0) {
			// The answer is always the first fetched word. Because the same list becomes the
			// options, the answer is always among them.
			final Vocabulary current = vocabularies.get(0);			
			ArrayList<Example> examples = database.getSentencesByVocabulary((int) current.getId());
			// Words without an example sentence use their meaning as the question text.
			current.setExample(examples.isEmpty() ? current.getMean() : examples.get(0).getSentence());
			questionCount++;
			String phrase = current.getExample();
			String replaceWord = current.getEn();
			// Every occurrence of the word, taken literally, becomes the blank, including ones
			// inside longer words.
			phrase = phrase.replace(replaceWord, " ____ ");
			questionText.setText(Html
				.fromHtml(AppHelper.toHtml(phrase)));
			TextView resultText =  (TextView) findViewById(R.id.resultText);
			resultText.setText("Your result is: "
					+  correctCount + "/" + questionCount);	
			
			long seed = System.nanoTime();
			// The seed is taken from nanoTime, so the option order changes on every load, and the
			// answer can land in any position.
			Collections.shuffle(vocabularies, new Random(seed));
			for (final Vocabulary option : vocabularies) {
				RadioButton rb = new RadioButton(testActivity.this);
				rb.setText(Html.fromHtml(AppHelper
						.toHtml(option.getEn())));
				rb
						.setOnClickListener(new View.OnClickListener() {

							public void onClick(View v) {									
								RadioButton radioButton = (RadioButton) v;
								// Options are matched by id rather than text, so two words with
								// the same spelling are not both counted as correct.
								if (option.getId() == current
										.getId()) {
									correctCount++;
									radioButton.setTextColor(ContextCompat.getColor(
											testActivity.this,
											R.color.materialGreen));	
									//set disable all other radio
									for (int i = 0; i < optionGroup.getChildCount(); i++) {
										optionGroup.getChildAt(i).setEnabled(false);
									}
									answered = true;
									// The speaker appears only when the device is online and the
									// word has a non-empty audio name. That name is appended to
									// the audio base URL that playCorrect later plays.
									if (utils.isOnline() && current.getAudio() != null && !current.getAudio().isEmpty()) {
										speakerIcon.setVisibility(View.VISIBLE);
										speakerIcon.setImageResource(R.drawable.ic_action_sound1);
										audioUrl = "http://api.vocab-audio.example/audio/ielts/" + current.getAudio();
							        } 									
									
									feedbackText.setVisibility(View.VISIBLE);									
									feedbackText.setText("Perfect ^^");		
									// Flags the word as tested with value 1. resetProgress calls
									// the same method with id 0 and flag 0.
									database.setTested(current.getId(), 1);
									feedbackText.setTextColor(ContextCompat.getColor(
											testActivity.this,
											R.color.materialGreen));
									
							        forwardIcon.setVisibility(View.VISIBLE);
								} else {
									// Each wrong try adds to the total, so it is scored as a
									// missed question.
									questionCount++;
									radioButton.setTextColor(Color.RED);	
									//dont disable other radio when answer wrong so user continue touch
									feedbackText.setVisibility(View.VISIBLE);									
									feedbackText.setText("Wrong Answer!!!");		
									
									feedbackText.setTextColor(Color.RED);
									
								}
								TextView resultText =  (TextView) findViewById(R.id.resultText);
								resultText.setText("Your result is: "
										+  correctCount + "/" + questionCount);		
								// an answered option can't be clicked again
							    v.setClickable(false);								    
							}
						});

				optionGroup.addView(rb);
			}
		}
	}
    
	public void  confirmExit() {

		// only show the dialog after the app has been used for four minutes
		if (System.currentTimeMillis() - startTime >= (1000 * 60 * 4)) {
			final Dialog dialog = new Dialog(this);
			dialog.setContentView(R.layout.moregrammardialog);
			dialog.setTitle("Improve your grammar???");
			RelativeLayout grammarAppRow = (RelativeLayout) dialog.findViewById(R.id.r1);
			TextView title = (TextView) grammarAppRow.findViewById(R.id.title);
			ImageView icon = (ImageView) grammarAppRow.findViewById(R.id.b1);
			// apply text
			title
					.setText("Learn and Test English Grammar - Free!");
			icon.setImageResource(R.drawable.grammarappicon);
			grammarAppRow.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					utils.openApp("com.example.englishgrammar");
				}
			});
			RelativeLayout secondAppRow = (RelativeLayout) dialog
					.findViewById(R.id.r2);
			secondAppRow.setVisibility(View.GONE);

			Button dialogButton = (Button) dialog.findViewById(R.id.b2);

			// check if grammar app exits apply text get more
			if (utils
					.isPackageInstalled("com.example.englishgrammar")) {
				// If the app is not installed, the button keeps the text set in the layout.
				dialogButton.setText("Learn Now");
			}

			// if button is clicked, close the custom dialog
			dialogButton
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							utils.openApp("com.example.englishgrammar");

							dialog.dismiss();
						}
					});

			Button dialogBtnNO = (Button) dialog.findViewById(R.id.b3);
			dialogBtnNO
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// "No" leaves the quiz and closes the dialog.
							testActivity.this
									.finish();
							dialog.cancel();
						}
					});

			dialog.show();
		}else {
            //finish when time less than 4 minutes
            finish();
        }
		
	}

	public void playAudio(String url) {
		// When offline it returns without touching the player. The speaker icon keeps the second
		// image that playCorrect set.
		if (!utils.isOnline()) return;
		
		try {
			// The player is reused for every clip. reset puts it back in the idle state so that
			// setDataSource is allowed again.
			mediaPlayer.reset();
			mediaPlayer
					.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer arg0) {
							try {
								speakerIcon.setImageResource(R.drawable.ic_action_sound1);																	
								audioPlaying = false;
								} catch (Exception e) {									
								}
						}
					});

			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setDataSource(url);
			// Playback begins in the onPrepared listener below, not here.
			mediaPlayer.prepareAsync(); // prepare async to not block main thread
			mediaPlayer
					.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
						@Override
						public void onPrepared(final MediaPlayer mp) {
							mediaPlayer.start();
						}
					});

			mediaPlayer
					.setOnErrorListener(new MediaPlayer.OnErrorListener() {
						@Override
						public boolean onError(MediaPlayer mp, int what, int extra) {

							// Reset, not released, so the next playAudio can use the player again.
							mediaPlayer.reset();
							Log.e("play media", " play media error");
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

	public void resetProgress() {
        // Only the session counters are cleared here; the database flags are cleared on the next
        // line.
        questionCount = 0;
		correctCount = 0;
		database.setTested(0L, 0);	
		loadQuestion();		
	}

	@Override
	public void onBackPressed() {
		// Every back press goes through confirmExit, which finishes the activity itself or shows
		// the dialog.
		confirmExit();
		return;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			// The database is created and opened before the layout is built. Any failure is
			// swallowed, and later calls use the database as it is.
			database = new VocabDatabase(this);
			database.createDatabase();
			database.open();
		} catch (Exception e) {
		}
		utils = new AppHelper(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.testlayout);

		app = (MyApp) getApplication();
		app.reloadBannerIfNeeded();

		this.toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		setupActionBar();
		Intent intent = getIntent();
		// Defaults to topic 0 when the extra is missing.
		topicId = intent.getIntExtra("catId", 0);		
		questionText =  (TextView) this.findViewById(R.id.questionText);
		questionLayout = (RelativeLayout) this.findViewById(R.id.questionLayout);
		speakerIcon = (android.widget.ImageView) this
				.findViewById(R.id.speaker);
		forwardIcon = (android.widget.ImageView) this
				.findViewById(R.id.forwardBtn);
		IconicsDrawable forwardDrawable = new IconicsDrawable(this).color(
                getResources().getColor(R.color.materialGreen)).sizeDp(60);
        forwardDrawable.icon(GoogleMaterial.Icon.gmd_forward);
        forwardIcon.setImageDrawable(forwardDrawable);
		feedbackText = (android.widget.TextView) this
				.findViewById(R.id.feedbackText);		
		
		// One player is kept for the life of the activity. playAudio reuses it, and onDestroy
		// releases it.
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

		//this allow user control sound base on sound button
		try {
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
		} catch (Exception e) {
		}
		
		// The first question loads before startTime is set, so exit timing starts after it.
		loadQuestion();
		// check ad and show
		if (utils.shouldShowAds()) {
			app.loadAdmobInterstitial();
			app.showAdmobInterstitial(this, utils);
		}
		startTime = System.currentTimeMillis();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// don't show menu--------------
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// The player is released here because playAudio only resets it between clips.
		mediaPlayer.release();
		super.onDestroy();
	}

	public void playCorrect(View view) {
		try {
            speakerIcon.setImageResource(R.drawable.ic_action_sound2);
            // audioUrl is set only by a correct answer on a word that has audio.
            if(audioUrl != null && !audioUrl.isEmpty()) {
                playAudio(audioUrl);
            }
		} catch (Exception e) {
			//this button maybe hide because not have audio, hide immediately for not confuse user
			view.setVisibility(View.GONE);
		}
	}

	public void resetAll(View view) {
		resetProgress();
		// The reset button hides itself once pressed.
		view.setVisibility(View.GONE);	
	}

	public void nextQuestion(View v) {
        // The forward arrow advances only after a correct answer; otherwise a toast asks for one.
        if(answered) {
            loadQuestion();
            return;
        }
		utils.showToast("Please choose your answer first!");
		return;	
	}
}

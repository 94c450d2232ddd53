/*
 * Shows a quiz score from the total, correct and title extras of the Intent. It works out a
 * whole-number percentage, picks a colour band from it and animates a ring chart. The ring first
 * swings to a random value at or above the score, then settles on the score, while the text
 * follows the arc. The screen also uses the shared MyApp: it preloads an admob interstitial,
 * refreshes used Facebook banners, fills the banner container and may show an interstitial.
 */
package com.peltenor.ieltspreparation;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.peltenor.ieltspreparation.helper.AppConstants;
import com.peltenor.ieltspreparation.helper.AppHelper;

import java.util.Random;

public class ResultActivity extends AppCompatActivity {

	/**
	 * Kept as a field so the animation listener can read its range while the arc moves.
	 */
	SeriesItem resultSeries;
	private AppHelper prefs;
	TextView scoreText;
	MyApp myApp;
	protected AdRequest adRequest;

	private void maybeShowInterstitial() {
		// The chance of showing an ad is (adrate + 3 + 1) out of 100, because nextInt(100) gives 0
		// to 99 and the check uses <=. For example, adrate 10 gives a threshold of 13, so the
		// values 0 to 13 pass, a 14% chance.
		int threshold = prefs.loadInt("adrate", AppConstants.adRate) + 3;
		if (new Random().nextInt(100) <= threshold) {
			adRequest = new AdRequest.Builder().build();
			myApp.showAdmobInterstitial(this, prefs);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new AppHelper(this);
		setContentView(R.layout.activity_result);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar_result);

		myApp = ((MyApp) getApplication());
		// The load is asynchronous, so an ad requested here may not be ready when
		// maybeShowInterstitial runs at the end of onCreate; in that case showAdmobInterstitial
		// only requests one for a later visit.
		myApp.loadAdmobInterstitial();
		myApp.reloadBannerIfNeeded();
		setSupportActionBar(toolbar);

		TextView AllQues = (TextView) findViewById(R.id.allQuesText);
		TextView correctAns = (TextView) findViewById(R.id.correctAnsText);
		TextView wrongAns = (TextView) findViewById(R.id.wrongAnsText);
		scoreText = (TextView) findViewById (R.id.scoreText);
		TextView result = (TextView) findViewById(R.id.resultText);

		Intent i = getIntent();
		// If the extras are missing, the defaults give 1 correct out of 1, which shows as 100%.
		int totalCount = i.getIntExtra("total", 1);
		int correctCount = i.getIntExtra("correct",1);
		String resultMessage = i.getStringExtra("title");
		// Integer division truncates before the rounding: for example, 7 correct out of 9 is 700 /
		// 9 = 77.
		int percentCount = Math.round(correctCount * 100 / totalCount);

		RelativeLayout layout = (RelativeLayout) findViewById(R.id.total_result_layout);

		int color = androidx.core.content.ContextCompat.getColor(this,R.color.colorPrimary);

		// The bands are: below 50 fail, 50 to 64 warning, 65 to 84 pass, and 85 or more keeps the
		// primary colour.
		if (percentCount < 50) {
			color = androidx.core.content.ContextCompat.getColor(this, R.color.colorFail);
		} else if (percentCount < 65) {
			color = androidx.core.content.ContextCompat.getColor(this, R.color.colorWarning);
		} else if (percentCount < 85) {
			color = androidx.core.content.ContextCompat.getColor(this, R.color.colorPass);
		}

		scoreText.setTextColor(color);

		AllQues.setText(Integer.toString(totalCount));
		correctAns.setText(Integer.toString(correctCount));
		wrongAns.setText(Integer.toString(totalCount - correctCount));
		result.setText(resultMessage);

		DecoView arcView = (DecoView) findViewById(R.id.dynamicArcView);

		// A grey background track filled from 0 to 100. It starts hidden and is revealed by the
		// EVENT_SHOW event below.
		arcView.addSeries(new SeriesItem.Builder(Color.argb(255, 218, 218, 218))
				.setRange(0f, 100f, 100f)
				.setInitialVisibility(false)
				.setLineWidth(22f)
				.build());

		// Uses the full 360 degrees for the ring, rotated by -180.
		arcView.configureAngles(360, -180);

		resultSeries = new SeriesItem.Builder(color)
			.setRange(0f, 100f, 0f)
			.setLineWidth(22f)
			.build();

			resultSeries.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
			@Override
			public void onSeriesItemDisplayProgress(float p) {

			}

			@Override
			public void onSeriesItemAnimationProgress(float cMin, float cVal) {
			// Turns the current arc value into a share of the 0 to 100 range for the text: a value
			// of 77 shows as 77%.
			float pct = (cVal - resultSeries.getMinValue()) / (resultSeries
							.getMaxValue() - resultSeries.getMinValue());
			scoreText.setText(String.format("%.0f%%", pct * 100f));
			}
		});

		// Shows the hidden series almost at once, with a 1 ms duration.
		arcView.addEvent(new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true)
				.setDelay(0)
				.setDuration(1)
				.build());

		try {
			// If correct is greater than total, the bound passed to nextInt is not positive and it
			// throws; the catch then skips the score animation.
			int series1Index = arcView.addSeries(resultSeries);
			// Picks a value from percentCount to 100 to overshoot before settling.
			int randomPercent = new Random().nextInt(101 - percentCount) + percentCount;
			if (randomPercent > 100 || randomPercent < 0)
				randomPercent = percentCount;
			// The arc first animates to the random value, for example between 77 and 100 for a
			// score of 77, over 600 ms.
			arcView.addEvent(new DecoEvent.Builder(randomPercent)
					.setIndex(series1Index)
					.setDelay(50)
					.setDuration(600)
					.build());
			// The second event starts at 900 ms, after the first has ended, and brings the arc
			// back down to the real score.
			arcView.addEvent(new DecoEvent.Builder(percentCount)
					.setIndex(series1Index)
					.setDelay(900)
					.setDuration(1000)
					.build());
		} catch (Exception ignored) {
		}

		setTitle("Your result!");

		adRequest = new AdRequest.Builder().build();
		// The layout must contain the adframe container that showAdmobBanner fills or hides.
		myApp.showAdmobBanner(this, prefs);
		AppHelper helper = new AppHelper(this);
		// Two gates apply: first the helper's interstitial check, then the random chance in
		// maybeShowInterstitial.
		if (helper.shouldShowInterstitial()) {
			maybeShowInterstitial();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu, so the toolbar shows no items.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}

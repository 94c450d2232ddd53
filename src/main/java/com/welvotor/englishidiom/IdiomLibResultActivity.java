/*
 * Shows the final score of an idiom test as an animated ring chart and as total, correct and
 * mistake counts, built from the "total", "correct" and "title" intent extras. onCreate turns the
 * counts into a whole percentage, picks a colour band for it, and queues DecoView events. Those
 * events first reveal a grey background ring, then sweep the coloured arc up to a random point at
 * or above the score, then settle it back on the score. A listener copies the arc's live position
 * into the percentage text during the animation. Ads are then offered: a banner unless ads are
 * removed, and a random interstitial.
 */
package com.welvotor.englishidiom;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.Random;

import ads.AdApplication;
import ads.AdConfig;

import util.AppSettings;

public class IdiomLibResultActivity extends AppCompatActivity
{
    AdApplication adApp;
    SeriesItem arcSeries;
    TextView resultText;

    private AppSettings prefs;

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        prefs = new AppSettings( this );

        setContentView(R.layout.activity_result_idiom_lib);
        Toolbar bar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(bar);
        adApp = (AdApplication) getApplication();
        adApp.attach(this);
        TextView total = (TextView) findViewById(R.id.total);
        TextView correct = (TextView) findViewById(R.id.correct);
        TextView mistake = (TextView) findViewById(R.id.mistake);
        resultText = (TextView) findViewById(R.id.result);
        TextView test_title = (TextView) findViewById(R.id.test_title);
        final Intent intent = getIntent();
        // Each missing extra defaults to 1, so a bare intent gives a score of 1/1.
        int totalAnswered = intent.getIntExtra("total", 1);
        int correctAnswer = intent.getIntExtra("correct", 1);
        String title = intent.getStringExtra("title");
        // The division is on ints, so the percentage is truncated before Math.round sees it. For
        // example, 7 correct of 9 gives 700 / 9 = 77.
        int result = Math.round(correctAnswer * 100 / totalAnswered);
        int resColor = ContextCompat.getColor(this, R.color.green_color);

        RelativeLayout resultWrapper = (RelativeLayout) findViewById(R.id.resultWrapper);
        // Colour bands are below 50 reset_color, 50 to 64 voc_color, 65 to 84 reading_color, and
        // 85 or more the green default. A score of 77 is shown in reading_color.
        if (result < 50)
            resColor = ContextCompat.getColor(this, R.color.reset_color);
        else if (result < 65)
            resColor = ContextCompat.getColor(this, R.color.voc_color);
        else if (result < 85)
            resColor = ContextCompat.getColor(this, R.color.reading_color);
        resultText.setTextColor(resColor);

        total.setText(Integer.toString(totalAnswered));
        correct.setText(Integer.toString(correctAnswer));
        mistake.setText(Integer.toString(totalAnswered - correctAnswer));
        test_title.setText(title);
        DecoView decoView = (DecoView) findViewById(R.id.dynamicArcView);

        int backColor = Color.argb(255, 218, 218, 218);
        // Grey background ring covering the full 0 to 100 range. It starts hidden and is revealed
        // by the EVENT_SHOW event queued below.
        SeriesItem seriesItem1 = new SeriesItem.Builder(backColor)
                .setRange(0f, 100f, 100f)
                .setInitialVisibility(false)
                .setLineWidth(22f)
                .build();

        decoView.addSeries(seriesItem1);

        decoView.configureAngles(360, -180);

        // The score arc starts empty at 0 and is drawn in the band colour chosen above.
        arcSeries = new SeriesItem.Builder(resColor)
                .setRange(0f, 100f, 0f)
                .setLineWidth(22f)
                .build();

        arcSeries.addArcSeriesItemListener(new SeriesItem.SeriesItemListener() {
            @Override
            public void onSeriesItemDisplayProgress(float percentComplete) {

            }

            @Override
            public void onSeriesItemAnimationProgress(float currentPercentage, float currentPosition) {
                // Maps the arc's current position onto 0 to 1 within the series range, so the
                // label counts up and down with the sweep rather than jumping to the final score.
                float percent = (currentPosition - arcSeries.getMinValue()) /
                        (arcSeries.getMaxValue() - arcSeries.getMinValue());

                resultText.setText(String.format("%.0f%%", percent * 100f));
            }
        });

        DecoEvent eventShow = new DecoEvent.Builder(DecoEvent.EventType.EVENT_SHOW, true).setDelay(0).setDuration(1).build();
        decoView.addEvent(eventShow);
        try {
            int series1Index1 = decoView.addSeries(arcSeries);
            // Random start between the result and 100 (no range left on a full score)
            int randMax = 100 - result;
            // nextInt(randMax) yields 0 to randMax-1, so the overshoot lands between result and
            // 99. For a score of 77, randMax is 23 and the arc first rises to 77–99. At 100,
            // nextInt(0) would throw, so the score itself is used.
            int endrand = randMax > 0 ? new Random().nextInt(randMax) + result : result;
            int startValue = endrand;
            // Any start outside 0 to 100 falls back to the plain score.
            if (startValue > 100 || startValue < 0)
                startValue = result;
            // The first sweep starts 50 ms in and runs 600 ms. The second begins at 900 ms, after
            // the first has ended, and moves the arc back to the exact score over 1000 ms.
            final DecoEvent event_dl = new DecoEvent.Builder(startValue)
                    .setIndex(series1Index1)
                    .setDelay(50)
                    .setDuration(600)
                    .build();

            decoView.addEvent(event_dl);
            final DecoEvent event_dl2 = new DecoEvent.Builder(result)
                    .setIndex(series1Index1)
                    .setDelay(900)
                    .setDuration(1000)
                    .build();
            decoView.addEvent(event_dl2);

        } catch (Exception e) {
        }

        setTitle("Your result!");

        if (!AdConfig.adsRemoved) {
            adApp.showBanner(this, prefs, AdConfig.admobBannerId);
        }
        AppSettings mprefs = new AppSettings(this);
        if (mprefs.isAdAllowed()) {
            // nextInt(rate) yields 0 to rate-1, so with the default rate of 100 the check rand <=
            // 25 passes on 26 of 100 draws. Any rate of 26 or less makes it pass every time.
            int rate = mprefs.getInt("adrate", 100);
            int rand = new Random().nextInt(rate);
            if (rand <= 25) {
                adApp.showInterstitial(this, mprefs);
                // Stores a timestamp 20 seconds in the future under "lastclickad".
                mprefs.putLong("lastclickad", System.currentTimeMillis() + 20000);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // No menu is inflated, so the toolbar shows no option items.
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

}

package com.peltenor.ieltspreparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import app.database.VocabDatabase;

/** Job 1: the category test (testActivity) and its result screen (ResultActivity). */
@RunWith(RobolectricTestRunner.class)
public class CategoryTestTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private testActivity open(int catId) {
        Intent intent = new Intent(app, testActivity.class).putExtra("catId", catId);
        return Robolectric.buildActivity(testActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static RadioButton option(testActivity activity, String word) {
        RadioGroup group = activity.findViewById(R.id.option_layout);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(word)) return button;
        }
        throw new AssertionError("no option " + word);
    }

    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** The word the current question asks: the first of the untested words of the category. */
    private static String asked() {
        return testActivity.database.getVocabularies(1).get(0).getEn();
    }

    @Test
    public void answeringEveryQuestionOpensTheResult() {
        testActivity activity = open(1);
        int words = testActivity.database.getVocabularies(1).size();
        assertEquals(14, words);
        assertEquals("Education - Test", activity.getSupportActionBar().getTitle().toString());
        // The example of "curriculum" with the word blanked; every word of the list is an option.
        String question = text(activity, R.id.questionText);
        assertTrue(question, question.startsWith("The new") && question.contains("____") && !question.contains("curriculum"));
        assertEquals(words, ((RadioGroup) activity.findViewById(R.id.option_layout)).getChildCount());

        activity.findViewById(R.id.forwardBtn).performClick();
        assertEquals("Please choose your answer first!", toast());

        RadioButton wrong = option(activity, "tuition");
        wrong.performClick();
        assertEquals(Color.RED, wrong.getCurrentTextColor());
        assertEquals("Wrong Answer!!!", text(activity, R.id.feedbackText));
        assertEquals("Your result is: 0/2", text(activity, R.id.resultText));

        RadioButton right = option(activity, "curriculum");
        right.performClick();
        int green = ContextCompat.getColor(app, R.color.materialGreen);
        assertEquals(green, right.getCurrentTextColor());
        assertEquals("Perfect ^^", text(activity, R.id.feedbackText));
        assertEquals(1, testActivity.database.getVocabulary(101L).getTested());
        // The speaker plays the word's audio from the server.
        String audio = "http://api.vocab-audio.example/audio/ielts/curriculum.mp3";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        activity.findViewById(R.id.speaker).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(audio), shadowOf(activity.mediaPlayer).getDataSource());
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(words - 1, testActivity.database.getVocabularies(1).size());

        // The other 13 questions, each answered right at once.
        for (int i = 1; i < words; i++) {
            activity.findViewById(R.id.forwardBtn).performClick();
            option(activity, asked()).performClick();
        }
        activity.findViewById(R.id.forwardBtn).performClick();
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(15, result.getIntExtra("total", 0));
        assertEquals(14, result.getIntExtra("correct", 0));
        assertEquals("Education", result.getStringExtra("title"));

        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("15", text(screen, R.id.allQuesText));
        assertEquals("14", text(screen, R.id.correctAnsText));
        assertEquals("1", text(screen, R.id.wrongAnsText));
        assertEquals("Education", text(screen, R.id.resultText));
        // 14 of 15 is 93%: the arc settles there in the top band's colour.
        assertEquals("93%", text(screen, R.id.scoreText));
        assertEquals(93f, screen.resultSeries.getCurrentValue(), 0.01f);
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), screen.scoreText.getCurrentTextColor());
    }

    @Test
    public void scoreColourBands() {
        // Below 50 fails, 50..64 warns, 65..84 passes, 85 and more keeps the primary colour.
        int[][] bands = {{49, R.color.colorFail}, {50, R.color.colorWarning}, {64, R.color.colorWarning},
                {65, R.color.colorPass}, {84, R.color.colorPass}, {85, R.color.colorPrimary}, {100, R.color.colorPrimary}};
        for (int[] band : bands) {
            Intent intent = new Intent(app, ResultActivity.class).putExtra("total", 100).putExtra("correct", band[0]);
            ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
            assertEquals(band[0] + "%", ContextCompat.getColor(app, band[1]), screen.scoreText.getCurrentTextColor());
            assertEquals(ContextCompat.getColor(app, band[1]), screen.resultSeries.getColor());
            // The arc and its text settle on the score, a full one too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(band[0] + "%", screen.scoreText.getText().toString());
        }
    }

    @Test
    public void aTestedCategoryOffersResetAll() {
        VocabDatabase db = new VocabDatabase(app).createDatabase();
        db.open();
        for (long id = 401; id <= 414; id++) db.setTested(id, 1);
        testActivity activity = open(4);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every word is untested again and the first question is back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.questionLayout).getVisibility());
        assertEquals(14, ((RadioGroup) activity.findViewById(R.id.option_layout)).getChildCount());
        assertEquals(0, db.getVocabulary(401L).getTested());
    }

    @Test
    public void backShowsThePromotionOnlyAfterFourMinutes() {
        testActivity activity = open(1);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        activity = open(1);
        activity.startTime = System.currentTimeMillis() - 4 * 60 * 1000;
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        dialog.findViewById(R.id.b3).performClick();
        assertTrue(activity.isFinishing());
    }
}

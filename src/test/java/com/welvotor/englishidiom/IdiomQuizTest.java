/*
 * Robolectric tests for the idiom quiz screen and its result screen. Static helpers do four jobs:
 * start the quiz for a category, pick the right or a wrong option by comparing each button's text
 * with `activity.currentWord`, poll the main looper while background work runs, and read a word's
 * saved result from IdiomDatabase. The tests then click through answers and check the score line,
 * the stored result, audio playback through ShadowMediaPlayer, the extras handed to the result
 * screen, and the percentage and colour the result screen shows.
 */
package com.welvotor.englishidiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import data.IdiomDatabase;
import server.StubServer;
import util.AppSettings;

/** The idiom test and its result screen. */
@RunWith(RobolectricTestRunner.class)
public class IdiomQuizTest {

    /**
     * `setup()` runs the activity through create, start, resume and becoming visible, so the first
     * question and its options are already in the views on return.
     */
    static IdiomLibTestActivity startTest(int catId) {
        return Robolectric.buildActivity(IdiomLibTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IdiomLibTestActivity.class).putExtra("catId", catId))
                .setup().get();
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The option for the idiom asked (right) or another one. */
    static RadioButton option(IdiomLibTestActivity activity, boolean right) {
        // Comparing the `equals` result with `right` makes one loop serve both cases: the first
        // button whose text is the asked idiom when `right` is true, otherwise the first button
        // whose text differs.
        RadioGroup answers = activity.findViewById(R.id.answers);
        for (int i = 0; i < answers.getChildCount(); i++) {
            RadioButton button = (RadioButton) answers.getChildAt(i);
            if (button.getText().toString().equals(activity.currentWord.getWord()) == right) return button;
        }
        // Reached only if no button matches, for example if none of the four options carries the
        // asked idiom.
        throw new AssertionError("no such option");
    }

    /**
     * The helper runs up to 300 rounds of a 10 ms sleep plus 10 ms of main-looper time, about
     * three seconds. Sleeping lets background threads such as downloads progress, and idling
     * delivers what they post back. It fails if the condition never holds.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    static int result(long id) {
        Cursor row = new IdiomDatabase(RuntimeEnvironment.getApplication()).getWordById(String.valueOf(id));
        row.moveToFirst();
        // This reads column 7 of the row `getWordById` returns as the saved result. If no row
        // exists, `moveToFirst` is false and `getInt` throws.
        int result = row.getInt(7);
        row.close();
        return result;
    }

    @Test
    public void questionBlanksTheIdiomCountsAnswersAndMovesOnOnlyAfterTheRightOne() {
        IdiomLibTestActivity activity = startTest(1);
        String asked = activity.currentWord.getWord();
        String question = text(activity, R.id.qmean);
        assertTrue(question.contains("____"));
        // The check is done in lower case, so even a capitalised copy of the idiom in the question
        // fails the test.
        assertFalse(question.toLowerCase().contains(asked));
        assertEquals(4, ((RadioGroup) activity.findViewById(R.id.answers)).getChildCount());
        // The score line counts the question shown as an attempt. Tracing this test: 0/1 at start,
        // 0/2 after the wrong answer, 1/2 after the right one, then 1/3 once Next shows a new
        // question.
        assertEquals("Your result is: 0/1", text(activity, R.id.result));

        option(activity, false).performClick();
        assertEquals("Wrong Answer!!!", text(activity, R.id.cresult));
        assertEquals("Your result is: 0/2", text(activity, R.id.result));
        assertEquals(View.GONE, activity.findViewById(R.id.next).getVisibility());
        // `nextQuestion` is called directly because the Next button is hidden. The call must still
        // refuse to move on while no right answer has been given.
        activity.nextQuestion(null);
        assertEquals("Please choose your answer first!", ShadowToast.getTextOfLatestToast());
        assertEquals(asked, activity.currentWord.getWord());

        RadioButton right = option(activity, true);
        right.performClick();
        assertEquals("Perfect ^^", text(activity, R.id.cresult));
        assertEquals("Your result is: 1/2", text(activity, R.id.result));
        // The right option is disabled after it is chosen, and the answer is written to the
        // database at once.
        assertFalse(right.isEnabled());
        assertEquals(1, result(activity.currentWord.getId()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.next).getVisibility());

        activity.findViewById(R.id.next).performClick();
        // A new question is drawn once the right answer has been given and Next is clicked.
        assertNotEquals(asked, activity.currentWord.getWord());
        assertEquals("Your result is: 1/3", text(activity, R.id.result));
    }

    @Test
    public void rightAnswerPlaysTheDownloadedAudio() throws Exception {
        // The stub server is set up before the activity starts, so the audio download the quiz
        // begins has something to answer it.
        StubServer.shared();
        String dir = AppSettings.getAudioDir(RuntimeEnvironment.getApplication());
        // ShadowMediaPlayer can prepare only data sources registered beforehand. Ids 6 through 10
        // are registered so that whichever of them the category 2 quiz asks can play, with a 1000
        // ms duration and no preparation delay.
        for (int id = 6; id <= 10; id++)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(dir + "/" + id + ".mp3"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final IdiomLibTestActivity activity = startTest(2);
        final File audio = new File(dir, activity.currentWord.getId() + ".mp3");
        // The test waits until the downloaded file has content before answering, so the play
        // button has a file to use.
        idleUntil(() -> audio.length() > 0);
        option(activity, true).performClick();
        // One second of main-looper time lets work posted after the right answer, such as showing
        // the play button, run.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ImageView play = activity.findViewById(R.id.play);
        assertEquals(View.VISIBLE, play.getVisibility());
        play.performClick();
        assertTrue(activity.mediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_audio_playing, shadowOf(play.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void leavingTheTestReleasesItsPlayer() {
        ActivityController<IdiomLibTestActivity> test = Robolectric.buildActivity(IdiomLibTestActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IdiomLibTestActivity.class).putExtra("catId", 1)).setup();
        // The END state is the one a ShadowMediaPlayer reaches after `release()`, so leaving the
        // screen released the player.
        test.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(test.get().mediaPlayer).getState());
    }

    @Test
    public void lastRightAnswerOpensTheResultWithTheCounts() {
        IdiomLibTestActivity activity = startTest(4);
        // One wrong answer, then five right answers each followed by Next, makes the score run
        // 0/2, 1/2, 1/3 and so on up to 5/6. The fifth Next opens the result screen instead of a
        // sixth question, matching the five idioms of this category.
        option(activity, false).performClick();
        for (int i = 0; i < 5; i++) {
            option(activity, true).performClick();
            activity.findViewById(R.id.next).performClick();
        }
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdiomLibResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(6, result.getIntExtra("total", 0));
        assertEquals(5, result.getIntExtra("correct", 0));
        assertEquals("Money", result.getStringExtra("title"));
        // The reset button is visible once the last question has been answered.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.resetAll).getVisibility());
    }

    @Test
    public void testWithNothingLeftOffersTheResetWhichAsksAgain() {
        // The result is saved before the quiz starts, so its first load already finds nothing left
        // to test and shows the completion dialog.
        new IdiomDatabase(RuntimeEnvironment.getApplication()).saveResult(0L, 1);
        IdiomLibTestActivity activity = startTest(2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You completed all vocabularies test of this topic.\nPlease learn and test other topic.",
                shadowOf(dialog).getMessage().toString());
        // The negative button is the reset. Idling the looper lets the reset run, after which the
        // quiz restarts: the result is cleared, four options are shown, the reset button is
        // hidden, and the score is back at 0/1.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, result(activity.currentWord.getId()));
        assertEquals(4, ((RadioGroup) activity.findViewById(R.id.answers)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.resetAll).getVisibility());
        assertEquals("Your result is: 0/1", text(activity, R.id.result));
    }

    static IdiomLibResultActivity showResult(int total, int correct) {
        IdiomLibResultActivity activity = Robolectric.buildActivity(IdiomLibResultActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), IdiomLibResultActivity.class)
                        .putExtra("total", total).putExtra("correct", correct).putExtra("title", "Money"))
                .setup().get();
        // Three seconds of main-looper time let delayed work posted by the result screen finish
        // before its views are read.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    @Test
    public void resultShowsTheCountsAndTheScoreInItsBandOnTheArc() {
        IdiomLibResultActivity good = showResult(9, 7);
        assertEquals("9", text(good, R.id.total));
        assertEquals("7", text(good, R.id.correct));
        // Mistakes are total minus correct: 9 - 7 = 2.
        assertEquals("2", text(good, R.id.mistake));
        assertEquals("Money", text(good, R.id.test_title));
        // The percentage is truncated, not rounded: 7 / 9 is 77.7 percent, shown as "77%".
        assertEquals("77%", text(good, R.id.result));
        TextView score = good.findViewById(R.id.result);
        assertEquals(ContextCompat.getColor(good, R.color.reading_color), score.getCurrentTextColor());

        // Each row gives total, correct and the expected colour. With a total of 10 the percentage
        // is correct times 10, so the rows test 40%, 60% and 90%, each against the colour of its
        // band.
        int[][] bands = {{10, 4, R.color.reset_color}, {10, 6, R.color.voc_color}, {10, 9, R.color.green_color}};
        for (int[] band : bands) {
            TextView text = showResult(band[0], band[1]).findViewById(R.id.result);
            assertEquals(ContextCompat.getColor(good, band[2]), text.getCurrentTextColor());
            assertEquals(band[1] * 10 + "%", text.getText().toString());
        }
    }
}

/*
 * Drives the category quiz (testActivity) and its result screen (ResultActivity) under
 * Robolectric, building the quiz from an intent with "catId" and the result screen from "total",
 * "correct" and "title". The helpers read the screen: option and options search the RadioGroup's
 * buttons by label, and asked works out which category word the current question shows by
 * rebuilding each word's question text. speaker registers the word's audio with the shadow media
 * player and checks that it plays. Word state such as the tested flag is read and written through
 * testActivity.database or a VocabDatabase opened on the application.
 */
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
import android.text.Html;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import app.database.VocabDatabase;
import model.Example;
import model.Vocabulary;

/** The category test (testActivity) and its result screen (ResultActivity). */
@RunWith(RobolectricTestRunner.class)
public class CategoryTestTest {
    /**
     * Application context used to build intents and to resolve colour resources for the
     * comparisons.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The quiz reads the category from the "catId" extra; setup() runs it through resume, so
     * questions or a dialog are on screen when this returns.
     */
    private testActivity open(int catId) {
        Intent intent = new Intent(app, testActivity.class).putExtra("catId", catId);
        return Robolectric.buildActivity(testActivity.class, intent).setup().get();
    }

    /**
     * Fails with ClassCastException if the view is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Matches on the whole label and returns the first match; throws AssertionError when no button
     * has that label.
     */
    private static RadioButton option(testActivity activity, String word) {
        RadioGroup group = activity.findViewById(R.id.option_layout);
        for (int i = 0; i < group.getChildCount(); i++) {
            RadioButton button = (RadioButton) group.getChildAt(i);
            if (button.getText().toString().equals(word)) return button;
        }
        throw new AssertionError("no option " + word);
    }

    /**
     * Reads the custom view of the latest toast, since its text sits in R.id.toast_text; returns
     * null when no toast has been shown.
     */
    static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /**
     * Labels in the group's child order, which the wrong-answer choice below relies on.
     */
    private static ArrayList<String> options(testActivity activity) {
        ArrayList<String> words = new ArrayList<>();
        RadioGroup group = activity.findViewById(R.id.option_layout);
        for (int i = 0; i < group.getChildCount(); i++) words.add(((RadioButton) group.getChildAt(i)).getText().toString());
        return words;
    }

    /**
     * The word the current question asks: the category word whose first example, blanked, is the
     * question, or whose meaning is when it has no example.
     */
    private static Vocabulary asked(testActivity activity) {
        // Each word is tried in turn: its first example with the word replaced by " ____ " or,
        // without examples, its meaning, is passed through Html.fromHtml so it matches the plain
        // text shown in the question. The first match wins.
        String question = text(activity, R.id.questionText);
        for (Vocabulary word : testActivity.database.getVocabulariesInCategory("1")) {
            ArrayList<Example> examples = testActivity.database.getSentencesByVocabulary((int) word.getId());
            String example = examples.isEmpty() ? word.getMean() : examples.get(0).getSentence().replaceAll(word.getEn(), " ____ ");
            if (Html.fromHtml(example).toString().equals(question)) return word;
        }
        throw new AssertionError("no word asks " + question);
    }

    /** After a right answer the speaker plays the word's audio from the server; a word without audio has none. */
    private static void speaker(testActivity activity, Vocabulary word) {
        // A word with null or empty audio must have its speaker hidden, and nothing is played.
        View speaker = activity.findViewById(R.id.speaker);
        if (word.getAudio() == null || word.getAudio().isEmpty()) {
            assertEquals(View.GONE, speaker.getVisibility());
            return;
        }
        assertEquals(View.VISIBLE, speaker.getVisibility());
        String audio = "http://api.vocab-audio.example/audio/ielts/" + word.getAudio();
        // The shadow player only prepares sources it has media info for, so the URL is registered
        // with a 1000 ms length before the click.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        speaker.performClick();
        // Idling the main looper lets preparation finish and playback start, so the data source
        // and the playing state can be checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DataSource.toDataSource(audio), shadowOf(activity.mediaPlayer).getDataSource());
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void answeringEveryQuestionOpensTheResult() {
        // A word of one's own without an example, added to Education (the add screen's default).
        addVocActivity add = Robolectric.buildActivity(addVocActivity.class).setup().get();
        ((TextView) add.findViewById(R.id.word_input)).setText("carbon footprint");
        ((TextView) add.findViewById(R.id.mean_input)).setText("the amount of carbon dioxide that a person produces");
        // Saved with no example, so asked() must recognise this word by its meaning.
        add.findViewById(R.id.action_save).performClick();

        testActivity activity = open(1);
        assertEquals("Education - Test", activity.getSupportActionBar().getTitle().toString());
        // The asked word's first example with the word blanked, among six free words of the category.
        Vocabulary current = asked(activity);
        // Six options, one of them the asked word.
        assertEquals(6, options(activity).size());
        assertTrue(options(activity).contains(current.getEn()));

        // Moving on before choosing an answer is refused with a toast.
        activity.findViewById(R.id.forwardBtn).performClick();
        assertEquals("Please choose your answer first!", toast());

        // Takes option 0 unless that is the answer, in which case it takes option 1, so the choice
        // is always wrong.
        String other = options(activity).get(options(activity).get(0).equals(current.getEn()) ? 1 : 0);
        RadioButton wrong = option(activity, other);
        wrong.performClick();
        assertEquals(Color.RED, wrong.getCurrentTextColor());
        assertEquals("Wrong Answer!!!", text(activity, R.id.feedbackText));
        // This is the result line shown right after the wrong pick.
        assertEquals("Your result is: 0/2", text(activity, R.id.resultText));

        RadioButton right = option(activity, current.getEn());
        right.performClick();
        int green = ContextCompat.getColor(app, R.color.materialGreen);
        assertEquals(green, right.getCurrentTextColor());
        assertEquals("Perfect ^^", text(activity, R.id.feedbackText));
        // A right answer stores tested = 1 for the word in the database.
        assertEquals(1, testActivity.database.getVocabulary(current.getId()).getTested());
        speaker(activity, current);

        // The other 13 free words, each asked once and answered right at once; the Pro word
        // "pedagogy" is neither asked nor offered; the added word asks its meaning.
        Set<String> askedWords = new HashSet<>(Collections.singleton(current.getEn()));
        // Indices 1 to 13 give 13 more questions, each answered right at the first try.
        for (int i = 1; i < 14; i++) {
            activity.findViewById(R.id.forwardBtn).performClick();
            assertEquals(6, options(activity).size());
            assertFalse(options(activity).contains("pedagogy"));
            current = asked(activity);
            assertTrue(askedWords.add(current.getEn()));
            option(activity, current.getEn()).performClick();
            speaker(activity, current);
        }
        activity.findViewById(R.id.forwardBtn).performClick();
        // Moving on after the last question starts the result screen, with 15 answers and 14 of
        // them right in its extras.
        Intent result = shadowOf(activity).getNextStartedActivity();
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        assertTrue(askedWords.contains("carbon footprint"));
        assertEquals(15, result.getIntExtra("total", 0));
        assertEquals(14, result.getIntExtra("correct", 0));
        assertEquals("Education", result.getStringExtra("title"));

        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        // Three seconds is enough for the score animation to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("15", text(screen, R.id.allQuesText));
        assertEquals("14", text(screen, R.id.correctAnsText));
        assertEquals("1", text(screen, R.id.wrongAnsText));
        assertEquals("Education", text(screen, R.id.resultText));
        // 14 of 15 is 93%: the arc settles there in the top band's colour.
        assertEquals("93%", text(screen, R.id.scoreText));
        // The arc's value ends at 93 (14/15 ≈ 93.3) within 0.01.
        assertEquals(93f, screen.resultSeries.getCurrentValue(), 0.01f);
        assertEquals(ContextCompat.getColor(app, R.color.colorPrimary), screen.scoreText.getCurrentTextColor());
    }

    @Test
    public void scoreColourBands() {
        // Below 50 fails, 50..64 warns, 65..84 passes, 85 and more keeps the primary colour.
        int[][] bands = {{49, R.color.colorFail}, {50, R.color.colorWarning}, {64, R.color.colorWarning},
                {65, R.color.colorPass}, {84, R.color.colorPass}, {85, R.color.colorPrimary}, {100, R.color.colorPrimary}};
        for (int[] band : bands) {
            // With 100 as the total, the correct count is also the percentage, so band[0] is the
            // score.
            Intent intent = new Intent(app, ResultActivity.class).putExtra("total", 100).putExtra("correct", band[0]);
            ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, intent).setup().get();
            // band[0] + "%" is the failure message, naming the score that got the wrong colour.
            assertEquals(band[0] + "%", ContextCompat.getColor(app, band[1]), screen.scoreText.getCurrentTextColor());
            assertEquals(ContextCompat.getColor(app, band[1]), screen.resultSeries.getColor());
            // The arc and its text settle on the score, a full one too.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(band[0] + "%", screen.scoreText.getText().toString());
        }
    }

    @Test
    public void aTestedCategoryOffersResetAll() {
        // Opens the database the quiz uses and marks ids 401 to 414 as tested before category 4 is
        // opened.
        VocabDatabase db = new VocabDatabase(app).createDatabase();
        db.open();
        for (long id = 401; id <= 414; id++) db.setTested(id, 1);
        testActivity activity = open(4);
        // Since the words are marked tested, opening the category shows a dialog and starts no
        // other screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The negative button resets the words; idling runs the work it posts before the checks
        // below.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Every word is untested again and the first question is back.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.questionLayout).getVisibility());
        assertEquals(6, ((RadioGroup) activity.findViewById(R.id.option_layout)).getChildCount());
        // Word 401 is back to untested.
        assertEquals(0, db.getVocabulary(401L).getTested());
    }

    @Test
    public void backShowsThePromotionOnlyAfterFourMinutes() {
        testActivity activity = open(1);
        // The back press comes right after opening, well under four minutes, so the quiz closes
        // with no dialog.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertNull(ShadowDialog.getLatestDialog());

        activity = open(1);
        // Moving startTime back by 4 minutes (240000 ms) makes the elapsed time reach the limit.
        activity.startTime = System.currentTimeMillis() - 4 * 60 * 1000;
        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());
        // The dialog's b3 button is what finally closes the quiz.
        dialog.findViewById(R.id.b3).performClick();
        assertTrue(activity.isFinishing());
    }
}

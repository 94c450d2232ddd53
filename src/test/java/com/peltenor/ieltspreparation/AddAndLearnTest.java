/*
 * Drives the main screen under Robolectric into the add-word screen and the letter-learning
 * screen, and checks the results in the shared MainActivity.vocabularyStore. setUp installs
 * MediaPlayer shadow hooks: every created player is recorded in players, every source reports a
 * 500 ms length, and asset file descriptors become "asset@" plus their offset. With those hooks,
 * lastSound can be compared against one named asset. Screens opened from the main screen are built
 * by start, which reads the main screen's next started intent, so each click that opens a screen
 * must come right before the matching start call. tearDown clears the static hooks again.
 */
package com.peltenor.ieltspreparation;

import static com.peltenor.ieltspreparation.VocabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import model.DrawerItem;
import model.Vocabulary;

/** Adding and editing a word of one's own (addVocActivity), and learning a word (LearnVocabularyActivity). */
@RunWith(RobolectricTestRunner.class)
public class AddAndLearnTest {
    /**
     * Filled in creation order by the create listener installed in setUp, so the last element is
     * the player of the most recent sound.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        // The flag is static and outlives a single test in the same process, so each test begins
        // from false.
        MainActivity.needsRefresh = false;
        // MediaInfo(500, 0) gives every source a 500 ms length and no preparation delay, so the
        // one-second idle in learnsWordFromItsLetters lets a sound run to its end.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // asset sounds are told apart by their place in the package
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    @After
    public void tearDown() {
        // These hooks are static on ShadowMediaPlayer and DataSource, so they are undone here to
        // keep them out of later tests.
        ShadowMediaPlayer.setCreateListener(null);
        DataSource.reset();
    }

    /**
     * Sets the text directly, with no key events, which is enough for the save action to read it.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Fails unless the screen most recently started from the main screen is of the given class;
     * setup() then takes the new activity through create, start and resume with the real intent
     * and its extras.
     */
    private <T extends Activity> T start(Class<T> screen, MainActivity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Throws IndexOutOfBoundsException when no player has been created yet.
     */
    private DataSource lastSound() {
        return shadowOf(players.get(players.size() - 1)).getDataSource();
    }

    @Test
    public void addsWordToCategoryAndEditsIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        idle();
        ((ListView) activity.findViewById(R.id.slidermenulist)).performItemClick(null, 2, 2);
        // Drawer row 2 is the category read below as "2", which holds 14 words before the add and
        // 15 after it.
        idle();
        click(activity, R.id.add_voc_button);
        addVocActivity screen = start(addVocActivity.class, activity);

        // an empty meaning saves nothing
        type(screen, R.id.word_input, "syllabus");
        // Only the word is filled in, so this save must be refused.
        screen.findViewById(R.id.action_save).performClick();
        assertEquals("Please enter word and mean!", toastText());
        assertFalse(screen.isFinishing());
        // The highest id is still 414 after the refused save, which shows nothing was inserted.
        assertEquals(414, MainActivity.vocabularyStore.getMaxVocabularyId());

        type(screen, R.id.mean_input, "a plan of the topics of a course");
        type(screen, R.id.example_input, "The syllabus lists every topic of the exam.");
        screen.findViewById(R.id.action_save).performClick();
        assertTrue(screen.isFinishing());
        // The saved word is last in its category, at index 14, and gets id 5000 rather than 415;
        // its example is stored under that id.
        ArrayList<Vocabulary> words = MainActivity.vocabularyStore.getVocabulariesInCategory("2");
        assertEquals(15, words.size());
        assertEquals(5000, words.get(14).getId());
        assertEquals("syllabus", words.get(14).getEn());
        assertEquals("The syllabus lists every topic of the exam.",
                MainActivity.vocabularyStore.getSentencesByVocabulary(5000).get(0).getSentence());

        // back on the category screen the count follows
        main.pause().resume();
        idle();
        DrawerItem environment = (DrawerItem) ((ListView) activity.findViewById(R.id.slidermenulist)).getAdapter().getItem(2);
        assertEquals("15", environment.getCount());
        assertEquals(15, wordList(activity).getAdapter().getCount());

        // the edit action of the added word rewrites it
        VocabFragment page = openWord(activity, 14);
        assertEquals("syllabus", page.currentVoc.getEn());
        // a later resume leaves the card open
        main.pause().resume();
        idle();
        // page() is read again after the resume, which shows that the open card still holds the
        // added word.
        assertEquals("syllabus", page(activity).currentVoc.getEn());
        View edit = page.rootView.findViewById(R.id.edit_layout);
        assertEquals(View.VISIBLE, edit.getVisibility());
        // The edit action opens the add screen again, filled with the word so it can be rewritten.
        edit.performClick();
        addVocActivity editor = start(addVocActivity.class, activity);
        assertEquals("syllabus", text(editor.getWindow().getDecorView(), R.id.word_input));
        type(editor, R.id.mean_input, "an outline of the subjects in a course of study");
        editor.findViewById(R.id.action_save).performClick();
        // The meaning is changed under the same id 5000 and the category still has 15 words, so
        // the edit replaced the word and did not add a second copy.
        assertEquals("an outline of the subjects in a course of study", MainActivity.vocabularyStore.getVocabulary(5000L).getMean());
        assertEquals(15, MainActivity.vocabularyStore.getVocabulariesInCategory("2").size());
    }

    @Test
    public void learnsWordFromItsLetters() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Index 0 of the main list is the word spelled by the keys below, with id 101 in category
        // 1.
        openWord(activity, 0).rootView.findViewById(R.id.btn_learn).performClick();
        LearnVocabularyActivity screen = start(LearnVocabularyActivity.class, activity);

        ViewGroup keys = screen.findViewById(R.id.keycontain);
        // Each key's first character is its letter; sorting both arrays shows the keys are exactly
        // the letters of "curriculum", repeats included, in some order.
        char[] letters = new char[keys.getChildCount()];
        for (int i = 0; i < letters.length; i++) {
            letters[i] = text(keys.getChildAt(i), R.id.button).charAt(0);
        }
        char[] expected = "curriculum".toCharArray();
        Arrays.sort(letters);
        Arrays.sort(expected);
        assertEquals(new String(expected), new String(letters));

        // a wrong letter plays the error sound, a right one fills the answer
        key(keys, 'r').performClick();
        // 'r' is wrong because the answer starts with 'c'; the error sound is matched by comparing
        // its data source with the "asset@" string built from error.mp3's start offset.
        assertEquals(DataSource.toDataSource("asset@" + screen.getAssets().openFd("error.mp3").getStartOffset()), lastSound());
        // A wrong letter leaves the answer line empty.
        assertEquals("", text(screen.getWindow().getDecorView(), R.id.questview));
        View c = key(keys, 'c');
        c.performClick();
        assertEquals(DataSource.toDataSource("asset@" + screen.getAssets().openFd("right.mp3").getStartOffset()), lastSound());
        assertEquals("c", text(screen.getWindow().getDecorView(), R.id.questview));
        // each sound's player is released once it has played
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // After one second the 500 ms sound has finished and its player has reached END, which
        // means it was released.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
        // A used key is disabled, and key() skips disabled keys, so a repeated letter finds its
        // other copy.
        assertFalse(c.isEnabled());

        // the audio switch silences the sounds
        screen.findViewById(R.id.audioicon).performClick();
        // The player count is taken after audio is switched off; an unchanged count after the next
        // key shows that no sound was created.
        int created = players.size();
        key(keys, 'm').performClick();
        assertEquals(created, players.size());

        screen.findViewById(R.id.show_mean_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.meanview).getVisibility());
        // The meaning view becomes visible and shows the meaning of the word being learned.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.meanview).startsWith("the subjects"));

        // Marking the word remembered closes the screen and takes id 101 out of category 1's
        // unlearned words.
        screen.findViewById(R.id.remember_button).performClick();
        assertTrue(screen.isFinishing());
        for (Vocabulary word : MainActivity.vocabularyStore.getUnlearnedVocabulariesByCategory(1)) {
            assertTrue(word.getId() != 101);
        }
    }

    /**
     * Returns the first enabled key showing the letter; "curriculum" repeats c, u and r, so a used
     * copy is passed over. Throws AssertionError when no enabled key matches.
     */
    private static View key(ViewGroup keys, char letter) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            TextView key = keys.getChildAt(i).findViewById(R.id.button);
            if (key.isEnabled() && key.getText().charAt(0) == letter) return key;
        }
        throw new AssertionError("no key " + letter);
    }
}

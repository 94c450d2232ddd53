package com.peltenor.ieltspreparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import model.DrawerItem;
import model.Example;
import model.Vocabulary;

@RunWith(RobolectricTestRunner.class)
public class AddAndLearnTest {
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        MainActivity.needsRefresh = false;
        ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        // asset sounds are told apart by their place in the package
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset@" + offset);
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.setCreateListener(null);
        DataSource.reset();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static View shown(MainActivity activity, int id) {
        Fragment fragment = activity.getFragmentManager().findFragmentById(R.id.frame_container);
        return fragment.getView().findViewById(id);
    }

    private static VocabFragment openWord(MainActivity activity, int index) {
        ((ListView) shown(activity, R.id.listView)).performItemClick(null, index, 0);
        idle();
        ViewPager pager = activity.findViewById(R.id.view_pager_main);
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VocabFragment && ((VocabFragment) f).position == pager.getCurrentItem()
                    && ((VocabFragment) f).rootView.getParent() == pager) {
                return (VocabFragment) f;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void addsWordToCategoryAndEditsIt() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        idle();
        shown(activity, R.id.add_voc_button).performClick();
        Intent add = shadowOf(activity).getNextStartedActivity();
        assertEquals(addVocActivity.class.getName(), add.getComponent().getClassName());
        addVocActivity screen = Robolectric.buildActivity(addVocActivity.class, add).setup().get();

        // an empty meaning saves nothing
        type(screen, R.id.word_input, "syllabus");
        screen.findViewById(R.id.action_save).performClick();
        assertEquals("Please enter word and mean!", toastText());
        assertFalse(screen.isFinishing());
        assertEquals(414, MainActivity.vocabularyStore.getMaxVocabularyId());

        type(screen, R.id.mean_input, "a plan of the topics of a course");
        type(screen, R.id.example_input, "The syllabus lists every topic of the exam.");
        screen.findViewById(R.id.action_save).performClick();
        assertTrue(screen.isFinishing());
        ArrayList<Vocabulary> words = MainActivity.vocabularyStore.getVocabulariesInCategory("1");
        assertEquals(15, words.size());
        Vocabulary added = words.get(14);
        assertEquals(5000, added.getId());
        assertEquals("syllabus", added.getEn());
        ArrayList<Example> examples = MainActivity.vocabularyStore.getSentencesByVocabulary(5000);
        assertEquals("The syllabus lists every topic of the exam.", examples.get(0).getSentence());

        // back on the category screen the count follows
        main.pause().resume();
        idle();
        DrawerItem education = (DrawerItem) ((ListView) activity.findViewById(R.id.slidermenulist)).getAdapter().getItem(1);
        assertEquals("15", education.getCount());
        assertEquals(15, ((ListView) shown(activity, R.id.listView)).getAdapter().getCount());

        // the edit action of the added word rewrites it
        VocabFragment page = openWord(activity, 14);
        assertEquals("syllabus", page.currentVoc.getEn());
        View edit = page.rootView.findViewById(R.id.edit_layout);
        assertEquals(View.VISIBLE, edit.getVisibility());
        edit.performClick();
        addVocActivity editor = Robolectric.buildActivity(addVocActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        assertEquals("syllabus", ((EditText) editor.findViewById(R.id.word_input)).getText().toString());
        type(editor, R.id.mean_input, "an outline of the subjects in a course of study");
        editor.findViewById(R.id.action_save).performClick();
        assertEquals("an outline of the subjects in a course of study", MainActivity.vocabularyStore.getVocabulary(5000L).getMean());
        assertEquals(15, MainActivity.vocabularyStore.getVocabulariesInCategory("1").size());
    }

    @Test
    public void learnsWordFromItsLetters() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        VocabFragment page = openWord(activity, 0);
        page.rootView.findViewById(R.id.btn_learn).performClick();
        Intent learn = shadowOf(activity).getNextStartedActivity();
        LearnVocabularyActivity screen = Robolectric.buildActivity(LearnVocabularyActivity.class, learn).setup().get();

        ViewGroup keys = screen.findViewById(R.id.keycontain);
        assertEquals("curriculum".length(), keys.getChildCount());
        char[] letters = new char[keys.getChildCount()];
        for (int i = 0; i < letters.length; i++) {
            letters[i] = ((TextView) keys.getChildAt(i).findViewById(R.id.button)).getText().charAt(0);
        }
        char[] expected = "curriculum".toCharArray();
        java.util.Arrays.sort(letters);
        java.util.Arrays.sort(expected);
        assertEquals(new String(expected), new String(letters));

        String errorSound = "asset@" + screen.getAssets().openFd("error.mp3").getStartOffset();
        String rightSound = "asset@" + screen.getAssets().openFd("right.mp3").getStartOffset();
        key(keys, 'r').performClick();
        assertEquals(DataSource.toDataSource(errorSound), shadowOf(players.get(players.size() - 1)).getDataSource());
        assertEquals("", ((TextView) screen.findViewById(R.id.questview)).getText().toString());
        View c = key(keys, 'c');
        c.performClick();
        assertEquals(DataSource.toDataSource(rightSound), shadowOf(players.get(players.size() - 1)).getDataSource());
        assertEquals("c", ((TextView) screen.findViewById(R.id.questview)).getText().toString());
        assertFalse(c.isEnabled());

        // the audio switch silences the sounds
        screen.findViewById(R.id.audioicon).performClick();
        int created = players.size();
        key(keys, 'm').performClick();
        assertEquals(created, players.size());

        screen.findViewById(R.id.show_mean_button).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.meanview).getVisibility());
        assertTrue(((TextView) screen.findViewById(R.id.meanview)).getText().toString().startsWith("the subjects"));

        screen.findViewById(R.id.remember_button).performClick();
        assertTrue(screen.isFinishing());
        for (Vocabulary word : MainActivity.vocabularyStore.getUnlearnedVocabulariesByCategory(1)) {
            assertTrue(word.getId() != 101);
        }
    }

    private static View key(ViewGroup keys, char letter) {
        for (int i = 0; i < keys.getChildCount(); i++) {
            TextView key = keys.getChildAt(i).findViewById(R.id.button);
            if (key.isEnabled() && key.getText().charAt(0) == letter) return key;
        }
        throw new AssertionError("no key " + letter);
    }
}

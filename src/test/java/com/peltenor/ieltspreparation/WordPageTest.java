package com.peltenor.ieltspreparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import com.peltenor.ieltspreparation.helper.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class WordPageTest {
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        MainActivity.needsRefresh = false;
        ShadowLog.stream = System.out;
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        ShadowMediaPlayer.setCreateListener(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Opens the word at this index of the shown list as flashcards and returns its page. */
    private static VocabFragment openWord(MainActivity activity, int index) {
        Fragment list = activity.getFragmentManager().findFragmentById(R.id.frame_container);
        ((ListView) list.getView().findViewById(R.id.listView)).performItemClick(null, index, 0);
        idle();
        return page(activity);
    }

    private static VocabFragment page(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager_main);
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VocabFragment && ((VocabFragment) f).position == pager.getCurrentItem()
                    && ((VocabFragment) f).rootView.getParent() == pager) {
                return (VocabFragment) f;
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String text(VocabFragment page, int id) {
        return ((TextView) page.rootView.findViewById(id)).getText().toString();
    }

    @Test
    public void showsWordExamplesNoteAndLike() {
        MainActivity activity = open();
        VocabFragment page = openWord(activity, 0);
        assertEquals("Curriculum", text(page, R.id.word));
        assertTrue(text(page, R.id.mean).startsWith("The subjects that are included"));
        assertEquals("/kəˈrɪkjələm/(n)", text(page, R.id.phonetic).trim());
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.btn_learn).getVisibility());

        // the example, and behind its toggle the other word of the sentence
        LinearLayout examples = page.rootView.findViewById(R.id.examples_layout);
        assertEquals(1, examples.getChildCount());
        View example = examples.getChildAt(0);
        assertTrue(((TextView) example.findViewById(R.id.example)).getText().toString().startsWith("The new curriculum places"));
        TextView related = example.findViewById(R.id.relate_text);
        assertEquals(View.GONE, related.getVisibility());
        assertTrue(related.getText().toString().startsWith("Literacy: the ability to read and write"));
        example.findViewById(R.id.direct_layout).performClick();
        assertEquals(View.VISIBLE, related.getVisibility());

        // the typed note is saved
        page.rootView.findViewById(R.id.edit_toggle).performClick();
        EditText note = page.rootView.findViewById(R.id.voc_note);
        assertEquals(View.VISIBLE, note.getVisibility());
        note.setText("from Latin: a course");
        assertEquals("from Latin: a course", MainActivity.vocabularyStore.getVocabulary(101L).getNote());

        // the heart toggles the like in the database
        page.rootView.findViewById(R.id.btn_favorites).performClick();
        assertEquals(1, MainActivity.vocabularyStore.getLikedVocabularies().size());
        page.rootView.findViewById(R.id.btn_favorites).performClick();
        assertEquals(2, MainActivity.vocabularyStore.getLikedVocabularies().size());
    }

    @Test
    public void proWordShowsBuyProPrompt() {
        MainActivity activity = open();
        openWord(activity, 0);
        activity.getFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(R.id.previous_btn).performClick();
        idle();
        VocabFragment page = page(activity);
        assertEquals("pedagogy", page.currentVoc.getEn());
        assertEquals("Please Buy Pro version for this vocabulary!", text(page, R.id.mean));
        assertEquals(View.GONE, page.rootView.findViewById(R.id.btn_learn).getVisibility());
        TextView example = ((LinearLayout) page.rootView.findViewById(R.id.examples_layout)).getChildAt(0).findViewById(R.id.example);
        assertEquals("Please Buy Pro version for this vocabulary!", example.getText().toString());
        page.rootView.findViewById(R.id.mean).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.welvotor.ieltsvocabulariespro", store.getDataString());
    }

    @Test
    public void playsCachedAudioAndRecordsVoice() {
        MainActivity activity = open();
        File cached = new File(AppHelper.getStoragePath(activity), "curriculum.mp3");
        cached.getParentFile().mkdirs();
        try {
            cached.createNewFile();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        VocabFragment page = openWord(activity, 0);
        page.audioButton.performClick();
        idle();
        assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(page.player).getDataSource());
        assertTrue(page.player.isPlaying());

        // the microphone records, and the play button plays the recording back
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View mic = page.rootView.findViewById(R.id.mic);
        View play = page.rootView.findViewById(R.id.playRecord);
        mic.performClick();
        MediaRecorder recorder = org.robolectric.util.ReflectionHelpers.getField(page.voiceRecorder, "recorder");
        ShadowMediaRecorder shadowRecorder = shadowOf(recorder);
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowRecorder.getState());
        assertTrue(shadowRecorder.getOutputPath().endsWith("/record101.3gp"));
        assertFalse(play.isEnabled());
        mic.performClick();
        assertTrue(play.isEnabled());
        play.performClick();
        MediaPlayer playback = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(shadowRecorder.getOutputPath()), shadowOf(playback).getDataSource());
        assertTrue(playback.isPlaying());
    }
}

/*
 * Checks the flashcards' word page, VocabFragment, reached through MainActivity and openWord. It
 * covers the word, meaning, example, note and like, the Pro prompt, cached, downloaded and
 * streamed audio, voice recording, and the dictionary opened from a tapped word. setUp gives every
 * media source a 500 ms duration so that any path prepares, and it records each MediaPlayer
 * created into players, so tests can reach players the page makes itself; tearDown removes that
 * listener. The private fields of the page's voice recorder are read with ReflectionHelpers, and
 * likes are read back from MainActivity.vocabularyStore through stored.
 */
package com.peltenor.ieltspreparation;

import static com.peltenor.ieltspreparation.VocabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.NetworkInfo;
import android.os.Handler;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.peltenor.ieltspreparation.helper.AppHelper;
import model.Vocabulary;
import server.StubServer;

/** The word page of the flashcards. */
@RunWith(RobolectricTestRunner.class)
public class WordPageTest {
    /**
     * The text a Pro word shows in place of its meaning and its example.
     */
    private static final String BUY_PRO = "Please Buy Pro version for this vocabulary!";
    /**
     * Filled by the create listener in creation order, so the last entry is the newest player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void setUp() {
        MainActivity.needsRefresh = false;
        // Every data source gets 500 ms, so even the empty file made in
        // playsCachedAudioAndRecordsVoice can be prepared and played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @After
    public void tearDown() {
        // The listener is static on ShadowMediaPlayer. Clearing it stops it from adding to this
        // instance's list after the test.
        ShadowMediaPlayer.setCreateListener(null);
    }

    /**
     * Launches without extras, which opens Education: openWord index 0 is curriculum (id 101) and
     * index 1 is tuition (id 102).
     */
    private static MainActivity open() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads only the first example row; each word checked here has one.
     */
    private static View example(VocabFragment page) {
        return ((LinearLayout) page.rootView.findViewById(R.id.examples_layout)).getChildAt(0);
    }

    /**
     * Searches category "1" in the store, so the result reflects what was saved. An id outside
     * that category fails the test with an AssertionError.
     */
    private static Vocabulary stored(long id) {
        for (Vocabulary word : MainActivity.vocabularyStore.getVocabulariesInCategory("1")) {
            if (word.getId() == id) return word;
        }
        throw new AssertionError("no word " + id);
    }

    @Test
    public void showsWordExamplesNoteAndLike() {
        VocabFragment page = openWord(open(), 0);
        // The page capitalises the headword, while the list holds curriculum in lowercase.
        assertEquals("Curriculum", text(page.rootView, R.id.word));
        assertTrue(text(page.rootView, R.id.mean).startsWith("The subjects that are included"));
        assertEquals("/kəˈrɪkjələm/(n)", text(page.rootView, R.id.phonetic).trim());
        assertEquals(View.VISIBLE, page.rootView.findViewById(R.id.btn_learn).getVisibility());

        // the example, and behind its toggle the other word of the sentence
        assertEquals(1, ((LinearLayout) page.rootView.findViewById(R.id.examples_layout)).getChildCount());
        assertTrue(text(example(page), R.id.example).startsWith("The new curriculum places"));
        TextView related = example(page).findViewById(R.id.relate_text);
        assertEquals(View.GONE, related.getVisibility());
        // The related text is set before it is shown; the tap on direct_layout only changes its
        // visibility.
        assertTrue(related.getText().toString().startsWith("Literacy: the ability to read and write"));
        example(page).findViewById(R.id.direct_layout).performClick();
        assertEquals(View.VISIBLE, related.getVisibility());

        // the typed note is saved
        page.rootView.findViewById(R.id.edit_toggle).performClick();
        EditText note = page.rootView.findViewById(R.id.voc_note);
        assertEquals(View.VISIBLE, note.getVisibility());
        note.setText("from Latin: a course");
        // No save button is pressed: the store already holds the note right after setText.
        assertEquals("from Latin: a course", MainActivity.vocabularyStore.getVocabulary(101L).getNote());

        // the heart toggles the like in the database
        page.rootView.findViewById(R.id.btn_favorites).performClick();
        assertFalse(stored(101).isLiked());
        page.rootView.findViewById(R.id.btn_favorites).performClick();
        assertTrue(stored(101).isLiked());
    }

    @Test
    public void proWordShowsBuyProPrompt() {
        MainActivity activity = open();
        openWord(activity, 0);
        // From the first card, previous wraps to the last card, pedagogy, which is the Pro word.
        click(activity, R.id.previous_btn);
        VocabFragment page = page(activity);
        assertEquals("pedagogy", page.currentVoc.getEn());
        assertEquals(BUY_PRO, text(page.rootView, R.id.mean));
        assertEquals(BUY_PRO, text(example(page), R.id.example));
        assertEquals(View.GONE, page.rootView.findViewById(R.id.btn_learn).getVisibility());
        // Tapping the prompt starts an activity on a store URI for the Pro app.
        page.rootView.findViewById(R.id.mean).performClick();
        assertEquals("market://details?id=com.welvotor.ieltsvocabulariespro",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void playsCachedAudioAndRecordsVoice() throws Exception {
        MainActivity activity = open();
        // An empty file named after the word is made under the storage path before the page opens,
        // so the speaker finds it cached and does not fetch it.
        File cached = new File(AppHelper.getStoragePath(activity), "curriculum.mp3");
        cached.getParentFile().mkdirs();
        cached.createNewFile();
        VocabFragment page = openWord(activity, 0);
        page.audioButton.performClick();
        idle();
        assertEquals(DataSource.toDataSource(cached.getPath()), shadowOf(page.player).getDataSource());
        assertTrue(page.player.isPlaying());
        // after a playback error the speaker plays again
        shadowOf(page.player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        MediaPlayer.OnErrorListener onError = ReflectionHelpers.getField(shadowOf(page.player), "errorListener");
        onError.onError(page.player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        page.audioButton.performClick();
        idle();
        assertTrue(page.player.isPlaying());

        // the microphone asks for its permissions first, then records, and the play button plays
        // the recording back
        View mic = page.rootView.findViewById(R.id.mic);
        View play = page.rootView.findViewById(R.id.playRecord);
        // The first tap comes before the permissions are granted, and the recorder is checked only
        // after the second. After granting, the next tap starts recording.
        mic.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mic.performClick();
        // The recorder is a private field of voiceRecorder. Its output is named after the word id,
        // here record101.3gp.
        ShadowMediaRecorder recorder = shadowOf((MediaRecorder) ReflectionHelpers.getField(page.voiceRecorder, "recorder"));
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
        assertTrue(recorder.getOutputPath().endsWith("/record101.3gp"));
        // Playback stays disabled while recording and is enabled once the second tap stops it.
        assertFalse(play.isEnabled());
        mic.performClick();
        assertTrue(play.isEnabled());
        play.performClick();
        // The page creates the playback player itself, so it is found as the newest entry in
        // players.
        MediaPlayer playback = players.get(players.size() - 1);
        assertEquals(DataSource.toDataSource(recorder.getOutputPath()), shadowOf(playback).getDataSource());
        assertTrue(playback.isPlaying());

        // a page torn down while recording stops the mic's blinking
        mic.performClick();
        // release is called while the mic is recording, and the handler must have no pending
        // blinkRunnable afterwards.
        page.voiceRecorder.release();
        Handler blink = ReflectionHelpers.getField(page.voiceRecorder, "handler");
        assertFalse(blink.hasCallbacks(ReflectionHelpers.getField(page.voiceRecorder, "blinkRunnable")));
    }

    @Test
    public void streamsDownloadsAudioAndSendsLike() throws Exception {
        StubServer.shared();
        // reset is called after shared, so this test starts from the stub's initial state.
        StubServer.reset();
        MainActivity activity = open();
        // The live network is kept so it can be restored after the offline steps.
        NetworkInfo online = connectivity(activity).getActiveNetworkInfo();
        // a page shown online downloads its word's audio, and its speaker plays the downloaded file
        VocabFragment tuition = openWord(activity, 1);
        assertEquals("tuition", tuition.currentVoc.getEn());
        File file = new File(AppHelper.getStoragePath(activity), "tuition.mp3");
        // The download is awaited on file size, past 44 bytes, before the speaker is pressed.
        await(() -> file.length() > 44);
        tuition.audioButton.performClick();
        assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(tuition.player).getDataSource());

        // the heart stores the like and sends it: the server's count comes back into the word
        tuition.rootView.findViewById(R.id.btn_favorites).performClick();
        // Word 102 starts unliked, so one tap likes it. getSync turns 1 once the like has been
        // sent, and numbVote then holds the server's count.
        assertTrue(stored(102).isLiked());
        await(() -> stored(102).getSync() == 1);
        assertEquals(StubServer.liked(102), stored(102).getNumbVote());

        // pages made offline download nothing, so their speaker streams the audio once online
        shadowOf(connectivity(activity)).setActiveNetworkInfo(null);
        // Two next steps from tuition while offline land on the fourth word, assessment, whose
        // page is made with no network.
        click(activity, R.id.next_btn);
        click(activity, R.id.next_btn);
        // The network is restored before the tap, so the speaker streams from the remote address
        // rather than a local file.
        shadowOf(connectivity(activity)).setActiveNetworkInfo(online);
        VocabFragment page = page(activity);
        assertEquals("assessment", page.currentVoc.getEn());
        page.audioButton.performClick();
        assertEquals(DataSource.toDataSource("http://api.audio-service.example/audio/ielts/assessment.mp3"),
                shadowOf(page.player).getDataSource());
    }

    @Test
    public void tappedWordOpensDictionary() throws Exception {
        StubServer.shared();
        MainActivity activity = open();
        ((ListView) activity.findViewById(R.id.slidermenulist)).performItemClick(null, 2, 2);
        idle();
        TextView example = example(openWord(activity, 0)).findViewById(R.id.example);
        Spanned text = (Spanned) example.getText();
        // The span is found at the first character of "pollution" in the example.
        int at = text.toString().indexOf("pollution");
        text.getSpans(at, at + 1, ClickableSpan.class)[0].onClick(example);
        // The dialog shows first and fills its meaning rows only after the lookup, so the test
        // waits twice.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dictionary = ShadowDialog.getLatestDialog();
        await(() -> ((LinearLayout) dictionary.findViewById(R.id.meaning)).getChildCount() > 0);
        // The dictionary's word view is read through the dialog's decor view.
        assertEquals("pollution", text(dictionary.getWindow().getDecorView(), R.id.word));
    }
}

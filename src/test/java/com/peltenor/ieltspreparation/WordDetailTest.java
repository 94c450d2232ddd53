/*
 * Opens VocDetailActivity under Robolectric with a content URI that picks the word by ?word=, by
 * ?id= or by a trailing id path. It then checks the shown word, its example, note, favourite
 * toggle, dictionary lookup and audio player. Each test builds its own activity through open,
 * which also drains the main looper; text and toast come from CategoryTestTest, and await from
 * SearchTest. Steps that reach the network call StubServer.shared() first and wait for the result
 * with await. The audio checks register ShadowMediaPlayer media info for the local file path, so
 * the shadow player can prepare it.
 */
package com.peltenor.ieltspreparation;

import static com.peltenor.ieltspreparation.CategoryTestTest.text;
import static com.peltenor.ieltspreparation.CategoryTestTest.toast;
import static com.peltenor.ieltspreparation.SearchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.ieltspreparation.helper.AppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import app.database.VocabDatabase;
import server.StubServer;

/** The word detail (VocDetailActivity) by ?word=, ?id= or the provider's URI. */
@RunWith(RobolectricTestRunner.class)
public class WordDetailTest {
    /**
     * Robolectric's application, used for the intents, the database and the storage path.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Base URI of the provider that the activity reads. The tests append a query or an id path.
     */
    private static final String WORDS = "content://com.peltenor.ieltspreparation.CountryContentProvider/countries";

    /**
     * setData carries the lookup, and setup() takes the activity to resumed. Idling the main
     * looper lets posted UI work run before the checks.
     */
    private VocDetailActivity open(String uri) {
        Intent intent = new Intent(app, VocDetailActivity.class).setData(Uri.parse(uri));
        VocDetailActivity activity = Robolectric.buildActivity(VocDetailActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void aWordWithItsExamplesNoteAndFavourite() throws Exception {
        StubServer.shared();
        VocDetailActivity activity = open(WORDS + "?word=tuition");
        assertEquals("tuition", text(activity, R.id.reference_word));
        assertEquals("tuition", activity.getTitle().toString());
        assertTrue(text(activity, R.id.rferences_meaning).startsWith("the money that you pay to be taught"));
        // The pronunciation is followed by the part of speech in brackets, and trim drops the
        // surrounding whitespace.
        assertEquals("/tjuˈɪʃn/(n)", text(activity, R.id.word_pronunciation).trim());

        // The example, and on its toggle the other word of the example with its meaning.
        LinearLayout examples = activity.findViewById(R.id.sentenceContainer);
        assertEquals(1, examples.getChildCount());
        View example = examples.getChildAt(0);
        assertTrue(((TextView) example.findViewById(R.id.sentence_text)).getText().toString()
                .startsWith("University tuition fees have risen sharply"));
        TextView others = example.findViewById(R.id.sentence_meaning);
        // The other word's text is filled in, but it stays hidden until the toggle is pressed.
        assertEquals(View.GONE, others.getVisibility());
        example.findViewById(R.id.toggle_button).performClick();
        assertEquals(View.VISIBLE, others.getVisibility());
        assertTrue(others.getText().toString().startsWith("Scholarship: an amount of money"));

        // The note is saved as it is typed.
        activity.findViewById(R.id.noteLayout).performClick();
        EditText note = activity.findViewById(R.id.noteEditText);
        assertEquals(View.VISIBLE, note.getVisibility());
        note.setText("fees for teaching");
        // A second tap on noteLayout closes the editor and copies the typed text into noteText.
        // The check then opens its own VocabDatabase on the same file and finds the note on word
        // 102.
        activity.findViewById(R.id.noteLayout).performClick();
        assertEquals("fees for teaching", text(activity, R.id.noteText));
        VocabDatabase db = new VocabDatabase(app);
        db.open();
        assertEquals("fees for teaching", db.getVocabulary(102L).getNote());

        // The favourite item toggles the word's like, with a toast each way; a new like is sent once.
        int votes = StubServer.liked(102);
        shadowOf(activity).clickMenuItem(R.id.favorite);
        assertEquals("Word is added to your favorites.", toast());
        // Column 7 of the word's row follows the like at once. Column 11 reads 1 only later, so
        // the test waits on it before comparing the server's count.
        assertTrue(db.findVocabularyCursorById("102").getInt(7) == 1);
        await(() -> db.findVocabularyCursorById("102").getInt(11) == 1);
        assertEquals(votes + 1, StubServer.liked(102));
        shadowOf(activity).clickMenuItem(R.id.favorite);
        assertEquals("Word is removed from your favorites.", toast());
        assertTrue(db.findVocabularyCursorById("102").getInt(7) == 0);
    }

    @Test
    public void byIdByTheProvidersUriOrNotFound() throws Exception {
        // Three lookups in one test: by id, by a trailing path id, and by a word that is not in
        // the database.
        VocDetailActivity byId = open(WORDS + "?id=201");
        assertEquals("pollution", text(byId, R.id.reference_word));
        // A tapped word is looked up in the dictionary (app.dictionary).
        StubServer.shared();
        TextView word = byId.findViewById(R.id.reference_word);
        ((Spanned) word.getText()).getSpans(0, word.length(), ClickableSpan.class)[0].onClick(word);
        await(() -> ShadowDialog.getLatestDialog() != null
                && ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.meaning)).getChildCount() > 0);
        assertEquals("pollution", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.word)).getText().toString());

        VocDetailActivity fromSearch = open(WORDS + "/204");
        // The path form fills the word after start-up, not during it, so the test waits for any
        // text before checking it.
        await(() -> text(fromSearch, R.id.reference_word).length() > 0);
        assertEquals("emission", text(fromSearch, R.id.reference_word));
        assertEquals(1, ((LinearLayout) fromSearch.findViewById(R.id.sentenceContainer)).getChildCount());

        VocDetailActivity none = open(WORDS + "?word=nowhere");
        assertEquals("Word not found!", text(none, R.id.reference_word));
        // The favourite item has no word to like: nothing happens.
        shadowOf(none).clickMenuItem(R.id.favorite);
        // isFinishing stays false: the click on the favourite item did not close the screen.
        assertFalse(none.isFinishing());
    }

    @Test
    public void closingTheScreenReleasesItsPlayer() {
        Intent intent = new Intent(app, VocDetailActivity.class).setData(Uri.parse(WORDS + "?word=tuition"));
        ActivityController<VocDetailActivity> screen = Robolectric.buildActivity(VocDetailActivity.class, intent).setup();
        MediaPlayer player = screen.get().mediaPlayer;
        // pause, stop and destroy run in the order of a real close. END is the shadow's state
        // after MediaPlayer.release().
        screen.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void aWordWithoutAnAudioNameStillPlays() throws Exception {
        // "vocational" with its pronunciation but no audio file name.
        new VocabDatabase(app).createDatabase();
        SQLiteDatabase.openDatabase(app.getDatabasePath("ieltsVocsv21.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE)
                .execSQL("UPDATE vocabularies SET audio = NULL WHERE id = 110");
        StubServer.shared();
        // With no audio name, the local file is named after the id, 110.mp3. That path is the one
        // registered with ShadowMediaPlayer.
        File local = new File(AppHelper.getStoragePath(app), "110.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VocDetailActivity activity = open(WORDS + "?id=110");
        // The wait ends once the file has any bytes, and the fixed sleep adds a margin before the
        // speaker is pressed.
        await(() -> local.length() > 0);
        Thread.sleep(200);
        View speaker = activity.findViewById(R.id.button_audio);
        speaker.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Playing shows that the page found and prepared the file named by the id.
        assertTrue(activity.mediaPlayer.isPlaying());
    }

    @Test
    public void theSpeakerPlaysTheWordsAudio() throws Exception {
        // Opening the word fetches its audio file; the speaker then plays it.
        StubServer.shared();
        // Here the file is named after the word, pollution.mp3.
        File local = new File(AppHelper.getStoragePath(app), "pollution.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VocDetailActivity activity = open(WORDS + "?word=pollution");
        await(() -> local.length() > 0);
        Thread.sleep(200);
        // Fetching the file does not start playback on its own; only the speaker does.
        assertFalse(activity.mediaPlayer.isPlaying());
        activity.findViewById(R.id.button_audio).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The data source must be the local file, not a remote address.
        assertEquals(DataSource.toDataSource(local.getPath()), shadowOf(activity.mediaPlayer).getDataSource());
        assertTrue(activity.mediaPlayer.isPlaying());
    }
}

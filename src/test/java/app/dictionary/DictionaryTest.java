/*
 * Drives DictionaryPresenter, its lookup dialog and the saved-words list inside Robolectric, with
 * the shared StubServer answering requests. Each test starts from a reset stub, a bare activity as
 * context, and the DAO and preferences opened on that activity, so it can seed or inspect stored
 * words and the chosen language directly. Answers arrive asynchronously and come back on the main
 * looper, so waitFor idles that looper until a condition holds. online swaps the shadow
 * connectivity's active network to reach the offline paths, and one test stops the stub to make
 * requests fail.
 */
package app.dictionary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvotor.dictionarylibrary.ListVocDicActivity;
import com.welvotor.dictionarylibrary.R;
import com.welvotor.dictionarylibrary.entities.VocabularyDao;
import com.google.gson.JsonParser;
import com.koushikdutta.async.http.Headers;
import com.koushikdutta.ion.HeadersResponse;
import com.koushikdutta.ion.Response;
import com.koushikdutta.ion.ResponseServedFrom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import model.WordEntry;
import server.StubServer;

/** The dictionary's jobs: look up, choose the language, save, the saved words list, tap a word. */
@RunWith(RobolectricTestRunner.class)
public class DictionaryTest {
    /**
     * The address the US pronunciation must play from; the first test registers a 100 ms media
     * info under it so the shadow player accepts this source.
     */
    static final String APPLE_US_AUDIO = "http://service.example/audios/get_audios.php?q=apple&accent=us";
    AppCompatActivity activity;
    VocabularyDao dao;
    AppPreferences preferences;
    /**
     * The connectivity's original active network, recorded on the first call to online so it can
     * be put back after going offline.
     */
    NetworkInfo network;

    @Before
    public void setUp() throws Exception {
        StubServer.shared();
        // Reset after shared() has obtained the stub, so this test starts from the stub's reset
        // state.
        StubServer.reset();
        // The presenter is built on this activity and creates its dialog at once, which
        // pageReplyWithNothingHidesTheLoading relies on before any lookup.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Opens the database the presenter reads and writes, so tests can seed saved words and
        // check saves directly.
        dao = new DaoMaster(activity).newSession().getVocabularyDao();
        preferences = new AppPreferences(activity);
    }

    /**
     * Both keys are set together so the stored code and the spinner position agree; position 1
     * goes with "vi", as position 2 goes with "fr" in the language test.
     */
    void chooseVietnamese() {
        preferences.putString("lang", "vi");
        preferences.putInt("langPos", 1);
    }

    /**
     * The first call must happen while online, since it records the active network it later
     * restores; offline is a null active network, which a check like
     * AppSettings.isNetworkAvailable reads as no connection.
     */
    void online(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (network == null)
            network = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(online ? network : null);
    }

    /**
     * Polls up to 100 times, idling the main looper and sleeping 50 ms each round, so about 5 s in
     * all; the sleep gives the server's answer time to be posted to the looper.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        // A last idle runs anything posted during the final sleep, then the test fails with "timed
        // out" if the condition still does not hold.
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * These helpers cast the found view and throw if it is missing or of another type, which fails
     * the test instead of yielding a default.
     */
    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    static int children(Dialog dialog, int id) {
        return ((LinearLayout) dialog.findViewById(id)).getChildCount();
    }

    static boolean shown(Dialog dialog, int id) {
        return dialog.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void lookUpShowsSensesExamplesAndPronunciationsWithAudio() throws Exception {
        chooseVietnamese();
        final DictionaryPresenter presenter = new DictionaryPresenter(activity);
        presenter.lookUp("apple");
        final Dialog dialog = presenter.dialog;
        // The loading indicator hides once the answer is laid out, so its hiding marks the lookup
        // as done.
        waitFor(() -> !shown(dialog, R.id.loadingDic));
        assertTrue(dialog.isShowing());
        // Two senses, each a MeaningView whose first child is the bold phrase, read on the next
        // line.
        assertEquals(2, children(dialog, R.id.meaning));
        TextView phrase = (TextView) ((LinearLayout) ((LinearLayout) dialog.findViewById(R.id.meaning)).getChildAt(0)).getChildAt(0);
        assertEquals("quả táo", phrase.getText().toString());
        // One example and its translation.
        assertEquals(2, children(dialog, R.id.examples));
        assertEquals("She ate an apple after lunch.",
                ((TextView) ((LinearLayout) dialog.findViewById(R.id.examples)).getChildAt(0)).getText().toString());
        assertTrue(shown(dialog, R.id.tabWrapper));
        assertEquals("/ˈæp.əl/", text(dialog, R.id.pronUs));
        assertEquals("/ˈæp.əl/", text(dialog, R.id.pronUk));
        assertTrue(shown(dialog, R.id.pronUsWrapper) && shown(dialog, R.id.pronUkWrapper));
        assertTrue(shown(dialog, R.id.save));
        assertFalse(shown(dialog, R.id.cannotfound));

        // The US audio plays from the address the server gave, and the icon comes back when it ends.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(APPLE_US_AUDIO), new ShadowMediaPlayer.MediaInfo(100, 0));
        // Captures the player the presenter creates, since the test has no other handle on it.
        final MediaPlayer[] player = new MediaPlayer[1];
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> player[0] = mediaPlayer);
        ImageView audio = dialog.findViewById(R.id.pronUsAudio);
        audio.performClick();
        // The icon switches to the active drawable at once on click, before the player is checked.
        assertEquals(R.drawable.ic_sound_active, shadowOf(audio.getDrawable()).getCreatedFromResId());
        // Advances the main looper by 10 ms, after which the player must be playing from the
        // server's address.
        ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        assertEquals(DataSource.toDataSource(APPLE_US_AUDIO), shadowOf(player[0]).getDataSource());
        assertTrue(player[0].isPlaying());
        // 200 ms passes the 100 ms length registered above, so playback completes and the icon
        // goes back to the idle drawable.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        assertEquals(R.drawable.ic_sound, shadowOf(audio.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void capitalisedWithoutSensesUnknownAndPageFallback() throws Exception {
        chooseVietnamese();
        final DictionaryPresenter presenter = new DictionaryPresenter(activity);
        final Dialog dialog = presenter.dialog;
        // The dialog's first show selects the stored language; with no word yet, that searches nothing.
        presenter.lookUp("");
        // Runs that first selection before the real lookups begin.
        ShadowLooper.idleMainLooper();
        // "Apple" has examples but no senses: it is looked up again as "apple".
        presenter.lookUp("Apple");
        // Two senses show the retry with the lowercase word finished; the title then reads
        // "apple", not "Apple".
        waitFor(() -> children(dialog, R.id.meaning) == 2);
        assertEquals("apple", text(dialog, R.id.word));

        // Nobody knows this word: neither the lookup service nor the page.
        presenter.lookUp("xyzzy");
        // Both sources must fail before the not-found view shows, and loading must hide as well.
        waitFor(() -> shown(dialog, R.id.cannotfound));
        assertFalse(shown(dialog, R.id.loadingDic));
        assertEquals(0, children(dialog, R.id.meaning));

        // The lookup service has no entry, the page has one: its sense and examples show.
        presenter.lookUp("curriculum");
        // The single sense comes from the page for a word the lookup service lacks.
        waitFor(() -> children(dialog, R.id.meaning) == 1);
        assertTrue(children(dialog, R.id.examples) > 0);
        assertFalse(shown(dialog, R.id.cannotfound));
    }

    @Test
    public void choosingTheLanguageStoresItAndSearchesAgain() throws Exception {
        final DictionaryPresenter presenter = new DictionaryPresenter(activity);
        final Dialog dialog = presenter.dialog;
        presenter.lookUp("apple");
        // Waits for both the end of loading and two senses, so the spinner's automatic first
        // selection has been stored by then.
        waitFor(() -> !shown(dialog, R.id.loadingDic) && children(dialog, R.id.meaning) == 2);
        // The first show preselects the device's language (English here).
        assertEquals("en", preferences.getString("lang"));

        Spinner spinner = dialog.findViewById(R.id.chooseLanguage);
        // Position 2 goes with "fr"; selecting it stores both keys and starts a new lookup in that
        // language.
        spinner.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals("fr", preferences.getString("lang"));
        assertEquals(2, preferences.getInt("langPos", -1));
        // Waits until the rebuilt list has two senses whose first holds two children, the phrase
        // and one meaning, before reading the phrase.
        waitFor(() -> children(dialog, R.id.meaning) == 2 && ((LinearLayout) ((LinearLayout) dialog.findViewById(R.id.meaning))
                .getChildAt(0)).getChildCount() == 2);
        TextView phrase = (TextView) ((LinearLayout) ((LinearLayout) dialog.findViewById(R.id.meaning)).getChildAt(0)).getChildAt(0);
        assertEquals("pomme", phrase.getText().toString());
    }

    @Test
    public void saveAndUnsaveWithTheServerAndOffline() throws Exception {
        chooseVietnamese();
        // A non-empty token makes saves go to the server too; it is cleared further down to show
        // saving without it.
        preferences.putString("api_token", "token-1234");
        final DictionaryPresenter presenter = new DictionaryPresenter(activity);
        final Dialog dialog = presenter.dialog;
        presenter.lookUp("apple");
        waitFor(() -> !shown(dialog, R.id.loadingDic));
        View save = dialog.findViewById(R.id.save);
        save.performClick();
        // The row is written locally right at the click, before the server is reached, so it can
        // be read with no wait.
        WordEntry stored = dao.loadAll().get(0);
        assertEquals("apple", stored.getWord());
        assertTrue(stored.isFavorite() && stored.getMeaning().contains("quả táo"));
        assertEquals("/ˈæp.əl/", stored.getPronUs());
        // The server copy arrives asynchronously and carries the word, the chosen language and the
        // favourite flag.
        waitFor(() -> StubServer.savedWords().size() == 1);
        Map<String, Object> sent = StubServer.savedWords().get(0);
        assertEquals("apple", sent.get("word"));
        assertEquals("vi", sent.get("lang"));
        assertEquals(true, sent.get("favorite"));

        // The saved word shows from the database without the network.
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        online(false);
        // Offline with the word stored, the lookup is answered from the database, so a single idle
        // is enough and no network call is made.
        presenter.lookUp("apple");
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        assertEquals(2, children(dialog, R.id.meaning));
        assertEquals("/ˈæp.əl/", text(dialog, R.id.pronUk));

        // Unsaving sends favorite=false; the row goes once the server answers. A second save and
        // unsave in the same dialog leaves no row behind.
        online(true);
        // With a token, unsaving keeps the local row until the server answers, hence the wait for
        // a count of 0.
        save.performClick();
        waitFor(() -> dao.count() == 0);
        assertEquals(false, StubServer.savedWords().get(0).get("favorite"));
        // With an empty token nothing waits on the server, so each click inserts or deletes the
        // row at once: 1, then 0.
        preferences.putString("api_token", "");
        save.performClick();
        assertEquals(1, dao.count());
        save.performClick();
        assertEquals(0, dao.count());
    }

    @Test
    public void unsavingWhileTheServerIsUnreachableStillDropsTheWord() throws Exception {
        preferences.putString("api_token", "token-1234");
        String meaning = "[{\"meanings\":[{\"text\":\"a round fruit\",\"language\":\"en\"}]}]";
        // Seeds a saved word directly, so the lookup below is served from the database without a
        // server answer.
        dao.insert(new WordEntry(null, "apple", meaning, "[]", "", "", "", "", true, null));
        DictionaryPresenter presenter = new DictionaryPresenter(activity);
        presenter.lookUp("apple");
        ShadowLooper.idleMainLooper();
        // Stopping the server makes the unsave request fail; the row must still be deleted.
        StubServer.shared().stop();
        try {
            presenter.dialog.findViewById(R.id.save).performClick();
            waitFor(() -> dao.count() == 0);
        } finally {
            // Restarted in finally so later tests sharing the server still reach it even if the
            // wait fails.
            StubServer.shared().start();
        }
    }

    @Test
    public void changingTheLanguageOfAStoredWordFetchesItAgain() throws Exception {
        chooseVietnamese();
        final DictionaryPresenter presenter = new DictionaryPresenter(activity);
        final Dialog dialog = presenter.dialog;
        presenter.lookUp("apple");
        waitFor(() -> !shown(dialog, R.id.loadingDic) && children(dialog, R.id.meaning) == 2);
        // Saving stores the Vietnamese senses of the first lookup.
        dialog.findViewById(R.id.save).performClick();
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        // Shown from the database, then asked in French.
        presenter.lookUp("apple");
        ShadowLooper.idleMainLooper();
        ((Spinner) dialog.findViewById(R.id.chooseLanguage)).setSelection(2);
        // Waits for the French phrase, which needs a network lookup even though the word is
        // stored.
        waitFor(() -> children(dialog, R.id.meaning) == 2 && ((TextView) ((LinearLayout) ((LinearLayout) dialog
                .findViewById(R.id.meaning)).getChildAt(0)).getChildAt(0)).getText().toString().equals("pomme"));
        // Drops the entities the DAO keeps in memory, so loadAll reads the updated row from the
        // database.
        dao.detachAll();
        assertTrue(dao.loadAll().get(0).getMeaning().contains("pomme"));
    }

    @Test
    public void pageReplyWithNothingHidesTheLoading() {
        DictionaryPresenter presenter = new DictionaryPresenter(activity);
        presenter.dialog.findViewById(R.id.loadingDic).setVisibility(View.VISIBLE);
        // Calls the callbacks directly with a reply holding no senses and no examples; loading
        // must hide even though nothing is shown.
        new HtmlResultCallback(new GlosbeCallback(presenter, "qwerty", "vi", null)).onCompleted(null,
                JsonParser.parseString("{\"result\":\"ok\",\"tuc\":[],\"examples\":[]}").getAsJsonObject());
        assertFalse(shown(presenter.dialog, R.id.loadingDic));

        // The page's headers came, the page itself failed to arrive.
        presenter.dialog.findViewById(R.id.loadingDic).setVisibility(View.VISIBLE);
        // A response whose headers arrived but whose body failed with an exception; this error
        // path must also hide loading.
        new GlosbeCallback(presenter, "qwerty", "vi", null).onCompleted(new IOException("closed"), new Response<>(null,
                ResponseServedFrom.LOADED_FROM_NETWORK, new HeadersResponse(200, "OK", new Headers()), new IOException("closed"), null));
        assertFalse(shown(presenter.dialog, R.id.loadingDic));
    }

    @Test
    public void offlineWithNothingStoredShowsTheToast() {
        // Offline before the presenter exists and with nothing stored, so there is nothing to fall
        // back to.
        online(false);
        DictionaryPresenter presenter = new DictionaryPresenter(activity);
        presenter.lookUp("apple");
        ShadowLooper.idleMainLooper();
        assertEquals("Please check your internet!", ShadowToast.getTextOfLatestToast());
        // In this case the dialog never shows; only the toast tells the user.
        assertFalse(presenter.dialog.isShowing());
    }

    @Test
    public void savedWordsListLooksUpTheTappedWord() {
        String meaning = "[{\"meanings\":[{\"text\":\"to leave for ever\",\"language\":\"en\"}]}]";
        dao.insert(new WordEntry(null, "abandon", meaning, "[]", "", "", "", "", true, null));
        dao.insert(new WordEntry(null, "pollution", meaning, "[]", "", "", "", "", true, null));
        // The list reads the saved words when it is created, so the inserts must come first; its
        // adapter then holds both rows.
        ListVocDicActivity list = Robolectric.buildActivity(ListVocDicActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listVoc);
        assertEquals(2, listView.getAdapter().getCount());
        // Row 1 holds "pollution", as the dialog's word confirms below.
        shadowOf(listView).performItemClick(1);
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("pollution", text(dialog, R.id.word));
        assertEquals(1, children(dialog, R.id.meaning));
        // Unsaving in the dialog takes the word off the list once the dialog closes.
        dialog.findViewById(R.id.save).performClick();
        dialog.dismiss();
        ShadowLooper.idleMainLooper();
        // The word was saved, so the click unsaves it; once the dialog closes, the list shows one
        // row.
        assertEquals(1, listView.getAdapter().getCount());
    }

    @Test
    public void tappingAWordOfATextHandsItToTheListener() {
        final StringBuilder tapped = new StringBuilder();
        TextView text = new TextView(activity);
        text.setText("Look it up, please.");
        // Each word of the text becomes a clickable span that hands its word to the listener.
        ClickHelper.attach(text, word -> tapped.append(word).append('|'));
        ClickableSpan[] spans = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        // Four words, four spans: "Look", "it", "up", "please".
        assertEquals(4, spans.length);
        spans[2].onClick(text);
        spans[3].onClick(text);
        // Spans 2 and 3 give "up" and "please", so spans follow word order and the trailing full
        // stop is not part of the word passed on.
        assertEquals("up|please|", tapped.toString());
    }
}

/*
 * Drives MainActivity under Robolectric to check the drawer of categories, the word list each
 * drawer entry shows, the flashcards with their settings and timed play, the notification intent
 * and the sync menu. Each test builds a fresh activity through open or buildActivity, then reads
 * views, preferences and the static vocabularyStore. The shared helpers idle, shown, text,
 * wordList, openWord, click, page, connectivity, toastText and await come from VocabScreens. Tests
 * that seed data write the package-named SharedPreferences or the database before the activity is
 * built, because what they write decides what the activity shows when it starts.
 */
package com.peltenor.ieltspreparation;

import static com.peltenor.ieltspreparation.VocabScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;

import app.database.VocabDatabase;
import app.vocab.ui.FlashcardFragment;
import app.vocab.ui.SettingsFragment;
import app.vocab.ui.WordListFragment;
import model.Category;
import model.DrawerItem;
import model.Vocabulary;

/** The vocabulary screen: drawer, categories, sync, flashcards and the notification intent. */
@RunWith(RobolectricTestRunner.class)
public class VocabularyScreenTest {

    /**
     * MainActivity.needsRefresh is static, so it is reset before each test to keep one test's
     * value from changing how the next activity starts.
     */
    @Before
    public void setUp() {
        MainActivity.needsRefresh = false;
    }

    /**
     * A null intent leaves Robolectric to use its default launch intent. setup() takes the
     * activity to the resumed state, and idle() is called before returning it, so the tests read
     * the screen after the start-up work.
     */
    private static MainActivity open(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /**
     * Reads the drawer's adapter directly: position 0 is the favourites entry, and the categories
     * follow from 1.
     */
    private static DrawerItem drawerItem(MainActivity activity, int position) {
        return (DrawerItem) ((ListView) activity.findViewById(R.id.slidermenulist)).getAdapter().getItem(position);
    }

    /**
     * Clicks a drawer row with a null view; the position is also passed as the row id.
     */
    private static void pick(MainActivity activity, int position) {
        ((ListView) activity.findViewById(R.id.slidermenulist)).performItemClick(null, position, position);
        idle();
    }

    /**
     * The action bar title names the category or list that is on screen.
     */
    private static String title(MainActivity activity) {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Reads the English word from the adapter's item, not from the row view.
     */
    private static String word(ListView list, int position) {
        return ((Vocabulary) list.getAdapter().getItem(position)).getEn();
    }

    /**
     * Asserts that the flashcards are on screen before reading the counter. The counter is
     * one-based, so the third word shows "3/14".
     */
    private static String cardCount(MainActivity activity) {
        assertTrue(shown(activity) instanceof FlashcardFragment);
        return text(shown(activity).getView(), R.id.voc_count_text);
    }

    /**
     * A launch without extras opens drawer position 1, the first category, not the favourites at
     * 0. Row 13, the last of 14, is a Pro word.
     */
    @Test
    public void opensWithDrawerAndFirstCategory() {
        MainActivity activity = open(null);
        // Four rows: favourites at 0, Education at 1, Environment at 2 and the academic word list
        // at 3. Each count is held as a string.
        assertEquals(4, ((ListView) activity.findViewById(R.id.slidermenulist)).getAdapter().getCount());
        assertEquals("Favorite Vocabularies", drawerItem(activity, 0).getTitle());
        assertEquals("2", drawerItem(activity, 0).getCount());
        assertEquals("Education", drawerItem(activity, 1).getTitle());
        assertEquals("14", drawerItem(activity, 1).getCount());
        assertEquals(R.drawable.category_icon_blue, drawerItem(activity, 1).getIcon());
        assertEquals("Academic - Word List 1", drawerItem(activity, 3).getTitle());
        assertEquals("Education", title(activity));
        assertTrue(shown(activity) instanceof WordListFragment);
        assertEquals(14, wordList(activity).getAdapter().getCount());
        assertEquals("curriculum", word(wordList(activity), 0));
        // A Pro word's row shows the Pro prompt, as its word page does, not its meaning.
        assertEquals("pedagogy", word(wordList(activity), 13));
        assertEquals("Please Buy Pro version for this vocabulary!",
                text(wordList(activity).getAdapter().getView(13, null, wordList(activity)), R.id.voc_mean));
    }

    /**
     * Picking a row replaces the list and the title. The favourites at 0 gather liked words across
     * categories, here curriculum from Education and pollution from Environment, and their title
     * uses a lowercase v, unlike the drawer entry.
     */
    @Test
    public void drawerPicksCategoryAndFavourites() {
        MainActivity activity = open(null);
        pick(activity, 2);
        assertEquals("Environment", title(activity));
        assertEquals(14, wordList(activity).getAdapter().getCount());
        assertEquals("pollution", word(wordList(activity), 0));
        pick(activity, 0);
        assertEquals("Favorite vocabularies", title(activity));
        assertEquals(2, wordList(activity).getAdapter().getCount());
        assertEquals("curriculum", word(wordList(activity), 0));
        assertEquals("pollution", word(wordList(activity), 1));
    }

    /**
     * Walks the Education cards from the third word. The counter wraps both ways, so previous from
     * 1 shows 14 and next from 14 shows 1; then 11 steps forward from 1 reach 12.
     */
    @Test
    public void flashcardsPageWrapPlayAndSettings() {
        MainActivity activity = open(null);
        // openWord's index is zero-based while the counter is one-based: index 2 is literacy at
        // "3/14".
        assertEquals("literacy", openWord(activity, 2).currentVoc.getEn());
        assertEquals("3/14", cardCount(activity));
        click(activity, R.id.previous_btn);
        click(activity, R.id.previous_btn);
        assertEquals("1/14", cardCount(activity));
        click(activity, R.id.previous_btn);
        assertEquals("14/14", cardCount(activity));
        click(activity, R.id.next_btn);
        assertEquals("1/14", cardCount(activity));
        for (int i = 0; i < 11; i++) click(activity, R.id.next_btn);
        assertEquals("12/14", cardCount(activity));

        // back from the settings: the cards open at the same card
        click(activity, R.id.machine_btn);
        assertTrue(shown(activity) instanceof SettingsFragment);
        activity.onBackPressed();
        idle();
        assertEquals("12/14", cardCount(activity));

        // settings: repeat off, 2 seconds, back at the same card
        click(activity, R.id.machine_btn);
        assertTrue(shown(activity) instanceof SettingsFragment);
        // an empty time is not saved: the settings stay open
        ((EditText) shown(activity).getView().findViewById(R.id.postion_input_text)).setText("");
        click(activity, R.id.saveBtn);
        assertTrue(shown(activity) instanceof SettingsFragment);
        ((ToggleButton) shown(activity).getView().findViewById(R.id.loopToggle)).setChecked(false);
        ((EditText) shown(activity).getView().findViewById(R.id.postion_input_text)).setText("2");
        click(activity, R.id.saveBtn);
        // The settings are stored in the preferences file "ielts", not the package-named file that
        // holds cat_pos. The defaults passed here are the opposite of the expected values, so the
        // assertions prove that the save wrote both keys.
        SharedPreferences prefs = activity.getSharedPreferences("ielts", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("isRepeat", true));
        assertEquals(2, prefs.getInt("waiting_time", 8));
        assertEquals("12/14", cardCount(activity));

        // play: one card every two seconds, stopping after the last one
        click(activity, R.id.play_button);
        assertEquals("12/14", cardCount(activity));
        // idleFor moves the main looper's clock forward, so with waiting_time at 2 each two-second
        // step shows exactly one advance.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("13/14", cardCount(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("14/14", cardCount(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the last card the third step's result is not asserted. The test keeps whatever
        // shows and checks that six more seconds change nothing, which shows that play has stopped
        // with repeat off.
        String afterEnd = cardCount(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(afterEnd, cardCount(activity));

        // play ends when the settings replace the cards
        click(activity, R.id.play_button);
        click(activity, R.id.machine_btn);
        // Thirty seconds would be fifteen steps at two seconds each. An unchanged counter after
        // returning shows the timer did not keep running behind the settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        activity.onBackPressed();
        idle();
        assertEquals(afterEnd, cardCount(activity));

        // back returns to the list
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof WordListFragment);
    }

    @Test
    public void backFromSettingsReturnsToFavouriteCards() {
        Application app = RuntimeEnvironment.getApplication();
        // cat_pos 0, saved before launch, reopens the favourites, so index 1 is pollution, the
        // second of the two liked words. After the settings and back, the cards must still be the
        // two favourites.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("cat_pos", 0).commit();
        MainActivity activity = open(null);
        openWord(activity, 1);
        click(activity, R.id.machine_btn);
        activity.onBackPressed();
        idle();
        assertEquals("2/2", cardCount(activity));
        assertEquals("pollution", page(activity).currentVoc.getEn());
    }

    @Test
    public void syncAfterRecreationDoesNotCrash() {
        // recreate tears down MainActivity and builds a new one. The sync item is then clicked on
        // the new instance, and the test passes if that throws nothing and leaves isSyncing false.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        main.recreate();
        idle();
        shadowOf(main.get()).clickMenuItem(R.id.action_sync);
        assertFalse(main.get().isSyncing);
    }

    @Test
    public void notificationOpensFlashcardsAtTheWord() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // position is zero-based and cat_id is a long. Position 3 of category 2 opens straight
        // into the flashcards at "4/14".
        intent.putExtra("notification", true);
        intent.putExtra("position", 3);
        intent.putExtra("cat_id", 2L);
        MainActivity activity = open(intent);
        assertEquals("4/14", cardCount(activity));
        assertEquals("deforestation", page(activity).currentVoc.getEn());
    }

    @Test
    public void syncOfflineShowsToast() {
        MainActivity activity = open(null);
        // Clearing the active network makes the sync item show a toast instead of starting a sync.
        shadowOf(connectivity(activity)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        assertEquals("Please connect to internet to SYNC all vocabularies!", toastText());
        assertFalse(activity.isSyncing);
    }

    @Test
    public void syncOnWifiAndFromMenuSavesServerWords() throws Exception {
        // The stub server is set up before the activity starts, because the start-up sync reads
        // from it.
        server.StubServer.shared();
        // Health (the server's category 3) is on the phone but still empty, and was the last one open
        Application app = RuntimeEnvironment.getApplication();
        VocabDatabase db = new VocabDatabase(app).createDatabase();
        db.open();
        Category health = new Category();
        health.setId(3);
        health.setTitle("Health");
        db.saveCategory(health);
        db.close();
        // Position 4 is the row added for Health, after the favourites and the three entries
        // already there.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("cat_pos", 4).commit();
        // A connected Wi-Fi network is registered, so the start-up path syncs the open category
        // without the menu.
        shadowOf(connectivity(app)).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        // on Wi-Fi the category syncs on its own
        MainActivity activity = open(null);
        // await polls until the background sync clears isSyncing. The checks below then find the
        // server's three Health words, word 301 obesity and its one sentence.
        await(() -> !activity.isSyncing);
        assertEquals("Health", title(activity));
        assertEquals("3", drawerItem(activity, 4).getCount());
        assertEquals(3, wordList(activity).getAdapter().getCount());
        assertEquals("obesity", MainActivity.vocabularyStore.getVocabulary(301L).getEn());
        assertEquals(1, MainActivity.vocabularyStore.getSentencesByVocabulary(301).size());
        // The stored last_sync_3 is later than the current time. Picking the category again while
        // that holds does not start a sync, as the next step shows.
        assertTrue(app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getLong("last_sync_3", 0) > System.currentTimeMillis());

        // within the hour picking it again does not sync; the menu does
        pick(activity, 4);
        assertFalse(activity.isSyncing);
        // The menu item sets isSyncing at once, even inside that window. The drawer count stays 3
        // afterwards, so a second sync of the same words adds no duplicates.
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        assertTrue(activity.isSyncing);
        await(() -> !activity.isSyncing);
        assertEquals("3", drawerItem(activity, 4).getCount());
    }
}

package com.peltenor.ieltspreparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import androidx.viewpager.widget.ViewPager;
import org.robolectric.shadows.ShadowLog;

import app.vocab.ui.FlashcardFragment;
import app.vocab.ui.SettingsFragment;
import app.vocab.ui.WordListFragment;
import model.DrawerItem;
import model.Vocabulary;

@RunWith(RobolectricTestRunner.class)
public class VocabularyScreenTest {

    @Before
    public void setUp() {
        MainActivity.needsRefresh = false;
        ShadowLog.stream = System.out;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private MainActivity open(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static DrawerItem drawerItem(MainActivity activity, int position) {
        return (DrawerItem) ((ListView) activity.findViewById(R.id.slidermenulist)).getAdapter().getItem(position);
    }

    private static ListView wordList(MainActivity activity) {
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof WordListFragment);
        return (ListView) shown.getView().findViewById(R.id.listView);
    }

    @Test
    public void opensWithDrawerAndFirstCategory() {
        MainActivity activity = open(null);
        ListView drawer = activity.findViewById(R.id.slidermenulist);
        assertEquals(4, drawer.getAdapter().getCount());
        assertEquals("Favorite Vocabularies", drawerItem(activity, 0).getTitle());
        assertEquals("2", drawerItem(activity, 0).getCount());
        assertEquals("Education", drawerItem(activity, 1).getTitle());
        assertEquals("14", drawerItem(activity, 1).getCount());
        assertEquals(R.drawable.category_icon_blue, drawerItem(activity, 1).getIcon());
        assertEquals("Academic - Word List 1", drawerItem(activity, 3).getTitle());
        assertEquals("Education", activity.getSupportActionBar().getTitle().toString());
        ListView words = wordList(activity);
        assertEquals(14, words.getAdapter().getCount());
        assertEquals("curriculum", ((Vocabulary) words.getAdapter().getItem(0)).getEn());
    }

    private static String cardCount(MainActivity activity) {
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(shown instanceof FlashcardFragment);
        return ((TextView) shown.getView().findViewById(R.id.voc_count_text)).getText().toString();
    }

    private static void click(MainActivity activity, int id) {
        activity.getFragmentManager().findFragmentById(R.id.frame_container).getView().findViewById(id).performClick();
        idle();
    }

    private static VocabFragment page(MainActivity activity) {
        ViewPager pager = activity.findViewById(R.id.view_pager_main);
        for (androidx.fragment.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VocabFragment && f.isAdded() && ((VocabFragment) f).position == pager.getCurrentItem()
                    && ((VocabFragment) f).rootView.getParent() == pager) {
                return (VocabFragment) f;
            }
        }
        throw new AssertionError("no page shown");
    }

    @Test
    public void drawerPicksCategoryAndFavourites() {
        MainActivity activity = open(null);
        ListView drawer = activity.findViewById(R.id.slidermenulist);
        drawer.performItemClick(null, 2, 2);
        idle();
        assertEquals("Environment", activity.getSupportActionBar().getTitle().toString());
        assertEquals("pollution", ((Vocabulary) wordList(activity).getAdapter().getItem(0)).getEn());
        assertEquals(14, wordList(activity).getAdapter().getCount());
        drawer.performItemClick(null, 0, 0);
        idle();
        assertEquals("Favorite vocabularies", activity.getSupportActionBar().getTitle().toString());
        ListView liked = wordList(activity);
        assertEquals(2, liked.getAdapter().getCount());
        assertEquals("curriculum", ((Vocabulary) liked.getAdapter().getItem(0)).getEn());
        assertEquals("pollution", ((Vocabulary) liked.getAdapter().getItem(1)).getEn());
    }

    @Test
    public void flashcardsPageWrapPlayAndSettings() {
        MainActivity activity = open(null);
        wordList(activity).performItemClick(null, 2, 0);
        idle();
        assertEquals("3/14", cardCount(activity));
        assertEquals("literacy", page(activity).currentVoc.getEn());
        click(activity, R.id.previous_btn);
        click(activity, R.id.previous_btn);
        assertEquals("1/14", cardCount(activity));
        click(activity, R.id.previous_btn);
        assertEquals("14/14", cardCount(activity));
        click(activity, R.id.next_btn);
        assertEquals("1/14", cardCount(activity));
        for (int i = 0; i < 11; i++) click(activity, R.id.next_btn);
        assertEquals("12/14", cardCount(activity));

        // settings: repeat off, 2 seconds, back at the same card
        click(activity, R.id.machine_btn);
        Fragment settings = activity.getFragmentManager().findFragmentById(R.id.frame_container);
        assertTrue(settings instanceof SettingsFragment);
        ((ToggleButton) settings.getView().findViewById(R.id.loopToggle)).setChecked(false);
        ((EditText) settings.getView().findViewById(R.id.postion_input_text)).setText("2");
        click(activity, R.id.saveBtn);
        SharedPreferences prefs = activity.getSharedPreferences("ielts", 0);
        assertEquals(false, prefs.getBoolean("isRepeat", true));
        assertEquals(2, prefs.getInt("waiting_time", 8));
        assertEquals("12/14", cardCount(activity));

        // play: one card every two seconds, stopping after the last one
        click(activity, R.id.play_button);
        assertEquals("12/14", cardCount(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("13/14", cardCount(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("14/14", cardCount(activity));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        String afterEnd = cardCount(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(afterEnd, cardCount(activity));

        // back returns to the list
        activity.onBackPressed();
        idle();
        assertEquals(14, wordList(activity).getAdapter().getCount());
    }

    @Test
    public void notificationOpensFlashcardsAtTheWord() {
        Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), MainActivity.class);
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
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager)
                activity.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        assertEquals("Please connect to internet to SYNC all vocabularies!",
                ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString());
        assertEquals(false, activity.isSyncing);
    }
}

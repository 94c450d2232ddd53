package com.peltenor.ieltspreparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.vocab.ui.WordListFragment;
import model.DrawerItem;
import model.Vocabulary;

@RunWith(RobolectricTestRunner.class)
public class VocabularyScreenTest {

    @Before
    public void setUp() {
        MainActivity.needsRefresh = false;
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
}

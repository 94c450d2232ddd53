/*
 * Robolectric tests for the idiom home screen with its category drawer, a category's idiom list,
 * the favourites list, and the idiom page opened by a deep link or a provider URI. Helpers advance
 * the main looper by a fixed time or poll while background work runs, and they read Idiom items
 * from list adapters. Each test checks what a screen shows, the intent a click starts (idiom pages
 * are addressed by URI), the database changes made by the like and note controls, audio download
 * and playback, and how Back treats the drawer.
 */
package com.welvotor.englishidiom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import core.IdiomContract;
import data.IdiomDatabase;
import model.Idiom;
import server.StubServer;
import util.AppSettings;

/** The idiom home, the idiom lists and the idiom page. */
@RunWith(RobolectricTestRunner.class)
public class IdiomScreensTest {
    /**
     * Unlike the helpers, this field is per instance and is read fresh for each test.
     */
    Application app = RuntimeEnvironment.getApplication();

    /**
     * This advances one second of main-looper time without sleeping, enough for work the screens
     * post or delay.
     */
    static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /**
     * Same polling as the quiz test's helper: up to 300 rounds of a 10 ms sleep plus 10 ms of
     * looper time, failing if the condition never holds.
     */
    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
        }
        assertTrue(done.getAsBoolean());
    }

    static String word(ListView list, int position) {
        // The adapters hold Idiom objects, so the cast fails on any other adapter.
        return ((Idiom) list.getAdapter().getItem(position)).getWord();
    }

    static Uri idiomUri(long id) {
        // Builds the provider URI with the id appended, the same form the list screens put on the
        // idiom page's intent; the tests compare it with `getData()`.
        return Uri.withAppendedPath(IdiomContract.CONTENT_URI, String.valueOf(id));
    }

    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsTheDrawerCategoryAndTestAndBackOpensTheDrawerThenLeaves() throws Exception {
        // The stub server is set up first because the home screen fetches the promotion list that
        // the `adrate` check below waits on.
        StubServer.shared();
        IdiomsActivity activity = Robolectric.buildActivity(IdiomsActivity.class,
                new Intent(app, IdiomsActivity.class).putExtra("catid", 1)).setup().get();
        idle();
        ListView drawer = activity.findViewById(R.id.list_slidermenu);
        // With category 1 passed in, the screen opens on "Food" and lists its idioms.
        assertEquals(4, drawer.getAdapter().getCount());
        assertEquals("Food", activity.getSupportActionBar().getTitle());
        assertEquals("a piece of cake", word((ListView) activity.findViewById(R.id.lv_idioms), 0));
        // The promotion list is kept, and its last app's ad rate.
        idleUntil(() -> IdiomsActivity.prefs.getInt("adrate", 0) == 40);

        // Drawer position 3, the last of four entries, opens "Money". The test button below then
        // carries `catId` 4, so a drawer position and a category id are not the same number.
        drawer.performItemClick(null, 3, 3);
        idle();
        ListView list = activity.findViewById(R.id.lv_idioms);
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("cost an arm and a leg", word(list, 0));
        assertEquals("Money", activity.getSupportActionBar().getTitle());
        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(VocDetailActivity.class.getName(), page.getComponent().getClassName());
        // The first "Money" idiom is id 16, so the page is opened with that id's provider URI.
        assertEquals(idiomUri(16), page.getData());

        activity.findViewById(R.id.btn_idiom_test).performClick();
        Intent test = shadowOf(activity).getNextStartedActivity();
        assertEquals(IdiomLibTestActivity.class.getName(), test.getComponent().getClassName());
        assertEquals(4, test.getIntExtra("catId", 0));

        // The favourites action starts favoriteActivity.
        shadowOf(activity).clickMenuItem(R.id.action_favorite_idioms);
        assertEquals(favoriteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        DrawerLayout drawerLayout = activity.findViewById(R.id.drawer_layout);
        activity.onBackPressed();
        // Nothing draws here, so the drawer's slide is run the way drawing runs it.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of 50 ms make one second of looper time. Each round is followed by
            // `computeScroll`, which steps the drawer's slide forward.
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            drawerLayout.computeScroll();
        }
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        assertFalse(activity.isFinishing());
        // The first Back opened the drawer and kept the screen. The second Back, with the drawer
        // open, finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryListIsSortedAndOpensTheIdiomOrSaysItIsEmpty() {
        // The idioms of category 1 come out in alphabetical order.
        ListIdiomsActivity activity = Robolectric.buildActivity(ListIdiomsActivity.class,
                new Intent(app, ListIdiomsActivity.class).putExtra("catid", 1)).setup().get();
        ListView list = activity.findViewById(R.id.lv_words);
        String[] sorted = {"hold your horses", "kill two birds with one stone", "let the cat out of the bag",
                "the elephant in the room", "when pigs fly"};
        for (int i = 0; i < sorted.length; i++) assertEquals(sorted[i], word(list, i));
        assertEquals(View.GONE, activity.findViewById(R.id.searching).getVisibility());
        // Position 2, "let the cat out of the bag", is id 1, the same idiom the page test opens.
        list.performItemClick(null, 2, 2);
        assertEquals(idiomUri(1), shadowOf(activity).getNextStartedActivity().getData());

        ListIdiomsActivity empty = Robolectric.buildActivity(ListIdiomsActivity.class,
                new Intent(app, ListIdiomsActivity.class).putExtra("catid", 99)).setup().get();
        // Category 99 has no idioms, so the list is empty and the message shows instead.
        assertEquals("Can not found the idiom you requested. :(", text(empty, R.id.searching));
    }

    @Test
    public void favoritesListTheLikedIdiomsAgainOnResume() {
        // The controller is kept so the test can pause and resume the same activity later.
        org.robolectric.android.controller.ActivityController<favoriteActivity> controller =
                Robolectric.buildActivity(favoriteActivity.class).setup();
        favoriteActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.searching).getVisibility());
        assertEquals("No idiom is added to your favorite. :(", text(activity, R.id.searching));

        // The like is written straight to the database while the screen is open, so it appears
        // only after a reload.
        new IdiomDatabase(app).updateLike(12, 1);
        // Pausing and resuming makes the screen query the favourites again; creating it is not the
        // only time it loads.
        controller.pause().resume();
        ListView list = activity.findViewById(R.id.lv_words);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.searching).getVisibility());
        list.performItemClick(null, 0, 0);
        assertEquals(idiomUri(12), shadowOf(activity).getNextStartedActivity().getData());
        // The favourites screen offers no way to itself.
        assertNull(shadowOf(activity).getOptionsMenu().findItem(R.id.action_favorite_idioms));
    }

    @Test
    public void idiomPageShowsRelatedLinksSavesTheNoteAndTogglesTheLike() {
        VocDetailActivity activity = Robolectric.buildActivity(VocDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("welvotor-link://detail?id=1"))).setup().get();
        assertEquals("let the cat out of the bag", text(activity, R.id.tv_word));
        assertEquals("to tell a secret without meaning to", text(activity, R.id.tv_mean).trim());
        // The example label is shown because this idiom has a related idiom.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ex_label).getVisibility());
        TextView related = activity.findViewById(R.id.tv_example);
        assertEquals("spill the beans", related.getText().toString().trim());

        // The related idiom's link opens its own page.
        URLSpan link = ((Spanned) related.getText()).getSpans(0, related.length(), URLSpan.class)[0];
        link.onClick(related);
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The related idiom's link carries id 7.
        assertEquals("welvotor-link://detail?id=7", next.getDataString());
        // Resolving the intent through the package manager shows the manifest routes this link
        // back to VocDetailActivity.
        assertEquals(VocDetailActivity.class.getName(),
                app.getPackageManager().resolveActivity(next, 0).activityInfo.name);

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the speaker shows a toast instead of downloading.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.findViewById(R.id.playAudio).performClick();
        assertEquals("Please Connect to Internet to listen to this audio!", ShadowToast.getTextOfLatestToast());

        // Tapping the note area reveals the note field.
        activity.findViewById(R.id.noteLbWrap).performClick();
        EditText note = activity.findViewById(R.id.edNote);
        assertEquals(View.VISIBLE, note.getVisibility());
        // Setting the text alone stores the note, which is read back as column 5 of the word's
        // row, so the save happens as the text changes.
        note.setText("said of surprises");
        Cursor row = new IdiomDatabase(app).getWordById("1");
        row.moveToFirst();
        assertEquals("said of surprises", row.getString(5));
        row.close();

        // The like item toggles. The first click adds the idiom to the favourites and the second
        // removes it, each with its own toast.
        shadowOf(activity).clickMenuItem(R.id.action_like);
        assertEquals("Word is added to your favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, new IdiomDatabase(app).getFavorites().size());
        shadowOf(activity).clickMenuItem(R.id.action_like);
        assertEquals("Word is removed from your favorites.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, new IdiomDatabase(app).getFavorites().size());
    }

    @Test
    public void idiomPageDownloadsTheAudioThenPlaysIt() throws Exception {
        StubServer.shared();
        // The audio is expected under the audio directory as the idiom's id followed by ".mp3".
        // Its media info is registered before the download so the shadow player can prepare the
        // file once it exists.
        File audio = new File(AppSettings.getAudioDir(app), "15.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final VocDetailActivity activity = Robolectric.buildActivity(VocDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("welvotor-link://detail?id=15"))).setup().get();
        ImageView button = activity.findViewById(R.id.playAudio);
        button.performClick();
        // One click both downloads the file and plays it, so the test polls until the player is
        // running.
        idleUntil(() -> activity.mediaPlayer.isPlaying());
        assertTrue(audio.length() > 0);
        assertEquals(R.drawable.ic_audio_playing, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void idiomPageLoadsTheProviderUriOrFindsTheWord() throws Exception {
        StubServer.shared();
        final VocDetailActivity byUri = Robolectric.buildActivity(VocDetailActivity.class,
                new Intent(app, VocDetailActivity.class).setData(idiomUri(15))).setup().get();
        idleUntil(() -> text(byUri, R.id.tv_word).length() > 0);
        assertEquals("break the ice", text(byUri, R.id.tv_word));
        assertEquals("break the ice", byUri.getSupportActionBar().getTitle());
        // Its words are tappable at once: a tapped word of the meaning opens the dictionary.
        TextView mean = byUri.findViewById(R.id.tv_mean);
        ((Spanned) mean.getText()).getSpans(0, mean.length(), ClickableSpan.class)[0].onClick(mean);
        // Tapping a word of the meaning opens the dictionary dialog. The test waits until the
        // dialog is showing and its loading view is hidden, meaning the lookup has finished.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(com.welvotor.dictionarylibrary.R.id.loadingDic).getVisibility() == View.GONE);

        final VocDetailActivity byWord = Robolectric.buildActivity(VocDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("welvotor-link://detail?word=money talks"))).setup().get();
        idle();
        assertEquals("money talks", text(byWord, R.id.tv_word));

        VocDetailActivity missing = Robolectric.buildActivity(VocDetailActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("welvotor-link://detail?id=999"))).setup().get();
        // An id with no row shows "Word not found!" in place of the word.
        assertEquals("Word not found!", text(missing, R.id.tv_word));
        // With no word, the like item and the speaker do nothing.
        shadowOf(missing).clickMenuItem(R.id.action_like);
        missing.findViewById(R.id.playAudio).performClick();
        // The favourites count still being zero shows the like click on the missing word stored
        // nothing.
        assertEquals(0, new IdiomDatabase(app).getFavorites().size());
    }
}

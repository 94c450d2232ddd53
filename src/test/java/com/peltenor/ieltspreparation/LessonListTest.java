/*
 * Robolectric tests of ListArticlesActivity against the stub server. open() starts the screen for
 * a section through the "id" extra. The helpers read the adapter's Article rows, click a row found
 * by its title, read the title of the dialog showing now, and pop intents from the application's
 * queue. Offline tests clear the active network so that only the lessons already in the database
 * appear, which lets them assert exact lists. Shared preferences ("free_lesson", "IS_PREMIUM",
 * "adrate", "lastclickad") steer access and interstitials. The static await, toast and offline
 * helpers are reused by LessonPageTest.
 */
package com.peltenor.ieltspreparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.database.VocabDatabase;
import model.Article;
import server.StubServer;

/** The lesson list (ListArticlesActivity), its drawer, the sync and the dialogs a row opens. */
@RunWith(RobolectricTestRunner.class)
public class LessonListTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // The stub server must exist before a screen is opened, since the online tests sync
        // lessons as the screen starts.
        StubServer.shared();
    }

    public static void offline(Context context) {
        // With no active network, the app's connectivity check fails, so nothing is fetched and
        // the toast about new lessons never comes.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** The text of the app's last toast (AppHelper shows its own toast view). */
    public static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Reads the text view inside the app's own toast layout. Returns null when no toast has
        // been shown yet.
        return toast == null ? null : ((TextView) toast.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    /** Lets the main looper run until the condition holds (answers from the server come back there). */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of idling the main looper plus a 50 ms sleep, about ten seconds in
        // total. The sleep gives the background request time to post its answer, and the final
        // assert fails with "timed out".
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private ListArticlesActivity open(int id) {
        Intent intent = new Intent(app, ListArticlesActivity.class).putExtra("id", id);
        ListArticlesActivity activity = Robolectric.buildActivity(ListArticlesActivity.class, intent).setup().get();
        // Runs the work onCreate posted, so the list is filled before the test reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static ListView list(ListArticlesActivity activity) {
        // Idles before every read, so a list just changed by a sync or a drawer switch is current.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.findViewById(R.id.articles_list);
    }

    private static List<String> titles(ListArticlesActivity activity) {
        ListView list = list(activity);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(((Article) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    private static String title(ListArticlesActivity activity) {
        return String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
    }

    private static void clickRow(ListArticlesActivity activity, String title) {
        ListView list = list(activity);
        // The row is found by title in the current order. The view built for that row is passed
        // along, so the click listener gets a real row view.
        int row = titles(activity).indexOf(title);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
    }

    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null both when no dialog was shown and when the latest one has been dismissed.
        // That lets a test tell that no dialog opened.
        return dialog == null || !dialog.isShowing() ? null : String.valueOf(shadowOf(dialog).getTitle());
    }

    private Intent nextStarted() {
        // Popped from the application's shadow, which also records intents the activity started.
        // Returns null when nothing was started.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void sectionListsItsLessonsAndTheServersNewOnesWithTheToast() throws Exception {
        ListArticlesActivity activity = open(1);
        assertEquals("IELTS Tips", title(activity));
        // The toast's text starts with the count of new lessons, so the wait matches only its
        // fixed ending.
        await(() -> toast() != null && toast().endsWith(" new lessons availble!!"));
        // The server's newer lessons come: its own, and the newer text of a bundled one, which keeps
        // its title and section.
        assertEquals("4 new lessons availble!!", toast());
        assertTrue(titles(activity).toString(), titles(activity).containsAll(Arrays.asList(
                "Five tips for the IELTS exam", "Manage your time in the exam", "Read the instructions carefully")));
        ((ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView()).performItemClick(null, 1, 1);
        assertTrue(titles(activity).toString(), titles(activity).containsAll(Arrays.asList(
                "Writing Task 1: a process diagram", "Planning a Task 2 essay", "Describing a line graph")));
    }

    @Test
    public void upgradedDatabaseStoresLessonAudio() {
        // a version 6 database whose lessons already have is_pro
        File path = app.getDatabasePath("ieltsVocsv21.sqlite");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE articles (id INTEGER PRIMARY KEY, title TEXT, article TEXT, status INTEGER,"
                + " updated DATETIME, category INTEGER, is_pro INTEGER DEFAULT 0)");
        old.setVersion(6);
        old.close();
        VocabDatabase db = new VocabDatabase(app).createDatabase();
        db.open();
        // Reading the audio back from lesson 7 shows that the upgraded table stores the last
        // argument, the audio file name.
        db.saveArticle(7, "Planning", "text", "", 1, 2, 0, "planning.mp3");
        assertEquals("planning.mp3", db.getArticle(7).getAudio());
    }

    @Test
    public void eachIdOpensItsSectionAndTheDrawerSwitchesSections() {
        // Offline, the section shows only the lessons already in the database, so the whole list
        // can be compared exactly.
        offline(app);
        ListArticlesActivity activity = open(5);
        assertEquals("IELTS Listening", title(activity));
        assertEquals(Arrays.asList("Listening: spelling and numbers", "Listening: predict the answer"), titles(activity));

        ListView drawer = (ListView) activity.getFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
        // Position 1 shows the same two lessons that open(2) shows in the tests below.
        drawer.performItemClick(null, 1, 1);
        // Free lessons first, though the Pro one is newer.
        assertEquals(Arrays.asList("Planning a Task 2 essay", "Describing a line graph"), titles(activity));

        // Position 5 does not switch sections; it starts MainActivity.
        drawer.performItemClick(null, 5, 5);
        assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void proLessonOpensTheProDialogAndAFreeOneOpensTheLesson() {
        offline(app);
        ListArticlesActivity activity = open(2);
        clickRow(activity, "Describing a line graph");
        // The Pro lesson shows this dialog and starts nothing, which assertNull confirms through
        // the empty intent queue.
        assertEquals("This test is only for Pro Version!", dialogTitle());
        assertNull(nextStarted());

        clickRow(activity, "Planning a Task 2 essay");
        Intent intent = nextStarted();
        assertEquals(ArticleDetailActivity.class.getName(), intent.getComponent().getClassName());
        // "Planning a Task 2 essay" is lesson 3, the id the lesson page tests open.
        assertEquals(3, intent.getIntExtra("id", 0));
    }

    @Test
    public void pastTheFreeLessonsOnlyAdsOrPremiumOpenALesson() {
        offline(app);
        // commit() writes synchronously, and the count is read when the row is clicked. So a
        // free_lesson of 80 still opens the lesson, while 81 below is denied, with the same
        // activity.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("free_lesson", 80).commit();
        ListArticlesActivity activity = open(2);
        clickRow(activity, "Planning a Task 2 essay");
        assertTrue(nextStarted() != null);

        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("free_lesson", 81).commit();
        clickRow(activity, "Planning a Task 2 essay");
        assertEquals("Access Denied!", dialogTitle());
        assertNull(nextStarted());

        // The premium flag opens the lesson even though free_lesson is still 81.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putInt("IS_PREMIUM", 1).commit();
        clickRow(activity, "Planning a Task 2 essay");
        assertTrue(nextStarted() != null);
    }

    @Test
    public void theInterstitialRollAlsoReachesAdMob() {
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE);
        // With adrate at 100, each open() rolls for an interstitial. The loop stops at the first
        // roll that sets "lastclickad", or after 30 opens.
        prefs.edit().putInt("adrate", 100).commit();
        // maxAdRate in 100 shown interstitials are Facebook's, the rest AdMob's, which alone hold
        // off the next one for a minute.
        for (int i = 0; i < 30 && prefs.getLong("lastclickad", 0) == 0; i++) {
            open(1);
        }
        // The stored time lies in the future, meaning it marks when the next interstitial may
        // show, not when the last one showed.
        assertTrue(prefs.getLong("lastclickad", 0) > System.currentTimeMillis());
    }
}

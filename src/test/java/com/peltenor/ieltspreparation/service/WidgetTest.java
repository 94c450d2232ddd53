/*
 * Robolectric tests for the home-screen widget. The shared fixture `oneUnlearnedWord` leaves a
 * single unlearned word in category 2 and selects that category; it is package-visible and static
 * so that ReminderTest can reuse it. The tests check four things in turn: the database query the
 * widget relies on, the provider's service start and repeating alarm, the views and click intent
 * the service builds for each widget id, and how the provider and service behave when the start is
 * refused or no word is left.
 */
package com.peltenor.ieltspreparation.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.peltenor.ieltspreparation.MainActivity;
import com.peltenor.ieltspreparation.R;
import com.peltenor.ieltspreparation.helper.PrefsHelper;
import com.peltenor.ieltspreparation.provider.MyWidgetProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

import app.database.VocabDatabase;

/** The widget (MyWidgetProvider, UpdateWidgetService). */
@RunWith(RobolectricTestRunner.class)
public class WidgetTest {
    /**
     * Each test takes the application from RuntimeEnvironment, and all database and preference
     * work goes through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /** Category 2 is chosen, and all its words but "desertification" (id 214) are learned. */
    static VocabDatabase oneUnlearnedWord(Application app) {
        // `createDatabase` returns the VocabDatabase it was called on, so the chain hands back the
        // instance that `open` then prepares for the queries below.
        VocabDatabase db = new VocabDatabase(app).createDatabase();
        db.open();
        // The loop covers thirteen ids, 201 through 213. With 214 left unlearned, that is the
        // whole of category 2, which is why the widget's intent later puts 214 at position 13, the
        // last place.
        for (long id = 201; id <= 213; id++) db.markLearned(id);
        // The services read the chosen category from this long preference, so the intents they
        // build carry `cat_id` 2.
        new PrefsHelper(app).putLong2("voc_cat_id", 2L);
        return db;
    }

    /**
     * This throws ClassCastException if the id is not a TextView in the widget's layout.
     */
    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    @Test
    public void unlearnedWordsComeFromTheChosenCategoryOnly() {
        VocabDatabase db = oneUnlearnedWord(app);
        // a word of category 1 with learn 0 (not learned) stays out of category 2's words
        SQLiteDatabase file = SQLiteDatabase.openDatabase(app.getDatabasePath("ieltsVocsv21.sqlite").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        file.execSQL("UPDATE vocabularies SET learn = 0 WHERE id = 101");
        file.close();
        // The count stays at 1 even though word 101 is now unlearned. This shows the query filters
        // by category as well as by the learn flag.
        assertEquals(1, db.getUnlearnedVocabulariesByCategory(2).size());
        assertEquals(214, db.getUnlearnedVocabulariesByCategory(2).get(0).getId());
    }

    @Test
    public void eachWidgetShowsAnUnlearnedWordAndOpensIt() {
        oneUnlearnedWord(app);
        // The process start has already started a service (ReminderTest asserts this), so the list
        // is cleared first. Otherwise `getNextStartedService` would return that earlier start
        // instead of the provider's.
        shadowOf(app).clearStartedServices();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Creating two widgets at once runs the provider's update with both ids, and the single
        // start intent below carries both.
        int[] ids = widgets.createWidgets(MyWidgetProvider.class, R.layout.appwidget, 2);

        // The provider starts the service for all its widgets, now and every two minutes.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(UpdateWidgetService.class.getName(), start.getComponent().getClassName());
        assertArrayEquals(ids, start.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        // Two minutes, 120000 ms, is the repeat interval; the alarm's PendingIntent targets the
        // same widget service.
        assertEquals(2 * 60 * 1000, alarm.getIntervalMs());
        assertEquals(UpdateWidgetService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // The service is fed the provider's own intent, so it updates exactly the widget ids the
        // provider passed.
        Robolectric.buildService(UpdateWidgetService.class, start).create().startCommand(0, 1);
        for (int id : ids) {
            View widget = widgets.getViewFor(id);
            assertEquals("desertification", text(widget, R.id.txt_awVocabEn));
            // The meaning is shown after a fixed "Mean: " label and a line break.
            assertEquals("Mean: \nthe process of becoming or making something a desert", text(widget, R.id.txt_awVocabMean));
        }

        // Clicking the second widget rather than the first shows that each widget id gets its own
        // click target.
        widgets.getViewFor(ids[1]).findViewById(R.id.rl_widget).performClick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(214L, opened.getLongExtra("voc_id", 0));
        assertEquals(2L, opened.getLongExtra("cat_id", 0));
        // Its place in the category's list as MainActivity shows it (newest first: the last).
        assertEquals(13, opened.getIntExtra("position", -1));
    }

    @Test
    public void theAlarmIsSetEvenWhenTheServiceMayNotStartNow() {
        // Recent Android versions refuse a service start from the background.
        Context background = new ContextWrapper(app) {
            @Override
            public ComponentName startService(Intent service) {
                throw new IllegalStateException("app is in background");
            }
        };
        // `onUpdate` gets an empty id array and a context whose `startService` throws. The alarm
        // is still read from the application's AlarmManager, since ContextWrapper passes
        // `getSystemService` through to `app`.
        new MyWidgetProvider().onUpdate(background, AppWidgetManager.getInstance(app), new int[0]);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(2 * 60 * 1000, alarm.getIntervalMs());
    }

    @Test
    public void anAllLearnedCategoryStillStopsTheService() {
        // Marking 214 learned leaves category 2 with no unlearned word at all.
        oneUnlearnedWord(app).markLearned(214L);
        Intent start = new Intent(app, UpdateWidgetService.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{1});
        UpdateWidgetService service = Robolectric.buildService(UpdateWidgetService.class, start).create().startCommand(0, 1).get();
        // `isStoppedBySelf` is true only if the service called `stopSelf` during `onStartCommand`.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}

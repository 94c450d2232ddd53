package com.peltenor.ieltspreparation.service;

import static com.peltenor.ieltspreparation.SearchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.peltenor.ieltspreparation.MainActivity;
import com.peltenor.ieltspreparation.helper.PrefsHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.database.VocabDatabase;
import server.StubServer;

/** The reminder (VocabularyNotificationService). */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final TimeZone zone = TimeZone.getDefault();
    private final NotificationManager notifications = app.getSystemService(NotificationManager.class);
    private final VocabularyNotificationService service =
            Robolectric.buildService(VocabularyNotificationService.class).create().get();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** The service reads the hour of the default time zone: one where it is now the given hour. */
    private static void atHour(int hour) {
        int offset = Math.floorMod(hour - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24);
        TimeZone.setDefault(new SimpleTimeZone(offset * 3600 * 1000, "hour" + hour));
    }

    /**
     * One start of the service: its timer's first tick comes a second later, on the timer's thread
     * (the server's answers come back on the main looper).
     */
    private void tick() throws InterruptedException {
        service.onStartCommand(new Intent(), 0, 1);
        for (int i = 0; i < 30; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Intent opens(Notification notification) {
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        return stack[stack.length - 1];
    }

    @Test
    public void remindsOfAnUnlearnedWordAt7And21OnceInTheHour() throws Exception {
        // The app starts the service with the process.
        assertEquals(VocabularyNotificationService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        WidgetTest.oneUnlearnedWord(app);
        atHour(7);
        tick();
        await(() -> shadowOf(notifications).size() == 1);
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("2", notification.getChannelId());
        assertEquals("Time to learn - desertification!!!", shadowOf(notification).getContentTitle().toString());
        Intent opened = opens(notification);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(214L, opened.getLongExtra("voc_id", 0));
        assertEquals(2L, opened.getLongExtra("cat_id", 0));
        assertEquals(13, opened.getIntExtra("position", -1));

        // Another tick in the same hour posts nothing more.
        notifications.cancelAll();
        tick();
        assertEquals(0, shadowOf(notifications).size());

        // Any other hour clears the mark, so 21 o'clock reminds again.
        atHour(12);
        tick();
        assertEquals(0, new PrefsHelper(app).getInt2("noted", 1));
        assertEquals(0, shadowOf(notifications).size());
        atHour(21);
        tick();
        await(() -> shadowOf(notifications).size() == 1);
    }

    @Test
    public void otherTicksSyncADueCategoryOrTheArticles() throws Exception {
        StubServer.shared();
        VocabDatabase db = new VocabDatabase(app).createDatabase();
        db.open();
        PrefsHelper prefs = new PrefsHelper(app);
        // Ion answers a service only while the system lists it as running, as it does a started one.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, VocabularyNotificationService.class);
        shadowOf(app.getSystemService(ActivityManager.class)).setServices(List.of(running));
        atHour(12);
        // About half the ticks sync the first due category (1), the others the articles.
        for (int i = 0; i < 20 && (prefs.getLong2("last_sync_1") == 0 || prefs.getLong2("last_sync_lessons") == 0); i++) {
            tick();
        }
        assertEquals(0, shadowOf(notifications).size());
        // The server's newer words of category 1 are stored, and the category is due again in two hours.
        assertEquals("semester", db.getVocabulary(115L).getEn());
        assertEquals("The autumn <b>semester</b> starts in September.", db.getSentencesByVocabulary(115).get(0).getSentence());
        long hours = (prefs.getLong2("last_sync_1") - System.currentTimeMillis()) / 3600000;
        assertEquals(1, hours);
        // The newer articles are stored; the sync that finds none waits four hours.
        assertEquals("2024-03-20 10:00:00", db.getLastArticleUpdate());
        assertEquals(3, (prefs.getLong2("last_sync_lessons") - System.currentTimeMillis()) / 3600000);
    }

    @Test
    public void aLearnedCategoryRemindsOfAWordOfAnother() throws Exception {
        VocabDatabase db = WidgetTest.oneUnlearnedWord(app);
        db.markLearned(214L);
        atHour(21);
        tick();
        await(() -> shadowOf(notifications).size() == 1);
        Intent opened = opens(shadowOf(notifications).getNotification(1));
        long catId = opened.getLongExtra("cat_id", 0);
        assertTrue(catId == 1 || catId == 4);
        // MainActivity's place of that category, counted from 1 (sorted by type, descending: 1, 2, 4).
        assertEquals(catId == 1 ? 1 : 3, new PrefsHelper(app).getInt2("cat_pos", 0));
    }
}

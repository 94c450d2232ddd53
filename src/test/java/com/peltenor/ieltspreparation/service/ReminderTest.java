package com.peltenor.ieltspreparation.service;

import static com.peltenor.ieltspreparation.SearchTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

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
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.database.VocabDatabase;

/** Job 5: the reminder (VocabularyNotificationService). */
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

    /** One start of the service: its timer's first tick comes a second later, on the timer's thread. */
    private void tick() throws InterruptedException {
        service.onStartCommand(new Intent(), 0, 1);
        Thread.sleep(1500);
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
        assertEquals("Remember 'desertification' mean?", shadowOf(notification).getContentText().toString());
        Intent opened = opens(notification);
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(28L, opened.getLongExtra("voc_id", 0));
        assertEquals(20L, opened.getLongExtra("cat_id", 0));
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
    public void aLearnedCategoryRemindsOfAWordOfAnother() throws Exception {
        VocabDatabase db = WidgetTest.oneUnlearnedWord(app);
        db.markLearned(28L);
        atHour(21);
        tick();
        await(() -> shadowOf(notifications).size() == 1);
        Intent opened = opens(shadowOf(notifications).getNotification(1));
        long catId = opened.getLongExtra("cat_id", 0);
        assertTrue(catId == 19 || catId == 21);
        // MainActivity's place of that category, counted from 1 (sorted by type, descending: 19, 20, 21).
        assertEquals(catId == 19 ? 1 : 3, new PrefsHelper(app).getInt2("cat_pos", 0));
    }
}

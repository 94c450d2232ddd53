/*
 * Robolectric tests of the audio player inside ArticleDetailActivity, run against lesson 90, which
 * the setup saves with an audio URL. The setup also registers that URL and the expected download
 * path with ShadowMediaPlayer so both can be prepared. Each test calls open() to start the
 * activity and take its player view, taps buttons with touch(), and drives the seek bar and the
 * main looper. It then checks the player's data source, seek bar, time texts, toasts and the
 * downloaded file.
 */
package ui.audio;

import static com.peltenor.ieltspreparation.LessonListTest.await;
import static com.peltenor.ieltspreparation.LessonListTest.offline;
import static com.peltenor.ieltspreparation.LessonListTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.peltenor.ieltspreparation.ArticleDetailActivity;
import com.peltenor.ieltspreparation.R;
import com.peltenor.ieltspreparation.helper.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

import app.database.VocabDatabase;
import server.StubServer;

/** The player of a lesson with audio (AudioPlayerView in ArticleDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {
    /**
     * The stream saved as lesson 90's audio and registered below as a two-minute track.
     */
    static final String URL = "http://api.audio-service.example/audio/ielts/reading-headings.mp3";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Where a download is expected to land: the app storage path plus the file name that ends URL.
     */
    private File local;
    /**
     * Controller of the last opened page, kept so a test can pause, stop and destroy it before
     * opening the lesson again.
     */
    private ActivityController<ArticleDetailActivity> page;

    @Before
    public void lessonWithAudio() throws Exception {
        StubServer.shared();
        VocabDatabase db = new VocabDatabase(app).createDatabase();
        db.open();
        // Id 90 must match the extra that open() puts in the intent.
        db.saveArticle(90, "Listening with audio", "<p>Listen.</p>", "2016-07-01 10:00:00", 1, 61, 0, URL);
        db.close();
        local = new File(AppHelper.getStoragePath(app), "reading-headings.mp3");
        // Robolectric's MediaPlayer needs to know each source: a two-minute track, online and local.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(120000, 0));
        // The second MediaInfo argument is the preparation delay in ms; 0 prepares at once, and
        // later tests re-register a source with 1000 or -1 to override this.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(120000, 0));
    }

    /**
     * Each call replaces page, so only the most recent activity can be torn down through it.
     */
    private AudioPlayerView open() {
        Intent intent = new Intent(app, ArticleDetailActivity.class).putExtra("id", 90);
        page = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup();
        ArticleDetailActivity activity = page.get();
        // Runs the work queued during setup so the player view exists and is prepared before it is
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (AudioPlayerView) ((LinearLayout) activity.findViewById(R.id.audio_layout)).getChildAt(0);
    }

    /**
     * Only ACTION_DOWN at (0, 0) is sent, with no UP, so these tests rely on the buttons acting on
     * the down event alone.
     */
    private static void touch(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
    }

    private static String text(AudioPlayerView player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playPauseSeekAndTheEndShowInTheViews() {
        AudioPlayerView player = open();
        // Before any download, the player streams from URL.
        assertEquals(DataSource.toDataSource(URL), shadowOf(player.mediaPlayer).getDataSource());
        touch(player.playButton);
        assertTrue(player.mediaPlayer.isPlaying());
        touch(player.playButton);
        assertFalse(player.mediaPlayer.isPlaying());

        // 250 stands for a quarter of the bar: with maxProgress 1000, 250 / 1000 × 120000 ms =
        // 30000 ms, shown as 0:30.
        player.seekBar.setProgress(250);
        // Starting and stopping a drag is what makes the player seek to the bar's progress.
        player.onStartTrackingTouch(player.seekBar);
        player.onStopTrackingTouch(player.seekBar);
        // Lets posted UI updates run so the time texts show the new position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals("0:30", text(player, R.id.time_current));
        assertEquals("2:00", text(player, R.id.time_total));

        // Played on, the track ends: the seek bar is full and the button plays again.
        touch(player.playButton);
        shadowOf(Looper.getMainLooper()).idle();
        // The bar must sit exactly at maxProgress once the track completes, not merely near it.
        assertEquals(player.maxProgress, player.seekBar.getProgress());
        touch(player.playButton);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void downloadSavesTheFileWhichIsThenPlayed() throws Exception {
        AudioPlayerView player = open();
        touch(player.downloadButton);
        // Both conditions are awaited: the file alone could exist while the player is still
        // finishing the download and switching source.
        await(() -> local.exists() && !player.downloading);
        assertEquals(DataSource.toDataSource(local.getPath()), shadowOf(player.mediaPlayer).getDataSource());
        // The download progress bar is hidden again once the download ends.
        assertEquals(View.GONE, player.progressBar.getVisibility());

        // Left and opened again, the lesson plays its local copy.
        page.pause().stop().destroy();
        // The new page finds the saved copy and starts from the local path rather than URL.
        AudioPlayerView again = open();
        assertEquals(DataSource.toDataSource(local.getPath()), shadowOf(again.mediaPlayer).getDataSource());
    }

    @Test
    public void downloadOfflineGivesTheToast() {
        offline(app);
        AudioPlayerView player = open();
        touch(player.downloadButton);
        assertEquals("Please connect to internet!", toast());
        // No partial file may be left behind when the download is refused.
        assertFalse(local.exists());
    }

    @Test
    public void aDownloadEndingAfterTheTrackPreparesTheCopyBeforeItPlays() throws Exception {
        // The copy takes a second to get ready.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(local.getPath()), new ShadowMediaPlayer.MediaInfo(120000, 1000));
        AudioPlayerView player = open();
        // Played (here, idle, to its end), the track is prepared and not playing when the download ends.
        touch(player.playButton);
        shadowOf(Looper.getMainLooper()).idle();
        touch(player.downloadButton);
        await(() -> local.exists() && !player.downloading);
        touch(player.playButton);
        assertEquals("audio is preparing, please wait...", toast());
        // Advances the clock by the copy's 1000 ms preparation delay so it becomes ready.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(player.playButton);
        assertTrue(player.mediaPlayer.isPlaying());
    }

    @Test
    public void aStreamThatFailsToPrepareIsTriedAgainByTheNextTap() {
        // The stream never gets ready and fails, as when its server cannot be reached.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(120000, -1));
        AudioPlayerView player = open();
        // Reports the failure as the player's error listener would receive it.
        shadowOf(player.mediaPlayer).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        // Now prepares at once; the next tap must prepare the stream anew for this to apply.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(120000, 0));
        touch(player.playButton);
        // Prepared again, it plays (here, idle, to its end).
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(player.maxProgress, player.seekBar.getProgress());
    }
}

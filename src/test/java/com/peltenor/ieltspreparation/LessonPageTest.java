/*
 * Tests ArticleDetailActivity: the lesson HTML loaded into its WebView, the dictionary lookup
 * reached through the page's script bridge, and the menu action that fetches the lesson again from
 * the stub server. Reading the page goes through the WebView shadow's last loadDataWithBaseURL
 * call, so after a refetch it shows the newest load. The waiting, toast and offline helpers come
 * from LessonListTest.
 */
package com.peltenor.ieltspreparation;

import static com.peltenor.ieltspreparation.LessonListTest.await;
import static com.peltenor.ieltspreparation.LessonListTest.offline;
import static com.peltenor.ieltspreparation.LessonListTest.toast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.welvotor.dictionarylibrary.WebViewBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.database.VocabDatabase;
import app.dictionary.JsBridgeListener;
import server.StubServer;

/** The lesson page (ArticleDetailActivity), its word bridge, and getting the lesson again. */
@RunWith(RobolectricTestRunner.class)
public class LessonPageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        // The stub server answers both the dictionary lookup and the lesson refetch.
        StubServer.shared();
    }

    private ArticleDetailActivity open(int id) {
        Intent intent = new Intent(app, ArticleDetailActivity.class).putExtra("id", id);
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        // Runs posted work so the HTML has been loaded before page() reads it.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static String page(ArticleDetailActivity activity) {
        WebView web = activity.findViewById(R.id.definition_detail);
        // Reads the HTML string handed to the WebView, not a rendered page.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void lessonShowsItsHtmlAndAWordSelectedThereReachesTheDictionary() throws Exception {
        ArticleDetailActivity activity = open(3);
        assertTrue(page(activity), page(activity).contains("<p>Spend about five minutes planning before you write."));
        assertEquals("Planning a Task 2 essay", String.valueOf(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle()));

        // The page's script hands the selected word to the bridge the page registered.
        WebView web = activity.findViewById(R.id.definition_detail);
        ((JsBridgeListener) shadowOf(web).getJavascriptInterface(WebViewBase.BRIDGE)).jsSelectWord("pollution");
        // The lookup is done once the dialog is showing and its meaning container holds at least
        // one child view.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(
                        com.welvotor.dictionarylibrary.R.id.meaning)).getChildCount() > 0);
    }

    @Test
    public void getTheLessonAgainFetchesSavesAndShowsIt() throws Exception {
        ArticleDetailActivity activity = open(3);
        // Selects the menu item through the activity's shadow, which runs the activity's menu
        // handler.
        shadowOf(activity).clickMenuItem(R.id.action_getlesson);
        // Waits for the refetched text to be loaded into the WebView again.
        await(() -> page(activity).contains("Leave five minutes at the end"));
        // The server's newer text of the same lesson: its title and section stay.
        VocabDatabase db = new VocabDatabase(app).createDatabase();
        db.open();
        assertTrue(db.getArticle(3).getContent().contains("Leave five minutes at the end"));
        assertEquals("Planning a Task 2 essay", db.getArticle(3).getTitle());
        // Lesson 3 is still listed under category 46 after the save.
        assertTrue(db.getArticlesByCategory(46).stream().anyMatch(a -> a.getId() == 3));
        // Closes the handle this test opened itself.
        db.close();
    }

    @Test
    public void getTheLessonAgainOfflineGivesTheToast() {
        // Offline, the refetch action stops at its connectivity check.
        offline(app);
        ArticleDetailActivity activity = open(2);
        shadowOf(activity).clickMenuItem(R.id.action_getlesson);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please connect to internet!", toast());
        // The bundled text of lesson 2 stays on the page.
        assertTrue(page(activity).contains("Many candidates lose marks"));
    }
}

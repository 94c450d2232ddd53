/*
 * Robolectric tests of the home screen, IELTSActivity, run against the stub server. Each test
 * first calls launch(), which builds the activity and then waits until the server's answer has
 * been stored in preferences. Only after that do the tests press buttons, read the promotion card
 * or dialog, or query the vocabulary database. Started intents are taken one at a time from the
 * activity's shadow queue, so every click() consumes the intent it caused. installLaunchable
 * registers a fake launchable package so that the promotion dialog can find an installed app.
 */
package com.peltenor.ieltspreparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.widget.TextView;

import com.peltenor.ieltspreparation.helper.AppHelper;
import com.welvotor.englishidiom.IdiomsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import app.database.VocabDatabase;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    @Before
    public void startServer() throws Exception {
        // Gets the stub server before any activity is built, so the requests IELTSActivity sends
        // while being created have something to answer them.
        StubServer.shared();
    }

    private IELTSActivity launch() throws InterruptedException {
        // setup() takes the activity through create, start, resume and visible, so the launch-time
        // requests are already on their way when this returns.
        IELTSActivity activity = Robolectric.buildActivity(IELTSActivity.class).setup().get();
        AppHelper prefs = new AppHelper(activity);
        // Polls the main looper for up to 200 rounds of a 50 ms idle plus a 50 ms sleep, and fails
        // the test if the condition is still false. Both values must be present: the stored
        // promotion list and a positive next-category-sync time.
        VocabScreens.await(() -> prefs.loadString("promote") != null && prefs.loadLong("syncCat") > 0);
        return activity;
    }

    private Intent click(IELTSActivity activity, int id) {
        activity.findViewById(id).performClick();
        // Pops the next intent the activity started, or null if the click started none. Calling it
        // twice for one click would therefore lose the intent.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchStoresThePromotionFillsTheCardAndSyncsCategoriesOnceADay() throws Exception {
        IELTSActivity first = launch();
        AppHelper prefs = new AppHelper(first);
        // Both values come from the stub server's answer, which launch() waited for.
        assertEquals(40, prefs.loadInt("adrate"));
        assertEquals("appnext", prefs.loadString("key_startapp"));
        // 86,000,000 ms is just under one day (86,400,000 ms). So "syncCat" holds the next time a
        // sync is allowed, about a day ahead, rather than the time of the last sync.
        assertTrue(prefs.loadLong("syncCat") > System.currentTimeMillis() + 86000000L);
        // createDatabase() must come before open(), the same order every database test here uses.
        VocabDatabase database = new VocabDatabase(first).createDatabase();
        database.open();
        assertEquals("Health", database.getCategory(3L).getTitle());
        // The next launch fills the card from the stored list and leaves the categories alone.
        prefs.saveString("promote", prefs.loadString("promote").replace("English Grammar Test", "Grammar"));
        // Renames category 3 in the database. A second launch that synced categories again would
        // bring back "Health", so seeing "Fitness" shows the once-a-day rule held.
        database.saveCategory(renamed(database.getCategory(3L)));
        IELTSActivity second = launch();
        assertEquals("Grammar", ((TextView) second.findViewById(R.id.promoTitle1)).getText().toString());
        assertEquals("Fitness", database.getCategory(3L).getTitle());
    }

    /**
     * Changes the given category in place and returns that same object, ready to be saved back.
     */
    private static model.Category renamed(model.Category category) {
        category.setTitle("Fitness");
        return category;
    }

    @Test
    public void sectionsOpenTheirScreens() throws Exception {
        IELTSActivity activity = launch();
        // The four lesson buttons open ListArticlesActivity with the "id" extra equal to index
        // plus one, so btnArticle3 at index 2 must give id 3.
        int[] lessons = {R.id.btnArticle1, R.id.btnArticle2, R.id.btnArticle3, R.id.btnArticle4};
        for (int i = 0; i < lessons.length; i++) {
            Intent intent = click(activity, lessons[i]);
            assertEquals(ListArticlesActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(i + 1, intent.getIntExtra("id", 0));
        }
        assertEquals(MainActivity.class.getName(), click(activity, R.id.btnVocabulary).getComponent().getClassName());
        assertEquals(IdiomsActivity.class.getName(), click(activity, R.id.btnIdioms).getComponent().getClassName());
        assertEquals(aboutUsActivity.class.getName(), click(activity, R.id.btnAbout).getComponent().getClassName());
        // The search field searches the vocabulary: the app's default searchable activity.
        assertEquals(".SearchableActivity", activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
                PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable"));
    }

    @Test
    public void outwardLinksOpenWhatTheyName() throws Exception {
        IELTSActivity activity = launch();
        // The rate button shows an alert dialog instead of starting an activity, so it is checked
        // through the dialog shadow rather than through click().
        activity.findViewById(R.id.btnRate).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        Intent mail = click(activity, R.id.btnMail);
        // The mail button wraps its intent in a chooser, so the address is read from the wrapped
        // intent, as the part of its data URI after the scheme.
        assertEquals(Intent.ACTION_CHOOSER, mail.getAction());
        assertEquals("support@contact.example",
                ((Intent) mail.getParcelableExtra(Intent.EXTRA_INTENT)).getData().getSchemeSpecificPart());
        // Each outward button starts exactly one intent, and the whole data string of that intent
        // is compared.
        assertEquals("market://developer?id=Sample+Studio", click(activity, R.id.btnOurApps).getDataString());
        assertEquals("market://details?id=com.welvotor.englishvideo", click(activity, R.id.btnVideo).getDataString());
        assertEquals("http://lessons.example/", click(activity, R.id.btnSite).getDataString());
        assertEquals("market://details?id=com.welvotor.ieltsvocabulariespro",
                click(activity, R.id.btnPurchase).getDataString());
    }

    @Test
    public void backOffersThePromotedAppsPreferringAnInstalledOneOfTheGroup() throws Exception {
        IELTSActivity activity = launch();
        // Back does not leave the screen straight away; it shows the promotion dialog first.
        activity.onBackPressed();
        assertNotNull(ShadowDialog.getLatestDialog());
        // The first promoted app's group holds an installed app: that one opens.
        installLaunchable(activity, "com.example.englishdictionarypro");
        // The dialog is built again after the package is installed, so its check for installed
        // apps sees the new one.
        activity.showPromoDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("English Dictionary", ((TextView) dialog.findViewById(R.id.promoTitle)).getText().toString());
        assertEquals("English Grammar Test", ((TextView) dialog.findViewById(R.id.promo_title2)).getText().toString());
        // Tapping the first promotion launches the installed package's launcher activity and
        // finishes the home screen.
        dialog.findViewById(R.id.promo1).performClick();
        assertEquals("com.example.englishdictionarypro", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void cancelInThePromotionDialogLeaves() throws Exception {
        IELTSActivity activity = launch();
        activity.showPromoDialog();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancel_button).performClick();
        // Cancel finishes the activity instead of only closing the dialog.
        assertTrue(activity.isFinishing());
    }

    /**
     * Installing the PackageInfo alone is not enough to launch the package. The activity with a
     * MAIN and LAUNCHER filter added below is what lets the package manager resolve a launch
     * intent for it.
     */
    private static void installLaunchable(Context context, String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(context.getPackageManager()).installPackage(info);
        // The ".Main" class name exists only inside this test's package manager shadow.
        ComponentName component = new ComponentName(packageName, packageName + ".Main");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}

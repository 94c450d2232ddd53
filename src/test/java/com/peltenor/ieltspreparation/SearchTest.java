/*
 * Tests the vocabulary search: the search field on the word page, SearchableActivity's match list,
 * the suggestions from CountryContentProvider, and opening a word from a picked suggestion.
 * search() builds SearchableActivity with ACTION_SEARCH and the query, then waits until its
 * adapter field is set, because the loader delivers from its own thread. Match rows and
 * suggestions both lead to VocDetailActivity with a CountryContentProvider URI ending in the
 * word's id.
 */
package com.peltenor.ieltspreparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.widget.SearchView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.database.VocabDatabase;
import model.Vocabulary;

/** The search field, SearchableActivity's list through CountryContentProvider, the suggestions. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Lets the main looper run until the condition holds (the loaders answer from their own thread). */
    public static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Up to 200 rounds of a main looper idle and a 50 ms sleep. It fails if the loader never
        // answers.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    private SearchableActivity search(String query) throws InterruptedException {
        Intent intent = new Intent(app, SearchableActivity.class).setAction(Intent.ACTION_SEARCH)
                .putExtra(SearchManager.QUERY, query);
        SearchableActivity activity = Robolectric.buildActivity(SearchableActivity.class, intent).setup().get();
        // Reads the activity's adapter field directly, which stays null until the loader has
        // delivered.
        await(() -> activity.adapter != null);
        return activity;
    }

    @Test
    public void theSearchFieldOpensTheSearchScreen() throws Exception {
        // Robolectric's SearchManager knows no searchable activity: the test reads the manifest's one.
        ActivityInfo info = app.getPackageManager().getActivityInfo(
                new ComponentName(app, SearchableActivity.class), PackageManager.GET_META_DATA);
        // Builds the searchable config from the manifest metadata of SearchableActivity, so the
        // field knows which activity to start.
        SearchableInfo searchable = SearchableInfo.getActivityMetaData(app, info, 0);

        // A word URI gives the detail page content, and its options menu holds the search item.
        VocDetailActivity detail = Robolectric.buildActivity(VocDetailActivity.class,
                new Intent(app, VocDetailActivity.class).setData(Uri.parse("content://x/?word=curriculum"))).setup().get();
        SearchView field = (SearchView) shadowOf(detail).getOptionsMenu().findItem(R.id.search).getActionView();
        field.setSearchableInfo(searchable);
        // Passing true submits the query, which starts the search intent right away.
        field.setQuery("con", true);
        Intent opened = shadowOf(detail).getNextStartedActivity();
        assertEquals(SearchableActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.ACTION_SEARCH, opened.getAction());
        assertEquals("con", opened.getStringExtra(SearchManager.QUERY));
    }

    @Test
    public void matchesAreListedWithoutRegardToCase() throws Exception {
        VocabDatabase db = new VocabDatabase(app).createDatabase();
        db.open();
        Vocabulary word = new Vocabulary();
        // Id 900 is what the detail URI must end with once this word's row is clicked.
        word.setId(900);
        // The capital C is what shows that matching ignores case.
        word.setEn("Contrast");
        word.setMean("a difference between things");
        db.saveVocabulary(word);

        SearchableActivity activity = search("con");
        ListView list = activity.findViewById(R.id.list);
        List<String> words = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            words.add(((Vocabulary) list.getAdapter().getItem(i)).getEn());
        }
        // "Contrast" is listed even though the query is lowercase. It sits at index 4, the row
        // clicked below.
        assertEquals(List.of("concept", "conservation", "consistent", "contaminate", "Contrast"), words);
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());

        // Row 4 opens the word saved above, so the data URI ends in its id, 900.
        shadowOf(list).performItemClick(4);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VocDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(Uri.parse("content://com.peltenor.ieltspreparation.CountryContentProvider/countries/900"), detail.getData());

        SearchableActivity none = search("xyzzy");
        // With no matches, the empty view becomes visible and holds the message below.
        assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
        assertEquals("Can not found the vocabulary you requested. :(", CategoryTestTest.text(none, R.id.empty));
    }

    @Test
    public void suggestionsComeFromTheProviderAndOpenTheWord() {
        // As the search field asks: the typed text is the one selection argument of searchSuggestSelection.
        Uri uri = Uri.parse("content://com.peltenor.ieltspreparation.CountryContentProvider/" + SearchManager.SUGGEST_URI_PATH_QUERY);
        Cursor cursor = app.getContentResolver().query(uri, null, " ?", new String[]{"re"}, null);
        List<String> words = new ArrayList<>();
        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
            words.add(cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_TEXT_1)));
        }
        // Words starting with the text come before the words that only hold it.
        assertEquals(List.of("recycle", "renewable", "deforestation", "endangered", "interpret", "lecture"), words);
        // Back on the first row, "recycle", whose intent data id is "212", the id used in the
        // picked URI below.
        cursor.moveToFirst();
        assertEquals("212", cursor.getString(cursor.getColumnIndex(SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID)));
        cursor.close();

        // A suggestion comes back as ACTION_VIEW with content://.../countries/<id>: the word opens.
        Uri picked = Uri.parse("content://com.peltenor.ieltspreparation.CountryContentProvider/countries/212");
        SearchableActivity activity = Robolectric.buildActivity(SearchableActivity.class,
                new Intent(app, SearchableActivity.class).setAction(Intent.ACTION_VIEW).setData(picked)).setup().get();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(VocDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(picked, detail.getData());
        assertTrue(activity.isFinishing());
    }
}

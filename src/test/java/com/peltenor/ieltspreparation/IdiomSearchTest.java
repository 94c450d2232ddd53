/*
 * Tests the idiom content provider through the application's ContentResolver, and the idiom search
 * screen started with search and view intents. Suggestion queries are asked the same way the
 * search field asks them: selection " ?" with the typed text as its only argument. The column()
 * helper drains a cursor into a list of one column and closes it, so each cursor is read exactly
 * once.
 */
package com.peltenor.ieltspreparation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.welvotor.englishidiom.VocDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import model.Idiom;

/** The idiom provider and the idiom search screen. */
@RunWith(RobolectricTestRunner.class)
public class IdiomSearchTest {
    /**
     * Set up per test instance, after the runner has created the application.
     */
    ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
    /**
     * The provider's root URI. Suggestion paths are appended to it, while plain list and
     * single-idiom queries go through CONTENT_URI instead.
     */
    Uri base = Uri.parse("content://" + IdiomSearchProvider.AUTHORITY);

    /**
     * Reads from the cursor's current position to its end; a fresh cursor starts before its first
     * row. The cursor is closed afterwards, so it can't be read again.
     */
    static List<String> column(Cursor cursor, String name) {
        List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        cursor.close();
        return values;
    }

    @Test
    public void providerGivesSuggestionsTheMatchingListAndOneIdiom() {
        Cursor suggestions = resolver.query(Uri.withAppendedPath(base, SearchManager.SUGGEST_URI_PATH_QUERY),
                null, " ?", new String[]{"the"}, null);
        // Idioms starting with the text come first.
        assertEquals(List.of("the elephant in the room", "break the ice", "bring home the bacon",
                "let the cat out of the bag", "over the moon",
                "spill the beans", "under the weather"), column(suggestions, SearchManager.SUGGEST_COLUMN_TEXT_1));

        // "ice" matches a single idiom. Its suggestion carries the idiom's id "15" as intent data
        // id, which the search screen appends to CONTENT_URI when the suggestion is picked.
        Cursor ids = resolver.query(Uri.withAppendedPath(base, SearchManager.SUGGEST_URI_PATH_QUERY),
                null, " ?", new String[]{"ice"}, null);
        assertEquals(List.of("15"), column(ids, SearchManager.SUGGEST_COLUMN_INTENT_DATA_ID));

        // A query on CONTENT_URI with no selection, but with the search text as argument, returns
        // the full match list in the "word" column.
        assertEquals(List.of("a penny for your thoughts", "hold your horses", "tighten your belt"),
                column(resolver.query(IdiomSearchProvider.CONTENT_URI, null, null, new String[]{"your"}, null), "word"));
        // A numeric last path segment returns just that idiom, here id 13.
        assertEquals(List.of("on cloud nine"),
                column(resolver.query(Uri.withAppendedPath(IdiomSearchProvider.CONTENT_URI, "13"), null, null, null, null), "word"));
        // A non-numeric id gives a null cursor, not an empty one.
        assertNull(resolver.query(Uri.withAppendedPath(IdiomSearchProvider.CONTENT_URI, "abc"), null, null, null, null));
    }

    @Test
    public void searchListsTheMatchesAndOpensTheIdiomPage() {
        // With ACTION_SEARCH and the QUERY extra, the matches are in the list by the end of
        // setup(), with no waiting.
        IdiomLibSearchableActivity activity = Robolectric.buildActivity(IdiomLibSearchableActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "money")).setup().get();
        ListView list = activity.findViewById(R.id.lv_words);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("money talks", ((Idiom) list.getAdapter().getItem(0)).getWord());
        // The status view is hidden when there are matches. With none, it shows the message
        // checked below.
        assertEquals(View.GONE, activity.findViewById(R.id.searching).getVisibility());
        // Row 0 is "money talks", so the page it opens must carry CONTENT_URI with that idiom's id
        // 18 appended.
        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(VocDetailActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Uri.withAppendedPath(IdiomSearchProvider.CONTENT_URI, "18"), page.getData());

        IdiomLibSearchableActivity none = Robolectric.buildActivity(IdiomLibSearchableActivity.class,
                new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "xyz")).setup().get();
        assertEquals("Can not found the idiom you requested. :(",
                ((TextView) none.findViewById(R.id.searching)).getText().toString());

        // A chosen suggestion goes straight to the idiom page.
        Uri chosen = Uri.withAppendedPath(IdiomSearchProvider.CONTENT_URI, "6");
        // An ACTION_VIEW intent whose data is an idiom URI forwards that same URI to the idiom
        // page and finishes, without showing a list.
        IdiomLibSearchableActivity suggestion = Robolectric.buildActivity(IdiomLibSearchableActivity.class,
                new Intent(Intent.ACTION_VIEW, chosen)).setup().get();
        assertEquals(chosen, shadowOf(suggestion).getNextStartedActivity().getData());
        assertTrue(suggestion.isFinishing());
    }
}

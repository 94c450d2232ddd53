/*
 * Shows vocabulary entries that match a search query and opens a detail screen for the one the
 * user taps. onCreate opens the local VocabDatabase and then either forwards an ACTION_VIEW
 * intent's data straight to VocDetailActivity and finishes, or reads the ACTION_SEARCH query and
 * starts a CursorLoader against CountryContentProvider. onLoadFinished turns the cursor into
 * Vocabulary objects, sorts them and binds them to the list. Once an adapter exists, onResume
 * rebuilds the list by querying the database directly. The click listener reads the shared results
 * list by row position, and the database stays open until onDestroy.
 */
package com.peltenor.ieltspreparation;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.adapter.VocabularyAdapter;
import app.database.VocabDatabase;
import model.Vocabulary;

/**
 * Implements the loader callbacks so the provider query runs through a CursorLoader and its rows
 * arrive in onLoadFinished.
 */
public class SearchableActivity extends AppCompatActivity implements LoaderManager.LoaderCallbacks<Cursor> {

    private Toolbar toolbar;
    private ActionBar actionBar;
    VocabularyAdapter adapter;
    /**
     * Rebuilt on every load and resume; the click listener indexes it by list position, so it must
     * match what the current adapter shows.
     */
    ArrayList<Vocabulary> results;
    ListView listView;
    TextView emptyView;
    /**
     * Opened in onCreate and closed in onDestroy; it converts cursor rows and, in onResume, reruns
     * the search.
     */
    VocabDatabase database = null;
    /**
     * HIỂN THỊ CÁC TỪ CẦN TÌM KIẾM
     * CÁC HÀM NÀY YÊU CẦU CALL BACK
     */
    private String query;
    /**
     * Stores the query under the "query" key that onCreateLoader reads back; initLoader with id 1
     * reuses an existing loader of that id instead of starting a new one.
     */
    private void startLoader(String query) {
        Bundle bundle = new Bundle();
        bundle.putString("query", query);
        getSupportLoaderManager().initLoader(1, bundle, this);
    }
    private void setupActionBar() {
        actionBar = getSupportActionBar();
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The query travels as the single selection argument, with null projection, selection and
        // sort order, so the provider decides which columns come back and how they match.
        Uri uri = CountryContentProvider.CONTENT_URI;
        String query = args.getString("query");
        return new CursorLoader(getBaseContext(), uri, null, null,
                new String[]{query},null);
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Converts each row in turn; an empty cursor leaves results empty.
        cursor.moveToFirst();
        results = new ArrayList<Vocabulary>();
        while(!cursor.isAfterLast()) {
            Vocabulary voc = database.cursorToVocabulary(cursor);
            results.add(voc);
            cursor.moveToNext();
        }
        // Orders results case-insensitively by English word, so "apple" comes before "Banana".
        Collections.sort(results, new Comparator<Vocabulary>() {
            @Override
            public int compare(Vocabulary lhs, Vocabulary rhs) {
                return lhs.getEn().compareToIgnoreCase(rhs.getEn());
            }
        });
        adapter = new VocabularyAdapter(this, results);
        Log.v("resume","do search" + query);

        listView.setAdapter(adapter);
        // The message is shown only when nothing matched; otherwise the empty view is hidden.
        if(results.size()==0){
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText("Can not found the vocabulary you requested. :(");
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs after setSupportActionBar, so actionBar refers to the toolbar-backed bar used
        // below.
        setupActionBar();

        // The database is created and opened before any loader callback or onResume can convert
        // rows with it.
        database = new VocabDatabase(this);
        database.createDatabase();
        database.open();
        actionBar.setDisplayHomeAsUpEnabled(true);
        listView = findViewById(R.id.list);
        emptyView = findViewById(R.id.empty);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), VocDetailActivity.class);
                // Appends the entry id to the provider URI, so id 42 becomes CONTENT_URI/42 for
                // the detail screen.
                Uri uri = Uri.withAppendedPath(CountryContentProvider.CONTENT_URI, String.valueOf(results.get(position).getId()));
                intent.setData(uri);
                startActivity(intent);
            }
        });
        Intent intent = getIntent();
        // A suggestion tap forwards its URI to the detail screen, and finish keeps this screen off
        // the back stack.
        if (intent.getAction().equals(Intent.ACTION_VIEW)) {
            // Handle a suggestions click (because the suggestions all use ACTION_VIEW)
            Intent i = new Intent(this, VocDetailActivity.class);
            i.setData(intent.getData());
            startActivity(i);
            finish();
        } else if(intent.getAction().equals(Intent.ACTION_SEARCH)) {
            // Handle a query
            query = intent.getStringExtra(SearchManager.QUERY);
            startLoader(query);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // The shared main menu is reused here, but without its settings item.
        menu.removeItem(R.id.action_settings);
        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Ties the search view to this activity's searchable configuration, so a new query comes
        // back here as ACTION_SEARCH.
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The item is consumed with no action, because its action view handles the input.
            case R.id.action_search:
                break;
            case R.id.action_sharelesson:
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "FREE IELTS ILVOC!!");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "This is a  wonderful app for learning IELTS. " + "https://play.google.com/store/apps/details?id=com.example.ieltspreparation");
                startActivity(Intent.createChooser(sendIntent, "Share this app"));
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }
    @Override
    protected void onResume() {

        // The title shows the current query and is set before super.onResume.
        if (query != null) {
            setTitle("Search: " + query);
        }
        super.onResume();
        // The adapter is null until the first load finishes, so the first resume after onCreate
        // relies on the loader, and later resumes query the database directly.
        if (adapter != null) {
            Cursor cursor = database.searchVocabularies(new String[]{query});
            cursor.moveToFirst();
            results = new ArrayList<Vocabulary>();
            while(!cursor.isAfterLast()) {
                Vocabulary voc = database.cursorToVocabulary(cursor);
                results.add(voc);
                cursor.moveToNext();
            }
            // This cursor comes straight from the database rather than a loader, so it is closed
            // here.
            cursor.close();
            adapter = new VocabularyAdapter(this, results);
            listView.setAdapter(adapter);
            if(results.size()==0){
                emptyView.setVisibility(View.VISIBLE);
                emptyView.setText("Can not found the vocabulary you requested. :(");
            }else{
                emptyView.setVisibility(View.GONE);
            }
        }
    }
    @Override
    protected void onDestroy() {
        // Closes the database opened in onCreate.
        database.close();
        super.onDestroy();
    }
}

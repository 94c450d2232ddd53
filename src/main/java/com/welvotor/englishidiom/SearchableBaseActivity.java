/*
 * Search screen for idioms, started through the platform search framework. An ACTION_SEARCH intent
 * sends the query to the idiom content provider, turns each row into an Idiom with
 * IdiomDatabase.fromCursor and lists the results. An ACTION_VIEW intent, sent when a suggestion is
 * picked, passes its URI on to VocDetailActivity and closes this screen. Result rows and
 * suggestions both end in openIdiom with a content URI that ends in the idiom id.
 */
package com.welvotor.englishidiom;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;

import adapter.IdiomAdapter;
import core.IdiomContract;
import data.IdiomDatabase;
import model.Idiom;

/**
 * Idiom search: a search lists the idioms the provider matches, a row or a chosen suggestion
 * opens the idiom page.
 */
public class SearchableBaseActivity extends AppCompatActivity {

    IdiomDatabase dbHelper;
    ArrayList<Idiom> idioms;
    ListView listView;
    TextView emptyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable_idiom_lib);
        setSupportActionBar((Toolbar) findViewById(R.id.tool_bar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dbHelper = new IdiomDatabase(this);
        listView = (ListView) findViewById(R.id.lv_words);
        emptyText = (TextView) findViewById(R.id.searching);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The URI is CONTENT_URI with the idiom id appended as the last segment; id 42,
                // for example, gives CONTENT_URI/42.
                openIdiom(Uri.withAppendedPath(IdiomContract.CONTENT_URI, String.valueOf(idioms.get(position).getId())));
            }
        });
        Intent intent = getIntent();
        if (Intent.ACTION_VIEW.equals(intent.getAction())) {
            // A chosen suggestion carries the idiom's URI.
            openIdiom(intent.getData());
            // The screen closes right away, so it never shows its empty list behind the idiom
            // page.
            finish();
        } else if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            // Any other action leaves the list with no adapter and nothing shown.
            search(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    private void search(String query) {
        setTitle("Search: " + query);
        // The query text is the only selection argument and there is no selection string, so the
        // provider alone decides what matches.
        Cursor cursor = getContentResolver().query(IdiomContract.CONTENT_URI, null, null, new String[]{query}, null);
        idioms = new ArrayList<>();
        // The cursor is read to its end and closed before the adapter is set, so the list holds
        // plain Idiom objects rather than a live cursor.
        while (cursor.moveToNext()) {
            idioms.add(dbHelper.fromCursor(cursor));
        }
        cursor.close();
        listView.setAdapter(new IdiomAdapter(this, idioms));
        // With no matches the list stays empty and the text view shows the message instead;
        // otherwise the message is hidden.
        if (idioms.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("Can not found the idiom you requested. :(");
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

    private void openIdiom(Uri uri) {
        Intent intent = new Intent(this, VocDetailActivity.class);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_main_actions_idiom_lib, menu);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        // Gives the action bar's SearchView this activity's searchable configuration, so submitted
        // queries go through the search framework.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        return super.onCreateOptionsMenu(menu);
    }
}

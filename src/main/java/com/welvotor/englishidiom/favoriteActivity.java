/*
 * Lists the idioms marked as favorites and opens the detail screen for a tapped one. Layout and
 * click handling are set up once in onCreate, while the list is fetched again on each onResume, so
 * a like toggled on the detail screen shows here on return. The click listener reads the idioms
 * field, which onResume replaces together with the adapter.
 */
package com.welvotor.englishidiom;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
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

import java.util.ArrayList;

import core.IdiomContract;

import adapter.IdiomAdapter;

import data.IdiomDatabase;

import model.Idiom;

import util.AppSettings;

public class favoriteActivity extends AppCompatActivity {

    IdiomDatabase dbHelper = null;
    ListView listView;
    IdiomAdapter adapter;
    ArrayList<Idiom> idioms;
    TextView emptyText;
    AppSettings settings;
    private ActionBar actionBar;
    private Toolbar toolbar;

    private void setupActionBar() {
        actionBar = getSupportActionBar();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        settings = new AppSettings(this);
        super.onCreate(savedInstanceState);
        dbHelper = new IdiomDatabase(this);
        setContentView(R.layout.activity_searchable_idiom_lib);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(this.toolbar);
        setupActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.lv_words);
        emptyText = (TextView) findViewById(R.id.searching);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), VocDetailActivity.class);
                // Gives the detail screen a content URI that ends in the idiom id and has no query
                // parameters, so the row is loaded by its cursor loader.
                Uri uri = Uri.withAppendedPath(IdiomContract.CONTENT_URI, String.valueOf(idioms.get(position).getId()));
                intent.setData(uri);
                startActivity(intent);

            }
        });

        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mn_activity_list_idioms, menu);
        // The favorites item is dropped from the shared menu resource before the search view is
        // set up.
        menu.removeItem(R.id.action_favorite_idioms);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));


        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A new adapter is built on every resume from the same list the click listener reads, so
        // position lookups match what is shown.
        idioms = dbHelper.getFavorites();
        adapter = new IdiomAdapter(this, idioms);
        listView.setAdapter(adapter);
        // An empty favorites list shows a message instead of a blank list.
        if (idioms.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("No idiom is added to your favorite. :(");
        } else {
            emptyText.setVisibility(View.GONE);
        }
    }

}

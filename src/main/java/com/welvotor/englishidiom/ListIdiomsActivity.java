/*
 * Shows the idioms of one category as an alphabetical list and opens the detail screen for a
 * tapped entry. onCreate binds the views and a click listener, reads the category id from the
 * launching intent and calls loadIdioms. loadIdioms fetches the idioms from the database, sorts
 * them, attaches a fresh adapter and shows or hides the empty message. The idioms field is shared:
 * the click listener indexes into it by list position, so it must stay the same list the adapter
 * shows.
 */
package com.welvotor.englishidiom;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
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

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import core.IdiomContract;

import adapter.IdiomAdapter;

import data.IdiomDatabase;

import model.Idiom;

import util.AppSettings;

public class ListIdiomsActivity extends AppCompatActivity {

    IdiomDatabase dbHelper = null;
    ListView listView;
    IdiomAdapter adapter;
    ArrayList<Idiom> idioms;
    TextView emptyText;
    AppSettings settings;
    private ActionBar actionBar;
    private Toolbar toolbar;

    private void loadIdioms(int catid){

        // The returned list is sorted in place and then given to the adapter, so the order after
        // sorting is the display order.
        idioms = dbHelper.getIdiomsByCategory(catid);
        //sort  by alphabet
        Collections.sort(idioms, new Comparator<Idiom>() {
            @Override
            public int compare(Idiom w, Idiom w2) {
                // Case is ignored, so "a piece of cake" sorts before "Back to square one",
                // although plain string order puts 'B' before 'a'.
                return w.getWord().compareToIgnoreCase(w2.getWord());

            }
        });
        adapter = new IdiomAdapter(this, idioms);
        listView.setAdapter(adapter);

        Log.v("query", "error: " + idioms.size());

        // An empty result still gets an adapter, so the list clears and the message takes its
        // place.
        if (idioms.size() == 0){
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("Can not found the idiom you requested. :(");
        }else{
            emptyText.setVisibility(View.GONE);
        }
    }

    private void setupActionBar() {
        actionBar = getSupportActionBar();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_searchable_idiom_lib);
        //setup actionbar
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(this.toolbar);
        setupActionBar();
        settings = new AppSettings(this);
        dbHelper = new IdiomDatabase(this);

        actionBar.setDisplayHomeAsUpEnabled(true);
        listView = (ListView) findViewById(R.id.lv_words);
        emptyText = (TextView) findViewById(R.id.searching);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getApplicationContext(), VocDetailActivity.class);
                // Appends the idiom id to the content URI, so id 42 becomes that URI plus "/42".
                // The detail screen finds no query parameters on this URI and loads the row
                // through its cursor loader.
                Uri uri = Uri.withAppendedPath(IdiomContract.CONTENT_URI, String.valueOf(idioms.get(position).getId()));
                intent.setData(uri);
                startActivity(intent);

            }
        });

        // The launching intent must carry an extras bundle. When the catid key is absent, the
        // category defaults to 1.
        int catid = getIntent().getExtras().getInt("catid", 1);
        loadIdioms(catid);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_main_actions_idiom_lib, menu);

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
    }

}

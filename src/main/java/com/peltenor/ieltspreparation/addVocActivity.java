/*
 * Form screen that adds a user's own vocabulary entry or edits one, for the category and entry id
 * passed in the intent; a missing category defaults to 1 and an entry id of 0 means a new entry.
 * onCreate opens the database, fills the fields when an id is given and wires the save button to
 * saveVocabulary. Saving stores an optional example sentence, the entry, the link between them and
 * the category membership, then closes the screen.
 */
package com.peltenor.ieltspreparation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.ads.AdRequest;
import com.peltenor.ieltspreparation.helper.AppHelper;

import app.database.VocabDatabase;

import java.util.ArrayList;

import model.Example;
import model.Vocabulary;

public class addVocActivity extends BaseActivity {

    protected AdRequest adRequest;
    /**
     * newSentenceId stays 0 unless an example is saved in this session.
     */
    Long catId, newSentenceId = 0L;
    MyApp app;
    VocabDatabase vocDatabase;

    EditText wordInput, meanInput, exampleInput;
    int vocId;
    Vocabulary vocEntry;

    private ActionBar actionBar;
    private Toolbar toolbar;
    private CharSequence screenTitle;

    private AppHelper appHelper;

    /**
     * initialize action bar
     */
    private void initActionBar() {
        actionBar = getSupportActionBar();
    }

    /**
     * show the up button and the screen title
     */
    public void setupActionBar() {
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(screenTitle);
    }


    /**
     * Needs a word and a meaning that are more than spaces; otherwise it shows a toast and keeps
     * the screen open.
     */
    public void saveVocabulary() {
        String word = wordInput.getText().toString();
        String mean = meanInput.getText().toString();
        String example = exampleInput.getText().toString();
        if (word == null) return;
        if (word.replace(" ", "").length() > 0 && mean.replace(" ", "").length() > 0) {

            // An example is saved only if it is longer than two characters and longer than the
            // word, e.g. word "cat" with "cats" is saved but "a cat" with word "catalogue" isn't.
            if (example.length() > 2 && example.length() > word.length()) {
                newSentenceId = vocDatabase.getMaxSentenceId();
                // sentence ids of user entries start at 5000
                if (newSentenceId < 5000) newSentenceId = 5000L;
                else {
                    newSentenceId = newSentenceId + 1;
                }
                vocDatabase.saveSentence(newSentenceId, example);
            }
            // New entries take the next id from 5000 up, e.g. a maximum of 5003 gives 5004; an
            // edited entry keeps its id.
            if (vocId <= 0) {
                vocId = vocDatabase.getMaxVocabularyId();
                if (vocId < 5000) vocId = 5000;
                else vocId = vocId + 1;
            }

            String newId = vocDatabase.addVocabulary(vocId, word, mean, "");
            // An empty id means nothing was stored, so no link, category or toast follows, but the
            // screen still closes.
            if (!newId.equals("")) {
                // newSentenceId stays 0 when no example was saved, so 0 means there is no sentence
                // to link.
                if (newSentenceId != 0) {
                    vocDatabase.linkVocabularyToSentence(Long.valueOf(newId), newSentenceId);
                }
                vocDatabase.addVocabularyToCategory(newId, catId);
                appHelper.showToast("The word \"" + word + "\" is added to your vocabulary!");
            }
            finish();
        } else {

            appHelper.showToast("Please enter word and mean!");

        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // --- tool bar properties
        // screen title
        screenTitle = "Add New Vocabulary";
        appHelper = new AppHelper(this);
        setContentView(R.layout.activity_add_voc);
        toolbar = (Toolbar) findViewById(R.id.app_bar1);
        setSupportActionBar(toolbar);

        // --- create action bar this activity
        initActionBar();

        app = (MyApp) getApplication();

        Intent mainintent = getIntent();
        // Intent extras arrive as ints; the category is widened to Long for the database calls.
        catId = Long.valueOf(mainintent.getIntExtra("catId", 1));
        vocId = mainintent.getIntExtra("vocId", 0);
        // Database setup errors are ignored, so later calls depend on the open having succeeded.
        try {
            vocDatabase = new VocabDatabase(this);
            vocDatabase.createDatabase();
            vocDatabase.open();
        } catch (Exception e) {
        }
        setupActionBar();
        wordInput = (EditText) findViewById(R.id.word_input);
        meanInput = (EditText) findViewById(R.id.mean_input);
        exampleInput = (EditText) findViewById(R.id.example_input);
        findViewById(R.id.action_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveVocabulary();
            }
        });
        // When editing, the fields are filled from the stored entry, and only the first linked
        // example appears.
        if (vocId != 0) {
            vocEntry = vocDatabase.getVocabulary(Long.valueOf(vocId));
            wordInput.setText(vocEntry.getEn());
            meanInput.setText(vocEntry.getMean());
            ArrayList<Example> examples = vocDatabase.getSentencesByVocabulary((int) vocEntry.getId());
            if (examples.size() > 0) exampleInput.setText(examples.get(0).getSentence());
        }
        adRequest = new AdRequest.Builder().build();
        app.showAdmobBanner(this, appHelper);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        vocDatabase.close();
        super.onDestroy();
    }
}

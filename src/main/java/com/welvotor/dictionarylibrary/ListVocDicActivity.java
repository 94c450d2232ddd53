/*
 * Lists every word saved in the dictionary table, read through a greenDAO session opened on this
 * activity. A row tap hands the word text to DictionaryPresenter.lookUp. The activity registers as
 * the presenter's dismiss listener, and on each dismiss it reloads the whole table into a new
 * adapter, so a word changed during the lookup shows up at once.
 */
package com.welvotor.dictionarylibrary;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welvotor.dictionarylibrary.entities.VocabularyDao;

import java.util.ArrayList;
import java.util.List;

import app.dictionary.DaoMaster;
import app.dictionary.DictionaryPresenter;

import listener.DismissListener;

import model.WordEntry;

/**
 * Lists the words saved in the dictionary. Tapping one looks it up again; the list is read again
 * when the dialog closes, since the word may have been unsaved there.
 */
public class ListVocDicActivity extends AppCompatActivity implements DismissListener {
    ListView listView;
    DictionaryPresenter presenter;
    VocabularyDao vocabularyDao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_voc_dic);

        // Opens the dictionary-db database through DaoMaster, creating it on first use. This has
        // to happen before showWords reads from the DAO.
        vocabularyDao = new DaoMaster(this).newSession().getVocabularyDao();
        presenter = new DictionaryPresenter(this);
        presenter.setDismissListener(this);

        listView = (ListView) findViewById(R.id.listVoc);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.lookUp((String) parent.getItemAtPosition(position));
            }
        });
        showWords();
    }

    /**
     * Only the word text of each entry is kept, in loadAll's order, so a row tap passes the word
     * string to lookUp rather than the entry. The adapter is replaced on every call, not updated.
     */
    void showWords() {
        List<String> words = new ArrayList<String>();
        for (WordEntry entry : vocabularyDao.loadAll()) {
            words.add(entry.getWord());
        }
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, words));
    }

    @Override
    public void onDismissed(String result) {
        showWords();
    }
}

/*
 * Lists the words of one category, or the liked words when the "catID" argument is 0, and opens
 * the flashcard screen at a tapped word. Data comes from the shared store in MainActivity. If that
 * lookup throws NullPointerException, a separate VocabDatabase is opened, queried and closed
 * instead. The tapped index is saved per category under "vocs_list_pos_<catId>" and also as
 * "voc_pos". The next time the list is built, the per-category value scrolls back to that row.
 */
package app.vocab.ui;

import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.peltenor.ieltspreparation.MainActivity;
import com.peltenor.ieltspreparation.R;
import com.peltenor.ieltspreparation.helper.AppHelper;

import java.util.ArrayList;

import app.adapter.VocabularyAdapter;
import app.database.VocabDatabase;
import model.Vocabulary;

public class WordListFragment extends Fragment {

    ArrayList<Vocabulary> words;
    VocabDatabase database;
    private ListView listView;
    private VocabularyAdapter adapter;
    AppHelper helper;
    Fragment detailFragment = null;

    public WordListFragment() {
        database = MainActivity.vocabularyStore;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle bundle = getArguments();
        // A missing "catID" means category 1; 0 selects the liked words.
        final int catId = bundle.getInt("catID",1);
        helper = new AppHelper(getActivity());
        try{
            words = catId == 0?
                    database.getLikedVocabularies() :
                    database.getRecentVocabulariesByCategory(catId);
        }catch (NullPointerException e){
            // Fallback when the shared store is not available: a connection of its own, closed
            // right after the query.
            database = new VocabDatabase(getActivity());
            database.open();
            words = catId == 0?
                    database.getLikedVocabularies() :
                    database.getRecentVocabulariesByCategory(catId);
            database.close();
        }

        View rootView = inflater.inflate(R.layout.fragment_word_list, container, false);

        listView = (ListView)rootView.findViewById(R.id.listView);
        ProgressBar progressBar = (ProgressBar)rootView.findViewById(R.id.loadingProgress);
        // An empty result leaves the progress bar showing in place of the list.
        if(words.size() == 0){
            progressBar.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else{
            progressBar.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }

        adapter = new VocabularyAdapter(getActivity(),words);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The flashcard screen gets the same list, so the list index is also its card
                // index.
                detailFragment = new FlashcardFragment(words,position);
                // Keyed by category so each list remembers its own row, e.g. "vocs_list_pos_3".
                helper.saveInt("vocs_list_pos_"+catId,position);
                if(null != detailFragment){
                    getFragmentManager().beginTransaction().replace(R.id.frame_container,detailFragment).commit();
                    SharedPreferences pres = getActivity().getSharedPreferences("ielts",Context.MODE_PRIVATE);
                    SharedPreferences.Editor preEditor= pres.edit();
                    preEditor.putInt("voc_pos",position);
                    preEditor.commit();
                }
            }
        });

        // Records the last opened category, then restores this category's saved row, defaulting to
        // the first.
        helper.saveInt("cat_id", catId);
        listView.setSelection(helper.loadInt("vocs_list_pos_"+catId,0));
        return rootView;
    }
}

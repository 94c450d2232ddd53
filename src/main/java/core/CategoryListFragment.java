/*
 * Lists the idioms of one category. The hosting screen must pass the category id as the int
 * argument catID, and IdiomsActivity.db must already be set, because the list is read from it when
 * the view is created. A tapped row opens VocDetailActivity with the idiom's content URI, in the
 * same form the search screen uses.
 */
package core;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.welvotor.englishidiom.IdiomsActivity;
import com.welvotor.englishidiom.R;
import com.welvotor.englishidiom.VocDetailActivity;

import java.util.ArrayList;

import adapter.IdiomAdapter;
import model.Idiom;

/**
 * The idioms of the category given as "catID", read through the idiom screen's database. A row
 * opens the idiom page.
 */
public class CategoryListFragment extends Fragment {

    ArrayList<Idiom> idioms;
    ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category_list_idiom_lib, container, false);
        // getArguments must not return null here; an absent catID reads as 0.
        idioms = IdiomsActivity.db.getIdiomsByCategory(getArguments().getInt("catID"));
        listView = (ListView) rootView.findViewById(R.id.lv_idioms);
        listView.setAdapter(new IdiomAdapter(getActivity(), idioms));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), VocDetailActivity.class);
                // The position indexes the same list the adapter shows, so the tapped row's idiom
                // is looked up directly by position.
                intent.setData(Uri.withAppendedPath(IdiomContract.CONTENT_URI, String.valueOf(idioms.get(position).getId())));
                startActivity(intent);
            }
        });
        return rootView;
    }
}

/*
 * Opens a category's idiom list fragment scrolled to a chosen row: newInstance stores the row, and
 * onViewCreated applies it after the parent has set up its view.
 */
package core;

import android.os.Bundle;
import android.view.View;

/**
 * A category's idiom list opened at a given row.
 */
public class WordListFragment extends CategoryListFragment {

    int position;

    public static WordListFragment newInstance(int position) {
        WordListFragment fragment = new WordListFragment();
        fragment.position = position;
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        listView.setSelection(position);
    }
}

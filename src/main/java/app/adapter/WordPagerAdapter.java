/*
 * Gives a ViewPager one VocabFragment for each entry of a word list, and hands each fragment the
 * whole list and its own position. As a FragmentStatePagerAdapter, it lets pages far from the
 * current one be destroyed with their state saved; getItem builds a fresh fragment whenever a page
 * is needed.
 */
package app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.peltenor.ieltspreparation.VocabFragment;

import java.util.ArrayList;

import model.Vocabulary;

/**
 * One word page (VocabFragment) for each word of the list.
 */
public class WordPagerAdapter extends FragmentStatePagerAdapter {
    private ArrayList<Vocabulary> words;

    public WordPagerAdapter(FragmentManager fm, ArrayList<Vocabulary> words) {
        super(fm);
        this.words = words;
    }

    @Override
    public Fragment getItem(int position) {
        VocabFragment fragment = new VocabFragment();
        fragment.setVocabularies(words, position);
        return fragment;
    }

    @Override
    public int getCount() {
        return words.size();
    }
}

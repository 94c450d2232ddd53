/*
 * Builds the rows of a word list from Vocabulary objects. The top line is the English word, passed
 * through PrefsHelper.capitalizeFirst and set in bold, followed by its type in small text when it
 * has one. The line under it is the meaning, or a Buy Pro prompt for words whose isPro is 1. Both
 * lines are built as HTML and rendered with Html.fromHtml.
 */
package app.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.peltenor.ieltspreparation.R;
import com.peltenor.ieltspreparation.helper.PrefsHelper;

import java.util.ArrayList;

import model.Vocabulary;

/**
 * Rows of a word list: the word with its type, and its meaning (a Pro word's as the word page shows it).
 */
public class VocabularyAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<Vocabulary> words;

    public VocabularyAdapter(Context context, ArrayList<Vocabulary> words) {
        this.context = context;
        this.words = words;
    }

    @Override
    public int getCount() {
        return words.size();
    }

    @Override
    public Object getItem(int position) {
        return words.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are the words' own ids, not their positions in the list.
        return words.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.vocabulary_list_item, parent, false);
        }
        // An isPro of 1 hides the meaning behind the prompt, and a null meaning shows an empty
        // line. Html.fromHtml is never given null.
        Vocabulary word = words.get(position);
        String title = "<b>" + PrefsHelper.capitalizeFirst(word.getEn()) + "</b>";
        // A null or empty type adds nothing; type "v", for example, appends " <small>(v)</small>"
        // after the bold word.
        if (word.getType() != null && word.getType().length() > 0) {
            title += " <small>(" + word.getType() + ")</small>";
        }
        ((TextView) convertView.findViewById(R.id.voc_word)).setText(Html.fromHtml(title));
        ((TextView) convertView.findViewById(R.id.voc_mean)).setText(Html.fromHtml(word.getIsPro() == 1 ? "Please <b>Buy Pro</b> version for this vocabulary!"
                : word.getMean() == null ? "" : word.getMean()));
        return convertView;
    }
}

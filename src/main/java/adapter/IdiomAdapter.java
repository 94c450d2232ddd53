/*
 * Turns a list of Idiom objects into rows of R.layout.item_idiom_lib. Each row shows the idiom's
 * word after it passes through AppSettings.cleanHtml. Both the idiom search screen and the
 * category list use it.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welvotor.englishidiom.R;

import java.util.ArrayList;

import model.Idiom;
import util.AppSettings;

/**
 * Rows of an idiom list, one idiom each.
 */
public class IdiomAdapter extends ArrayAdapter<Idiom> {

    public IdiomAdapter(Context context, ArrayList<Idiom> idioms) {
        super(context, R.layout.item_idiom_lib, idioms);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only a row's first use inflates the layout; a recycled row just has its text replaced.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_idiom_lib, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_idiom)).setText(AppSettings.cleanHtml(getItem(position).getWord()));
        return convertView;
    }
}

package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.peltenor.ieltspreparation.R;

import java.util.ArrayList;

import model.Article;

/**
 * Rows of the lesson list: each article's title, with a Pro mark on the articles that only open
 * in the Pro version (status 3 or is_pro set).
 */
public class ArticleAdapter extends ArrayAdapter<Article> {

    public ArticleAdapter(Context context, ArrayList<Article> articles) {
        super(context, R.layout.row_article, articles);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.row_article, parent, false);
        }
        Article article = getItem(position);
        ((TextView) convertView.findViewById(R.id.article_title)).setText(article.getTitle());
        boolean pro = article.getStatus() == 3 || article.getIsPro() != 0;
        convertView.findViewById(R.id.article_pro).setVisibility(pro ? View.VISIBLE : View.GONE);
        return convertView;
    }
}

package widget;

import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import app.dictionary.ClickHelper;
import app.dictionary.MessageListener;

import listener.SaveWordListener;

/**
 * One sense of a looked-up word: the translated phrase in bold, then its meanings, each word of
 * which can be tapped to look it up.
 */
public class MeaningView extends LinearLayout {
    SaveWordListener saveWordListener;

    public MeaningView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    /**
     * phrase is {"text", "language"} or null; meanings is an array of {"text", "language"} or null.
     */
    public void bind(JsonObject phrase, JsonElement meanings, MessageListener listener) {
        removeAllViews();
        if (phrase != null) {
            TextView text = new TextView(getContext());
            text.setText(phrase.get("text").getAsString());
            text.setTypeface(Typeface.DEFAULT_BOLD);
            addView(text);
        }
        if (meanings != null) {
            for (JsonElement meaning : meanings.getAsJsonArray()) {
                TextView text = new TextView(getContext());
                text.setText(Html.fromHtml("- " + meaning.getAsJsonObject().get("text").getAsString()));
                ClickHelper.attach(text, listener);
                addView(text);
            }
        }
    }

    public void setSaveWordListenner(SaveWordListener saveWordListener) {
        this.saveWordListener = saveWordListener;
    }
}

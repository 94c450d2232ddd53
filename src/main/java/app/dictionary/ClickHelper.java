package app.dictionary;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import java.text.BreakIterator;

/**
 * Makes each word of a TextView tappable. A tapped word goes to the MessageListener.
 */
public class ClickHelper {

    /**
     * Spans the text the view holds now, so it is called after the text is set.
     */
    public static void attach(final TextView textView, final MessageListener listener) {
        CharSequence text = textView.getText();
        SpannableString spannable = new SpannableString(text);
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(text.toString());
        int start = words.first();
        for (int end = words.next(); end != BreakIterator.DONE; start = end, end = words.next()) {
            final String word = text.subSequence(start, end).toString();
            // Spaces and punctuation are boundaries of their own and stay plain text.
            if (!Character.isLetterOrDigit(word.charAt(0)))
                continue;
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View view) {
                    listener.onWordSelected(word);
                }

                @Override
                public void updateDrawState(TextPaint paint) {
                    paint.setColor(textView.getCurrentTextColor());
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
